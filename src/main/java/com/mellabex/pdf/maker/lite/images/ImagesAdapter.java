package com.mellabex.pdf.maker.lite.images;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.mellabex.pdf.maker.lite.PDFMakerLiteApplication;
import com.mellabex.pdf.maker.lite.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the images as a grid of thumbnails with a checkbox each. The checked flag on each item
 * and selected_images_list are kept in step by the click handler and the select/deselect-all
 * methods.
 */
public class ImagesAdapter extends RecyclerView.Adapter<ImagesAdapter.ImageViewHolder> {

    LayoutInflater inflater;
    List<ImageInformation> all_images_list;
    /**
     * Paths of the checked images, in the order they were selected; the PDF follows this order.
     */
    List<String> selected_images_list = new ArrayList<>();

    public ImagesAdapter(Context context, List<ImageInformation> all_images_list) {
        inflater = LayoutInflater.from(context);
        this.all_images_list = all_images_list;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_image, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        ImageInformation image_information = all_images_list.get(position);
        ImageLoader.getInstance().displayImage("file://" + image_information.getImage_path(), holder.iv_image, PDFMakerLiteApplication.options);
        holder.cb_select_image.setChecked(image_information.isChecked());
    }

    @Override
    public int getItemCount() {
        return all_images_list.size();
    }

    class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView iv_image;
        CheckBox cb_select_image;

        public ImageViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            iv_image = (ImageView) itemView.findViewById(R.id.iv_image);
            cb_select_image = (CheckBox) itemView.findViewById(R.id.cb_select_image);
        }

        @Override
        public void onClick(View v) {
            ImageInformation image_information = all_images_list.get(getAdapterPosition());
            image_information.setChecked(!image_information.isChecked());
            if (image_information.isChecked()) {
                selected_images_list.add(image_information.getImage_path());
            } else {
                selected_images_list.remove(image_information.getImage_path());
            }
            // Rebinds the item so the checkbox shows the flag just toggled.
            notifyItemChanged(getAdapterPosition());
        }
    }

    public void selectAllImages() {
        // Cleared first so images already selected by hand are not added twice.
        selected_images_list.clear();
        for (ImageInformation image_information : all_images_list) {
            image_information.setChecked(true);
            selected_images_list.add(image_information.getImage_path());
        }
        notifyDataSetChanged();
    }

    public void deselectAllImages() {
        selected_images_list.clear();
        for (ImageInformation image_information : all_images_list) {
            image_information.setChecked(false);
        }
        notifyDataSetChanged();
    }
}
