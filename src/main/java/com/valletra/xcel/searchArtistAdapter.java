/*
 * Binds a list of Artists to rows inflated from the all_artists_list layout, showing each artist's
 * name, a themed person icon and pluralised album and track counts. RecyclerView calls
 * onCreateViewHolder to build a row and look up its views once, then onBindViewHolder to fill and
 * colour those views for a given index. Text colours and the accented icon come from a UTILITIES
 * object using the stored context.
 */
package com.valletra.xcel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class searchArtistAdapter extends RecyclerView.Adapter<searchArtistAdapter.ViewHolder> {

    List<Artists> artistsList;
    Context context;
    UTILITIES utils;

    /**
     * The given list is kept by reference, not copied, so getItemCount and binding always read its
     * current contents; utils stays null until the first bind.
     */
    searchArtistAdapter(Context context,List<Artists> artistsList){
        this.artistsList=artistsList;
        this.context=context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.all_artists_list,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int index) {
        // A fresh UTILITIES is created on every bind and kept in the field; every colour and the
        // icon are taken from it with the adapter's context.
        utils=new UTILITIES();
        //Set
        holder.artist.setText(artistsList.get(index).getArtist());

        //theme
        holder.artist.setTextColor(utils.getTextColor(context));
        holder.numOfalbums.setTextColor(utils.getSubTextColor(context));
        holder.numOftracks.setTextColor(utils.getSubTextColor(context));

        holder.image.setImageDrawable(utils.accentImage(context,R.drawable.ic_person));

        // Counts are boxed Longs, so a null count throws on unboxing in the comparisons below; a
        // negative count matches no branch and leaves whatever text the recycled row last showed.
        Long num_of_tracks=artistsList.get(index).getNum_of_tracks();
        Long num_of_albums=artistsList.get(index).getNum_of_albums();

        // For example, 3 tracks gives "- 3 Songs", 1 gives "- 1 Song" and 0 gives "- 0 Songs".
        if(num_of_tracks==0){
            holder.numOftracks.setText("- 0 Songs");
        }else if(num_of_tracks==1){
            holder.numOftracks.setText("- 1 Song");
        }else if(num_of_tracks>1){
            holder.numOftracks.setText("- "+Long.toString(num_of_tracks)+" Songs");
        }

        // Album counts follow the same rule without the leading dash, e.g. 2 gives "2 Albums".
        if(num_of_albums==0){
            holder.numOfalbums.setText("0 Albums");
        }else if(num_of_albums==1){
            holder.numOfalbums.setText("1 Album");
        }else if(num_of_albums>1){
            holder.numOfalbums.setText(Long.toString(num_of_albums)+" Albums");
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return artistsList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView artist,numOftracks,numOfalbums;
        ViewHolder(View view){
            super(view);
            artist=view.findViewById(R.id.all_artists_artist);
            numOftracks=view.findViewById(R.id.all_artists_tracks_count);
            numOfalbums=view.findViewById(R.id.all_artists_albums_count);
            image=view.findViewById(R.id.all_artists_image);
        }
    }

}
