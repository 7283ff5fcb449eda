package com.velvenex.swn.smartwearnotification;

import android.content.Intent;
import android.os.Bundle;

import com.heinrichreimersoftware.materialintro.app.IntroActivity;
import com.heinrichreimersoftware.materialintro.app.OnNavigationBlockedListener;
import com.heinrichreimersoftware.materialintro.slide.SimpleSlide;

/**
 * Six-slide introduction to vibration patterns, built with the material intro library.
 */
public class VibrationIntroductionActivity extends IntroActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Fullscreen must be set before super.onCreate, so it is read and applied before that
        // call.
        boolean abpFullscreen = intent.getBooleanExtra("com.heinrichreimersoftware.materialintro.demo.EXTRA_FULLSCREEN", false);
        boolean abpScrollable = intent.getBooleanExtra("com.heinrichreimersoftware.materialintro.demo.EXTRA_SCROLLABLE", true);
        // These extras are read without using the result.
        intent.getBooleanExtra("com.heinrichreimersoftware.materialintro.demo.EXTRA_CUSTOM_FRAGMENTS", true);
        intent.getBooleanExtra("com.heinrichreimersoftware.materialintro.demo.EXTRA_PERMISSIONS", true);
        boolean abpShowBack = intent.getBooleanExtra("com.heinrichreimersoftware.materialintro.demo.EXTRA_SHOW_BACK", true);
        boolean abpShowNext = intent.getBooleanExtra("com.heinrichreimersoftware.materialintro.demo.EXTRA_SHOW_NEXT", true);
        boolean abpSkipEnabled = intent.getBooleanExtra("com.heinrichreimersoftware.materialintro.demo.EXTRA_SKIP_ENABLED", true);
        boolean abpFinishEnabled = intent.getBooleanExtra("com.heinrichreimersoftware.materialintro.demo.EXTRA_FINISH_ENABLED", true);
        intent.getBooleanExtra("com.heinrichreimersoftware.materialintro.demo.EXTRA_GET_STARTED_ENABLED", true);

        b(abpFullscreen);

        super.onCreate(savedInstanceState);

        // Each flag picks between two int modes, 2 when enabled and 1 when disabled, and is passed
        // to the single-letter library setters.
        c(abpSkipEnabled ? 2 : 1);
        d(abpFinishEnabled ? 2 : 1);
        d(abpShowBack);
        e(abpShowNext);

        // These calls after the flag-based setters set fixed values.
        c(false);
        b(2);

        // Slides show in the order they are added; only some of them have an image.
        a(new SimpleSlide.Builder()
                .c(R.string.vibrationpatterns)
                .d(R.string.vibrationpatternstip)
                .e(R.drawable.messagevibrate)
                .a(R.color.color_material_metaphor)
                .b(R.color.color_dark_material_metaphor)
                .a(abpScrollable)
                .a());

            a(new SimpleSlide.Builder()
                    .c(R.string.vibrationpatterns2)
                    .d(R.string.vibrationpatterns2tip)
                    .a(R.color.color_material_bold)
                    .b(R.color.color_dark_material_bold)
                    .a(abpScrollable)
                    .a());
            a(new SimpleSlide.Builder()
                    .c(R.string.vibrationpatterns3)
                    .d(R.string.vibrationpatterns3tip)
                    .a(R.color.color2)
                    .b(R.color.colordark2)
                    .a(abpScrollable)
                    .a());
            a(new SimpleSlide.Builder()
                    .c(R.string.vibrationpatterns4)
                    .d(R.string.vibrationpatterns4tip)
                    .e(R.drawable.vibratecolors)
                    .a(R.color.color1)
                    .b(R.color.colordark1)
                    .a(abpScrollable)
                    .a());
            a(new SimpleSlide.Builder()
                    .c(R.string.vibrationpatterns5)
                    .d(R.string.vibrationpatterns5tip)
                    .e(R.drawable.vpatterns)
                    .a(R.color.color4)
                    .b(R.color.colordark4)
                    .a(abpScrollable)
                    .a());
            a(new SimpleSlide.Builder()
                    .c(R.string.vibrationpatterns6)
                    .d(R.string.vibrationpatterns6tip)
                    .a(R.color.color5)
                    .b(R.color.colordark5)
                    .a(abpScrollable)
                    .a());


        a(new OnNavigationBlockedListener() {
            @Override
            public void onNavigationBlocked(int position, int direction) {
                // Runs the navigation-blocked handling only while the content view exists.
                if (findViewById(android.R.id.content) != null) {
                    e(position);
                }
            }
        });
    }
}
