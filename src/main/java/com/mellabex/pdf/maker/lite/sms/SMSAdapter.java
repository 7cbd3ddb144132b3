/*
 * Adapts a list of SMS thread summaries into checkable RecyclerView rows and tracks which thread
 * ids the user has chosen. Each row shows one SMSInformation, and tapping a row flips its
 * isChecked flag. The tap also adds the thread id to list_of_thread_ids_to_print or removes it, so
 * the flags and that list change together. selectAllThreads and deselectAllThreads reset both at
 * once and then redraw every row.
 */
package com.mellabex.pdf.maker.lite.sms;

import android.content.Context;
import android.provider.Telephony;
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

public class SMSAdapter extends RecyclerView.Adapter<SMSAdapter.SMSViewHolder>{
    LayoutInflater inflater;
    Context context;
    String TAG = "SMSAdapter";
    SMSViewHolder sms_view_holder;
    SMSInformation sms_information;
    List<SMSInformation> all_threads_list;
    SMSInformation selected_thread;
    List<SMSInformation> selected_threads_list = new ArrayList<>();
    /**
     * Holds the ids of checked threads in the order they were checked, kept in step with each
     * item's isChecked flag.
     */
    ArrayList<Integer> list_of_thread_ids_to_print = new ArrayList<>();

    /**
     * The adapter stores the caller's list itself, so flags set here are seen by the caller, and
     * changes the caller makes need a notify call before they show.
     */
    public SMSAdapter(Context context, List<SMSInformation> all_threads_list){
        inflater = LayoutInflater.from(context);
        this.all_threads_list = all_threads_list;
        this.context = context;

    }

    public SMSViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_sms, parent, false);
        sms_view_holder = new SMSViewHolder(view);
        return sms_view_holder;
    }

    /**
     * The checkbox is set from the model flag on every bind, so a recycled row never keeps the
     * tick of the thread it showed before.
     */
    public void onBindViewHolder(SMSViewHolder holder, int position) {
        sms_information = all_threads_list.get(position);
        holder.iv_picture.setImageBitmap(sms_information.getThread_bitmap());
        holder.txt_thread_name.setText(sms_information.getThread_name());
        holder.txt_snippet.setText(sms_information.getThread_snippet());
        holder.txt_date_time.setText(sms_information.getThread_date_time());
        // The count is a String, so this calls setText with a CharSequence rather than the int
        // overload that treats its argument as a resource id.
        holder.txt_total_messages_in_thread.setText(sms_information.getTotal_messages_in_thread());
        holder.cb_selected.setChecked(sms_information.getIsChecked());
    }

    public int getItemCount() {
        return all_threads_list.size();
    }


    /**
     * Listens for clicks on the whole row rather than on the checkbox, so a tap anywhere on the
     * row toggles selection.
     */
    class SMSViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView iv_picture;
        TextView txt_thread_name, txt_total_messages_in_thread, txt_snippet, txt_date_time;
        CheckBox cb_selected;
        int thread_id;
        String[] projection = new String[] {
                Telephony.Sms.TYPE, Telephony.Sms.BODY, Telephony.Sms.DATE
        };

        public SMSViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            iv_picture = (ImageView) itemView.findViewById(R.id.iv_sms_picture);
            txt_thread_name = (TextView)itemView.findViewById(R.id.txt_thread_name);
            txt_total_messages_in_thread = (TextView)itemView.findViewById(R.id.txt_message_count);
            txt_snippet = (TextView)itemView.findViewById(R.id.txt_snippet);
            txt_date_time = (TextView)itemView.findViewById(R.id.txt_sms_time);
            cb_selected = (CheckBox)itemView.findViewById(R.id.checkbox_select_sms);
        }

        @Override
        public void onClick(View v) {
            thread_id = all_threads_list.get(getAdapterPosition()).getThread_id();

            if (all_threads_list.get(getAdapterPosition()).getIsChecked()){
                Log.e(TAG, "unchecked_checkbox");
                all_threads_list.get(getAdapterPosition()).setIsChecked(false);
                notifyItemChanged(getAdapterPosition());
                // indexOf boxes the int id and remove(int) then deletes at that position, so the
                // id must already be in the list, which holds while flags and list stay in step.
                list_of_thread_ids_to_print.remove(list_of_thread_ids_to_print.indexOf(thread_id));
            }
            else{
                Log.e(TAG, "Setting checked");
                all_threads_list.get(getAdapterPosition()).setIsChecked(true);
                notifyItemChanged(getAdapterPosition());
                list_of_thread_ids_to_print.add(thread_id);
            }
        }
    }


    /**
     * Clearing first keeps ids unique: with three threads and one already checked, the list ends
     * with three ids, not four.
     */
    public void selectAllThreads(){
        list_of_thread_ids_to_print.clear();
        for (int i=0; i<all_threads_list.size(); i++){
            int thread_id = all_threads_list.get(i).getThread_id();
            list_of_thread_ids_to_print.add(thread_id);
            all_threads_list.get(i).setIsChecked(true);
        }
        // Rebinds every row so all visible checkboxes match the new flags.
        notifyDataSetChanged();
    }

    public void deselectAllThreads(){
        list_of_thread_ids_to_print.clear();
        for (int i=0; i<all_threads_list.size(); i++){
            all_threads_list.get(i).setIsChecked(false);
        }
        notifyDataSetChanged();
    }

}
