/*
 * Binds a list of Audio entries into RecyclerView rows that show title, artist and duration in
 * theme colors, rounded album art, and a popup menu of song actions. onCreateViewHolder inflates a
 * row and caches its views in ViewHolder, and onBindViewHolder fills those views for a position
 * and attaches click listeners. Clicking the title or artist calls playAudio on the host activity,
 * so the context must be a LastAddedActivity. Menu actions go to an ACTIONS instance built from
 * the same context. The adapter stores a reference to the list it was given, so getItemCount and
 * the menu actions see later changes made to that list.
 */
package com.valletra.xcel;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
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

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class LastAddedActivityAdapter extends RecyclerView.Adapter<LastAddedActivityAdapter.ViewHolder>{

    /**
     * Backing list: bind reads it by the bound position, and listeners read it by the holder's
     * position at click time.
     */
    List<Audio> audioList;
    /**
     * Used for resources and image loading, and cast to the host activity type when a row or menu
     * item is clicked.
     */
    Context context;
    UTILITIES utils;
    /**
     * Both helper fields are replaced on every bind, so menu clicks use whichever ACTIONS instance
     * the most recent bind created.
     */
    ACTIONS actions;
    LastAddedActivityAdapter(Context context, List<Audio> audioList){
        this.audioList = audioList;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.last_added_list, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // The placeholder bitmap is decoded again on every bind; CurveImage gets the same 7 and 5
        // values that the rounded-corner transformation below uses.
        Bitmap placeholder = BitmapFactory.decodeResource(context.getResources(),R.drawable.placeholder);
        CurveImage roundedPlaceholder = new CurveImage(placeholder, 7.0f, 5);
        holder.title.setText(audioList.get(position).getTitle());
        holder.artist.setText(audioList.get(position).getArtist());
        utils = new UTILITIES();
        actions = new ACTIONS(context);
        holder.title.setTextColor(utils.getTextColor(context));
        holder.duration.setTextColor(utils.getSubTextColor(context));
        holder.artist.setTextColor(utils.getSubTextColor(context));
        holder.optionsBtn.setImageDrawable(utils.themeAccentImage(context, R.drawable.ic_more_vert));
        // The raw duration of the song is passed to utils, which returns the text shown in the
        // row.
        holder.duration.setText(utils.getFullDuration(context, audioList.get(position).getDuration()));

        // Loading album art
        Uri sArtworkUri = Uri
                .parse("content://media/external/audio/albumart");
        Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, audioList.get(position).getAlbum_id());
        // fit() sizes the request to the ImageView's measured bounds, and
        // RoundedCornersTransformation(7, 5) rounds corners with radius 7 and margin 5.
        Picasso.with(context)
                .load(albumArtUri)
                .placeholder(roundedPlaceholder)
                .fit()
                .transform(new RoundedCornersTransformation(7, 5))
                .into(holder.image, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        // When the album art cannot be loaded, the bundled placeholder goes
                        // through the same fit and rounding, so the row still shows an image.
                        Picasso.with(context)
                                .load(R.drawable.placeholder)
                                .fit()
                                .transform(new RoundedCornersTransformation(7, 5))
                                .into(holder.image);
                    }
                });
        // A new PopupMenu is built on each click and anchored to the options button.
        holder.optionsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popupMenu = new PopupMenu(context, holder.optionsBtn);
                // The menu layout is shared with the playlist screen, so its item ids carry the
                // specific_playlist prefix.
                popupMenu.inflate(R.menu.specific_playlist_menu);
                // This screen shows no playlist, so there is nothing to remove the song from.
                popupMenu.getMenu().removeItem(R.id.specific_playlist_popup_remove_from__playlist);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {

                        // Every case reads getAdapterPosition when the item is clicked rather than
                        // the bound position, so the song is still right after rows above it are
                        // added or removed.
                        switch (menuItem.getItemId()){

                            case R.id.specific_playlist_popup_details:
                                actions.getSongDetails(audioList.get(holder.getAdapterPosition()).getId(), context);
                                break;
                            case R.id.specific_playlist_popup_set_as_ringingtone:
                                actions.setSongAsRingingTone(audioList.get(holder.getAdapterPosition()).getId(), context);
                                break;
                            case R.id.specific_playlist_popup_add_to_playing_queue:
                                actions.addSongToPlayingQueue(audioList.get(holder.getAdapterPosition()), context);
                                break;
                            case R.id.specific_playlist_popup_play_next:
                                actions.playNext(context, audioList.get(holder.getAdapterPosition()));
                                break;
                            case R.id.specific_playlist_popup_share:
                                actions.shareSong(audioList.get(holder.getAdapterPosition()).getPath(), context);
                                break;
                            case R.id.specific_playlist_popup_goto_album:
                                actions.gotoSongAlbum(audioList.get(holder.getAdapterPosition()).getAlbum(), context);
                                break;
                            case R.id.specific_playlist_popup_goto_artist:
                                actions.gotoSongArtist(audioList.get(holder.getAdapterPosition()).getArtist(), context);
                                break;
                            case R.id.specific_playlist_popup_remove_from__playlist:
                                SpecificPlaylist specificPlaylist = (SpecificPlaylist) context;
                                specificPlaylist.removeSongFromPlaylist(audioList.get(holder.getAdapterPosition()).getId(), context, holder.getAdapterPosition());
                                break;
                            case R.id.specific_playlist_popup_delete:
                                // Besides the song id and the row position, the call passes the
                                // screen tag "Last_added".
                                actions.deleteSongFromDevice(audioList.get(holder.getAdapterPosition()).getId(), context, holder.getAdapterPosition(), "Last_added");
                                break;

                        }

                        // Returning true marks every click as handled, including clicks on ids
                        // that no case matches.
                        return true;
                    }
                });
                popupMenu.show();
            }
        });

        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast throws ClassCastException if the adapter is hosted by any other
                // activity type.
                LastAddedActivity lastAddedActivity = (LastAddedActivity) context;
                lastAddedActivity.playAudio(holder.getAdapterPosition());
            }
        });
        // Tapping the artist starts playback exactly as tapping the title does.
        holder.artist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LastAddedActivity lastAddedActivity = (LastAddedActivity) context;
                lastAddedActivity.playAudio(holder.getAdapterPosition());
            }
        });

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Only defers to the base class and adds no behavior.
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return audioList.size();
    }

    /**
     * Finds each row's views once, when the row is inflated, so rebinding a recycled row skips the
     * lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView title, artist, duration;
        ImageView image;
        ImageButton optionsBtn;

        ViewHolder(@NonNull View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.all_last_added_adapter_playlist_title);
            artist = itemView.findViewById(R.id.all_last_added_adapter_playlist_artist);
            duration =itemView.findViewById(R.id.all_last_added_adapter_playlist_duration);
            image = itemView.findViewById(R.id.all_last_added_adapter_playlist_image);
            optionsBtn = itemView.findViewById(R.id.all_last_added_adapter_playlist_options);
        }
    }


}
