/*
 * Backs the playing-queue list: binds each Audio's title, artist and album art into a row, and
 * wires the row controls back to the hosting PlayingQueue activity. Title and artist taps play
 * that item, the overflow menu runs per-song ACTIONS, and the drag handle hands the row to an
 * onStartDragListener. The item-touch callbacks onItemMove and onItemDismiss edit audioList in
 * place and report each adjacent swap to the activity so both stay in the same order. The context
 * passed in must be a PlayingQueue, since many handlers cast it to one.
 */
package com.valletra.xcel;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class PlayingQueueAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter{

    Context context;

    /**
     * Held by reference, not copied, so removals and swaps here change the caller's list;
     * updateList swaps in a new list.
     */
    List<Audio> audioList;
    UTILITIES utils;
    /**
     * Reassigned on every bind, so menu actions use whichever ACTIONS instance the latest bind
     * created.
     */
    ACTIONS actions;
    onStartDragListener mDragListener;
    PlayingQueueAdapter(Context context,List<Audio> audioList,onStartDragListener onStartDrag){
        this.audioList=audioList;
        this.context=context;
        this.mDragListener=onStartDrag;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.playing_queue_list,parent,false);
        RecyclerView.ViewHolder holder=new VHItem(view);
        return holder;
    }


    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // The decoded placeholder is wrapped in a CurveImage and shown while Picasso loads the
        // real art.
        Bitmap bitmap= BitmapFactory.decodeResource(context.getResources(), R.drawable.placeholder);

        final CurveImage drawable=new CurveImage(bitmap,7,5);
        ((VHItem)holder).title.setText(audioList.get(position).getTitle());
        ((VHItem)holder).artist.setText(audioList.get(position).getArtist());
        utils=new UTILITIES();
        actions= new ACTIONS(context);
        ((VHItem)holder).title.setTextColor(utils.getTextColor(context));
        ((VHItem)holder).artist.setTextColor(utils.getSubTextColor(context));
        ((VHItem)holder).movex.setImageDrawable(utils.themeAccentImage(context,R.drawable.ic_drag));
        ((VHItem)holder).optionx.setImageDrawable(utils.themeAccentImage(context,R.drawable.ic_more_vert));


        // Appends the album id as the last path segment of the media-store album-art URI, so every
        // song of one album loads the same image.
        Uri art_path=ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"),audioList.get(position).getAlbum_id());
        // fit() sizes the image to the ImageView, and the transform rounds corners with radius 7
        // and margin 5, the same values given to CurveImage.
        Picasso.with(context).load(art_path).placeholder(drawable).fit().transform(new RoundedCornersTransformation(7,5)).into(((VHItem)holder).art, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError() {
                // When the album has no art or loading fails, the placeholder resource is loaded
                // instead with the same rounding, so the row still has a rounded image.
                Picasso.with(context).load(R.drawable.placeholder).fit().transform(new RoundedCornersTransformation(7,5)).into(((VHItem)holder).art);
            }
        });


        ((VHItem)holder).title.setOnClickListener(new View.OnClickListener() {
            // The position is read at tap time through getAdapterPosition rather than taken from
            // the bind parameter, so taps stay correct after drags or removals shift rows without
            // a rebind.
            @Override
            public void onClick(View v) {
                ((PlayingQueue)context).playAudio(holder.getAdapterPosition());
            }
        });

        ((VHItem)holder).artist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PlayingQueue)context).playAudio(holder.getAdapterPosition());
            }
        });


        ((VHItem)holder).optionx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                PopupMenu popup=new PopupMenu(context,((VHItem)holder).optionx);
                popup.inflate(R.menu.playing_queue_menu);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Each case looks up the song by the holder's current adapter position for
                        // the same reason as the tap listeners.
                        switch (item.getItemId()){
                            case R.id.playing_queue_popup_play_next:
                                // After queuing the song next, the activity is told through
                                // newSongaddedToQueue so it can refresh its own state.
                                actions.playNext(context,audioList.get(holder.getAdapterPosition()));
                                ((PlayingQueue)context).newSongaddedToQueue();
                                break;
                            case R.id.playing_queue_popup_share:
                                actions.shareSong(audioList.get(holder.getAdapterPosition()).getPath(),context);
                                break;
                            case R.id.playing_queue_popup_add_to_playlist:
                                actions.addSongToplaylist(audioList.get(holder.getAdapterPosition()).getId(),context);
                                break;
                            case R.id.playing_queue_popup_goto_artist:
                                actions.gotoSongArtist(audioList.get(holder.getAdapterPosition()).getArtist(),context);
                                break;

                            case R.id.playing_queue_popup_goto_album:
                                actions.gotoSongAlbum(audioList.get(holder.getAdapterPosition()).getAlbum(),context);
                                break;

                            case R.id.playing_queue_popup_details:
                                actions.getSongDetails( audioList.get(holder.getAdapterPosition()).getId(),context);
                                break;

                            case R.id.playing_queue_popup_set_as_ringingtone:
                                actions.setSongAsRingingTone( audioList.get(holder.getAdapterPosition()).getId(),context);
                                break;
                            // Removal goes through the activity with both the Audio and its id;
                            // this adapter's own list is changed only if the activity calls back,
                            // for example via deleteFromQueue.
                            case R.id.playing_queue_popup_remove_from_playing_queue:
                                ((PlayingQueue)context).deleteFromQueue(audioList.get(holder.getAdapterPosition()),audioList.get(holder.getAdapterPosition()).getId());
                                break;
                        }
                        // Returning true marks every menu click as handled, including ids with no
                        // matching case.
                        return true;
                    }
                });
                popup.show();
            }
        });



        ((VHItem)holder).movex.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only the initial press starts a drag, so touching the handle begins reordering
                // without a long press.
                if (MotionEventCompat.getActionMasked(motionEvent)== MotionEvent.ACTION_DOWN){
                    mDragListener.onStartDrag(holder);
                }
                // Returning false leaves the touch unconsumed, so the handle's normal touch
                // handling still runs.
                return false;
            }
        });

    }
    /**
     * notifyDataSetChanged rebinds every row, so it has no removal animation, unlike
     * onItemDismiss.
     */
    public void deleteFromQueue(int position){
        audioList.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return audioList.size();
    }

    onItemClickListener mItemClickListener;


    public class VHItem extends RecyclerView.ViewHolder implements View.OnClickListener,ItemTouchHelperViewHolder {

        public TextView title;
        public TextView artist;
        public ImageView art;
        ImageButton movex;
        ImageButton optionx;
        public VHItem(View itemView) {
            super(itemView);

            title=itemView.findViewById(R.id.playing_queue_title);
            artist=itemView.findViewById(R.id.playing_queue_artist);
            art=itemView.findViewById(R.id.playing_queue_image);
            movex=itemView.findViewById(R.id.playing_queue_remove_btn);
            optionx=itemView.findViewById(R.id.playing_queue_option_btn);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // The row click is forwarded only when a listener has been set through
            // setOnItemClickListener.
            if (mItemClickListener!=null){
                mItemClickListener.onClick(view,getPosition());
            }
        }

        @Override
        public void onItemSelected() {

        }

        @Override
        public void onTemClear() {

        }
    }

    public void setOnItemClickListener(onItemClickListener itemClickListener){
        mItemClickListener=itemClickListener;
    }



    @Override
    public void onItemDismiss(int position) {
        // Removes only from this adapter's list and animates that one row out; the activity is not
        // told here.
        audioList.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Moves touching an index at or past the end of the list are skipped, yet true is still
        // returned.
        if (fromPosition < audioList.size() && toPosition < audioList.size()) {
            if (fromPosition < toPosition) {
                // Moving forward swaps neighbours one step at a time, shifting the items in
                // between back by one; for 1 to 3 it swaps (1,2) then (2,3) and reports
                // swapedPlus(1) then swapedPlus(2).
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(audioList, i, i + 1);
                    ((PlayingQueue)context).swapedPlus(i);
                }
            } else {
                // Moving backward mirrors this; for 3 to 1 it swaps (3,2) then (2,1) and reports
                // swapedMinus(3) then swapedMinus(2).
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(audioList, i, i - 1);
                    ((PlayingQueue)context).swapedMinus(i);
                }
            }
            // One move notification covers the whole chain of swaps, because the net effect is a
            // single item moved from fromPosition to toPosition.
            notifyItemMoved(fromPosition, toPosition);
        }
        return true;
    }

    public void updateList(List<Audio> audios){
        audioList=audios;

        notifyDataSetChanged();
    }
    public interface OnItemClickListener{
        void onItemClick(View view,int position);
    }


}
