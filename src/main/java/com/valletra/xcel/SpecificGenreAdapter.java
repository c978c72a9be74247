/*
 * Shows a list of audio tracks in a RecyclerView, one row per Audio in the supplied list, with
 * title, artist, formatted duration and album art. Each bind loads the art from the media store's
 * album-art content URI through Picasso. If that load fails, the bundled placeholder is loaded
 * instead. A popup menu on each row passes the chosen track to ACTIONS for queueing, playlists,
 * navigation, ringtone, sharing, deletion or details. Taps on the title or artist ask the hosting
 * SpecificGenre screen to play that row, so the constructor's context must be that screen.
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

public class SpecificGenreAdapter extends RecyclerView.Adapter<SpecificGenreAdapter.ViewHolder> {

    /**
     * The list is held by reference, so its current size drives getItemCount. Any later change to
     * it needs a matching notify call on this adapter.
     */
    List<Audio> audioList;
    Context context;
    /**
     * Both helpers are reassigned on every bind. The popup handler reads actions when it is
     * clicked, so it uses whichever instance the latest bind created.
     */
    UTILITIES utils;
    ACTIONS actions;

    /**
     * utils and actions stay null until the first onBindViewHolder call.
     */
    SpecificGenreAdapter(Context context, List<Audio> audioArrayList) {
        this.audioList = audioArrayList;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets the RecyclerView add the row itself while still
        // applying the parent's layout params.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.specific_genre_list, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // The placeholder resource is decoded on every bind and wrapped as the drawable shown
        // while album art loads. It uses the same 7 and 5 values as the corner transformation
        // below, so both images match.
        Bitmap defaultImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.placeholder);
        CurveImage curve = new CurveImage(defaultImage, 7, 5);

        holder.title.setText(audioList.get(position).getTitle());
        holder.artist.setText(audioList.get(position).getArtist());
        utils = new UTILITIES();
        actions = new ACTIONS(context);

        holder.title.setTextColor(utils.getTextColor(context));
        holder.duration.setTextColor(utils.getSubTextColor(context));
        holder.artist.setTextColor(utils.getSubTextColor(context));
        holder.optionsBtn.setImageDrawable(utils.themeAccentImage(context, R.drawable.ic_more_vert));

        holder.duration.setText(utils.getFullDuration(context, audioList.get(position).getDuration()));

        Uri albumArtUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"),
                audioList.get(position).getAlbum_id());
        // fit() sizes the request to the ImageView's measured bounds, so the rounded-corner
        // transformation runs on the already scaled bitmap.
        Picasso.with(context).load(albumArtUri).placeholder(curve).fit()
                .transform(new RoundedCornersTransformation(7, 5)).into(holder.image, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError() {
                // When the album-art load fails, such as for an album with no art, the placeholder
                // resource is loaded with the same fit and corner settings.
                Picasso.with(context).load(R.drawable.placeholder).fit()
                        .transform(new RoundedCornersTransformation(7, 5)).into(holder.image);
            }
        });

        holder.optionsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new menu is built on each click, anchored to the button that opened it.
                PopupMenu popupMenu = new PopupMenu(context, holder.optionsBtn);
                popupMenu.inflate(R.menu.specific_genre_menu);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The row is looked up with getAdapterPosition when the item is clicked,
                        // not with the bound position, because rows can be rebound or moved after
                        // this listener was attached.
                        switch (item.getItemId()){
                            case R.id.specific_genre_popup_play_next:
                                actions.playNext(context, audioList.get(holder.getAdapterPosition()));
                                break;

                            case R.id.specific_genre_popup_add_to_playing_queue:
                                actions.addSongToPlayingQueue(audioList.get(holder.getAdapterPosition()), context);
                                break;

                            case R.id.specific_genre_popup_add_to_playlist:
                                actions.addSongToplaylist(audioList.get(holder.getAdapterPosition()).getId(), context);
                                break;

                            case R.id.specific_genre_popup_goto_artist:
                                actions.gotoSongArtist(audioList.get(holder.getAdapterPosition()).getArtist(), context);
                                break;

                            case R.id.specific_genre_popup_goto_album:
                                actions.gotoSongAlbum(audioList.get(holder.getAdapterPosition()).getAlbum(), context);
                                break;

                            case R.id.specific_genre_popup_set_as_ringingtone:
                                actions.setSongAsRingingTone(audioList.get(holder.getAdapterPosition()).getId(), context);
                                break;

                            case R.id.specific_genre_popup_share:
                                actions.shareSong(audioList.get(holder.getAdapterPosition()).getPath(), context);
                                break;

                            case R.id.specific_genre_popup_delete:
                                // Delete also passes the row's current adapter position and the
                                // "Specific_genre" label along with the song id.
                                actions.deleteSongFromDevice(audioList.get(holder.getAdapterPosition()).getId(),
                                        context, holder.getAdapterPosition(), "Specific_genre");
                                break;

                            case R.id.specific_genre_popup_details:
                                actions.getSongDetails(audioList.get(holder.getAdapterPosition()).getId(), context);
                                break;
                        }

                        // Returning true marks every menu click as handled, including ids that
                        // match no case.
                        return true;
                    }
                });
                popupMenu.show();
            }
        });

        // Tapping the title or the artist text plays the row. The cast requires the context to be
        // a SpecificGenre and throws ClassCastException otherwise.
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SpecificGenre)context).playAudio(holder.getAdapterPosition());
            }
        });

        holder.artist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SpecificGenre)context).playAudio(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Only delegates to the superclass and adds no behaviour.
        super.onAttachedToRecyclerView(recyclerView);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title, duration, artist;
        ImageView image;
        ImageButton optionsBtn;

        /**
         * Each child view is looked up once per holder, so later binds reuse these references
         * instead of searching the row again.
         */
        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.specific_genre_title);
            artist = itemView.findViewById(R.id.specific_genre_artist);
            duration = itemView.findViewById(R.id.specific_genre_duration);
            image = itemView.findViewById(R.id.specific_genre_image);
            optionsBtn = itemView.findViewById(R.id.specific_genre_options);
        }
    }

    @Override
    public int getItemCount() {
        // The row count follows the shared list directly, so it reflects additions or removals as
        // soon as the adapter is notified.
        return audioList.size();
    }
}
