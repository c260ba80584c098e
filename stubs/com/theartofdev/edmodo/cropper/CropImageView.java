// Stand-in for the Android-Image-Cropper library (no version is served): only the options
// ChooseBack passes.
package com.theartofdev.edmodo.cropper;

/**
 * Unlike the library's CropImageView, this is not a view.
 */
public class CropImageView {
    public enum Guidelines {
        OFF
    }

    public enum RequestSizeOptions {
        RESIZE_INSIDE
    }
}
