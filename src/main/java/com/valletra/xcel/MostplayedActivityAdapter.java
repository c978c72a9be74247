/*
 * Shows a list of audio tracks as RecyclerView rows, each with title, artist, formatted duration,
 * rounded album art and an options button. The constructor stores the context and list,
 * onCreateViewHolder inflates a row and ViewHolder looks up its views, then onBindViewHolder fills
 * those views for one list position and wires up clicks. Tapping the title or artist asks the
 * hosting MostplayedActivity to play that row, so the context must be that activity. The options
 * popup hands the chosen action and the row's Audio to ACTIONS.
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

public class MostplayedActivityAdapter extends
        RecyclerView.Adapter<MostplayedActivityAdapter.ViewHolder> {

    /**
     * Rows map one-to-one to this list by index; the click handlers read it again when clicked,
     * not when bound.
     */
    List<Audio> audioList;
    Context context;
    /**
     * Both helpers are replaced with new instances on every bind, so the popup uses whichever
     * instances were bound last.
     */
    ACTIONS actions;
    UTILITIES utils;

    MostplayedActivityAdapter(Context context,
                           List<Audio> audioList) {
        this.audioList = audioList;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The parent is passed only for layout params; attachToRoot is false because RecyclerView
        // adds the row itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.all_mostplayed_list,
                viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // The placeholder bitmap is decoded from resources on every bind, then wrapped with the
        // same 7 and 5 values used for the album-art transformation.
        Bitmap placeholder = BitmapFactory.decodeResource( context.getResources(),
               R.drawable.placeholder);
        CurveImage roundedCornersDrawable = new CurveImage(placeholder,7,5);

        holder.title.setText(audioList.get(position).getTitle());
        holder.artist.setText(audioList.get(position).getArtist());
        utils = new UTILITIES();
        actions = new ACTIONS(context);
        holder.title.setTextColor(utils.getTextColor(context));
        holder.duration.setTextColor(utils.getSubTextColor(context));
        holder.artist.setTextColor(utils.getSubTextColor(context));
        holder.optionsBtn.setImageDrawable(utils.themeAccentImage(context,R.drawable.ic_more_vert));

        holder.duration.setText(utils.getFullDuration(context, audioList.get(position).getDuration()));

        final Uri albumArtUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), audioList.get(position).getAlbum_id());

        // fit() sizes the image to the ImageView's bounds, and the callback runs once loading
        // succeeds or fails.
        Picasso.with(context).load(albumArtUri).placeholder(roundedCornersDrawable).fit().transform(
                new RoundedCornersTransformation(7, 5)).into(holder.image, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError() {
                // When there is no art for the album, the placeholder is loaded with the same
                // rounded-corner transform, so failed rows look like rows that are still loading.
                Picasso.with(context).load(R.drawable.placeholder).fit().transform(
                        new RoundedCornersTransformation(7, 5)).into(holder.image);
            }
        });

        holder.optionsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(context, holder.optionsBtn);
                popup.inflate(R.menu.specific_playlist_menu);
                // This screen shows no playlist, so there is nothing to remove the song from.
                popup.getMenu().removeItem(R.id.specific_playlist_popup_remove_from__playlist);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {

                        // Each case uses getAdapterPosition() at click time rather than the bound
                        // position, because rows can move between binding and the tap.
                        switch (item.getItemId()) {

                            case R.id.specific_playlist_popup_set_as_ringingtone:
                                actions.setSongAsRingingTone(audioList.get(holder.getAdapterPosition()).getId(),context);
                                break;
                            case R.id.specific_playlist_popup_share:
                                actions.shareSong(audioList.get(holder.getAdapterPosition()).getPath(), context);
                                break;
                            case R.id.specific_playlist_popup_play_next:
                                actions.playNext(context, audioList.get(holder.getAdapterPosition()));
                                break;
                            case R.id.specific_playlist_popup_add_to_playing_queue:
                                actions.addSongToPlayingQueue(audioList.get(holder.getAdapterPosition()), context);
                                break;
                            case R.id.specific_playlist_popup_details:
                              actions.getSongDetails(audioList.get(holder.getAdapterPosition()).getId(),context);
                                break;
                            case R.id.specific_playlist_popup_goto_album:
                               actions.gotoSongAlbum(audioList.get(holder.getAdapterPosition()).getAlbum(),context);
                                break;
                            case R.id.specific_playlist_popup_goto_artist:
                               actions.gotoSongArtist(audioList.get(holder.getAdapterPosition()).getArtist(),context);
                                break;
                            case R.id.specific_playlist_popup_delete:
                              // Passes the row's current position along with the song id and a
                              // fixed label.
                              actions.deleteSongFromDevice(audioList.get(holder.getAdapterPosition()).getId(),context,holder.getAdapterPosition(),"Mostplayed");
                                break;
                            case R.id.specific_playlist_popup_remove_from__playlist:
                                ((SpecificPlaylist)context).removeSongFromPlaylist(audioList.get(holder.getAdapterPosition()).getId(),context,holder.getAdapterPosition());
                                break;
                            default:
                                break;
                        }
                        // Returning true marks the click as handled whichever item was chosen.
                        return true;
                    }
                });
                popup.show();
            }
        });

        // Title and artist taps do the same thing; the cast throws ClassCastException if the
        // adapter was built with any other context.
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MostplayedActivity) context).playAudio(holder.getAdapterPosition());
            }
        });

        holder.artist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MostplayedActivity) context).playAudio(holder.getAdapterPosition());
            }
        });
    }

    /**
     * Holds the five row views found once per inflated row, so binding does no view lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title, artist, duration;
        ImageView image;
        ImageButton optionsBtn;

        ViewHolder(View view) {
            super(view);

            title = view.findViewById(R.id.all_mostplayed_adapter_playlist_title);
            artist = view.findViewById(R.id.all_mostplayed_adapter_playlist_artist);
            duration = view.findViewById(R.id.all_mostplayed_adapter_playlist_duration);
            image = view.findViewById(R.id.all_mostplayed_adapter_playlist_image);
            optionsBtn = view.findViewById(R.id.all_mostplayed_adapter_playlist_options);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
    @Override
    public int getItemCount() {
        // An empty list gives zero rows; a null list would throw here.
        return audioList.size();
    }
}
