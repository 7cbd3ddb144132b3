/*
 * Plain data holder for one SMS thread row, with a getter and setter per field. The adapter reads
 * its fields to fill a row and flips isChecked when the row is tapped.
 */
package com.mellabex.pdf.maker.lite.sms;

import android.graphics.Bitmap;

public class SMSInformation  {

    /**
     * Identifies the thread; the adapter stores this id in its print list when the row is checked.
     */
    int thread_id;
    Bitmap thread_bitmap;
    String thread_name;
    String thread_snippet;
    /**
     * Stored as text, so the adapter can show it directly without formatting a number.
     */
    String total_messages_in_thread;
    String thread_date_time;
    /**
     * Defaults to false, so a new item starts unselected until the adapter or a select-all sets
     * it.
     */
    boolean isChecked;

    public int getThread_id() {
        return thread_id;
    }

    public void setThread_id(int thread_id) {
        this.thread_id = thread_id;
    }

    public String getTotal_messages_in_thread() {
        return total_messages_in_thread;
    }

    public void setTotal_messages_in_thread(String total_messages_in_thread) {
        this.total_messages_in_thread = total_messages_in_thread;
    }

    public boolean getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public String getThread_date_time() {
        return thread_date_time;
    }

    public void setThread_date_time(String thread_date_time) {
        this.thread_date_time = thread_date_time;
    }

    public String getThread_snippet() {
        return thread_snippet;
    }

    public void setThread_snippet(String thread_snippet) {
        this.thread_snippet = thread_snippet;
    }

    public String getThread_name() {
        return thread_name;
    }

    public void setThread_name(String thread_name) {
        this.thread_name = thread_name;
    }

    public Bitmap getThread_bitmap() {
        return thread_bitmap;
    }

    public void setThread_bitmap(Bitmap thread_bitmap) {
        this.thread_bitmap = thread_bitmap;
    }
}
