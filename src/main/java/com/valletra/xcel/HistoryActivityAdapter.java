/*
 * Binds the rows of the play-history screen. Each Audio in the list becomes a row showing its
 * title, artist, formatted duration and rounded album art, with colours taken from UTILITIES.
 * Picasso loads the art from the media store by album id and shows a rounded placeholder while
 * loading and if loading fails. Each row's options button opens a popup of song actions that
 * ACTIONS carries out, and tapping the title or artist asks the hosting HistoryActivity to play
 * that row's position. The list is kept as passed, so its owner must notify the adapter after
 * changing it.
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

public class HistoryActivityAdapter extends RecyclerView.Adapter<HistoryActivityAdapter.ViewHolder> {
    /**
     * Backing list, stored by reference rather than copied, so changes made by its owner appear
     * after a notify call.
     */
    List<Audio> audioList;
    Context context;
    /**
     * Both helpers are replaced on every bind, and the popup listener reads actions at click time,
     * so it uses whichever instance the latest bind stored.
     */
    UTILITIES utils;
    ACTIONS actions;

    /**
     * The context feeds the helpers and Picasso, and the click handlers cast it to
     * HistoryActivity, so it has to be that activity.
     */
    HistoryActivityAdapter(Context context, List<Audio> audioList)
    {
        this.audioList = audioList;
        this.context = context;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title, artist,duration;
        ImageView image;
        ImageButton optionsBtn;
        /**
         * Looks up the row's child views once, so a recycled row can be rebound without searching
         * the view tree again.
         */
        ViewHolder(View view)
        {
            super(view);
            title = view.findViewById(R.id.all_history_adapter_playlist_title);
            artist = view.findViewById(R.id.all_history_adapter_playlist_artist);
            duration = view.findViewById(R.id.all_history_adapter_playlist_duration);
            image = view.findViewById(R.id.all_history_adapter_playlist_image);
            optionsBtn = view.findViewById(R.id.all_history_adapter_playlist_options);
        }
    }

    @NonNull
    @Override
    public HistoryActivityAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The parent supplies layout params, but attachToRoot is false because RecyclerView
        // attaches the row itself.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.all_history_list, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int i) {
        // The placeholder is decoded on every bind and wrapped in CurveImage with the same 7 and 5
        // that RoundedCornersTransformation gets below, so the loading image has the same shape as
        // the final art.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.placeholder);
        final CurveImage curveImage = new CurveImage(bitmap, 7, 5);
        holder.title.setText(audioList.get(i).getTitle());
        holder.artist.setText(audioList.get(i).getArtist());
        utils = new UTILITIES();
        actions = new ACTIONS(context);
        holder.title.setTextColor(utils.getTextColor(context));
        holder.duration.setTextColor(utils.getSubTextColor(context));
        holder.artist.setTextColor(utils.getSubTextColor(context));
        holder.optionsBtn.setImageDrawable(utils.themeAccentImage(context, R.drawable.ic_more_vert));
        // UTILITIES turns the stored duration value into the text shown here.
        holder.duration.setText(utils.getFullDuration(context, audioList.get(i).getDuration()));
        //getting image in form of curve image
        final Uri uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"),
                audioList.get(i).getAlbum_id());
        Picasso.with(context).load(uri).placeholder(curveImage).fit()
                .transform(new RoundedCornersTransformation(7, 5)).into(holder.image, new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
                // Runs when the media store has no art for the album; the bundled placeholder gets
                // the same rounding, so a failed row looks like one still loading.
                Picasso.with(context).load(R.drawable.placeholder).fit()
                        .transform(new RoundedCornersTransformation(7, 5)).into(holder.image);
            }
        });

        holder.optionsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new menu is built on every tap and anchored to this row's options button.
                PopupMenu popupMenu = new PopupMenu(context, holder.optionsBtn);
                popupMenu.inflate(R.menu.specific_playlist_menu);
                // This screen shows no playlist, so there is nothing to remove the song from.
                popupMenu.getMenu().removeItem(R.id.specific_playlist_popup_remove_from__playlist);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The song is found with getAdapterPosition at click time rather than the
                        // bound i, because rows can move after binding and the captured i would
                        // then point at the wrong song.
                        switch (item.getItemId()) {
                            case R.id.specific_playlist_popup_details:
                                actions.getSongDetails(audioList.get(holder.getAdapterPosition()).getId(), context);
                                break;

                            case R.id.specific_playlist_popup_delete:
                                // The song id, the row's current position and the "History" label
                                // are all passed to ACTIONS.
                                actions.deleteSongFromDevice(audioList.get(holder.getAdapterPosition()).getId(), context, holder.getAdapterPosition(), "History");
                                break;

                            case R.id.specific_playlist_popup_play_next:
                                actions.playNext(context, audioList.get(holder.getAdapterPosition()));
                                break;

                            case R.id.specific_playlist_popup_remove_from__playlist:
                                ((SpecificPlaylist) context).removeSongFromPlaylist(audioList.get(holder.getAdapterPosition()).getId(), context, holder.getAdapterPosition());
                                break;

                            case R.id.specific_playlist_popup_add_to_playing_queue:
                                actions.addSongToPlayingQueue(audioList.get(holder.getAdapterPosition()), context);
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

                            case R.id.specific_playlist_popup_set_as_ringingtone:
                                actions.setSongAsRingingTone(audioList.get(holder.getAdapterPosition()).getId(),context);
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

        // Title and artist both call HistoryActivity.playAudio with the row's current position;
        // the cast throws unless the adapter's context is a HistoryActivity.
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HistoryActivity) context).playAudio(holder.getAdapterPosition());
            }
        });
        holder.artist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HistoryActivity) context).playAudio(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        // The row count is the list size, so an empty list shows no rows.
        return audioList.size();
    }
}
