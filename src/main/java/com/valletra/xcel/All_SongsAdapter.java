/*
 * Binds a list of Audio items to RecyclerView rows. Each row shows the title, artist and formatted
 * duration in theme colours, album art loaded by Picasso from the media store's album-art URI, and
 * an options button. onCreateViewHolder inflates the row and ViewHolder caches its views;
 * onBindViewHolder fills them and attaches listeners. The options popup sends each menu entry to a
 * method on ACTIONS, and tapping the title or artist asks the hosting All_songsActivity to play
 * that index. The listeners read the row's adapter position at click time, not the position
 * captured when the row was bound.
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

public class All_SongsAdapter extends RecyclerView.Adapter<com.valletra.xcel.All_SongsAdapter.ViewHolder> {


    Context context;
    /**
     * Every bind replaces these helpers with new instances; the popup listener reads the actions
     * field when an item is chosen, so it uses the instance created by the most recent bind.
     */
    UTILITIES utils;
    ACTIONS actions;
    /**
     * Stores the reference passed to the constructor, not a copy; getItemCount, binding and every
     * listener read this same list.
     */
    List<Audio> audioList ;


    All_SongsAdapter(Context context, List<Audio> audioList) {
        this.audioList = audioList ;
        this.context = context;
    }


    @Override
    public com.valletra.xcel.All_SongsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_songs_list, parent, false);

        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }


    /**
     * Runs for each newly visible row and again whenever a recycled holder is reused, so each
     * text, colour, image and listener set here overwrites what the previous item left in the
     * holder.
     */
    @Override
    public void onBindViewHolder(final com.valletra.xcel.All_SongsAdapter.ViewHolder holder, final int position)
    {

        // The placeholder is decoded and wrapped on every bind; Picasso shows it while the album
        // art loads.
        Bitmap placeholder = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.placeholder);
        CurveImage roundedPlaceholder = new CurveImage(placeholder, 7, 5);

        holder.title.setText(audioList.get(position).getTitle());
        holder.artist.setText(audioList.get(position).getArtist());

        utils = new UTILITIES();
        actions = new ACTIONS(context);

        holder.title.setTextColor(utils.getTextColor(this.context));
        holder.duration.setTextColor(utils.getSubTextColor(this.context));
        holder.artist.setTextColor(utils.getSubTextColor(this.context));

        holder.optionsBtn.setImageDrawable(utils.themeAccentImage(this.context , R.drawable.ic_more_vert));

        String dur = utils.getFullDuration(this.context , audioList.get(position).getDuration()) ;

        holder.duration.setText(dur);

        Uri track_art_uri = Uri.parse("content://media/external/audio/albumart");
        Uri albumsong_uri = ContentUris.withAppendedId(track_art_uri, audioList.get(position).getAlbum_id());

        // Falls back to the plain placeholder when the album art cannot be loaded
        Picasso.with(context).load(albumsong_uri).placeholder(roundedPlaceholder).fit().transform(new RoundedCornersTransformation(7, 5)).into(holder.album_art, new Callback() {
            // Nothing more is needed on success, because Picasso has already set the image into
            // album_art.
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
                // On failure the placeholder drawable goes through the same fit and rounded-corner
                // transform (radius 7, margin 5), so a missing cover keeps the rounded style of
                // loaded art.
                Picasso.with(context).load(R.drawable.placeholder).fit().transform(new RoundedCornersTransformation(7,5)).into(holder.album_art);
            }
        });




        holder.optionsBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A new popup is built on each tap and anchored to this row's options button.
                PopupMenu popup = new PopupMenu(context, holder.optionsBtn);
                popup.inflate(R.menu.all_songs_menu);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {


                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.all_songs_popup_add_to_playlist:
                                // Each case looks up the item with getAdapterPosition when the
                                // item is clicked, so the action targets the row as it is now,
                                // even if items moved after binding.
                                actions.addSongToplaylist(audioList.get(holder.getAdapterPosition()).getId(), context );
                                break;

                            case R.id.all_songs_popup_play_next:
                                actions.playNext(context , audioList.get(holder.getAdapterPosition()));
                                break;

                            case R.id.all_songs_popup_add_to_playing_queue:
                                actions.addSongToPlayingQueue(audioList.get(holder.getAdapterPosition()), context);
                                break;

                            case R.id.all_songs_popup_share:
                                actions.shareSong(audioList.get(holder.getAdapterPosition()).getPath() , context);
                                break;

                            case R.id.all_songs_popup_details:
                                actions.getSongDetails(audioList.get(holder.getAdapterPosition()).getId(), context);
                                break;

                            case R.id.all_songs_popup_set_as_ringingtone:
                                actions.setSongAsRingingTone(audioList.get(holder.getAdapterPosition()).getId(), context);
                                break;

                            case R.id.all_songs_popup_goto_artist:
                                actions.gotoSongArtist(audioList.get(holder.getAdapterPosition()).getArtist(), context);
                                break;

                            case R.id.all_songs_popup_goto_album:
                                actions.gotoSongAlbum(audioList.get(holder.getAdapterPosition()).getAlbum(), context);
                                break;

                            case R.id.all_songs_popup_delete:
                                // Delete passes the song id, plus the row's current position and
                                // the "All_songs" string, on to ACTIONS.
                                actions.deleteSongFromDevice(audioList.get(holder.getAdapterPosition()).getId(), context, holder.getAdapterPosition(), "All_songs");
                                break;

                            default:
                                break;
                        }
                        // Returning true marks every menu click as handled, including ids that
                        // fall through to the default case.
                        return true;

                    }
                });

                popup.show();
            }
        });

        holder.title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The cast makes this adapter depend on being built with an All_songsActivity as
                // its context; any other context makes this tap throw ClassCastException.
                All_songsActivity passtoService = (All_songsActivity) context;

                passtoService.playAudio(holder.getAdapterPosition());
            }
        });

        // Artist taps behave exactly like title taps and play the item at the row's current
        // position.
        holder.artist.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                All_songsActivity passtoService = (All_songsActivity) context;

                passtoService.playAudio(holder.getAdapterPosition());
            }
        });

    }



    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return audioList.size() ;
    }

    /**
     * Looks up the row's views once per inflated row, so rebinding a recycled holder skips
     * repeated findViewById calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder  {

        TextView title , artist , duration ;
        ImageView album_art ;
        ImageButton optionsBtn ;

        ViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.all_songs_title);
            artist = itemView.findViewById(R.id.all_songs_artist);
            duration = itemView.findViewById(R.id.all_songs_duration);
            album_art = itemView.findViewById(R.id.all_songs_albumart);
            optionsBtn = itemView.findViewById(R.id.all_songs_options);
        }
    }
}
