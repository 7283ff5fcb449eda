// Stand-in for the MaterialIntroView library (not served): dims the screen around a target view and shows a tip, once per usage id.
package co.mobiwise.materialintro.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;

public class MaterialIntroView extends FrameLayout {
    private final Activity activity;
    private View target;
    private String usageId;
    private long delayMillis;
    private boolean performClick;
    private final TextView infoView;
    private final float[] focus = new float[3];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private MaterialIntroView(Activity activity) {
        super(activity);
        this.activity = activity;
        setWillNotDraw(false);
        paint.setColor(0xcc000000);
        infoView = new TextView(activity);
        infoView.setTextColor(Color.WHITE);
        infoView.setGravity(Gravity.CENTER);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        infoView.setPadding(padding, padding, padding, padding);
        addView(infoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences("introtipsshown", Context.MODE_PRIVATE);
    }

    // The focus circle is centred on the target and just encloses it; the tip goes below it, or
    // above it when the target sits in the lower half.
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int[] location = new int[2];
        int[] own = new int[2];
        target.getLocationInWindow(location);
        getLocationInWindow(own);
        focus[0] = location[0] - own[0] + target.getWidth() / 2f;
        focus[1] = location[1] - own[1] + target.getHeight() / 2f;
        focus[2] = (float) Math.hypot(target.getWidth(), target.getHeight()) / 2f;
        boolean below = focus[1] < getHeight() / 2f;
        infoView.setY(below ? focus[1] + focus[2] : focus[1] - focus[2] - infoView.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path shade = new Path();
        shade.addCircle(focus[0], focus[1], focus[2], Path.Direction.CW);
        shade.setFillType(Path.FillType.INVERSE_WINDING);
        canvas.drawPath(shade, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) return true;
        dismiss();
        if (performClick && Math.hypot(event.getX() - focus[0], event.getY() - focus[1]) <= focus[2]) {
            target.performClick();
        }
        return true;
    }

    private void dismiss() {
        prefs().edit().putBoolean(usageId, true).apply();
        ((ViewGroup) getParent()).removeView(this);
    }

    private void show() {
        if (prefs().getBoolean(usageId, false)) return;
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.postDelayed(new Runnable() {
            @Override
            public void run() {
                decor.addView(MaterialIntroView.this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }, delayMillis);
    }

    public static class Builder {
        private final MaterialIntroView view;

        public Builder(Activity activity) {
            view = new MaterialIntroView(activity);
        }

        // The stand-in draws neither the pulsing dot nor the info icon, and shows the tip without a fade.
        public Builder enableDotAnimation(boolean enable) {
            return this;
        }

        public Builder enableIcon(boolean enable) {
            return this;
        }

        /**
         * Ignored in this stub, which always centres the circle on the target, unlike the library,
         * which places it by this gravity.
         */
        public Builder setFocusGravity(FocusGravity focusGravity) {
            return this;
        }

        /**
         * Ignored in this stub, which always sizes the circle to just enclose the target, unlike
         * the library, which sizes it by this focus type.
         */
        public Builder setFocusType(Focus focusType) {
            return this;
        }

        public Builder setDelayMillis(int delayMillis) {
            view.delayMillis = delayMillis;
            return this;
        }

        public Builder enableFadeAnimation(boolean enable) {
            return this;
        }

        public Builder performClick(boolean perform) {
            view.performClick = perform;
            return this;
        }

        public Builder setInfoText(int textRes) {
            view.infoView.setText(textRes);
            return this;
        }

        public Builder setTarget(View target) {
            view.target = target;
            return this;
        }

        public Builder setUsageId(String usageId) {
            view.usageId = usageId;
            return this;
        }

        public MaterialIntroView show() {
            view.show();
            return view;
        }
    }
}
