/*
 * Writes the given server version into the presenter's serverVersionText. Because it touches a
 * view, it has to run on the main thread.
 */
package idg.sdk.internal.core.fragment;

import app.ekyc.portrait.OcrPresenter;

/**
 * The result screen's server version row.
 */
public class ServerVersionUpdater implements Runnable {
    public final OcrPresenter presenter;
    public final String serverVersion;

    public ServerVersionUpdater(OcrPresenter presenter, String serverVersion) {
        this.presenter = presenter;
        this.serverVersion = serverVersion;
    }

    @Override
    public void run() {
        presenter.serverVersionText.setText(serverVersion);
    }
}
