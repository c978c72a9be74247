/*
 * Fills a RecyclerView with one row per Audio in the supplied list. Each row shows the title, the
 * artist, a formatted duration and a number taken from the item's size value, with colors from
 * UTILITIES. The options button on a row opens a popup menu, and each choice is handed to ACTIONS
 * along with the row's current Audio. Tapping the title or the artist asks the hosting
 * SpecificAlbum to play that position. The list is held by reference, so the item count and every
 * click lookup read whatever the list holds at that moment.
 */
package com.valletra.xcel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Rows map one-to-one to audioList indexes, and the adapter itself does no filtering or
 * reordering.
 */
public class SpecificAlbumAdapter extends RecyclerView.Adapter<SpecificAlbumAdapter.ViewHolder> {

    Context context;
    List<Audio> audioList;
    /**
     * Both helpers are recreated on every bind and shared by all rows, so a click handler uses the
     * instances from the most recent bind, not the ones from its own row's bind.
     */
    UTILITIES utils;
    ACTIONS actions;

    /**
     * Stores the list reference without copying it; utils and actions stay null until the first
     * bind.
     */
    SpecificAlbumAdapter (Context context, List<Audio> audioList){
        this.audioList = audioList;
        this.context = context;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public SpecificAlbumAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passes the parent with attachToRoot false, so the row XML's layout params apply while
        // RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.specific_album_list, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final SpecificAlbumAdapter.ViewHolder holder, final int position) {

        Bitmap songThumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.placeholder);
        CurveImage thumbCI = new CurveImage(songThumb, 7.0F, 5);
        holder.title.setText(audioList.get(position).getTitle());
        holder.artist.setText(audioList.get(position).getArtist());
        // Compares the size as decimal text, so only zero shows a dash: 0 gives "-", while 4821
        // shows "4821".
        if(Long.toString(audioList.get(position).getSize()).equalsIgnoreCase("0")){
            holder.track_no.setText("-");
        }else{
            holder.track_no.setText(Long.toString(audioList.get(position).getSize()));
        }
        utils = new UTILITIES();
        actions = new ACTIONS(context);
        holder.track_no.setTextColor(utils.getTextColor(context));
        holder.title.setTextColor(utils.getTextColor(context));
        holder.duration.setTextColor(utils.getSubTextColor(context));
        holder.artist.setTextColor(utils.getSubTextColor(context));
        holder.optionsBtn.setImageDrawable(utils.themeAccentImage(context, R.drawable.ic_more_vert));
        holder.duration.setText(utils.getFullDuration(context, audioList.get(position).getDuration()));
        holder.optionsBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // A new menu is built on every tap and anchored to that row's options button.
                PopupMenu menu = new PopupMenu(context, holder.optionsBtn);
                menu.inflate(R.menu.specific_album_menu);
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Each case reads holder.getAdapterPosition() at click time rather than
                        // the bound position, so the chosen Audio matches the row's current place
                        // after inserts or removals.
                        switch (item.getItemId()){
                            case R.id.specific_album_popup_delete:
                                // Besides the song id, this passes the row's current position and
                                // the literal tag "Specific_album" to ACTIONS.
                                actions.deleteSongFromDevice(audioList.get(holder.getAdapterPosition()).getId(), context, holder.getAdapterPosition(), "Specific_album");
                                break;

                            case R.id.specific_album_popup_play_next:
                                actions.playNext(context, audioList.get(holder.getAdapterPosition()));
                                break;

                            case R.id.specific_album_popup_add_to_playlist:
                                actions.addSongToplaylist(audioList.get(holder.getAdapterPosition()).getId() ,
                                        context);
                                break;

                            case R.id.specific_album_popup_goto_artist:
                                actions.gotoSongArtist(audioList.get(holder.getAdapterPosition()).getArtist() ,
                                        context);
                                break;
                            case R.id.specific_album_popup_set_as_ringingtone:
                                actions.setSongAsRingingTone(audioList.get(holder.getAdapterPosition()).getId()
                                        , context);
                                break;
                            case R.id.specific_album_popup_share:
                                actions.shareSong(audioList.get(holder.getAdapterPosition()).getPath() ,
                                        context);
                                break;
                            case R.id.specific_album_popup_details:
                                actions.getSongDetails(audioList.get(holder.getAdapterPosition()).getId() ,
                                        context);
                                break;
                            case R.id.specific_album_popup_add_to_playing_queue:
                                actions.addSongToPlayingQueue(audioList.get(holder.getAdapterPosition()),
                                        context);
                                break;
                            default:
                                break;
                        }

                        // Returns true for every item, the default included, so the popup treats
                        // any click as handled.
                        return true;
                    }
                });
                menu.show();
            }
        });
        // Title and artist taps do the same thing; the cast requires the adapter's context to be a
        // SpecificAlbum, otherwise the click throws ClassCastException.
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SpecificAlbum)context).playAudio(holder.getAdapterPosition());

            }
        });
        holder.artist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SpecificAlbum)context).playAudio(holder.getAdapterPosition());
            }
        });

    }

    @Override
    public int getItemCount() {
        // Reads the size live from the shared list, so code that changes the list must notify the
        // adapter for the rows to match.
        return audioList.size();
    }

    /**
     * Finds each child view once, when the row is created, so binding needs no repeated
     * findViewById calls; as an inner class, each holder also keeps a reference to its adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView title;
        TextView artist;
        TextView duration;
        TextView track_no;
        ImageButton optionsBtn;
        ViewHolder(View view){
            super(view);
            title = view.findViewById(R.id.specific_album_title);
            artist = view.findViewById(R.id.specific_album_artist);
            duration = view.findViewById(R.id.specific_album_duration);
            track_no = view.findViewById(R.id.specific_album_track_no);
            optionsBtn = view.findViewById(R.id.specific_album_options);
        }
    }
}
