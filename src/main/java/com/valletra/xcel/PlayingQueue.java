/*
 * Shows the current playing queue, and lets the user tap a row to play it, swipe a row right to
 * remove it, drag rows to reorder them and add the whole queue to a playlist. On a background task
 * it copies the shared Constants.unshuffledQueue and Constants.shuffledQueue into two local lists,
 * then builds the list view from whichever one the shuffle setting selects. The shared preferences
 * "MyPref" hold the playing position under shuffledINDEX and unshuffledINDEX, and removals and
 * swaps rewrite them so they keep pointing at the active song. Playback goes through
 * ServiceMediator: the first play launches and binds the service, and later plays broadcast a
 * PlayNewAudio intent.
 */
package com.valletra.xcel;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements onStartDragListener so a row can hand its view holder to itemTouchHelper and start a
 * drag.
 */
public class PlayingQueue extends ServiceMediator implements onStartDragListener  {


    CardView header;
    ConstraintLayout background;
    TextView playingQueue_duration,playingQueue_count;
    ImageButton  back_nav;
    TextView title,playingQueue;
    RecyclerView As_recycler;

    Dialog addToPlaylistDialog;

    ImageButton addToplaylistBtn;

    //dialogs
    Dialog confirmDeleteDialog;
    /**
     * Size of the unshuffled list at the last play, stored under "songsCount" by arrangeData.
     */
    int songs_count;

    boolean isHandlerCalled = false;

    /**
     * Rebuilt on every play and parcelled into activeAudioBundle.
     */
    private activeAudio audioToPlay;
    Context context;
    UTILITIES utils;
    List<Playlists> playlists;
    ACTIONS actions;
    STORAGE mDB;
    SONG_LIBRARY song_library;

    // add shared preference: for setting playing index
    SharedPreferences preferences;
    /**
     * Every put through this editor is followed by apply, so the in-memory value changes at once
     * and the disk write happens in the background.
     */
    SharedPreferences.Editor editor;
    ProgressBar loader;
    //track back up setup
    private List<Audio> all_audioList = new ArrayList<>();
    /**
     * Local copies of the shared queues; the adapter is given one of these list objects directly,
     * so editing it and calling notifyDataSetChanged changes what is shown.
     */
    private List<Audio> all_shuffledlist = new ArrayList<>();
    /**
     * Positions of the tapped song in each list as found by indexOf, so -1 when the song is not in
     * that list.
     */
    int shuffledINDEX;
    int unshuffledINDEX;

    /**
     * Assigned only in onServiceBounded, and used only while serviceBound is true.
     */
    AudioPlayer Mplayer;
    /**
     * Chooses between launching the service and broadcasting to it in playAudio, and gates
     * skipToNext in deleteFromQueue.
     */
    boolean serviceBound = false;
    /**
     * Reused for every play; the "com.valletra.xcel.aa" entry is overwritten each time.
     */
    Bundle activeAudioBundle = new Bundle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playing_queue);

        // The index keys shuffledINDEX, unshuffledINDEX and songsCount are read and written
        // through this file.
        preferences = getApplicationContext().getSharedPreferences("MyPref",  Context.MODE_PRIVATE);
        editor = preferences.edit();

        utils = new UTILITIES();
        mDB = new STORAGE(this);
        actions = new ACTIONS(this);
        header = findViewById(R.id.playing_queue_activity_header);
        header.setCardBackgroundColor(utils.getDominantColor(this));
        background = findViewById(R.id.playing_queue_background);
        utils.setBackground(this, background);
        playingQueue_count = findViewById(R.id.playing_queue_activity_count);
        playingQueue_duration = findViewById(R.id.playing_queue_activity_duration);

        back_nav = findViewById(R.id.playing_queue_activity_back_nav);
        title = findViewById(R.id.playing_queue_activity_name);
        addToplaylistBtn = findViewById(R.id.playing_queue_activity_addToplaylistBtn_btn);
        loader = findViewById(R.id.playing_queue_activity_loader);


        title.setTextColor(utils.getTextColor(this));
        title.setText("Playing Queue...");
        title.setTextColor(utils.getTextColor(this));
        playingQueue_count.setTextColor(utils.getTextColor(this));
        back_nav.setImageDrawable(utils.themeAccentImage(this, R.drawable.ic_remove));
        addToplaylistBtn.setImageDrawable(utils.themeAccentImage(this, R.drawable.ic_add_to_playlist_queue));


        song_library = new SONG_LIBRARY(this);

        //*************************************************************************** onclick methods

        back_nav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });



        // The list is built only after the background copy finishes, so until then just the header
        // and loader are visible.
        getPlayingQueue();

    }

    /**
     * Shows the loader, copies both shared queues off the UI thread, then on the UI thread builds
     * the list, hides the loader and refreshes the totals. The lists are empty at creation, so
     * addAll at index 0 leaves exact copies.
     */
    private void getPlayingQueue() {
        loader.setVisibility(View.VISIBLE);
        class AsyncRunner extends AsyncTask<String, String, String> {

            @Override
            protected String doInBackground(String... params) {
                try {
                    // If the sleep is interrupted, the copy is skipped, onPostExecute still runs,
                    // and the screen shows an empty queue.
                    Thread.sleep(50);
                    all_audioList.addAll(0, Constants.unshuffledQueue);
                    all_shuffledlist.addAll(0, Constants.shuffledQueue);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String unused) {
                initAllSongRecycler();
                loader.setVisibility(View.GONE);
                getDuration();
            }
        }

        new AsyncRunner().execute("50");
    }

    /**
     * Sums getDuration over the list picked by the shuffle setting and formats the total with
     * convertTimerString. For durations 180000, 240000 and 200000 the total is 620000. A size of 1
     * gives "1 track", 5 gives "5 tracks" and 0 gives "0 tracks".
     */
    private void getDuration() {
        long duration = 0;
        int queueSize = 0;
        // This starting list is replaced in both branches; it only gives the variable a value.
        List<Audio> queue = new ArrayList<>();

        if(!utils.isShuffledEnabled(PlayingQueue.this)){
            queue = all_audioList;
            queueSize = all_audioList.size();
        }
        else{
            queue = all_shuffledlist;
            queueSize = all_shuffledlist.size();
        }

        for (Audio x : queue) {
            duration = x.getDuration() + duration;
        }
        // Set after the loop, so an empty queue shows a zero length too.
        playingQueue_duration.setText(utils.convertTimerString(duration));

        if(queueSize == 1)
            playingQueue_count.setText("1 track");
        else if (queueSize > 1)
            playingQueue_count.setText(queueSize + " tracks");
        else
            playingQueue_count.setText("0 tracks");

    }

    /**
     * Rebuilds the queues from the stored tables instead of the shared lists, resolving each
     * SONG_ID through song_library. Ids that no longer resolve (null) are skipped. Rows are
     * appended without clearing the lists, and the list view is rebuilt at the end.
     */
    public void getQueueFromDB(){
        Cursor cursor_unshuffled = mDB.getAllUnshuffled();
        Cursor cursor_shuffled = mDB.getAllshuffled();

        // moveToFirst is false on an empty cursor, so the do-while body never runs for an empty
        // table.
        if(cursor_unshuffled.moveToFirst()){
            do{
                long id = cursor_unshuffled.getLong(cursor_unshuffled.getColumnIndex("SONG_ID"));
                String title = cursor_unshuffled.getString(cursor_unshuffled.getColumnIndex("SONG_TITLE"));
                String path = cursor_unshuffled.getString(cursor_unshuffled.getColumnIndex("SONG_PATH"));
                String artist = cursor_unshuffled.getString(cursor_unshuffled.getColumnIndex("SONG_ARTIST"));
                Long duration = cursor_unshuffled.getLong(cursor_unshuffled.getColumnIndex("SONG_DURATION"));
                Long albumId = cursor_unshuffled.getLong(cursor_unshuffled.getColumnIndex("SONG_ALBUMID"));

                Audio audio = song_library.getSpecificAudio(id, PlayingQueue.this, "UNSHUFFLED") ;

                if (audio != null){
                    all_audioList.add(audio);
                }
            }while (cursor_unshuffled.moveToNext());
        }

        if(cursor_shuffled.moveToFirst()){
            do{
                long id = cursor_shuffled.getLong(cursor_unshuffled.getColumnIndex("SONG_ID"));
                String title = cursor_shuffled.getString(cursor_unshuffled.getColumnIndex("SONG_TITLE"));
                String path = cursor_shuffled.getString(cursor_unshuffled.getColumnIndex("SONG_PATH"));
                String artist = cursor_shuffled.getString(cursor_unshuffled.getColumnIndex("SONG_ARTIST"));
                Long duration = cursor_shuffled.getLong(cursor_unshuffled.getColumnIndex("SONG_DURATION"));
                Long albumId = cursor_shuffled.getLong(cursor_unshuffled.getColumnIndex("SONG_ALBUMID"));

                Audio audio = song_library.getSpecificAudio(id, PlayingQueue.this, "UNSHUFFLED") ;

                if (audio != null){
                    all_shuffledlist.add(audio);
                }

            }while (cursor_shuffled.moveToNext());
        }
        // Both cursors are closed only after both loops have finished.
        cursor_unshuffled.close();
        cursor_shuffled.close();


        initAllSongRecycler();
    }

    /**
     * Looks up the playing song before anything is removed, drops the item from the local and the
     * shared lists, and starts InsertNewQueues after the shared lists change. If the removed item
     * is the playing song, it lowers the stored index and skips to the next song. Otherwise it
     * recomputes the index from the playing song's id.
     */
    public void deleteFromQueue(Audio audio, long audioId){

        long p_AudioID = Constants.actveSong.getId();
        Audio PlayingAudio = song_library.getSpecificAudio(p_AudioID, this, "NONE");

        // remove(Object) drops only the first equal element and does nothing when the item is
        // absent.
        all_shuffledlist.remove(audio);
        all_audioList.remove(audio);

        Constants.unshuffledQueue.remove(audio);
        Constants.shuffledQueue.remove(audio);

        startService(new Intent(this, InsertNewQueues.class));

        // if the swiped item is the current active audio
       if(audioId == p_AudioID){

           // A missing key reads as -1, which becomes -2 after the decrement below.
           int shuffledSongIndex = preferences.getInt("shuffledINDEX", -1);
           int unshuffledSongIndex = preferences.getInt("unshuffledINDEX", -1);

           if(utils.isShuffledEnabled(PlayingQueue.this)){
               // Example: if the playing song was at 4, the song after it now sits at 4, and 3 is
               // stored.
               editor.putInt("shuffledINDEX", shuffledSongIndex - 1);
               editor.apply();
           }else{
               editor.putInt("unshuffledINDEX", unshuffledSongIndex - 1);
               editor.apply();
           }

           // When the service is not bound, only the stored index changes and nothing is skipped.
           if(serviceBound)
                Mplayer.skipToNext();

           playingQueueAdapter.notifyDataSetChanged();
           getDuration();
           return;
       }

        //notify the change in dataset
        playingQueueAdapter.notifyDataSetChanged();
        getDuration();
        // Removing an earlier item shifts the playing song down, so its index is looked up again.
        // Example: playing at 5, remove the item at 2, and 4 is stored.
        resetIndex(PlayingAudio);
    }

    /**
     * Copies the shared queues, to which a song was just added, into the lists this screen shows.
     */
    public void newSongaddedToQueue(){
        // Each list is cleared before the refill so entries are not doubled, and the same list
        // objects are kept so the adapter sees the new content.
        all_shuffledlist.clear();
        all_shuffledlist.addAll(Constants.shuffledQueue);
        all_audioList.clear();
        all_audioList.addAll(Constants.unshuffledQueue);

        playingQueueAdapter.notifyDataSetChanged();
        getDuration();
    }

    /**
     * Stores the position of the given song's id in the shared queue for the active mode. With
     * null the preferences are left as they were, and if the id is not found -1 is stored.
     */
    private void resetIndex(Audio activeSong){
        utils = new UTILITIES();
        if (activeSong != null){
            if(utils.isShuffledEnabled(PlayingQueue.this)){
                    editor.putInt("shuffledINDEX", getCurrrPlaying(activeSong.getId(), Constants.shuffledQueue));
                    editor.apply();
            }else {
                    editor.putInt("unshuffledINDEX", getCurrrPlaying(activeSong.getId(), Constants.unshuffledQueue));
                    editor.apply();
            }
        }
    }

    /**
     * Linear search returning the first match. For ids [7, 3, 9] and id 9 it returns 2, and for an
     * absent id it returns -1.
     */
    private int getCurrrPlaying(long id, List<Audio> songList){

        int position = -1;
        int index = -1;
        for(Audio song : songList){
            position++;
            if(song.getId() == id){
                index = position;
                break;
            }

        }

        return index;
    }

    //*************************************************************************** Initialize recycler
    ItemTouchHelper.Callback callback;
    ItemTouchHelper itemTouchHelper;
    private PlayingQueueAdapter playingQueueAdapter;
    /**
     * Reads the stored index, scrolls to it, attaches a swipe helper for removal and a separate
     * drag helper for reordering, binds the adapter to the list for the active mode, wires the
     * playlist button and refreshes the totals.
     */
    private void initAllSongRecycler() {

        //preferences
        int shuffledSongIndex = preferences.getInt("shuffledINDEX", -1);
        int unshuffledSongIndex = preferences.getInt("unshuffledINDEX", -1);

        ItemTouchHelper swipeHelper = new ItemTouchHelper(simpleCallback);


        As_recycler = findViewById(R.id.playing_queue_recycler);

        As_recycler.setLayoutManager(new LinearLayoutManager(context));
        LinearLayoutManager llm = (LinearLayoutManager) As_recycler.getLayoutManager();

        if(!utils.isShuffledEnabled(PlayingQueue.this)){
            // -1 equals RecyclerView.NO_POSITION, so when no index is stored no scroll is
            // requested.
            llm.scrollToPositionWithOffset(unshuffledSongIndex, 0);
        }else {
            llm.scrollToPositionWithOffset(shuffledSongIndex, 0);
        }

        swipeHelper.attachToRecyclerView(As_recycler);

        if(!utils.isShuffledEnabled(PlayingQueue.this)){
            playingQueueAdapter = new PlayingQueueAdapter(this, all_audioList, this);
            As_recycler.setAdapter(playingQueueAdapter);
        }else {
            playingQueueAdapter = new PlayingQueueAdapter(this, all_shuffledlist, this);
            As_recycler.setAdapter(playingQueueAdapter);
        }

        // itemTouchHelper must exist before onStartDrag is called, since that method uses it
        // directly.
        callback = new EditItemTouchelperCallback(playingQueueAdapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(As_recycler);

        //*************************************************************************** onclick methods

        addToplaylistBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //adds the whole shuffled or unshuffled queue to an existing playlist
                if (utils.isShuffledEnabled(PlayingQueue.this))
                    addSongToplaylist(all_shuffledlist, PlayingQueue.this);
                else
                    addSongToplaylist(all_audioList, PlayingQueue.this);
            }
        });

        getDuration();
    }

    /**
     * Maps a row position in the active list to an Audio, stores it through arrangeData, and hands
     * it to the player. A position outside the list throws IndexOutOfBoundsException.
     */
    public void playAudio(int audioIndex) {

            Audio audio;
            if(!utils.isShuffledEnabled(PlayingQueue.this))
                audio    = all_audioList.get(audioIndex);
            else
                audio    = all_shuffledlist.get(audioIndex);

            arrangeData(audio);

            // The first play launches and binds the service through ServiceMediator with the
            // bundle. Once it is bound, the bundle is sent as a PlayNewAudio broadcast instead.
            if (!serviceBound) {
                super.LaunchService(activeAudioBundle);
                super.bindService();
            } else {
                Intent broadcastIntent = new Intent("com.valletra.xcel.PlayNewAudio");
                broadcastIntent.putExtras(this.activeAudioBundle);
                sendBroadcast(broadcastIntent);
            }

    }

    /**
     * Records where the song sits in both lists, using equals and the first match, plus the queue
     * size. It then copies the song's fields into a new activeAudio and parcels it into the bundle
     * that playAudio sends.
     */
    private void arrangeData(Audio audio){

        unshuffledINDEX = all_audioList.indexOf(audio);
        shuffledINDEX = all_shuffledlist.indexOf(audio);
        songs_count = all_audioList.size();

        editor.putInt("unshuffledINDEX", unshuffledINDEX);
        editor.apply();

        editor.putInt("shuffledINDEX", shuffledINDEX);
        editor.apply();

        editor.putInt("songsCount", songs_count);
        editor.apply();

        Long id = audio.getId();
        String path = audio.getPath();
        String title = audio.getTitle();
        String artist = audio.getArtist();
        Long album_id = audio.getAlbum_id();
        Long duration = audio.getDuration();

        audioToPlay = new activeAudio();

        audioToPlay.setId(id);
        audioToPlay.setPath(path);
        audioToPlay.setTitle(title);
        audioToPlay.setArtist(artist);
        audioToPlay.setAlbum_id(album_id);
        audioToPlay.setDuration(duration);

        this.activeAudioBundle.putParcelable("com.valletra.xcel.aa", audioToPlay);

    }

    /**
     * Called from ServiceMediator once binding completes; from then on plays are broadcast and
     * skips reach the player.
     */
    @Override
    protected void onServiceBounded(AudioPlayer audio) {
        Mplayer = audio;
        serviceBound = true;
    }

    //***************************************************************************add to playlist
    public void addSongToplaylist(List<Audio> songs, Context context) {
        // Shows a dialog listing the device playlists; tapping one dismisses it and adds every
        // song in the given list. With no playlists a toast appears while the empty dialog stays
        // open.
        playlists = new ArrayList<>();
        song_library = new SONG_LIBRARY(context);
        utils = new UTILITIES();

        addToPlaylistDialog = new Dialog(context);
        addToPlaylistDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        addToPlaylistDialog.setCancelable(true);
        addToPlaylistDialog.setContentView(R.layout.add_to_playlist_dialog);
        addToPlaylistDialog.show();

        RelativeLayout background = addToPlaylistDialog.findViewById(R.id.add_to_playlist_dialog_cover);
        utils.setBackground(context, background);

        TextView title = addToPlaylistDialog.findViewById(R.id.add_to_playlist_dialog_title);
        title.setTextColor(utils.getTextColor(context));

        // This local list view belongs to the dialog and is separate from the queue list field of
        // the same name.
        final RecyclerView As_recycler = addToPlaylistDialog.findViewById(R.id.add_to_playlist_recycler);
        playlists = song_library.getAllPlaylists(context);

        if(playlists.size() > 0){
            As_recycler.setLayoutManager(new LinearLayoutManager(context));
            As_recycler.setAdapter(new add_toPlaylistAdapter(context, playlists));

            //************************************************************************************************ OnClick Methods
            As_recycler.addOnItemTouchListener(new RecyclerClickListener(context, As_recycler, new onItemClickListener() {
                @Override
                public void onClick(View view, int position) {
                    addToPlaylistDialog.dismiss();

                    addingToPlaylist(songs, context, position);

                }

            }));
        }

        else{
            Toast.makeText(context, "Toast No Playlist Found", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Inserts each song off the UI thread through addToPlaylistCompletion. position indexes the
     * playlists field as loaded by addSongToplaylist.
     */
    private void addingToPlaylist(List<Audio> songs, Context context, int position){
        loader.setVisibility(View.VISIBLE);

        class AsyncRunner extends AsyncTask<String, String, String> {
            @Override
            protected String doInBackground(String... params) {
                try {

                    Thread.sleep(50);

                    // An exception returns "error" at once, and songs inserted before the failing
                    // one stay in the playlist.
                    for(int i = 0; i < songs.size(); i++){
                        addToPlaylistCompletion(context, position, songs.get(i).getId());
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    return "error";
                }

                return null;

            }

            @Override
            protected void onPostExecute(String result) {
                loader.setVisibility(View.GONE);
                // A failed insert stops the loop, and the toast says so instead of a count.
                if (result != null) {
                    Toast.makeText(PlayingQueue.this, "an error occured", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The count is the size of the list passed in, including any song skipped because
                // it was already in the playlist.
                Toast.makeText(PlayingQueue.this, Integer.toString(songs.size()) + " inserted to " + playlists.get(position).getName(), Toast.LENGTH_SHORT).show();
            }
        }
        new AsyncRunner().execute("50");
    }

    /**
     * Appends one song to a MediaStore playlist on the external volume, with play_order one past
     * the current member count. For example, 12 members gives order 13. The insert happens only
     * when checkisExist returns -1, so a song already in the playlist is not added again.
     */
    private void addToPlaylistCompletion(Context context, int playlist, long id){
        long playlistId = playlists.get(playlist).getId();
        int ordertrack = (actions.countPlaylist(context, playlistId)) + 1;

        ContentValues values = new ContentValues();
        values.put("play_order", ordertrack);
        values.put("audio_id", id);
        Uri membersUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        ContentResolver resolver = context.getContentResolver();

        if (actions.checkisExist(context, playlistId, id) == -1) {
            resolver.insert(membersUri, values);
        }
    }

    /**
     * Called from the adapter so a row starts a drag through the drag helper.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    /**
     * No drag directions and swipe right only; reordering goes through the
     * EditItemTouchelperCallback helper instead.
     */
    ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0,ItemTouchHelper.RIGHT) {
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            int fromPosition = viewHolder.getAdapterPosition();
            int toPosition = target.getAdapterPosition();

            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            //remove the swiped item from the queue
            if(utils.isShuffledEnabled(PlayingQueue.this)){
                Audio audio = all_shuffledlist.get(viewHolder.getAdapterPosition());
                deleteFromQueue(audio, audio.getId());
            }else{
                Audio audio = all_audioList.get(viewHolder.getAdapterPosition());
                deleteFromQueue(audio, audio.getId());
            }

        }
    };


    //swap functions
    public void swapedPlus(int targetedNumber){
        // Swaps the shared queue entry at n with the one at n+1, then stores the playing song's
        // new index by id. Example: playing at 3, swapedPlus(3) moves it to 4 and stores 4. Only
        // the shared queue for the active mode is swapped here.
        long p_AudioID = Constants.actveSong.getId();
        Audio playingAudio= song_library.getSpecificAudio(p_AudioID, this, "NONE");

        int fromPosition = targetedNumber;
        int toPosition = targetedNumber + 1;

        //swap the entries in the active queue and re-sync the playing index
        if(utils.isShuffledEnabled(PlayingQueue.this))
            Collections.swap(Constants.shuffledQueue, fromPosition, toPosition);
        else
            Collections.swap(Constants.unshuffledQueue, fromPosition, toPosition);

        resetIndex(playingAudio);

    }

    /**
     * Mirror of swapedPlus, swapping n with n-1. For n of 0 the target is -1, and Collections.swap
     * throws.
     */
    public void swapedMinus(int targetedNumber){
        long p_AudioID = Constants.actveSong.getId();
        Audio playingAudio= song_library.getSpecificAudio(p_AudioID, this, "NONE");

        int fromPosition = targetedNumber;
        int toPosition = targetedNumber - 1;

        //swap the entries in the active queue and re-sync the playing index
        if(utils.isShuffledEnabled(PlayingQueue.this))
            Collections.swap(Constants.shuffledQueue, fromPosition, toPosition);
        else
            Collections.swap(Constants.unshuffledQueue, fromPosition, toPosition);

        resetIndex(playingAudio);
    }

}
