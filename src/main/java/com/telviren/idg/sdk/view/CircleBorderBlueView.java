package com.telviren.idg.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * The same border in blue: the face is ready for capture.
 */
public class CircleBorderBlueView extends CircleBoderView {
    public CircleBorderBlueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
    }
}
