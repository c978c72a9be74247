/*
 * Shows the favourites list as RecyclerView rows: each row binds an Audio's title, artist and
 * formatted duration, themed colours, and album art loaded by Picasso, falling back to a
 * placeholder drawable. Row taps and popup-menu choices go either to ACTIONS or back to the
 * hosting FavouriteActivity, so the adapter's context must be that activity. Clicks look up the
 * Audio by the holder's position at click time, not the position seen during binding, so they
 * follow the list as rows move.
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

public class FavouriteActivityAdapter extends RecyclerView.Adapter<FavouriteActivityAdapter.ViewHolder> {

    /**
     * Held by reference, not copied; getItemCount and every click read from it, so the caller's
     * changes show once it notifies the adapter.
     */
    List<Audio> audioList;
    Context context;
    /**
     * Replaced on every bind; the menu listeners read actions when clicked, so they use the most
     * recent instance.
     */
    UTILITIES utils;
    ACTIONS actions;

    FavouriteActivityAdapter(Context context,List<Audio> audioList){
        this.audioList=audioList;
        this.context=context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.all_favourite_list,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        // The placeholder bitmap is decoded again on every bind and wrapped in CurveImage with the
        // same 7 and 5 that the rounded-corner transformations receive.
        Bitmap placeholder= BitmapFactory.decodeResource(context.getResources(),R.drawable.placeholder);
        final CurveImage image=new CurveImage(placeholder,7, 5);
        holder.title.setText(audioList.get(position).getTitle());
        holder.artist.setText(audioList.get(position).getArtist());
        utils=new UTILITIES();
        actions=new ACTIONS(context);
        holder.title.setTextColor(utils.getTextColor(context));
        holder.duration.setTextColor(utils.getSubTextColor(context));
        holder.artist.setTextColor(utils.getSubTextColor(context));
        holder.optionsBtn.setImageDrawable(utils.themeAccentImage(context, R.drawable.ic_more_vert));
        holder.duration.setText(utils.getFullDuration(context,audioList.get(position).getDuration()));
        final Uri albumArtwork= ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"),audioList.get(position).getAlbum_id());

        // fit() sizes the request to the ImageView, so Picasso waits until the view is measured,
        // and the placeholder shows meanwhile.
        Picasso.with(context).load(albumArtwork).placeholder(image).fit().transform(new RoundedCornersTransformation(7,5)).into(holder.image, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError() {

                // When no artwork loads for the album, the placeholder drawable is loaded through
                // Picasso so it gets the same rounded corners as real art.
                Picasso.with(context).load(R.drawable.placeholder).fit().transform(new RoundedCornersTransformation(7,5)).into(holder.image);
            }
        });
        holder.optionsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                PopupMenu popupMenu=new PopupMenu(context,holder.optionsBtn);
                popupMenu.inflate(R.menu.all_favorites_menu);

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {

                        // Each branch resolves the Audio from getAdapterPosition at click time;
                        // ids go to the playback, ringtone, details and delete helpers, while
                        // share, album and artist navigation take the path, album name or artist
                        // name.
                        switch (menuItem.getItemId()){

                            case R.id.all_favourites_popup_play_next:{

                                actions.playNext(context,audioList.get(holder.getAdapterPosition()));
                            }
                            break;
                            case R.id.all_favourites_popup_add_to_playing_queue:{

                                actions.addSongToPlayingQueue(audioList.get(holder.getAdapterPosition()), context);

                            }
                            break;
                            // Removal is delegated to FavouriteActivity with both the song id and
                            // the row position; the cast needs the context to be that activity.
                            case R.id.all_favourites_popup_remove_from__favourites:{

                                ((FavouriteActivity)context).removeSongFromFavourites(audioList.get(holder.getAdapterPosition()).getId(),holder.getAdapterPosition());
                            }
                            break;
                            case R.id.all_favourites_popup_set_as_ringingtone:{
                                actions.setSongAsRingingTone(audioList.get(holder.getAdapterPosition()).getId(),context);
                            }
                            break;
                            case R.id.all_favourites_popup_share:{
                                actions.shareSong(audioList.get(holder.getAdapterPosition()).getPath(),context);
                            }
                            break;
                            case R.id.all_favourites_popup_delete:{

                                // Deletion passes the row position and the screen tag string to
                                // ACTIONS along with the id.
                                actions.deleteSongFromDevice(audioList.get(holder.getAdapterPosition()).getId(),context,holder.getAdapterPosition(),"all_favourites");
                            }
                            break;
                            case R.id.all_favourites_popup_details:{
                                actions.getSongDetails(audioList.get(holder.getAdapterPosition()).getId(),context);
                            }
                            break;
                            case R.id.all_favourites_popup_goto_album:{

                                actions.gotoSongAlbum(audioList.get(holder.getAdapterPosition()).getAlbum(),context);
                            }
                            break;
                            case R.id.all_favourites_popup_goto_artist:{

                                actions.gotoSongArtist(audioList.get(holder.getAdapterPosition()).getArtist(),context);
                            }
                            break;


                        }

                        // Returning true marks every menu click as handled, including ids with no
                        // case.
                        return true;
                    }
                });
                popupMenu.show();
            }
        });
        // Tapping the title or the artist both start playback at this row's current position in
        // the activity's list.
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ((FavouriteActivity)context).playAudio(holder.getAdapterPosition());
            }
        });
        holder.artist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ((FavouriteActivity)context).playAudio(holder.getAdapterPosition());

            }
        });
    }

    /**
     * Only defers to the base class.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return audioList.size();
    }




    /**
     * Looks up the row's views once when the layout is inflated, so binding only sets their
     * content.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        ImageView image;
        TextView title,artist,duration;
        ImageButton optionsBtn;

        ViewHolder(View itemView){
            super(itemView);
            title=itemView.findViewById(R.id.all_favourite_adapter_playlist_title);
            artist=itemView.findViewById(R.id.all_favourite_adapter_playlist_artist);
            duration=itemView.findViewById(R.id.all_favourite_adapter_playlist_duration);
            image=itemView.findViewById(R.id.all_favourite_adapter_playlist_image);
            optionsBtn=itemView.findViewById(R.id.all_favourite_adapter_playlist_options);

        }
    }
}
