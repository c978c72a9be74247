/*
 * Binds each Audio in a list to a playlist row showing title, artist, formatted duration and album
 * art. The art is loaded through Picasso from the media store album-art URI, with rounded corners
 * and a placeholder. The options button opens a popup menu. Most of its entries go to ACTIONS,
 * while removal goes to the hosting SpecificPlaylist activity. Tapping the title or artist asks
 * that activity to play the row. The click handlers cast context to SpecificPlaylist, so the
 * adapter must be created with that activity.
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

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class SpecificPlaylistAdapter extends RecyclerView.Adapter<SpecificPlaylistAdapter.ViewHolder> {

    /**
     * Used for resources, Picasso and popups, and cast to SpecificPlaylist inside the remove and
     * play handlers.
     */
    Context context;
    /**
     * Rows are shown in list order, and getItemCount reports its size. The adapter keeps the list
     * it was given, so changes the caller makes to it are seen here.
     */
    List<Audio> audioList;

    /**
     * Both fields are reassigned on every bind. The click handlers read them when the click
     * happens, so they use whichever instance the latest bind stored.
     */
    UTILITIES utils;
    ACTIONS actions;

    SpecificPlaylistAdapter(Context context, List<Audio> audioList)
    {
        this.audioList= audioList;
        this.context=context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself; passing parent
        // still gives the inflated root correct layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.specific_playlist_list,parent,false);
        ViewHolder songViewHolder = new ViewHolder(view);
        return songViewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        //dummy placeholder bitmap to be set to the image view
        Bitmap placeholder_image = BitmapFactory.decodeResource(context.getResources(), R.drawable.placeholder);
        // The placeholder is decoded again on every bind and is shown while Picasso fetches the
        // album art.
        final CurveImage placeholder = new CurveImage(placeholder_image, 7f, 5);

        {
            // The bind-time position is used only for these static fields. Handlers below look up
            // the item again when clicked.
            holder.title.setText(audioList.get(position).getTitle());
            holder.artist.setText(audioList.get(position).getArtist());

            utils = new UTILITIES();
            actions = new ACTIONS(context);

            holder.title.setTextColor(utils.getTextColor(context));
            holder.duration.setTextColor(utils.getSubTextColor(context));
            holder.artist.setTextColor(utils.getSubTextColor(context));
            holder.optionsBtn.setImageDrawable(utils.themeAccentImage(context, R.drawable.ic_more_vert));

            holder.duration.setText(utils.getFullDuration(context, audioList.get(position).getDuration()));

            // Base content URI for album art in the external media store.
            Uri sArtworkUri = Uri
                    .parse("content://media/external/audio/albumart");

            Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, audioList.get(position).getAlbum_id());

            // fit() waits for the ImageView to be measured and scales the image to its bounds. The
            // transform rounds corners on the loaded bitmap.
            Picasso.with(context)
                    .load(albumArtUri)
                    .placeholder(placeholder)
                    .fit()
                    .transform(new RoundedCornersTransformation(7, 5))
                    .into(holder.image, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            // When the album-art load fails, the placeholder resource is loaded
                            // with the same fit and rounded corners, so the row still gets a
                            // consistent image.
                            Picasso.with(context)
                                    .load(R.drawable.placeholder)
                                    .fit()
                                    .transform(new RoundedCornersTransformation(7, 5))
                                    .into(holder.image);
                        }
                    });

            //on item popup button click events
            holder.optionsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new popup is built on each click and anchored to this row's options
                    // button.
                    PopupMenu popup = new PopupMenu(context, holder.optionsBtn);

                    //inflating menu from xml resource
                    popup.inflate(R.menu.specific_playlist_menu);

                    //adding click listener
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Every case reads the item via holder.getAdapterPosition() at click
                            // time, so it acts on the song currently in this row even if rows have
                            // shifted since binding.
                            switch (item.getItemId()) {
                                case R.id.specific_playlist_popup_play_next:
                                    actions.playNext(context, audioList.get(holder.getAdapterPosition()));
                                    break;

                                case R.id.specific_playlist_popup_add_to_playing_queue:
                                    actions.addSongToPlayingQueue(audioList.get(holder.getAdapterPosition()), context);
                                    break;

                                // Removal is handed to the host activity with the song id and
                                // current position, so that activity performs the playlist change.
                                case R.id.specific_playlist_popup_remove_from__playlist:
                                    ((SpecificPlaylist) context).removeSongFromPlaylist(audioList.get(holder.getAdapterPosition()).getId(),context,holder.getAdapterPosition());
                                    break;

                                case R.id.specific_playlist_popup_goto_album:
                                    actions.gotoSongAlbum(audioList.get(holder.getAdapterPosition()).getAlbum(), context);
                                    break;

                                case R.id.specific_playlist_popup_goto_artist:
                                    actions.gotoSongArtist(audioList.get(holder.getAdapterPosition()).getArtist(), context);
                                    break;


                                case R.id.specific_playlist_popup_details:
                                    actions.getSongDetails(audioList.get(holder.getAdapterPosition()).getId(), context);
                                    break;

                                // Passes the current position and a tag naming this screen along
                                // with the song id.
                                case R.id.specific_playlist_popup_delete:
                                    actions.deleteSongFromDevice(audioList.get(holder.getAdapterPosition()).getId(), context,holder.getAdapterPosition(),"Specific_playlist");
                                    break;

                                case R.id.specific_playlist_popup_set_as_ringingtone:
                                    actions.setSongAsRingingTone(audioList.get(holder.getAdapterPosition()).getId(), context);
                                    break;
                                case R.id.specific_playlist_popup_share:

                                    actions.shareSong( audioList.get(holder.getAdapterPosition()).getPath() , context);
                                    break;
                            }
                            // Returns true for any item, including ids not matched above, so the
                            // menu click always counts as handled.
                            return true;
                        }
                    });
                    //displaying the popup
                    popup.show();
                }
            });

            //on song item title click
            holder.title.setOnClickListener(new View.OnClickListener() {
                // Title and artist taps both start playback at the row's current adapter position
                // through the host activity.
                @Override
                public void onClick(View view) {
                    ((SpecificPlaylist)context).playAudio(holder.getAdapterPosition());
                }
            });

            //on song item artist click
            holder.artist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((SpecificPlaylist)context).playAudio(holder.getAdapterPosition());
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
        // Row count tracks the list size at the moment RecyclerView asks.
        return audioList.size();
    }

    /**
     * Looks up the row's five views once per inflated row so binding can reuse them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView title,artist,duration;
        ImageView image;
        ImageButton optionsBtn;


        ViewHolder(View itemView)
        {
            super(itemView);

            title=itemView.findViewById(R.id.specific_playlist_title);
            artist=itemView.findViewById(R.id.specific_playlist_artist);
            duration=itemView.findViewById(R.id.specific_playlist_duration);
            image=itemView.findViewById(R.id.specific_playlist_image);
            optionsBtn=itemView.findViewById(R.id.specific_playlist_options);
        }
    }
}
