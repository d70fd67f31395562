// Stand-in for Android Image Cropper's CropImageView: only its Guidelines choice is used (the crop screen has no view).
package com.theartofdev.edmodo.cropper;

public final class CropImageView {
    private CropImageView() {
    }

    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }
}
