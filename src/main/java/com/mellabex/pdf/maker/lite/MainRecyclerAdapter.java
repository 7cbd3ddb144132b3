/*
 * Supplies one tile per drawable id in the given array: it inflates item_main_recycler and sets
 * the image from the id at that position. Its view holder routes each item view's click to the
 * MainRecyclerClickListener with the current adapter position, so the caller decides what a tile
 * does.
 */
package com.mellabex.pdf.maker.lite;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MainRecyclerAdapter extends RecyclerView.Adapter<MainRecyclerAdapter.RecyclerItemViewHolder> {

    Context context;
    int images_array[];
    MainRecyclerClickListener mainRecyclerClickListener;
    ImageLoader imageLoader;
    DisplayImageOptions options;

    public MainRecyclerAdapter(Context context, int[] images_array,MainRecyclerClickListener click_listener) {
        this.context = context;
        this.images_array = images_array;
        this.mainRecyclerClickListener = click_listener;
        // Initialises the shared ImageLoader singleton with a default configuration built from the
        // context, and takes its display options from the application class.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        options = PDFMakerLiteApplication.options;
    }

    @Override
    public RecyclerItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_main_recycler,parent,false);

        RecyclerItemViewHolder recyclerItemViewHolder = new RecyclerItemViewHolder(view);

        return recyclerItemViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerItemViewHolder holder, int position) {
        // The item count equals the array length, so position always indexes the array within
        // range.
        holder.iv_item_image.setImageResource(images_array[position]);
    }

    @Override
    public int getItemCount() {
        return images_array.length;
    }

    class RecyclerItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        ImageView iv_item_image;

        public RecyclerItemViewHolder(View itemView) {
            super(itemView);
            iv_item_image = (ImageView)itemView.findViewById(R.id.iv_recycler);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the holder's current place in the adapter and returns -1
            // once the holder is no longer bound, so the listener must tolerate -1.
            mainRecyclerClickListener.clickListener(v,getAdapterPosition());
        }
    }

    interface MainRecyclerClickListener{
        void clickListener(View view,int position);
    }

}
