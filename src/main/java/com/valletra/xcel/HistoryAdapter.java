/*
 * Binds a compact history strip. Each Audio becomes a card holding its title and rounded album
 * art, with the card background set to the dominant colour from UTILITIES and the title set to its
 * text colour. Picasso loads the art from the media store by album id and shows a rounded
 * placeholder while loading and again if loading fails. No click handling is attached to these
 * rows.
 */
package com.valletra.xcel;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {
    /**
     * Stored by reference; null entries are allowed and get no data bound.
     */
    private List<Audio> historyList;
    Context context;
    UTILITIES utils;

    HistoryAdapter(List<Audio> hList,Context context){
        this.historyList = hList;

        this.context = context;
    }
    // Initialize viewHolder to hold widgets
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        ImageView album_art;
        CardView cover;

        ViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.main_history_title);
            album_art = v.findViewById(R.id.main_history_image);
            cover = v.findViewById(R.id.main_history_cover);
        }
    }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_history_list,parent,false);
            return new HistoryAdapter.ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int i) {
            // Load default art
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.placeholder);
            // CurveImage gets the same 5 and 0 passed to RoundedCornersTransformation below,
            // radius 5 with no margin, so the placeholder and the loaded art have the same shape.
            final CurveImage curveImage = new CurveImage(bitmap, 5, 0);
            utils = new UTILITIES();
            // For a null entry no colours, title or art are set.
            if (historyList.get(i) != null) {
                // Set Colors
                viewHolder.cover.setCardBackgroundColor(utils.getDominantColor(context));
                viewHolder.title.setTextColor(utils.getTextColor(context));
                viewHolder.title.setText(historyList.get(i).getTitle());
                // Load Song Artwork using picasso
                final Uri uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"),
                        historyList.get(i).getAlbum_id());
                // Load the image using Picasso
                Picasso.with(context).load(uri).placeholder(curveImage).fit()
                        .transform(new RoundedCornersTransformation(5, 0)).into(viewHolder.album_art, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                        // Used when the album has no art in the media store, with the same
                        // rounding as the main load.
                        Picasso.with(context).load(R.drawable.placeholder).fit()
                                .transform(new RoundedCornersTransformation(5, 0)).into(viewHolder.album_art);
                    }
                });
            }

        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public int getItemCount() {
            // Null entries are counted too, so every slot in the list takes a row position.
            return historyList.size();
        }

}
