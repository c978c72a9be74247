/*
 * Binds a list of Audio entries into compact RecyclerView rows that show title and artist on a
 * card tinted with the theme's dominant color, with rounded album art loaded from the media store.
 * onCreateViewHolder inflates all_last_added_list, ViewHolder caches the views, and
 * onBindViewHolder fills them for each position. Rows have no click handling here.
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

public class Last_addedAdapter extends RecyclerView.Adapter<Last_addedAdapter.ViewHolder> {

    List<Audio> lastAdded_list;
    Context context;
    UTILITIES utils;
    /**
     * Stores a reference to the caller's list, not a copy, so the caller must call the notify
     * methods after changing it.
     */
    Last_addedAdapter(Context context, List<Audio> lastAddedList){

        this.lastAdded_list = lastAddedList;
        this.context = context;

    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_last_added_list, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // The placeholder is decoded on every bind and wrapped by CurveImage with the values 5.0f
        // and 5.
        Bitmap placeholder = BitmapFactory.decodeResource(context.getResources(),R.drawable.placeholder);
        CurveImage roundedPlaceholder = new CurveImage(placeholder, 5.0f, 5);
        holder.title.setText(lastAdded_list.get(position).getTitle());
        holder.artist.setText(lastAdded_list.get(position).getArtist());
        utils = new UTILITIES();
        // A new UTILITIES is created per bind, and the card behind each row takes the theme's
        // dominant color.
        holder.cover.setCardBackgroundColor(utils.getDominantColor(context));
        holder.title.setTextColor(utils.getTextColor(context));
        holder.artist.setTextColor(utils.getSubTextColor(context));
        // Loading album art
        Uri sArtworkUri = Uri
                .parse("content://media/external/audio/albumart");
        // Builds the album art URI from the album id, for example albumart/7 for album id 7.
        Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, lastAdded_list.get(position).getAlbum_id());
        // RoundedCornersTransformation(5, 0) rounds with radius 5 and no margin, unlike the
        // placeholder, which is built with 5.
        Picasso.with(context)
                .load(albumArtUri)
                .placeholder(roundedPlaceholder)
                .fit()
                .transform(new RoundedCornersTransformation(5,0))
                .into(holder.album_art, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        // If loading fails, the bundled placeholder is shown with the same fit and
                        // rounding.
                        Picasso.with(context)
                        .load(R.drawable.placeholder)
                                .fit()
                                .transform(new RoundedCornersTransformation(5,0))
                                .into(holder.album_art);
                    }
                });

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        // The count comes from the list as it is at call time.
        return lastAdded_list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView title, artist;
        ImageView album_art;
        CardView cover;
        ViewHolder(@NonNull View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.main_recentlyadded_title);
            artist = itemView.findViewById(R.id.main_recentlyadded_artist);
            album_art = itemView.findViewById(R.id.main_recentlyadded_image);
            cover = itemView.findViewById(R.id.main_recentlyadded_cover);
        }
    }

}
