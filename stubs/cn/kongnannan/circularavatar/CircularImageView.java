// Stand-in for the circular-avatar library (not served): draws its bitmaps clipped to circles, side by side in one round avatar.
package cn.kongnannan.circularavatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class CircularImageView extends View {
    private final List<Bitmap> bitmaps = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageBitmaps(List<Bitmap> images) {
        bitmaps.clear();
        bitmaps.addAll(images);
        invalidate();
    }

    // One bitmap fills the circle; several share it in a grid of smaller circles.
    @Override
    protected void onDraw(Canvas canvas) {
        int n = bitmaps.size();
        if (n == 0) return;
        int columns = (int) Math.ceil(Math.sqrt(n));
        int rows = (n + columns - 1) / columns;
        float size = Math.min(getWidth(), getHeight());
        float cell = size / columns;
        float top = (getHeight() - rows * cell) / 2;
        float left = (getWidth() - size) / 2;
        for (int i = 0; i < n; i++) {
            Bitmap bitmap = bitmaps.get(i);
            if (bitmap == null) continue;
            RectF rect = new RectF(left + (i % columns) * cell, top + (i / columns) * cell, 0, 0);
            rect.right = rect.left + cell;
            rect.bottom = rect.top + cell;
            Path circle = new Path();
            circle.addOval(rect, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(circle);
            canvas.drawBitmap(bitmap, null, rect, paint);
            canvas.restore();
        }
    }
}
