/*
 * Binds a list of Audio items to RecyclerView rows showing title, artist, formatted duration and
 * album art fetched through Picasso. Tapping the title or artist asks the hosting SpecificArtist
 * activity to play the row's current adapter position, so the context passed in must be that
 * activity or the cast fails. The options button opens a popup whose items pass the row's Audio,
 * or its id, path or album, to ACTIONS. The actions and utils fields are rebuilt on every bind and
 * shared by all rows, so a popup uses whichever ACTIONS was created last.
 */
package com.valletra.xcel;

import android.annotation.SuppressLint;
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

public class SpecificArtistAdapter  extends RecyclerView.Adapter<SpecificArtistAdapter.ViewHolder> {
    /**
     * Stored by reference, not copied, so getItemCount and every bind see later changes to this
     * list, which the RecyclerView only redraws once notified.
     */
    List<Audio> audioList;
    Context context;
    /**
     * Null until the first bind, because the constructor sets only the list and context.
     */
    ACTIONS actions;
    UTILITIES utils;
    SpecificArtistAdapter(Context context, List<Audio> audioList){
        this.audioList = audioList;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflating with the parent gives the row its layout params, while attachToRoot is false
        // because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.specific_artist_list, viewGroup, false);
        return new ViewHolder(view);
    }

    @SuppressLint({"NewApi", "SetTextI18n"})
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int i) {
        actions = new ACTIONS(context);

        // The placeholder bitmap is decoded on every bind and wrapped in a CurveImage, which
        // Picasso shows while the album art is loading.
        Bitmap defaultbm = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.placeholder);
        final CurveImage ci = new CurveImage(defaultbm,7, 5);

        holder.title.setText(audioList.get(i).getTitle());
        holder.artist.setText(audioList.get(i).getArtist());

        utils = new UTILITIES();

        holder.title.setTextColor(utils.getTextColor(context));
        holder.duration.setTextColor(utils.getSubTextColor(context));
        holder.artist.setTextColor(utils.getSubTextColor(context));
        holder.optionsBtn.setImageDrawable(utils.themeAccentImage(context, R.drawable.ic_more_vert));

        holder.duration.setText(utils.getFullDuration(context,audioList.get(i).getDuration()));

        Uri albumArtUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), audioList.get(i).getAlbum_id());

        // fit() makes Picasso wait until the ImageView has been measured and then scale the image
        // to it, and the library transformation rounds the corners.
        Picasso.with(context)
                .load(albumArtUri)
                .placeholder(ci)
                .fit()
                .transform(new RoundedCornersTransformation(7, 5))
                .into(holder.image, new Callback() {
                    @Override
                    public void onSuccess() {

                    }
                    @Override
                    public void onError() {
                        Picasso.with(context)
                                .load(R.drawable.placeholder)
                                .fit()
                                .transform(new RoundedCornersTransformation(7, 5))
                                .into(holder.image);
                    }
                });

        // Replaced by the options listener set further below
        holder.optionsBtn.setOnClickListener(new View.OnClickListener(){

            @SuppressLint("NonConstantResourceId")
            @Override
            public void onClick(View view) {
                PopupMenu popupMenu = new PopupMenu(context, holder.optionsBtn);
                popupMenu.inflate(R.menu.all_songs_menu);
                popupMenu.show();
            }
        });

        // Reads the position when the click happens rather than using the bound index i, because
        // the holder may have been reused or the list shifted since binding.
        holder.title.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                ((SpecificArtist) context).playAudio(holder.getAdapterPosition());
            }
        });

        holder.artist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((SpecificArtist) context).playAudio(holder.getAdapterPosition());
            }
        });

        // A View keeps only one OnClickListener, so this listener is the one that takes effect.
        holder.optionsBtn.setOnClickListener(new View.OnClickListener(){

            @SuppressLint("NonConstantResourceId")
            @Override
            public void onClick(View view) {
                PopupMenu popupMenu = new PopupMenu(context, holder.optionsBtn);
                popupMenu.inflate(R.menu.specific_artisit_menu);

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    public boolean onMenuItemClick(MenuItem item) {
                        // Each case looks up the Audio at the holder's position at click time. The
                        // delete case also passes that position and the "Specific_artist" tag to
                        // ACTIONS.
                        switch(item.getItemId()){

                            case R.id.all_songs_popup_play_next:
                                actions.playNext(context, audioList.get(holder.getAdapterPosition()));
                                break;
                            case R.id.specific_artist_popup_delete:
                                actions.deleteSongFromDevice(audioList.get(holder.getAdapterPosition()).getId(), context, holder.getAdapterPosition(),"Specific_artist");
                                break;
                            case R.id.specific_artist_popup_add_to_playlist:
                                actions.addSongToplaylist(audioList.get(holder.getAdapterPosition()).getId(), context);
                                break;
                            case R.id.specific_artist_popup_set_as_ringingtone:
                                actions.setSongAsRingingTone(audioList.get(holder.getAdapterPosition()).getId(), context);
                                break;
                            case R.id.specific_artist_popup_details:
                                actions.getSongDetails(audioList.get(holder.getAdapterPosition()).getId(), context);
                                break;
                            case R.id.specific_artist_popup_share:
                                actions.shareSong(audioList.get(holder.getAdapterPosition()).getPath(), context);
                                break;
                            case R.id.specific_artist_popup_add_to_playing_queue:
                                actions.addSongToPlayingQueue(audioList.get(holder.getAdapterPosition()), context);
                                break;
                            case R.id.specific_artist_popup_goto_album:
                                actions.gotoSongAlbum(audioList.get(holder.getAdapterPosition()).getAlbum(), context);
                                break;
                            default:
                                break;
                        }
                        // Returns true for every item, including ids that no case matches, so each
                        // menu click counts as handled.
                        return true;
                    }
                });
                popupMenu.show();
            }
        });
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Only calls the superclass and adds no behaviour of its own.
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        // An empty list produces no rows, and a null list throws here.
        return audioList.size();
    }
    /**
     * Looks up the row's child views once when the row is inflated, so later binds reuse them
     * instead of searching the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        ImageButton optionsBtn;
        TextView title, artist, duration;
        ImageView image;

        ViewHolder(View v){
            super(v);
            title = v.findViewById(R.id.specific_artist_title);
            artist = v.findViewById(R.id.specific_artist_artist);
            duration = v.findViewById(R.id.specific_artist_duration);
            image = v.findViewById(R.id.specific_artist_image);
            optionsBtn = v.findViewById(R.id.specific_artist_options);
        }
    }
}
