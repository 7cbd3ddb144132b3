/*
 * Lists PDF files by name and acts on them in the PDFLite folder at the root of external storage,
 * finding each row's file by joining that folder with the stored name. A tap opens the file in any
 * app that views application/pdf. A long press asks for confirmation; only if the file is then
 * deleted from disk is its entry removed from the list and the rows redrawn. The list passed to
 * the constructor is held by reference, so removals here also change the caller's list.
 */
package com.mellabex.pdf.maker.lite.all_files;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mellabex.pdf.maker.lite.R;

import java.io.File;
import java.util.List;

public class AllFilesAdapter extends RecyclerView.Adapter<AllFilesAdapter.SingleFileInformationViewHolder> {

    /**
     * DIRECTORY_NAME is the folder under external storage that every path built in the view holder
     * points into.
     */
    String TAG = "AllFilesAdapter", DIRECTORY_NAME = "PDFLite";
    LayoutInflater inflater;
    Context context;
    List<SingleFileInformation> all_files_information_list;
    /**
     * These fields are overwritten by each bind and by each created holder, so they only ever hold
     * the most recent item or holder.
     */
    SingleFileInformation single_file_information;
    SingleFileInformationViewHolder single_file_view_holder;

    /**
     * Logs whether the context is null before LayoutInflater.from uses it to make the inflater
     * that onCreateViewHolder relies on.
     */
    public AllFilesAdapter(Context context, List<SingleFileInformation> all_files_information_list) {
        if (context != null) {
            Log.e(TAG, "CHECKPOINT: context is not null.");
        } else {
            Log.e(TAG, "CHECKPOINT: context is null.");
        }
        inflater = LayoutInflater.from(context);
        this.all_files_information_list = all_files_information_list;
        this.context = context;
    }

    @Override
    public SingleFileInformationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_all_files, parent, false);
        single_file_view_holder = new SingleFileInformationViewHolder(view);
        return single_file_view_holder;
    }

    @Override
    public void onBindViewHolder(SingleFileInformationViewHolder holder, int position) {
        single_file_information = all_files_information_list.get(position);
        holder.txt_file_name.setText(single_file_information.getFile_name());
    }

    @Override
    public int getItemCount() {
        return all_files_information_list.size();
    }

    class SingleFileInformationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        TextView txt_file_name;

        public SingleFileInformationViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            txt_file_name = (TextView) itemView.findViewById(R.id.txt_pdf_file_name);
        }

        @Override
        public void onClick(View v) {
            // Reads the position at tap time, so the name matches the row as it is currently
            // listed even after earlier deletions have shifted items.
            String file_name = all_files_information_list.get(getAdapterPosition()).getFile_name();
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + DIRECTORY_NAME + "/" + file_name);
            Intent pdf_open_file_intent = new Intent(Intent.ACTION_VIEW);
            pdf_open_file_intent.setDataAndType(Uri.fromFile(file), "application/pdf");
            // FLAG_ACTIVITY_NO_HISTORY keeps the viewer activity out of the back stack once the
            // user leaves it.
            pdf_open_file_intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            context.startActivity(pdf_open_file_intent);
        }

        @Override
        public boolean onLongClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("Sure to delete file?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // The position is read when Yes is pressed, not when the long press happened,
                    // so it refers to the row this holder shows at that moment.
                    Log.e(TAG, "Adapter position = " + getAdapterPosition());

                    String file_name = all_files_information_list.get(getAdapterPosition()).getFile_name();
                    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + DIRECTORY_NAME + "/" + file_name);
                    // Nothing else changes unless delete returns true, so a file that cannot be
                    // removed stays in the list and no message appears.
                    boolean del = file.delete();

                    if (del) {
                        all_files_information_list.remove(getAdapterPosition());
                        // notifyDataSetChanged rebinds every row, which also updates the positions
                        // that later taps read.
                        notifyDataSetChanged();
                        Toast.makeText(context, "File deleted successfully", Toast.LENGTH_LONG).show();
                    }
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.show();
            return true;
        }
    }
}
