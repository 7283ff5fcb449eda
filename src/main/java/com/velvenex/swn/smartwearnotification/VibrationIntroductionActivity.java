/*
 * Shows a six-slide introduction to vibration patterns built on the intro library's IntroActivity.
 * onCreate reads boolean extras from the launching intent and uses them to set fullscreen mode,
 * slide scrolling and the back and next buttons. It then adds the slides in the order they are
 * displayed. Three slides carry an image and three are text only, and all share the same
 * scrollable setting.
 */
package com.velvenex.swn.smartwearnotification;

import android.content.Intent;
import android.os.Bundle;

import com.heinrichreimersoftware.materialintro.app.IntroActivity;
import com.heinrichreimersoftware.materialintro.app.OnNavigationBlockedListener;
import com.heinrichreimersoftware.materialintro.slide.SimpleSlide;

public class VibrationIntroductionActivity extends IntroActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When an extra is absent, fullscreen defaults to off, while scrolling, back, next, skip
        // and finish default to on.
        Intent intent = getIntent();
        boolean abpFullscreen = intent.getBooleanExtra("com.heinrichreimersoftware.materialintro.demo.EXTRA_FULLSCREEN", false);
        boolean abpScrollable = intent.getBooleanExtra("com.heinrichreimersoftware.materialintro.demo.EXTRA_SCROLLABLE", true);
        intent.getBooleanExtra("com.heinrichreimersoftware.materialintro.demo.EXTRA_CUSTOM_FRAGMENTS", true);
        intent.getBooleanExtra("com.heinrichreimersoftware.materialintro.demo.EXTRA_PERMISSIONS", true);
        boolean abpShowBack = intent.getBooleanExtra("com.heinrichreimersoftware.materialintro.demo.EXTRA_SHOW_BACK", true);
        boolean abpShowNext = intent.getBooleanExtra("com.heinrichreimersoftware.materialintro.demo.EXTRA_SHOW_NEXT", true);
        boolean abpSkipEnabled = intent.getBooleanExtra("com.heinrichreimersoftware.materialintro.demo.EXTRA_SKIP_ENABLED", true);
        boolean abpFinishEnabled = intent.getBooleanExtra("com.heinrichreimersoftware.materialintro.demo.EXTRA_FINISH_ENABLED", true);
        intent.getBooleanExtra("com.heinrichreimersoftware.materialintro.demo.EXTRA_GET_STARTED_ENABLED", true);

        // Fullscreen is the only setting applied before super.onCreate creates the base screen;
        // every other button setting follows that call.
        setFullscreen(abpFullscreen);

        super.onCreate(savedInstanceState);

        // Each flag picks between two int modes, 2 when enabled and 1 when disabled, and is passed
        // to the library setters.
        setButtonBackFunction(abpSkipEnabled ? 2 : 1);
        setButtonNextFunction(abpFinishEnabled ? 2 : 1);
        setButtonBackVisible(abpShowBack);
        setButtonNextVisible(abpShowNext);

        // The call-to-action button is hidden; its tint mode is still passed as a number to the
        // library setter.
        setButtonCtaVisible(false);
        setButtonCtaTintMode(2);

        // Each slide takes a title and description string plus a light and dark background colour
        // pair; slides appear in the order they are added.
        addSlide(new SimpleSlide.Builder()
                .title(R.string.vibrationpatterns)
                .description(R.string.vibrationpatternstip)
                .image(R.drawable.messagevibrate)
                .background(R.color.color_material_metaphor)
                .backgroundDark(R.color.color_dark_material_metaphor)
                .scrollable(abpScrollable)
                .build());

            // Text-only slide: no image is set, so it shows just its title and description.
            addSlide(new SimpleSlide.Builder()
                    .title(R.string.vibrationpatterns2)
                    .description(R.string.vibrationpatterns2tip)
                    .background(R.color.color_material_bold)
                    .backgroundDark(R.color.color_dark_material_bold)
                    .scrollable(abpScrollable)
                    .build());
            addSlide(new SimpleSlide.Builder()
                    .title(R.string.vibrationpatterns3)
                    .description(R.string.vibrationpatterns3tip)
                    .background(R.color.color2)
                    .backgroundDark(R.color.colordark2)
                    .scrollable(abpScrollable)
                    .build());
            addSlide(new SimpleSlide.Builder()
                    .title(R.string.vibrationpatterns4)
                    .description(R.string.vibrationpatterns4tip)
                    .image(R.drawable.vibratecolors)
                    .background(R.color.color1)
                    .backgroundDark(R.color.colordark1)
                    .scrollable(abpScrollable)
                    .build());
            addSlide(new SimpleSlide.Builder()
                    .title(R.string.vibrationpatterns5)
                    .description(R.string.vibrationpatterns5tip)
                    .image(R.drawable.vpatterns)
                    .background(R.color.color4)
                    .backgroundDark(R.color.colordark4)
                    .scrollable(abpScrollable)
                    .build());
            addSlide(new SimpleSlide.Builder()
                    .title(R.string.vibrationpatterns6)
                    .description(R.string.vibrationpatterns6tip)
                    .background(R.color.color5)
                    .backgroundDark(R.color.colordark5)
                    .scrollable(abpScrollable)
                    .build());


        // When the library blocks navigation at a slide, the listener fetches that slide by
        // position, but only while the activity's content view exists.
        addOnNavigationBlockedListener(new OnNavigationBlockedListener() {
            @Override
            public void onNavigationBlocked(int position, int direction) {
                if (findViewById(android.R.id.content) != null) {
                    getSlide(position);
                }
            }
        });
    }
}
