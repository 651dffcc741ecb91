// Stand-in for the image cropper library's CropImageView: only the Guidelines option the app passes.
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    public enum Guidelines {
        ON
    }
}
