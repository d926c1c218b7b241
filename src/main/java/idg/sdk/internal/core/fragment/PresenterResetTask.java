package idg.sdk.internal.core.fragment;

import app.ekyc.portrait.OcrPresenter;

/**
 * Clears the result screen's rows when the card's inputs do not agree.
 */
public class PresenterResetTask implements Runnable {
    public final OcrPresenter presenter;

    public PresenterResetTask(OcrPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        presenter.renderResult();
    }
}
