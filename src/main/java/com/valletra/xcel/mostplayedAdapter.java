/*
 * RecyclerView adapter that shows a list of Audio items as cards, each with its title and album
 * art loaded from the media store by album id. On each bind, the card and text colours come from
 * theme lookups, and a rounded placeholder appears while the art loads. The loaded art and the
 * error fallback both get 4 px rounded corners with no margin, so every state keeps the same
 * shape.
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

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class mostplayedAdapter extends RecyclerView.Adapter<mostplayedAdapter.ViewHolder> {

    private List<Audio> mostPlayedList;
    Context context;
    UTILITIES utils;
    /**
     * Keeps the list reference it is given; getItemCount and binding read that same list.
     */
    mostplayedAdapter(List<Audio> mostPlayedList, Context context){

        this.mostPlayedList = mostPlayedList;
        this.context = context;
    }

    @Override
    public mostplayedAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_mostplayed_list,parent,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // The placeholder is decoded and wrapped on every bind, so the loading image matches the 4
        // px corner radius of the loaded art.
        Bitmap dummy = BitmapFactory.decodeResource(context.getResources(), R.drawable.placeholder);

        CurveImage  roundedPlaceholder = new CurveImage(dummy, 4.0f, 0);
        utils = new UTILITIES();
        // A null entry skips binding entirely, so a recycled holder keeps whatever the previous
        // item put in it.
        if(mostPlayedList.get(position)!=null) {

            holder.cover.setCardBackgroundColor(utils.getDominantColor(context));
            holder.title.setTextColor(utils.getTextColor(context));
            holder.title.setText(mostPlayedList.get(position).getTitle());
            final Uri sArtworkUri = Uri
                    .parse("content://media/external/audio/albumart");

            Uri uri = ContentUris.withAppendedId(sArtworkUri, mostPlayedList.get(position).getAlbum_id());

            Picasso.with(context)
                    .load(uri)
                    .placeholder(roundedPlaceholder)
                    .fit()
                    .transform(new RoundedCornersTransformation(4, 0))
                    .into(holder.album_art, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {

                            // On a failed load the placeholder is drawn with the same rounded
                            // transformation as the art.
                            Picasso.with(context)
                                    .load(R.drawable.placeholder)
                                    .fit()
                                    .transform(new RoundedCornersTransformation(4, 0))
                                    .into(holder.album_art);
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
        return mostPlayedList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView title;
        ImageView album_art;
        CardView cover;

        ViewHolder(View v){
            super(v);
            title = v.findViewById(R.id.main_mostplayed_title);
            album_art = v.findViewById(R.id.main_mostplayed_image);
            cover = v.findViewById(R.id.main_mostplayed_cover);
        }

    }


}
