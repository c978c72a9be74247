/*
 * Binds a list of Audio items into RecyclerView rows. Each row shows the title, artist and
 * duration, plus album art that Picasso loads from the media store album-art URI, falling back to
 * a placeholder drawable if loading fails. The options button on each row opens a popup menu whose
 * entries pass that row's Audio, or its id, path, album or artist, to ACTIONS methods. Tapping the
 * title or the artist asks the hosting SpecificFolder to play that row's position.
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

public class SpecificFolderAdapter extends RecyclerView.Adapter<SpecificFolderAdapter.ViewHolder> {
    /**
     * Kept by reference to the caller's list, so every position used by binding, clicks and
     * getItemCount indexes into that same list.
     */
    List<Audio> audioList;
    Context context;
    /**
     * Both utils and actions are reassigned on every bind, and the click listeners read the
     * actions field when clicked, so they use whichever instance was created last.
     */
    UTILITIES utils;
    ACTIONS actions;

    /**
     * Looks up the row's child views once per inflated row so that rebinding does not repeat
     * findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView title, artist, duration;
        ImageView image;
        ImageButton optionsBtn;
        ViewHolder(View itemView) {
            super(itemView);

            title= itemView.findViewById(R.id.specific_folder_title);
            artist= itemView.findViewById(R.id.specific_folder_artist);
            duration = itemView.findViewById(R.id.specific_folder_duration);
            image = itemView.findViewById(R.id.specific_folder_image);
            optionsBtn= itemView.findViewById(R.id.specific_folder_options);

        }
    }

    /**
     * The context must be a SpecificFolder, because the title and artist click handlers cast it to
     * one.
     */
    SpecificFolderAdapter(Context context, List<Audio> audioList){
        this.audioList = audioList;
        this.context = context;
    }


    @Override
    public SpecificFolderAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Passing the parent with attachToRoot false gives the row its layout params, while
        // leaving RecyclerView to add the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.specific_folder_list,parent,false);
        return new ViewHolder(view);

    }


    @Override
    public void onBindViewHolder(@NonNull final SpecificFolderAdapter.ViewHolder holder, final int position) {
        // The placeholder is decoded again on each bind and wrapped with the same 7 and 5 values
        // that the rounded-corner transformation below uses.
        Bitmap bitmap= BitmapFactory.decodeResource(context.getResources(),
                R.drawable.placeholder);
        CurveImage img = new CurveImage(bitmap,7.0F,5);

        holder.title.setText(audioList.get(position).getTitle());
        holder.artist.setText(audioList.get(position).getArtist());

        utils = new UTILITIES();
        actions = new ACTIONS(this.context);
        holder.title.setTextColor(utils.getTextColor(context));
        holder.duration.setTextColor(utils.getSubTextColor(context));
        holder.artist.setTextColor(utils.getSubTextColor(context));

        holder.optionsBtn.setImageDrawable(utils.themeAccentImage(context,R.drawable.ic_more_vert));

        holder.duration.setText(utils.getFullDuration(context,audioList.get(position).getDuration()));
        Uri uri = Uri.parse("content://media/external/audio/albumart");
        Uri albumUri= ContentUris.withAppendedId(uri, audioList.get(position).getAlbum_id());

        // fit() resizes the image to the ImageView's measured size, so Picasso waits until the
        // view has been laid out before it loads.
        Picasso.with(context)
                .load(albumUri)
                .placeholder(img)
                .fit()
                .transform(new RoundedCornersTransformation(7,5))
                .into(holder.image, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        // On failure the placeholder drawable is loaded again with the same
                        // rounding, so rows without album art still show a rounded image.
                        Picasso.with( context)
                                .load(R.drawable.placeholder)
                                .fit()
                                .transform(new RoundedCornersTransformation(7,5))
                                .into(holder.image);
                    }
                });

        // The position is read through getAdapterPosition when the menu item is clicked, not taken
        // from the bind-time parameter, so the action targets the row's current index even after
        // the list has shifted.
        holder.optionsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(context,holder.optionsBtn);
                popupMenu.inflate(R.menu.specific_folder_menu);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()){

                            case R.id.specific_folder_popup_play_next:
                                actions.playNext(context,audioList.get(holder.getAdapterPosition()));
                                break;
                            case R.id.specific_folder_popup_set_as_ringingtone:
                                actions.setSongAsRingingTone(audioList.get(holder.getAdapterPosition()).getId(),context);
                                break;
                            case R.id.specific_folder_popup_add_to_playing_queue:
                                actions.addSongToPlayingQueue(audioList.get(holder.getAdapterPosition()),context);
                                break;
                            case R.id.specific_folder_popup_goto_album:
                                actions.gotoSongAlbum(audioList.get(holder.getAdapterPosition()).getAlbum(),context);
                                break;
                            case R.id.specific_folder_popup_goto_artist:
                                actions.gotoSongArtist(audioList.get(holder.getAdapterPosition()).getArtist(),context);
                                break;
                            case R.id.specific_folder_popup_add_to_playlist:
                                actions.addSongToplaylist(audioList.get(holder.getAdapterPosition()).getId(),context);
                                break;
                            case R.id.specific_folder_popup_delete:
                                // Besides the song id, the row's current position and the
                                // "Specific_folder" string are passed along with the delete
                                // request.
                                actions.deleteSongFromDevice(audioList.get(holder.getAdapterPosition()).getId(),context, holder.getAdapterPosition(),"Specific_folder");
                                break;
                            case R.id.specific_folder_popup_details:
                                actions.getSongDetails(audioList.get(holder.getAdapterPosition()).getId(),context);
                                break;
                            case R.id.specific_folder_popup_share:
                                actions.shareSong(audioList.get(holder.getAdapterPosition()).getPath(),context);
                                break;

                        }
                        // Returns true for every click, including ids that match no case, so each
                        // one is reported as handled.
                        return true;
                    }
                });

                popupMenu.show();
            }
        });
        // Title and artist taps both start playback at the row's current adapter position.
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SpecificFolder)context).playAudio(holder.getAdapterPosition());
            }
        });

        holder.artist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SpecificFolder)context).playAudio(holder.getAdapterPosition());

            }
        });
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }

    /**
     * Size comes straight from the shared list, so it changes whenever the caller's list changes.
     */
    @Override
    public int getItemCount() {
        return audioList.size();
    }
}
