/*
 * Draws a stroked red circle centred in the view and sized to the shorter side. The blue subclass
 * only swaps the colour.
 */
package com.telviren.idg.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A red circle border around the face guide: no face ready for capture yet.
 */
public class CircleBoderView extends View {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleBoderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
        paint.setColor(Color.rgb(0xE5, 0x39, 0x35));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Subtracting the stroke width keeps the stroke, which is centred on the path, inside the
        // bounds. Example: a 200×300 view gives a radius of 100 − 8 = 92.
        float radius = Math.min(getWidth(), getHeight()) / 2f - paint.getStrokeWidth();
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
