/*
 * RecyclerView adapter for album search results. Each row shows the album name and artist in
 * themed text colours, plus cover art loaded from the media store by album id. A placeholder
 * appears while loading and on failure, and the image has 5 px rounded corners with no margin.
 */
package com.valletra.xcel;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class searchAlbumAdapter extends RecyclerView.Adapter< searchAlbumAdapter.ViewHolder> {

    List<Albums> albumList;
    Context context;
    UTILITIES utils;

    searchAlbumAdapter(Context context, List<Albums> albumList){
        this.albumList = albumList;
        this.context = context;
    }

    @Override
    public searchAlbumAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_album_list,parent,false);
        return new ViewHolder(v);

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Text colours are looked up on each bind, so a theme change shows on rows as they rebind.
        utils = new UTILITIES();
        holder.album.setText(albumList.get(position).getAlbum());
        holder.album.setTextColor(utils.getTextColor(context));
        holder.artist.setText(albumList.get(position).getArtist());
        holder.artist.setTextColor(utils.getSubTextColor(context));
        final Uri sArtworkUri = Uri
                .parse("content://media/external/audio/albumart");

        Uri uri = ContentUris.withAppendedId(sArtworkUri, albumList.get(position).getId());

        // The error and placeholder images pass through the same fit and transform chain as the
        // art, so every state fills the view the same way.
        Picasso.with(context)
                .load(uri)
                .error(R.drawable.placeholder)
                .placeholder(R.drawable.placeholder)
                .fit()
                .transform(new RoundedCornersTransformation(5, 0))
                .into(holder.album_art);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return albumList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView album;
        TextView artist;
        ImageView album_art;
        CardView cover;

        ViewHolder(View v) {
            super(v);
            album = v.findViewById(R.id.search_albums_album);
            artist = v.findViewById(R.id.search_albums_artist);
            album_art = v.findViewById(R.id.search_albums_art);
        }

    }
}
