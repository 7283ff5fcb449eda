// Stand-in for the material intro library (not served): an activity paging through intro slides with back/skip, next/done and call-to-action buttons.
package com.heinrichreimersoftware.materialintro.app;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.heinrichreimersoftware.materialintro.slide.SimpleSlide;

import java.util.ArrayList;
import java.util.List;

public class IntroActivity extends AppCompatActivity {
    // back skips to the last slide; next also finishes on the last slide
    private static final int BACK_SKIPS = 2;
    private static final int NEXT_FINISHES = 2;

    private final List<SimpleSlide> slides = new ArrayList<>();
    private boolean fullscreen;
    private int buttonBackFunction = BACK_SKIPS;
    private int buttonNextFunction = NEXT_FINISHES;
    private boolean buttonBackVisible = true;
    private boolean buttonNextVisible = true;
    private boolean buttonCtaVisible;
    private ViewPager pager;
    private Button backButton;
    private Button nextButton;
    private Button ctaButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (fullscreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        FrameLayout root = new FrameLayout(this);
        pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        pager.setAdapter(new SlideAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateButtons();
            }
        });
        root.addView(pager);

        LinearLayout buttons = new LinearLayout(this);
        // Plain text buttons take the place of the library's icon buttons for back/skip and
        // next/done.
        backButton = new Button(this);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(buttonBackFunction == BACK_SKIPS ? slides.size() - 1 : pager.getCurrentItem() - 1);
            }
        });
        ctaButton = new Button(this);
        ctaButton.setText("GET STARTED");
        View.OnClickListener finishOrNext = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pager.getCurrentItem() >= slides.size() - 1) finish();
                else pager.setCurrentItem(pager.getCurrentItem() + 1);
            }
        };
        ctaButton.setOnClickListener(finishOrNext);
        nextButton = new Button(this);
        nextButton.setOnClickListener(finishOrNext);
        buttons.addView(backButton);
        buttons.addView(ctaButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(nextButton);
        root.addView(buttons, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);
        updateButtons();
    }

    private void updateButtons() {
        if (pager == null) return;
        int position = pager.getCurrentItem();
        boolean last = position >= slides.size() - 1;
        boolean skip = buttonBackFunction == BACK_SKIPS;
        backButton.setText(skip ? "SKIP" : "BACK");
        backButton.setVisibility(buttonBackVisible && (skip ? !last : position > 0) ? View.VISIBLE : View.INVISIBLE);
        nextButton.setText(last ? "DONE" : "NEXT");
        nextButton.setVisibility(buttonNextVisible && (!last || buttonNextFunction == NEXT_FINISHES) ? View.VISIBLE : View.INVISIBLE);
        ctaButton.setVisibility(buttonCtaVisible && last ? View.VISIBLE : View.INVISIBLE);
        // Each slide paints its own background, and the status bar switches to the slide's dark
        // colour only once a page is selected, without the library's blending of colours while
        // swiping.
        if (slides.isEmpty()) return;
        SimpleSlide slide = slides.get(position);
        int dark = getResources().getColor(slide.getBackgroundDark());
        ctaButton.setTextColor(dark);
        if (Build.VERSION.SDK_INT >= 21) getWindow().setStatusBarColor(dark);
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    public void setButtonBackFunction(int function) {
        buttonBackFunction = function;
        updateButtons();
    }

    public void setButtonNextFunction(int function) {
        buttonNextFunction = function;
        updateButtons();
    }

    public void setButtonBackVisible(boolean visible) {
        buttonBackVisible = visible;
        updateButtons();
    }

    public void setButtonNextVisible(boolean visible) {
        buttonNextVisible = visible;
        updateButtons();
    }

    public void setButtonCtaVisible(boolean visible) {
        buttonCtaVisible = visible;
        updateButtons();
    }

    // The call-to-action button's text always takes the slide's dark colour.
    public void setButtonCtaTintMode(int tintMode) {
    }

    public boolean addSlide(SimpleSlide slide) {
        boolean added = slides.add(slide);
        if (pager != null) pager.getAdapter().notifyDataSetChanged();
        updateButtons();
        return added;
    }

    public SimpleSlide getSlide(int position) {
        return slides.get(position);
    }

    // A SimpleSlide never blocks leaving it, so no listener is ever called.
    public void addOnNavigationBlockedListener(OnNavigationBlockedListener listener) {
    }

    private class SlideAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return slides.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = slides.get(position).createView(IntroActivity.this);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
