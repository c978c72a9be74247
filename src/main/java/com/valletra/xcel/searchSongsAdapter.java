/*
 * Binds a list of Audio items to song rows inflated from all_songs_list, showing title, artist,
 * formatted duration and album art loaded with Picasso. Each bind also wires an overflow button to
 * a popup menu whose entries call ACTIONS methods on the row's song, and makes the title and
 * artist start playback through the SearchAudio activity. The adapter's context is used for
 * resources, theming, Picasso, the popup and the playback cast, so it must be a SearchAudio
 * instance.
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

public class searchSongsAdapter extends RecyclerView.Adapter<searchSongsAdapter.ViewHolder> {

    List<Audio> audioList;
    Context context;
    UTILITIES utils;
    ACTIONS actions;

    /**
     * The list is held by reference; utils and actions are only created inside onBindViewHolder.
     */
    searchSongsAdapter(Context context,List<Audio> audioList){
        this.audioList=audioList;
        this.context=context;
    }

    @NonNull
    @Override
    public searchSongsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.all_songs_list,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int index) {
        // The placeholder bitmap is decoded and wrapped on every bind; its 7 and 5 match the
        // arguments given to RoundedCornersTransformation below, so the placeholder and the loaded
        // art share one shape.
        Bitmap placeholder = BitmapFactory.decodeResource(context.getResources(), R.drawable.placeholder);
        CurveImage myCurve = new CurveImage(placeholder, 7, 5);
        ///Set
        holder.title.setText(audioList.get(index).getTitle());
        holder.artist.setText(audioList.get(index).getArtist());

        //Initialize
        utils=new UTILITIES();
        actions=new ACTIONS(context);

        //Theme
        holder.title.setTextColor(utils.getTextColor(context));
        holder.duration.setTextColor(utils.getSubTextColor(context));
        holder.artist.setTextColor(utils.getSubTextColor(context));
        holder.optionsBtn.setImageDrawable(utils.themeAccentImage(context,R.drawable.ic_more_vert));
        holder.duration.setText(utils.getFullDuration(context,audioList.get(index).getDuration()));

        Uri uri=ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"),audioList.get(index).getAlbum_id());

        // fit() sizes the decoded image to the ImageView's measured bounds, and the rounded-corner
        // transform (radius 7, margin 5) is applied after resizing; the callback handles the case
        // where the album has no art.
        Picasso.with(context)
                 .load(uri)
                 .placeholder(myCurve)
                 .fit()
                 .transform(new RoundedCornersTransformation(7, 5))
                 .into(holder.album_art, new Callback() {
                    // Nothing extra is needed when the art loads; Picasso has already placed it
                    // into the view.
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                         // On failure the placeholder drawable is loaded instead, with the same
                         // fit and rounding, so rows without art still look uniform.
                         Picasso.with(context)
                                 .load(R.drawable.placeholder)
                                 .fit()
                                 .transform(new RoundedCornersTransformation(7, 5))
                                 .into(holder.album_art);
                    }
                 });

        holder.optionsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is anchored to this row's options button and built fresh on each
                // click.
                PopupMenu popupMenu=new PopupMenu(context,holder.optionsBtn);
                popupMenu.inflate(R.menu.all_songs_menu);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Each branch looks up the song with getAdapterPosition() at click time
                        // rather than the bind-time index, so the action targets the row's current
                        // position if items have moved since binding; the field actions is read
                        // when the item is chosen.
                        switch (menuItem.getItemId()){
                            case R.id.all_songs_popup_add_to_playing_queue:
                                actions.addSongToPlayingQueue(audioList.get(holder.getAdapterPosition()),context);
                                break;

                            case R.id.all_songs_popup_add_to_playlist:
                                actions.addSongToplaylist(audioList.get(holder.getAdapterPosition()).getId(),context);
                                break;

                            case R.id.all_songs_popup_delete:
                                // The delete call receives both the song id and the row's current
                                // position, together with the "Search Audio" label.
                                actions.deleteSongFromDevice(audioList.get(holder.getAdapterPosition()).getId(),context,holder.getAdapterPosition(),"Search Audio");
                                break;

                            case R.id.all_songs_popup_details:
                                actions.getSongDetails(audioList.get(holder.getAdapterPosition()).getId(),context);
                                break;

                            case R.id.all_songs_popup_goto_album:
                                actions.gotoSongAlbum(audioList.get(holder.getAdapterPosition()).getAlbum(),context);
                                break;

                            case R.id.all_songs_popup_goto_artist:
                                actions.gotoSongArtist(audioList.get(holder.getAdapterPosition()).getArtist(),context);
                                break;

                            case R.id.all_songs_popup_play_next:
                                actions.playNext(context,audioList.get(holder.getAdapterPosition()));
                                break;

                            case R.id.all_songs_popup_set_as_ringingtone:
                                actions.setSongAsRingingTone(audioList.get(holder.getAdapterPosition()).getId(),context);
                                break;

                            case R.id.all_songs_popup_share:
                                actions.shareSong(audioList.get(holder.getAdapterPosition()).getPath(),context);
                                break;
                        }
                        // Returning true reports every menu click as handled, including ids that
                        // match no case.
                        return true;
                    }
                });
                popupMenu.show();
            }
        });

        // Title and artist clicks use the index captured at bind time, not getAdapterPosition(),
        // and cast the context to SearchAudio, which throws ClassCastException for any other
        // context.
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((SearchAudio)context).playAudio(index);
            }
        });
        holder.artist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((SearchAudio)context).playAudio(index);
            }
        });
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return audioList.size();
    }

    /**
     * Views are looked up once per inflated row and reused across binds.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView album_art;
        TextView title,artist,duration;
        ImageButton optionsBtn;
        ViewHolder(View view){
            super(view);
            title=view.findViewById(R.id.all_songs_title);
            artist=view.findViewById(R.id.all_songs_artist);
            duration=view.findViewById(R.id.all_songs_duration);
            album_art=view.findViewById(R.id.all_songs_albumart);
            optionsBtn=view.findViewById(R.id.all_songs_options);
        }
    }

}
