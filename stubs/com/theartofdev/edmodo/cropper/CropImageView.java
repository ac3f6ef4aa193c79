package com.theartofdev.edmodo.cropper;

// Stands in for Android Image Cropper's crop view; the app uses only its guideline modes.
public final class CropImageView {
    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }

    private CropImageView() {
    }
}
