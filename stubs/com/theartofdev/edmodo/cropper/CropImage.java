// Stand-in for the Android-Image-Cropper library (no version is served): the members ChooseBack
// calls. The picker is the system's image chooser; the crop is done by CropImageActivity, which
// has no UI of its own: it crops the picture around its centre to the requested aspect ratio.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    static final String EXTRA_SOURCE = "source", EXTRA_OUTPUT = "output", EXTRA_ASPECT_X = "aspectX",
            EXTRA_ASPECT_Y = "aspectY", EXTRA_MAX_WIDTH = "maxWidth", EXTRA_MAX_HEIGHT = "maxHeight";

    private CropImage() {
    }

    /**
     * Ignores includeDocuments and includeCamera; the library adds camera capture intents when
     * includeCamera is true.
     */
    public static Intent getPickImageChooserIntent(Context context, CharSequence title,
                                                   boolean includeDocuments, boolean includeCamera) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        return Intent.createChooser(pick, title);
    }

    /**
     * Gives only the picked Uri; the library falls back to its camera capture Uri.
     */
    public static Uri getPickImageResultUri(Context context, Intent data) {
        return data == null ? null : data.getData();
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /**
     * Reads the data Uri that this stub's CropImageActivity sets, not the library's parcelled
     * result extra.
     */
    public static ActivityResult getActivityResult(Intent data) {
        return data == null ? null : new ActivityResult(data.getData());
    }

    public static final class ActivityBuilder {
        private final Intent intent = new Intent();

        private ActivityBuilder(Uri source) {
            intent.putExtra(EXTRA_SOURCE, source);
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        public ActivityBuilder setRequestedSize(int reqWidth, int reqHeight, CropImageView.RequestSizeOptions options) {
            intent.putExtra(EXTRA_MAX_WIDTH, reqWidth).putExtra(EXTRA_MAX_HEIGHT, reqHeight);
            return this;
        }

        public ActivityBuilder setOutputUri(Uri outputUri) {
            intent.putExtra(EXTRA_OUTPUT, outputUri);
            return this;
        }

        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            intent.putExtra(EXTRA_ASPECT_X, aspectRatioX).putExtra(EXTRA_ASPECT_Y, aspectRatioY);
            return this;
        }

        public ActivityBuilder setCropMenuCropButtonTitle(CharSequence title) {
            return this;
        }

        public void start(Activity activity) {
            intent.setClass(activity, CropImageActivity.class);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {
        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
