/*
 * Binds Artists entries to all_artists_list rows in a RecyclerView. Each row shows the artist
 * name, a person icon from utils.accentImage, and album and track counts. Colours are fetched from
 * UTILITIES on every bind. onBindViewHolder turns the two Long counts into singular or plural
 * labels.
 */
package com.valletra.xcel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class All_ArtistsAdapter extends RecyclerView.Adapter<All_ArtistsAdapter.ViewHolder>
{
    List<Artists> artistsList;
    Context context;
    UTILITIES utils;

    All_ArtistsAdapter(Context context,List<Artists> artistsList)
    {
        this.artistsList = artistsList;
        this.context = context;
    }

    @Override
    public All_ArtistsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_artists_list,parent,false);
        return new All_ArtistsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(All_ArtistsAdapter.ViewHolder holder, int position)
    {
        utils = new UTILITIES();
        holder.artist.setText(artistsList.get(position).getArtist());
        holder.artist.setTextColor(utils.getTextColor(context));
        holder.numOfalbums.setTextColor(utils.getSubTextColor(context));
        holder.numOftracks.setTextColor(utils.getSubTextColor(context));
        holder.image.setImageDrawable(utils.accentImage(context, R.drawable.ic_person));

        // Both counts are boxed Long values, so the comparisons below unbox them, and a null count
        // would throw a NullPointerException.
        Long num_of_tracks = artistsList.get(position).getNum_of_tracks();
        Long num_of_albums = artistsList.get(position).getNum_of_albums();

        // Track labels carry a leading dash: 3 gives "- 3 Songs" and 1 gives "- 1 Song". A
        // negative value matches no branch and leaves whatever text the recycled holder already
        // showed.
        if(num_of_tracks == 0)
        {
            holder.numOftracks.setText("- 0 Songs");
        }
        else if(num_of_tracks == 1)
        {
            holder.numOftracks.setText("- 1 Song");
        }
        else if(num_of_tracks > 1)
        {
            holder.numOftracks.setText("- "+Long.toString(num_of_tracks) +" Songs");
        }

        // Album labels have no dash: 0 gives "0 Albums", 1 gives "1 Album" and 5 gives "5 Albums".
        // As above, a negative value leaves the previous text unchanged.
        if(num_of_albums == 0)
        {
            holder.numOfalbums.setText("0 Albums");
        }
        else if(num_of_albums == 1)
        {
            holder.numOfalbums.setText("1 Album");
        }
        else if(num_of_albums > 1)
        {
            holder.numOfalbums.setText(Long.toString(num_of_albums)+" Albums");
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount()
    {
        return artistsList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView artist,numOfalbums,numOftracks;
        ImageView image;

        ViewHolder(View itemView)
        {
            super(itemView);

            artist = itemView.findViewById(R.id.all_artists_artist);
            numOftracks = itemView.findViewById(R.id.all_artists_tracks_count);
            numOfalbums = itemView.findViewById(R.id.all_artists_albums_count);
            image = itemView.findViewById(R.id.all_artists_image);
        }
    }
}
