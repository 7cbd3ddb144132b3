/*
 * Holds one phone row read from the contacts provider: display name, number, thumbnail bitmap with
 * its URI string, the account-type string later mapped to a storage label or icon, and a checked
 * flag for row selection. Fields are package-visible and start null or false, so getters return
 * null until a setter has run.
 */
package com.mellabex.pdf.maker.lite.contacts;

import android.graphics.Bitmap;

public class ContactInformation {


    String contact_name;
    Bitmap contact_image;
    String contact_number;
    String contact_uri;
    /**
     * Flipped by row taps and by the adapter's select-all and deselect-all; the PDF is written
     * from separate copies, not from this flag.
     */
    boolean isChecked;
    String stored_in;

    public ContactInformation() {
    }

    public String getStored_in() {
        return stored_in;
    }

    public void setStored_in(String stored_in) {
        this.stored_in = stored_in;
    }

    public String getContact_uri() {
        return contact_uri;
    }

    public void setContact_uri(String contact_uri) {
        this.contact_uri = contact_uri;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getContact_name() {
        return contact_name;
    }

    public void setContact_name(String contact_name) {
        this.contact_name = contact_name;
    }

    public Bitmap getContact_image() {
        return contact_image;
    }

    public void setContact_image(Bitmap contact_image) {
        this.contact_image = contact_image;
    }

    public String getContact_number() {
        return contact_number;
    }

    public void setContact_number(String contact_number) {
        this.contact_number = contact_number;
    }
}
