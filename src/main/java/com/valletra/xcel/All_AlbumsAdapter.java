/*
 * Binds Albums entries to cards in a RecyclerView, inflating all_albums_list rows whose ViewHolder
 * caches the title, artist, art and card views. Each bind colours the card and both texts through
 * UTILITIES using the stored context and sets the album and artist strings. It then starts a
 * Picasso load of the album art, keyed by the album id. The adapter reads the list it was given
 * directly rather than a copy.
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

public class All_AlbumsAdapter extends RecyclerView.Adapter<All_AlbumsAdapter.ViewHolder>
{
    List<Albums> albumList;
    Context context;
    UTILITIES utils;

    All_AlbumsAdapter(Context context, List<Albums> albumList)
    {
        this.albumList = albumList;
        this.context = context;
    }

    @Override
    public All_AlbumsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_albums_list,parent,false);
        return new All_AlbumsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(All_AlbumsAdapter.ViewHolder holder, int position)
    {
        utils = new UTILITIES();
        // The card colour depends only on the context, not on the album, so every row gets the
        // same background.
        holder.cover.setCardBackgroundColor(utils.getDominantColor(context));
        holder.album.setText(albumList.get(position).getAlbum());
        holder.album.setTextColor(utils.getTextColor(context));
        holder.artist.setText(albumList.get(position).getArtist());
        holder.artist.setTextColor(utils.getSubTextColor(context));
        Uri sArtWorkUri = Uri.parse("content://media/external/audio/albumart");
        Uri albumArtUri = ContentUris.withAppendedId(sArtWorkUri,albumList.get(position).getId());
        // The same placeholder drawable shows while the image loads and also replaces failed or
        // missing art. fit() waits until the ImageView is measured and scales the image to its
        // size. The transformation rounds the corners with radius 5 and no margin.
        Picasso.with(context)
                .load(albumArtUri)
                .error(R.drawable.placeholder)
                .placeholder(R.drawable.placeholder)
                .fit()
                .transform(new RoundedCornersTransformation(5,0))
                .into(holder.album_art);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount()
    {
        return albumList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView album,artist;
        ImageView album_art;
        CardView cover;

        ViewHolder(View itemView)
        {
            super(itemView);

            album = itemView.findViewById(R.id.all_albums_album);
            artist = itemView.findViewById(R.id.all_albums_artist);
            album_art = itemView.findViewById(R.id.all_albums_art);
            cover = itemView.findViewById(R.id.all_albums_cover);
        }
    }
}
