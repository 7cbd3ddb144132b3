package com.mellabex.pdf.maker.lite.call_logs;

/**
 * One row of the call log. The record id is the row's position in the list it was read into.
 */
public class AllCallsInformation {

    int record_id;
    String contact_name;
    String contact_number;
    String call_time;
    /**
     * Whole seconds, as text.
     */
    String call_duration;
    /**
     * The provider's type as text: "1" received, "2" dialled, anything else missed.
     */
    String call_type;
    /**
     * The contact's photo row id; 0 means no photo.
     */
    int contact_image_id;
    boolean isChecked;

    public int getRecord_id() {
        return record_id;
    }

    public void setRecord_id(int record_id) {
        this.record_id = record_id;
    }

    public String getContact_name() {
        return contact_name;
    }

    public void setContact_name(String contact_name) {
        this.contact_name = contact_name;
    }

    public String getContact_number() {
        return contact_number;
    }

    public void setContact_number(String contact_number) {
        this.contact_number = contact_number;
    }

    public String getCall_time() {
        return call_time;
    }

    public void setCall_time(String call_time) {
        this.call_time = call_time;
    }

    public String getCall_duration() {
        return call_duration;
    }

    public void setCall_duration(String call_duration) {
        this.call_duration = call_duration;
    }

    public String getCall_type() {
        return call_type;
    }

    public void setCall_type(String call_type) {
        this.call_type = call_type;
    }

    public int getContact_image_id() {
        return contact_image_id;
    }

    public void setContact_image_id(int contact_image_id) {
        this.contact_image_id = contact_image_id;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
