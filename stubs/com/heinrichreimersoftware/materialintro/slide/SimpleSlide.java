// Stand-in for the material intro library (not served): one intro page with a title, a description, an optional image and its colours.
package com.heinrichreimersoftware.materialintro.slide;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class SimpleSlide {
    private final Builder builder;

    private SimpleSlide(Builder builder) {
        this.builder = builder;
    }

    public int getBackgroundDark() {
        return builder.backgroundDark;
    }

    public View createView(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        if (builder.image != 0) {
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(builder.image);
            layout.addView(imageView);
        }
        // The library leaves out a title or description that was never set; here setText always
        // gets the stored resource id, and an unset 0 is never a valid resource.
        TextView titleView = new TextView(context);
        titleView.setText(builder.title);
        titleView.setTextSize(24);
        titleView.setGravity(Gravity.CENTER);
        layout.addView(titleView);
        TextView descriptionView = new TextView(context);
        descriptionView.setText(builder.description);
        descriptionView.setGravity(Gravity.CENTER);
        layout.addView(descriptionView);
        View view = layout;
        if (builder.scrollable) {
            ScrollView scrollView = new ScrollView(context);
            scrollView.setFillViewport(true);
            scrollView.addView(layout);
            view = scrollView;
        }
        view.setBackgroundColor(context.getResources().getColor(builder.background));
        return view;
    }

    public static class Builder {
        private int title;
        private int description;
        private int image;
        private int background;
        private int backgroundDark;
        private boolean scrollable;

        public Builder title(int titleRes) {
            title = titleRes;
            return this;
        }

        public Builder description(int descriptionRes) {
            description = descriptionRes;
            return this;
        }

        public Builder image(int imageRes) {
            image = imageRes;
            return this;
        }

        public Builder background(int backgroundRes) {
            background = backgroundRes;
            return this;
        }

        public Builder backgroundDark(int backgroundDarkRes) {
            backgroundDark = backgroundDarkRes;
            return this;
        }

        public Builder scrollable(boolean scrollable) {
            this.scrollable = scrollable;
            return this;
        }

        /**
         * Nothing is checked here; the library's build rejects a slide without a background, while
         * here getColor fails only when the view is created.
         */
        public SimpleSlide build() {
            return new SimpleSlide(this);
        }
    }
}
