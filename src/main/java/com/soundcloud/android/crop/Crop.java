package com.soundcloud.android.crop;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

/**
 * Builder for an intent that starts CropActivity with a source image and an output location.
 */
public class Crop {

    /**
     * Default request codes; onActivityResult must compare against these unless a custom code is
     * passed.
     */
    public static final int REQUEST_CROP = 6709;
    public static final int REQUEST_PICK_FILE = 9162;

    /**
     * 创建裁剪
     */
    public static Crop of(Uri source, Uri destination) {
        return new Crop(source, destination);
    }

    private Intent intent;

    private Crop(Uri source, Uri destination) {
        intent = new Intent();
        intent.setData(source);
        // The destination travels as MediaStore.EXTRA_OUTPUT, which getOutput reads back from the
        // result.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, destination);
    }

    /**
     * 将图象裁剪成正方形
     */
    public Crop asSquare() {
        // An aspect of 1 by 1 asks for a square crop, for example 500x500.
        intent.putExtra("aspect_x", 1);
        intent.putExtra("aspect_y", 1);
        return this;
    }



    /**
     * Send the crop Intent from an
     * Activity
     *
     * @param activity Activity to receive result
     */
    public void start(Activity activity) {
        startForResult(activity, REQUEST_CROP);
    }

    /**
     * Call the crop Intent
     * from an Activity. The
     * Activity's onActivityResult will
     * receive given requestCode
     *
     * @param activity    Activity to receive result
     * @param requestCode requestCode for result
     */
    public void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(getIntent(activity), requestCode);
    }

    /**
     * Retrieve the Intent needed to start
     * crop. Can be used instead of {@link #start(Activity)}
     * or {@link #startForResult(Activity, int)} to call
     * crop from a Fragment
     *
     * @return Intent
     */
    public Intent getIntent(Context context) {
        // Every call reuses and returns the same Intent, so changes made after this call also
        // change that returned intent.
        intent.setClass(context, CropActivity.class);
        return intent;
    }

    /**
     * Retrieve URI for cropped image,
     * as set in the Intent builder
     *
     * @param result Output Image URI
     * @return the URI for cropped image
     */
    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }

    /**
     * Retrieve error that caused crop to fail
     *
     * @param result Result Intent
     * @return Throwable handled in CropActivity
     */
    public static Throwable getError(Intent result) {
        // The cast to Throwable relies on the "error" extra holding a Throwable; null is returned
        // when the extra is missing.
        return (Throwable) result.getSerializableExtra("error");
    }

    /**
     * 启动活动以选择图片。
     *
     * @param activity Activity to receive result
     */
    public static void pickImage(Activity activity) {
        pickImageForResult(activity, REQUEST_PICK_FILE);
    }

    /**
     * Allow user pick image from Gallery or other
     * registered apps
     *
     * @param activity    Activity to receive result
     * @param requestCode requestCode for result
     */
    public static void pickImageForResult(Activity activity, int requestCode) {
        try {
            // If no app can handle the pick intent, a toast is shown instead of letting the
            // exception propagate.
            activity.startActivityForResult(createPickIntent(), requestCode);
        } catch (ActivityNotFoundException e) {
            showPickError(activity);
        }
    }

    private static void showPickError(Context context) {
        Toast.makeText(context, R.string.crop__pick_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * 使用该方法可获取指定照片。
     */
    private static Intent createPickIntent() {
        Intent picImage = new Intent(Intent.ACTION_GET_CONTENT);//"android.intent.action.GET_CONTENT"
        picImage.setType("image/*");
        return picImage;
    }
}
