/*
 * RecyclerView adapter that lists call log entries and tracks which ones the user has selected.
 * Each row shows a contact picture, a name, a number, a call type icon, a time and a checkbox.
 * Selection state lives in two places that are kept in step: each item's checked flag and
 * selected_logs_list of record ids. Row taps change one entry, and selectAllCallLogs and
 * deselectAllCallLogs change all of them. Binding reads the checked flag back, so selection
 * survives view recycling.
 */
package com.mellabex.pdf.maker.lite.call_logs;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellabex.pdf.maker.lite.R;

import java.util.ArrayList;
import java.util.List;

public class AllCallsAdapter extends RecyclerView.Adapter<AllCallsAdapter.AllCallsInformationViewHolder> {

    String TAG = "ContactsAdapter";
        List<AllCallsInformation> all_calls_information_list;
    /**
     * Record ids of checked rows, in the order they were checked; an id is added exactly when its
     * item's flag is set to true.
     */
    List<Integer> selected_logs_list = new ArrayList<>();
    Context context;
    LayoutInflater inflater;
    AllCallsInformation all_call_information;
    AllCallsInformationViewHolder all_calls_view_holder;


    public AllCallsAdapter(Context context, List<AllCallsInformation> all_calls_information_list) {


        if (context != null)
            Log.e(TAG, "CHECKPOINT: context is not null.");
        else
            Log.e(TAG, "CHECKPOINT: context is null.");

        // Created once here and reused by onCreateViewHolder for every row.
        inflater = LayoutInflater.from(context);
        this.all_calls_information_list = all_calls_information_list;
        this.context = context;
    }


    class AllCallsInformationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView iv_call_log_picture,iv_call_type;
        TextView txt_name_or_number,txt_number_or_unsaved,txt_call_time_date;
        CheckBox cb_select_call_log;

        public AllCallsInformationViewHolder(View itemView) {
            super(itemView);
            // The whole row is the click target, so tapping anywhere on it toggles selection.
            itemView.setOnClickListener(this);

            iv_call_log_picture = (ImageView) itemView.findViewById(R.id.iv_call_log_picture);
            txt_name_or_number= (TextView) itemView.findViewById(R.id.txt_contact_name_or_number);
            txt_number_or_unsaved= (TextView) itemView.findViewById(R.id.txt_contact_number_or_unsaved);
            txt_call_time_date= (TextView) itemView.findViewById(R.id.txt_call_time);

            cb_select_call_log= (CheckBox) itemView.findViewById(R.id.cb_select_call_log);

            iv_call_type= (ImageView) itemView.findViewById(R.id.iv_call_type);
        }

        @Override
        public void onClick(View v) {

            if(all_calls_information_list.get(getAdapterPosition()).isChecked()) {
                all_calls_information_list.get(getAdapterPosition()).setChecked(false);
                // Rebinds the row so its checkbox redraws from the updated flag.
                notifyItemChanged(getAdapterPosition());
                // Finds the id's index first and removes by that index, so the entry removed is
                // the one equal to this id. This relies on the id having been added when the row
                // was checked.
                selected_logs_list.remove(selected_logs_list.indexOf(all_calls_information_list.get(getAdapterPosition()).getRecord_id()));
            }
            else {
                all_calls_information_list.get(getAdapterPosition()).setChecked(true);
                notifyItemChanged(getAdapterPosition());
                selected_logs_list.add(all_calls_information_list.get(getAdapterPosition()).getRecord_id());
            }

        }
    }

    @Override
    public AllCallsInformationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.item_call_logs, parent, false);
        all_calls_view_holder = new AllCallsInformationViewHolder(view);
        return all_calls_view_holder;
    }

    @Override
    public void onBindViewHolder(AllCallsInformationViewHolder holder, int position) {
        all_call_information = all_calls_information_list.get(position);

        // An OutOfMemoryError while decoding is only logged, so the recycled view keeps whatever
        // bitmap it showed before.
        try {

            // A photo id of 0 means the contact has no picture, and the default drawable is used.
            if (all_call_information.getContact_image_id() !=0 ) {  //Check if contact has picture
                holder.iv_call_log_picture.setImageBitmap(getBitmapFromPhotoId(all_call_information.getContact_image_id()));
            } else {  //if not set the default picture as no picture
                holder.iv_call_log_picture.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),R.drawable.ic_contact_default));
            }
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "OutOfMemoryError: " + e);
        }


        holder.txt_name_or_number.setText(all_call_information.getContact_name());
        holder.txt_number_or_unsaved.setText(all_call_information.getContact_number());

        // Call type is compared as text: "2" shows the dialled icon and "1" the received icon. Any
        // other value, such as "3", shows the missed icon.
        if(all_call_information.getCall_type().equals("2"))
            holder.iv_call_type.setImageResource(R.drawable.ic_dialled_call);
        else if(all_call_information.getCall_type().equals("1"))
            holder.iv_call_type.setImageResource(R.drawable.ic_received_call);
        else
            holder.iv_call_type.setImageResource(R.drawable.ic_missed_call);


        holder.txt_call_time_date.setText(all_call_information.getCall_time());
        //Show previously selected call logs as checked
        holder.cb_select_call_log.setChecked(all_call_information.isChecked());
    }


    /**
     * Looks up the ContactsContract Data row whose _ID equals the photo id and reads the photo
     * blob from its first result. Returns null when there is no cursor, no matching row or no
     * blob; otherwise it returns the decoded bitmap.
     */
    private Bitmap getBitmapFromPhotoId(int contact_image_id) {

        Bitmap photo_bmp = null;

        Cursor cursor = context.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                new String[] {ContactsContract.CommonDataKinds.Photo.PHOTO},
                ContactsContract.Data._ID + "=?",
                new String[] {Integer.toString(contact_image_id)}, null);

        byte[] imageBytes = null;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                imageBytes = cursor.getBlob(0);
            }
            // The cursor is closed before decoding, whether or not a row was found.
            cursor.close();
        }

        if (imageBytes != null) {
            photo_bmp = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

        }
        return photo_bmp;

    }

    @Override
    public int getItemCount() {

        return all_calls_information_list.size();
    }

    public void selectAllCallLogs() {

        // Clearing first keeps ids from being duplicated when select-all runs twice.
        selected_logs_list.clear();

        for(int i=0;i<all_calls_information_list.size();i++) {
            all_calls_information_list.get(i).setChecked(true);
            selected_logs_list.add(all_calls_information_list.get(i).getRecord_id());
        }

        // Every row is rebound so all checkboxes reflect the new flags.
        notifyDataSetChanged();

    }

    public void deselectAllCallLogs() {

        // Empties the id list and resets every flag, so both stores agree that nothing is
        // selected.
        selected_logs_list.clear();

        for(int i=0;i<all_calls_information_list.size();i++) {
            all_calls_information_list.get(i).setChecked(false);
        }

        notifyDataSetChanged();

    }





}
