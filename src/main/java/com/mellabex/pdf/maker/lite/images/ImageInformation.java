package com.mellabex.pdf.maker.lite.images;

/**
 * One image of the phone: its file path and whether it is selected.
 */
public class ImageInformation {

    String image_path;
    boolean isChecked;

    public String getImage_path() {
        return image_path;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
