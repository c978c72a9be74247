/*
 * Search screen that, on each edit of the query box, fills three result lists (songs, artists,
 * albums) from SONG_LIBRARY and shows each section's title only when it has results. Tapping a
 * song moves it to the front of a shuffled copy of the song results and saves the positions to the
 * "MyPref" preferences. It then either starts and binds the player service or, once bound,
 * broadcasts the song. The result lists themselves reach the player through Constants on the first
 * play, and setSongSearch swaps in copies before it clears them. Tapping an artist or album closes
 * this screen and opens that item's page.
 */
package com.valletra.xcel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchAudio extends ServiceMediator {
    RecyclerView songSearch_recycler;
    RecyclerView artistSearch_recycler;
    RecyclerView albumSearch_recycler;
    EditText searchsongQuery;
    UTILITIES utils;
    ConstraintLayout background;
    CardView header;
    TextView songtitle;
    TextView artist;
    TextView album;
    SONG_LIBRARY song_library;
    /**
     * Each adapter gets the same list object that setSongSearch clears and refills, so
     * notifyDataSetChanged is enough to show new results.
     */
    private searchSongsAdapter search_songAdapter;
    private searchArtistAdapter search_artistAdapter;
    private searchAlbumAdapter searchAlbumAdapter;
    private AudioPlayer Mplayer;
    Context context;
    ACTIONS actions;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    int shuffledINDEX;
    int unshuffledINDEX;
    int songs_count;
    /**
     * Set true only in onServiceBounded; until then playAudio launches and binds the service
     * instead of broadcasting.
     */
    boolean serviceBound = false;
    boolean isServiceRunning = false;
    /**
     * True once the current song results have been queued for the player, or will be on binding;
     * setSongSearch resets it when new results replace the sent ones.
     */
    boolean isSendQueue = false;
    boolean insertedQueue = false;
    activeAudio    NOWPLAYINGAUDIO;
    int count = 0;
    boolean isHandlerClled = false;
    /**
     * Shared with search_songAdapter and, after sendQueue, with Constants.unshuffledQueue.
     */
    private List<Audio> songSearch_audioList = new ArrayList<>();
    /**
     * Holds the same Audio objects as songSearch_audioList in random order, rebuilt by
     * shuffleSongs on every search.
     */
    private List<Audio> songSearch_shuffledlist = new ArrayList<>();
    private List<Artists> artistSearch = new ArrayList<>();
    private List<Albums> albumSearch = new ArrayList<>();
    STORAGE mDB;
    Bundle activeAudioBundle = new Bundle();
    private activeAudio audioToPlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_audio);
        // Same preference file that STORAGE reads, so the indexes saved in arrangeData drive its
        // next and previous lookups.
        preferences =  this.getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        editor = preferences.edit();
        this.utils = new UTILITIES();
        this.actions = new ACTIONS(this);
        this.song_library = new SONG_LIBRARY(this);

        background = findViewById(R.id.search_audio_activity);
        utils.setBackground(this,background);
        header = findViewById(R.id.search_audio_activity_header);
        header.setCardBackgroundColor(Color.parseColor("#000000"));

        this.songtitle = findViewById(R.id.search_audio_songs_title);
        this.songtitle.setTextColor(utils.getTextColor(this));

        this.artist = findViewById(R.id.search_artist_title);
        this.artist.setTextColor(utils.getTextColor(this));

        this.album = findViewById(R.id.search_album_title);
        this.album.setTextColor(utils.getTextColor(this));

        this.searchsongQuery = findViewById(R.id.search_audio_activity_query);
        this.searchsongQuery.setTextColor(Color.parseColor("#ffffff"));
        this.searchsongQuery.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The search runs on the trimmed text even when it is empty; the block below then
                // clears every list and hides every title when the raw text is empty.
                setSongSearch(searchsongQuery.getText().toString().trim());
                if(searchsongQuery.getText().toString().equals("")){
                    songSearch_audioList.clear();
                    songSearch_shuffledlist.clear();
                    songtitle.setVisibility(View.GONE);
                    search_songAdapter.notifyDataSetChanged();
                    artistSearch.clear();
                    artist.setVisibility(View.GONE);
                    search_artistAdapter.notifyDataSetChanged();
                    albumSearch.clear();
                    album.setVisibility(View.GONE);
                    searchAlbumAdapter.notifyDataSetChanged();
                }
            }
        });


        // The adapters are created here; afterTextChanged calls notifyDataSetChanged on them, so
        // they must exist before any text change arrives.
        initSearchRecycler();


    }

    @Override
    protected void onServiceBounded(AudioPlayer Mplayer) {
        this.Mplayer = Mplayer;
        if(isSendQueue == true){
            sendQueue();
        }
        // Starts GetAllQueues only when insertedQueue is true.
        if(insertedQueue == true) {
            Intent startGetQueue = new Intent(getApplicationContext(), GetAllQueues.class);
            startService(startGetQueue);
        }
        serviceBound = true;
    }

    private void initSearchRecycler(){
        // song recycler
        songSearch_recycler = findViewById(R.id.search_audio_songs_recycler);
        songSearch_recycler.setLayoutManager(new LinearLayoutManager(this));
        search_songAdapter = new searchSongsAdapter(this,songSearch_audioList);
        songSearch_recycler.setAdapter(search_songAdapter);

        // artist recycler
        artistSearch_recycler = findViewById(R.id.search_artist_recycler);
        artistSearch_recycler.setLayoutManager(new LinearLayoutManager(this));
        search_artistAdapter = new searchArtistAdapter(this,artistSearch);
        artistSearch_recycler.setAdapter(search_artistAdapter);
        artistSearch_recycler.addOnItemTouchListener(new RecyclerClickListener(this.getApplicationContext(), artistSearch_recycler, new onItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The activity is closed before the artist page opens, so going back does not
                // return to these results.
                finish();
                Intent specificArtist = new Intent(getApplicationContext(),SpecificArtist.class);
                specificArtist.putExtra("artist",artistSearch.get(position).getArtist());
                startActivity(specificArtist);
            }
        }));

        // album recycler
        albumSearch_recycler = findViewById(R.id.search_album_recycler);
        albumSearch_recycler.setLayoutManager(new LinearLayoutManager(this));
        searchAlbumAdapter = new searchAlbumAdapter(this,albumSearch);
        albumSearch_recycler.setAdapter(searchAlbumAdapter);
        albumSearch_recycler.addOnItemTouchListener(new RecyclerClickListener(this.getApplicationContext(), albumSearch_recycler, new onItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                finish();
                Intent specificAlbum = new Intent(getApplicationContext(),SpecificAlbum.class);
                // Passes the album name from the tapped row under the key "album".
                specificAlbum.putExtra("album",albumSearch.get(position).getAlbum());
                startActivity(specificAlbum);
            }
        }));
    }

    /**
     * Removes the song from the results and from the shuffled copy.
     */
    public void deleteAudioFromArray(int index){
        // The object is removed from the shuffled copy first, while index still points at it in
        // the results; swapping the two lines would look up the wrong song.
        songSearch_shuffledlist.remove(songSearch_audioList.get(index));
        songSearch_audioList.remove(index);
        search_songAdapter.notifyDataSetChanged();
    }

    private void setSongSearch(String key){
        // A queue sent from these lists stays with the player as it was, and the next tap sends
        // the new results.
        if (Constants.unshuffledQueue == this.songSearch_audioList) {
            Constants.unshuffledQueue = new ArrayList<>(this.songSearch_audioList);
            Constants.shuffledQueue = new ArrayList<>(this.songSearch_shuffledlist);
            this.isSendQueue = false;
        }
        // The results are refilled in place rather than replaced, which keeps the adapter's list
        // reference valid.
        this.songSearch_audioList.clear();
        this.songSearch_audioList.addAll(song_library.searchAudio(key,this));
        // Rebuilt after every search, so the shuffled list always holds exactly the current
        // results.
        shuffleSongs();
        this.search_songAdapter.notifyDataSetChanged();
        if (songSearch_audioList.size() > 0){
            songtitle.setVisibility(View.VISIBLE);
        }else {
            songtitle.setVisibility(View.GONE);
        }

        this.artistSearch.clear();
        this.artistSearch.addAll(song_library.searchArtist(key,this));
        this.search_artistAdapter.notifyDataSetChanged();
        if (artistSearch.size() > 0){
            artist.setVisibility(View.VISIBLE);
        }else {
            artist.setVisibility(View.GONE);
        }

        this.albumSearch.clear();
        this.albumSearch.addAll(song_library.searchAlbum(key,this));
        this.searchAlbumAdapter.notifyDataSetChanged();
        if (albumSearch.size() > 0){
            album.setVisibility(View.VISIBLE);
        }else {
            album.setVisibility(View.GONE);
        }

    }


    /**
     * Copies the results before shuffling, so songSearch_audioList keeps the search order.
     */
    public void shuffleSongs(){
        songSearch_shuffledlist.clear();
        songSearch_shuffledlist.addAll(songSearch_audioList);
        Collections.shuffle(songSearch_shuffledlist);
    }

    public void playAudio(int index){
        // arrangeData runs first, so the preferences and activeAudioBundle describe the tapped
        // song before the service is launched or signalled. Tapping index 2 saves unshuffledINDEX
        // 2 and shuffledINDEX 0.
        this.arrangeData(this.songSearch_audioList.get(index));
        if (!serviceBound) {
            // Marks the queue as owed; onServiceBounded sends it once Mplayer is available.
            this.isSendQueue = true;
            super.LaunchService(activeAudioBundle);
            super.bindService();
        }else {
            //Service is active
            //Send a broadcast to the service -> PLAY_NEW_AUDIO
            if (this.isSendQueue == false){
                sendQueue();
                this.isSendQueue = true;
            }
            // Broadcasts the tapped song, carried in the bundle built by arrangeData, under the
            // PlayNewAudio action.
            Intent broadcastIntent = new Intent("com.valletra.xcel.PlayNewAudio");
            broadcastIntent.putExtras(activeAudioBundle);
            sendBroadcast(broadcastIntent);
        }

    }

    /**
     * Assigns the lists themselves, not copies, until setSongSearch hands the player copies before
     * it clears them. Needs Mplayer, which is set only in onServiceBounded.
     */
    private void sendQueue(){
        Constants.unshuffledQueue = this.songSearch_audioList;
        Constants.shuffledQueue = this.songSearch_shuffledlist;
        this.Mplayer.setSongs();
    }

    /**
     * Moves the chosen song to the front of the shuffled list so shuffled playback starts with it.
     * Shuffled [C,A,B] with A chosen becomes [A,C,B], with shuffledINDEX 0. song must be in both
     * lists; otherwise indexOf gives -1 and get throws.
     */
    private void arrangeData(Audio song){
        this.unshuffledINDEX = this.songSearch_audioList.indexOf(song);
        this.shuffledINDEX = songSearch_shuffledlist.indexOf(song);
        Audio selected = this.songSearch_shuffledlist.get(shuffledINDEX);
        this.songSearch_shuffledlist.remove(this.shuffledINDEX);
        this.songSearch_shuffledlist.add(0,selected);
        this.shuffledINDEX = 0;
        // songsCount is the size of the search-order results, which the shuffled list matches in
        // length.
        this.songs_count = this.songSearch_audioList.size();

        // These are the keys that STORAGE.getLastPlayedAudio reads and advances for next and
        // previous.
        this.editor.putInt("unshuffledINDEX",this.unshuffledINDEX);
        this.editor.apply();

        this.editor.putInt("shuffledINDEX",this.shuffledINDEX);
        this.editor.apply();

        this.editor.putInt("songsCount",this.songs_count);
        this.editor.apply();

        Long id = song.getId();
        String path = song.getPath();
        String title = song.getTitle();
        String artist = song.getArtist();
        Long album_id = song.getAlbum_id();
        Long duration = song.getDuration();
        // A fresh activeAudio is built on each tap and replaces the previous one in the bundle
        // under the same key.
        audioToPlay = new activeAudio();
        audioToPlay.setId(id);
        audioToPlay.setPath(path);
        audioToPlay.setTitle(title);
        audioToPlay.setArtist(artist);
        audioToPlay.setAlbum_id(album_id);
        audioToPlay.setDuration(duration);
        activeAudioBundle.putParcelable("com.valletra.xcel.aa",audioToPlay);
    }

}
