// Stand-in for the colour picker library com.flask.colorpicker (not served): a wheel of colour dots, hue by angle, saturation by ring.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {

    public enum WHEEL_TYPE { FLOWER }

    private final int density;
    private int selectedColor;
    private final OnColorSelectedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorPickerView(Context context, int initialColor, int density, OnColorSelectedListener listener) {
        super(context);
        this.selectedColor = initialColor;
        this.density = Math.max(2, density);
        this.listener = listener;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    private float maxRadius() {
        return Math.min(getWidth(), getHeight()) / 2f * (density - 1) / density;
    }

    // Ring i holds 6 * i dots (the centre one dot); its saturation is i / (density - 1).
    private int dotsOnRing(int ring) {
        return ring == 0 ? 1 : 6 * ring;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float step = maxRadius() / (density - 1);
        float[] hsv = new float[3];
        Color.colorToHSV(selectedColor, hsv);
        paint.setStyle(Paint.Style.FILL);
        for (int ring = 0; ring < density; ring++) {
            int n = dotsOnRing(ring);
            for (int i = 0; i < n; i++) {
                float hue = 360f * i / n;
                double angle = Math.toRadians(hue);
                paint.setColor(Color.HSVToColor(new float[]{hue, (float) ring / (density - 1), 1f}));
                canvas.drawCircle(cx + (float) (Math.cos(angle) * ring * step), cy - (float) (Math.sin(angle) * ring * step), step * 0.45f, paint);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(step * 0.12f);
        paint.setColor(Color.BLACK);
        double angle = Math.toRadians(hsv[0]);
        float r = hsv[1] * maxRadius();
        canvas.drawCircle(cx + (float) (Math.cos(angle) * r), cy - (float) (Math.sin(angle) * r), step * 0.55f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - getWidth() / 2f, dy = getHeight() / 2f - event.getY();
        int ring = Math.min(density - 1, Math.round((float) Math.hypot(dx, dy) / maxRadius() * (density - 1)));
        int n = dotsOnRing(ring);
        float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
        hue = Math.round((hue < 0 ? hue + 360 : hue) * n / 360f) % n * 360f / n;
        selectedColor = Color.HSVToColor(new float[]{hue, (float) ring / (density - 1), 1f});
        invalidate();
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            listener.onColorSelected(selectedColor);
        }
        return true;
    }
}
