/*
 * Shows a list of playlist names with the theme's text color. Each row binds only the name from
 * its Playlists entry. Two private helpers query the media store's members of one playlist by id.
 * One returns the member count and the other returns it as a song-count label.
 */
package com.valletra.xcel;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class add_toPlaylistAdapter extends RecyclerView.Adapter<add_toPlaylistAdapter.ViewHolder> {

    Context context;
    /**
     * Rows appear in this list's order, and its size is the item count.
     */
    List<Playlists> play_list;

    UTILITIES utils;
    SONG_LIBRARY song_library;

    add_toPlaylistAdapter(Context context, List<Playlists> play_list)
    {
        this.play_list= play_list;
        this.context=context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_to_playlist_list,parent,false);
        ViewHolder playListViewHolder = new ViewHolder(view);
        return playListViewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        //HERE PLAYLIST NAME IS DIRECTLY FETCHED AS THIS COLLECTION FORMS A LIST OF PLAYLISTS BY NAME , TYPECASTED TO Playlists

        utils=new UTILITIES();
        // A new UTILITIES instance is created on each bind to get the current text color.
        holder.name.setTextColor(utils.getTextColor(context));
        holder.name.setText(play_list.get(position).getName());



    }

    /**
     * Queries the members of playlist id with the _ID and DATA columns. Each pass of the loop
     * assigns the same cursor.getCount(), so count ends up as the row count, or 0 when the cursor
     * is null or empty. The label reads "0 songs" for 0, "1 song" for 1 and "5 songs" for 5.
     */
    private String getSpecificPlaylists(Context context, Long id) {
        int count = 0;
        Uri mediaContentUri = MediaStore.Audio.Playlists.Members.getContentUri("external", id);
        String[] projection = {MediaStore.Audio.Playlists.Members._ID, MediaStore.Audio.Playlists.Members.DATA};
        Cursor cursor = context.getContentResolver().query(mediaContentUri, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    count = cursor.getCount();
                } while (cursor.moveToNext());

            }
            cursor.close();
        }

        String s = Integer.toString(count);
        if (count == 0) {
            s = "0 songs";
        } else if (count == 1) {
            s = "1 song";
        } else if (count > 1) {
            s = s + " songs";
        }
        return (s);
    }
    /**
     * Same member query as getSpecificPlaylists, returning the raw count; it is 0 when the cursor
     * is null or has no rows.
     */
    private int getCount(Context context, Long id){

        Uri mediaContentUri = MediaStore.Audio.Playlists.Members.getContentUri("external", id);
        String[] projection = {MediaStore.Audio.Playlists.Members._ID, MediaStore.Audio.Playlists.Members.DATA};
        Cursor cursor = context.getContentResolver().query(mediaContentUri, projection, null, null, null);
        int count = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    count = cursor.getCount();
                } while (cursor.moveToNext());

            }
            cursor.close();
        }
        return count;

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    @Override
    public int getItemCount() {
        return play_list.size();
    }

    /**
     * Caches the single title view for each inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView name;


        ViewHolder(View itemView)
        {
            super(itemView);
            name=itemView.findViewById(R.id.add_to_playlist_title);

        }
    }
}
