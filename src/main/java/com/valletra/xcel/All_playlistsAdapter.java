/*
 * Binds each Playlists entry to a list row that shows its name, a song count read from the
 * MediaStore playlist members, and a menu for renaming and deleting. The list object comes from
 * All_playlistActivity, which edits it and calls notifyDataSetChanged. The row menu calls back
 * into that activity's renamePlaylistx and completeDeletion, so the context passed in must be an
 * All_playlistActivity. Tapping the name or the count opens SpecificPlaylist with the playlist's
 * id and name, but only for playlists that had members when the row was bound.
 */
package com.valletra.xcel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class All_playlistsAdapter extends  RecyclerView.Adapter<All_playlistsAdapter.ViewHolder>{


    /**
     * Same list instance the activity holds, so its edits show here once the activity notifies.
     */
    List<Playlists> play_list;
    Context context;
    SONG_LIBRARY song_library;
    UTILITIES utils;


    All_playlistsAdapter(Context context,List<Playlists> play_list){
        this.play_list=play_list;
        this.context = context;
    }

    @NonNull
     @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.all_playlists_list,parent,false);
        return new ViewHolder(view);
    }

    /**
     * Each bind runs two member queries for the same playlist, one for the numeric count and one
     * for the label, both on the calling thread. position is captured by the listeners; after any
     * add, rename or delete the activity notifies the adapter, which rebinds rows so the captured
     * positions match the list again.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        utils = new UTILITIES();
        // count is fixed at bind time, and both tap listeners below read this value.
        int count = getCount(context,play_list.get( position).getId());

        holder.name.setTextColor(utils.getTextColor(context));
        holder.count.setTextColor(utils.getSubTextColor(context));
        holder.optnBtn.setImageDrawable(utils.themeAccentImage(context,R.drawable.ic_more_horiz));
        holder.image.setImageDrawable(utils.accentImage(context,R.drawable.ic_playlist_white));


        holder.name.setText(play_list.get(position).getName());
        holder.count.setText(getSpecificPlaylists(context,play_list.get( position).getId()));

        holder.optnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                PopupMenu popup = new PopupMenu(context, holder.optnBtn);
                //Inflating the Popup using xml file
                popup.inflate(R.menu.all_playlist_menu);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        switch (item.getItemId()) {
                            // The cast requires the adapter to have been built with
                            // All_playlistActivity as its context.
                            case R.id.all_playlist_rename:
                                ((All_playlistActivity)context).renamePlaylistx(play_list.get(position).getName(),play_list.get(position).getId(),position);
                                break;
                            case R.id.all_playlist_delete:
                                ((All_playlistActivity)context).completeDeletion(play_list.get(position).getId(),position);
                                break;
                            default:
                                break;
                        }
                        // Returns false for every item, so the click is not reported as consumed.
                        return false;
                    }
                });

                popup.show();
            }
        });

        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, SpecificPlaylist.class);
                intent.putExtra("playlist", play_list.get(position).getId());
                intent.putExtra("name", play_list.get(position).getName());
                // A playlist with no members at bind time (count 0) does not open.
                if(count>0){
                    context.startActivity(intent);
                }

            }
        });

        holder.count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, SpecificPlaylist.class);
                intent.putExtra("playlist", play_list.get(position).getId());
                intent.putExtra("name", play_list.get(position).getName());
                if(count>0){
                    context.startActivity(intent);
                }

            }
        });

    }

    /**
     * Turns the member count into a label: 0 gives "0 songs", 1 gives "1 song", 12 gives "12
     * songs". The loop writes the same cursor.getCount() on each row, so the result is the row
     * count, or 0 for a null or empty cursor.
     */
    private  String getSpecificPlaylists(Context context,Long idPlaylist){
        int count =0;
        String countLabel = "";
        final Uri playlistUri = MediaStore.Audio.Playlists.Members.getContentUri("external", idPlaylist);
        final String[] cursor_cols = { MediaStore.Audio.Playlists.Members._ID,MediaStore.Audio.Playlists.Members.DATA };
        final Cursor cursor = context.getContentResolver().query(playlistUri, cursor_cols, null, null,
                null);
        if(cursor!=null && cursor.moveToFirst()){
            do{
                count =cursor.getCount();
            }while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        if(count==0){
            countLabel = "0 songs";
        }else if(count ==1){
             countLabel = "1 song";
        }else if(count >1){
             countLabel= Integer.toString(count)+" songs";
        }
        return countLabel;
    }
    /**
     * Same query and counting as getSpecificPlaylists, but returns the number instead of a label.
     */
    private int getCount(Context context,Long idPlaylist){
        int count =0;

        final Uri playlistUri = MediaStore.Audio.Playlists.Members.getContentUri("external", idPlaylist);
        final String[] cursor_cols = { MediaStore.Audio.Playlists.Members._ID,MediaStore.Audio.Playlists.Members.DATA };
        final Cursor cursor = context.getContentResolver().query(playlistUri, cursor_cols, null, null,
                null);
        if(cursor!=null && cursor.moveToFirst()){
            do{
                count =cursor.getCount();
            }while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        return count;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
    @Override
    public int getItemCount() {
        return play_list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView name, count;
        ImageView image;

        ImageButton optnBtn;

        /**
         * Looks up the row's views once per inflated row, so rebinding a recycled row reuses them.
         */
        ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.all_playlists_name);
            count = itemView.findViewById(R.id.all_playlists_count);
            image = itemView.findViewById(R.id.all_playlists_image);
            optnBtn = itemView.findViewById(R.id.all_playlists_optnsBtn);


        }
    }
}
