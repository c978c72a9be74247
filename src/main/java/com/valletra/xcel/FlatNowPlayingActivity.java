/*
 * Shows the track that an audio service is playing and lets the user control it. The screen shows
 * title, artist, sharp and blurred album art, a seek bar with elapsed and total time, and buttons
 * for play/pause, next/previous, shuffle, repeat, favourites, queue, volume and a shared
 * screenshot. Track data comes from the player once ServiceMediator reports the service bound.
 * When no service runs, it comes instead from the last audio in STORAGE, which is kept in
 * activeAudioBundle and handed to LaunchService when playback starts from here. A Handler loop
 * polls the player every 100 ms to move the seek bar, and two broadcast receivers react to
 * new-track and shake events.
 */
package com.valletra.xcel;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Collections;

import jp.wasabeef.picasso.transformations.BlurTransformation;

public class FlatNowPlayingActivity extends ServiceMediator{

    ACTIONS actions;
    File imagePath;
    Bitmap image;
    /**
     * True between onServiceBounded and onServiceunBounded; each control checks it before touching
     * Mplayer and otherwise launches and binds the service itself.
     */
    boolean serviceBound = false;
    boolean isServiceRunning = false;
    boolean receiversRegistered = false;
    /**
     * Set when playback is started from this screen while unbound, so onServiceBounded then starts
     * GetAllQueues; onStop clears it.
     */
    boolean insertedQueue = false;
    ConstraintLayout watermark;
    ConstraintLayout background;
    ConstraintLayout header;
    /**
     * Set by playpause when it launches the service, so that the first NEWAUDIO broadcast seeks to
     * Lastprogress once.
     */
    boolean autoSeek = false;
    /**
     * Holds under key "com.valletra.xcel.aa" the audio passed to LaunchService; getLastAudio fills
     * it.
     */
    Bundle activeAudioBundle = new Bundle();
    UTILITIES utils;
    /**
     * Becomes true on the first updateProgressbar call and is never reset here, so every later
     * removeCallbacks guard passes once the loop has run at least once.
     */
    boolean isHandlerCalled = false;
    Handler mHandler;
    private int progress;
    /**
     * The player received in onServiceBounded; it stays null until the first binding.
     */
    AudioPlayer Mplayer;
    AudioPlayer Mplayerx;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    STORAGE mDB;
    Uri albumart;
    String pathLink;
    boolean canScreenShot = false;

    TextView curDurr2;
    TextView totDurr2;
    CardView imgCover2;
    Button Bprev2;
    Button Bnext2;
    SeekBar sKbar2;
    FloatingActionButton playPause2;
    ConstraintLayout straightStyle;
    ConstraintLayout imageCover;
    ImageView nowPlayingBgStraight;
    ImageView BackgroundOmin;
    TextView nowPlayingTitleStraight;
    TextView nowPlayingArtistStraight;
    Button Bshuffle2;
    Button Brepeat2;
    Button favouriteBtn;
    /**
     * Tracks whether the header is shown, flipped by a tap on the cover.
     */
    boolean isHeaderVisible =true;

    /**
     * Shared with updateProgress; totalDuration is only refreshed while bound, so it keeps its
     * last value otherwise.
     */
    private Long currentDuration;
    private Long totalDuration;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flat_now_playing);

        utils =new UTILITIES();
        mHandler= new Handler();
        mDB=new STORAGE(this);
        // The "MyPref" store holds the shuffledINDEX and unshuffledINDEX values read below and in
        // reShuffle.
        preferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        editor = preferences.edit();
        header=findViewById(R.id.flat_now_playing_activity_header);
        straightStyle=findViewById(R.id.flat_now_playing_cover_straight);
        Bshuffle2=findViewById(R.id.flat_now_playing_audio_shuffle_straight);
        favouriteBtn=findViewById(R.id.flat_now_playing_activity_favorite);
        nowPlayingTitleStraight=findViewById(R.id.flat_now_playing_audio_title_straight);
        Brepeat2=findViewById(R.id.flat_now_playing_audio_repeat_straight);
        // Same view as straightStyle; screenShotCompletion captures this layout as the shared
        // image.
        background=findViewById(R.id.flat_now_playing_cover_straight);


        utils =new UTILITIES();
        mHandler= new Handler();
        mDB=new STORAGE(this);
        actions=new ACTIONS(this);
        actions.initNowPlayingInterstitialAd(this, getLocalClassName());
        // Must run before restoreLastAudio, because setNowPlayingData writes to the views that
        // initStraight looks up, such as the artist text, playPause2 and sKbar2.
        initStraight();
        // Looked up before restoreLastAudio, which loads the blurred album art into this view.
        BackgroundOmin=findViewById(R.id.flat_now_playing_Bg_image);
        registerRecievers();
        // receiversRegistered is true while the two receivers are registered. destroyAll unregisters them
        // only when it is set, because unregisterReceiver throws IllegalArgumentException for a
        // receiver that is not registered.
        receiversRegistered=true;
        // With no service running, the last played audio is read from the database and shown;
        // otherwise onServiceBounded fills the screen from the player.
        if(!Constants.isServiceRunning){
            restoreLastAudio();
        }
        setpadding();

        // Each init is wrapped separately so a NullPointerException in one still lets the other
        // set its button.
        try {
            initRepeatState();
        }catch (NullPointerException e){
            e.printStackTrace();
        }
        try {
            initShuffledState();
        }catch (NullPointerException e){
            e.printStackTrace();
        }




    }

    /**
     * Android 4.4 alone gets translucent status and navigation flags; from 4.4 on, the decor view
     * is laid out full screen in immersive mode; from 5.0 the translucent flags are cleared again
     * and both bars are coloured transparent instead.
     */
    private void transparentStatus() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }
    }
    /**
     * Adds the bits when on is true and masks them out otherwise, then reapplies the attributes;
     * for example flags 0b0100 with bits 0b0110 gives 0b0110 when on and 0b0000 when off.
     */
    private void setWindowFlag(final int bits, boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
    private void setpadding() {
        Display display = getWindowManager().getDefaultDisplay();
        String name = display.getName();
        Point size = new Point();
        display.getSize(size);
        int screenHeight = size.y;
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) header.getLayoutParams();
        // setMargins takes pixels, so the header always gets a 45 px top margin whatever the
        // screen density.
        params.setMargins(0,
                45,
                0,
                0);
        header.setLayoutParams(params);
        transparentStatus();

    }


    /**
     * An unshuffledINDEX of -1 means no index was ever stored, and only when one exists is the
     * audio fetched with action "This".
     */
    private void restoreLastAudio() {
        if (preferences.getInt("unshuffledINDEX",-1)!= -1){
            getLastAudio("This");
        }

    }


    /**
     * The screen is filled before serviceBound is set, and the queue service is started only when
     * playback began from this screen.
     */
    @Override
    protected void onServiceBounded(AudioPlayer audioPlayer) {
        Mplayer=audioPlayer;
        setDataonServiceConnected();
        if(insertedQueue){
            Intent serviceintent= new Intent(getApplicationContext(),GetAllQueues.class);
            startService(serviceintent);
        }

        serviceBound=true;

    }

    /**
     * Stops the progress loop, which would otherwise keep reading Mplayer after the binding ends.
     */
    @Override
    protected void onServiceunBounded() {
        if (isHandlerCalled) {
            mHandler.removeCallbacks(updateProgress);
        }
    serviceBound=false;
    }

    /**
     * When unbound, the next audio is read from the database into activeAudioBundle and shown,
     * then the service is launched with it and bound; insertedQueue makes onServiceBounded start
     * GetAllQueues.
     */
    public void playNext(View view) {
            if (serviceBound){
                Mplayer.skipToNext();
            }
            else {
                insertedQueue=true;
                getLastAudio("getNext");
                super.LaunchService(activeAudioBundle);
                super.bindService();
        }

    }

    /**
     * When unbound, the previous audio is read from the database into activeAudioBundle, as next
     * does, and the service starts with it.
     */
    public void playPrevious(View view) {
        if (serviceBound){
            Mplayer.skipToPrevious();
        }
        else {
            insertedQueue=true;
            getLastAudio("getPrevious");
            super.LaunchService(activeAudioBundle);
            super.bindService();
        }

    }

    private void reset() {

        serviceBound=false;
    }


    /**
     * Seek bar progress saved by playpause when it launches the service; autoSeek turns it back
     * into a playback position.
     */
    private int Lastprogress;
    public void playpause(View view
    ) {

        if (serviceBound){
            // The bar's progress and the int total duration go through progressToDurr, so resuming
            // starts from wherever the thumb currently sits.
            int totalDuration =Mplayer.totalDur2();
            int currentDuration =utils.progressToDurr(sKbar2.getProgress(),totalDuration);
            if (Mplayer.musicIsPlaying()){
                Mplayer.pauseMedia();
                playPause2.setImageDrawable(utils.imageDynamo(this,R.drawable.ic_play_arrow,Color.parseColor("#000000")));
                if (isHandlerCalled) {
                    mHandler.removeCallbacks(updateProgress);
                }
            }
            else {
                Mplayer.resumeMedia2(currentDuration);
                playPause2.setImageDrawable(utils.imageDynamo(this,R.drawable.ic_pause,Color.parseColor("#000000")));
                updateProgressbar();
            }
        }
        else {
            // Unbound: the stored audio is launched and the current thumb position is kept so the
            // first NEWAUDIO broadcast can seek to it through autoSeek.
            autoSeek=true;
            insertedQueue=true;
            Lastprogress=sKbar2.getProgress();
            super.LaunchService(activeAudioBundle);
            super.bindService();
            // Puts the saved progress back on the bar after the launch and bind calls.
            sKbar2.setProgress(Lastprogress);
        }


    }



    /**
     * Runs only once per launch from playpause: converts Lastprogress to a position with the
     * player's total duration, seeks, then clears the flag so later track broadcasts do not seek
     * again.
     */
    private void autoSeek() {
        if (autoSeek){
            int totalDuration =Mplayer.totalDur2();
            int currentDuration =utils.progressToDurr(Lastprogress,totalDuration);
            Mplayer.seekMediaPlayer(currentDuration);
            autoSeek=false;
        }
    }

    activeAudio playingAudio;


    private void setNowPlayingData(activeAudio activeAudio) {
        // Stored first because initFavouriteState reads its id.
        playingAudio =activeAudio;
        initFavouriteState();

        nowPlayingTitleStraight.setText(activeAudio.title);
        // Selection is turned off and on so a marquee text view restarts scrolling for the new
        // text.
        nowPlayingTitleStraight.setSelected(false);
        nowPlayingTitleStraight.setSelected(true);
        nowPlayingArtistStraight.setText(activeAudio.artist);
        nowPlayingArtistStraight.setSelected(false);
        nowPlayingArtistStraight.setSelected(true);
        utils.setDynamicFabBackground(playPause2,utils.albumArt(this,activeAudio.album_id),FlatNowPlayingActivity.this);
        // The seek bar takes a colour from the album art when possible; a false result falls back
        // to the default setSeekBarColor.
        boolean colorAchieved = utils.setDyamicSeekBarColor(sKbar2,utils.albumArt(this,activeAudio.album_id),FlatNowPlayingActivity.this);
        if (!colorAchieved){
            utils.setSeekBarColor(sKbar2,this);
        }
        // With the service running, the pause icon is set only if music plays; if it is paused the
        // icon is left as is, and setDataonServiceConnected sets the play icon in that case.
        if (Constants.isServiceRunning){
            if(Mplayer.musicIsPlaying()){
                playPause2.setImageDrawable(utils.imageDynamo(FlatNowPlayingActivity.this,R.drawable.ic_pause, Color.parseColor("#000000")));
            }

        }

        else {
            playPause2.setImageDrawable(utils.imageDynamo(FlatNowPlayingActivity.this,R.drawable.ic_play_arrow, Color.parseColor("#000000")));
        }
        albumart = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"),activeAudio.album_id);
        Picasso.with(this)
                .load(albumart)
                .error(R.drawable.placeholder)
                .fit().into(nowPlayingBgStraight);
        // The blurred copy uses radius 6 and sampling 6; on error the placeholder is loaded again
        // through the same blur, so the background is blurred either way.
        Picasso.with(this).load(albumart).placeholder(R.drawable.placeholder).transform(new BlurTransformation(this, 6, 6)).into(BackgroundOmin, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError() {
                Picasso.with(FlatNowPlayingActivity.this)
                        .load(R.drawable.placeholder)
                        .placeholder(R.drawable.placeholder).
                        transform(new BlurTransformation(FlatNowPlayingActivity.this, 6, 6))
                        .into(BackgroundOmin);
            }
        });

    }
    /**
     * Only acts when Constants.isServiceRunning: a playing track starts the polling loop, while a
     * paused one fills the seek bar, both time labels and the play icon once from the player's
     * current position.
     */
    private void setDataonServiceConnected() {
        if (Constants.isServiceRunning){

            activeAudio activeAudio = Mplayer.playingAudio();
            setNowPlayingData(activeAudio);


            if (Mplayer.musicIsPlaying()){
                updateProgressbar();
            }

            else {
                Long totalDur = Mplayer.totalDur();
                Long currDur = Mplayer.currDur();

                int progress = utils.convertDurtoProgress(currDur,totalDur);

                sKbar2.setProgress(progress);
                playPause2.setImageDrawable(utils.imageDynamo(FlatNowPlayingActivity.this,R.drawable.ic_play_arrow, Color.parseColor("#000000")));
                totDurr2.setText(utils.convertTime(totalDur));
                curDurr2.setText(utils.convertTime(currDur));
            }

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // 7000 is the request code used by screenShot; only the first result is checked
            // because one permission is requested, and a denial does nothing.
            case 7000: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    screenShotCompletion();
                }
                return;
            }

        }
    }


    /**
     * With permission granted the screenshot is taken at once. Without it, when no rationale is
     * due, a dialog asks first and its OK button makes the request; when a rationale is due the
     * request is made directly.
     */
    public void screenShot(View view) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showMessageOkCancel("You need to allow access to save image",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                ActivityCompat.requestPermissions(
                                        FlatNowPlayingActivity.this,
                                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        7000);
                            }
                        });
                return;
            }
            ActivityCompat.requestPermissions(this,
                    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    7000);
            return;
        }
        screenShotCompletion();
    }

    /**
     * Cancel has no listener, so it only dismisses the dialog.
     */
    private void showMessageOkCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(FlatNowPlayingActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }
    /**
     * Each run reads the durations, converts them to a progress value, and while that value is
     * below 100 updates both labels and the bar and posts itself again in 100 ms. At 100 or more
     * the loop ends without a last label update, and the next NEWAUDIO broadcast or resume
     * restarts it.
     */
    private Runnable updateProgress = new Runnable() {
        @Override
        public void run() {
            if (serviceBound)
            {

                totalDuration=Mplayer.totalDur();
            }
            currentDuration=Mplayer.currDur();
            progress= utils.convertDurtoProgress(currentDuration,totalDuration);


            if (progress < 100) {

                totDurr2.setText(utils.convertTime(totalDuration));
                curDurr2.setText(utils.convertTime(currentDuration));
                sKbar2.setProgress(progress);
                mHandler.postDelayed(updateProgress,100);
            }
            else {
                mHandler.removeCallbacks(updateProgress);
            }


        }
    };

    private void updateProgressbar() {

        // The first run happens 100 ms later rather than immediately.
        mHandler.postDelayed(updateProgress,100);
        isHandlerCalled=true;
    }

    /**
     * On NEWAUDIO the track from extra "new_audio" is shown, a pending autoSeek is applied, and
     * the progress loop restarts.
     */
    private BroadcastReceiver newAudio = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Mplayer is null until the service is bound; onServiceBounded shows the track then.
            if (Mplayer == null) return;
            activeAudio receivedAudio = intent.getParcelableExtra("new_audio");
            setNowPlayingData(receivedAudio);
            if (autoSeek)
            {
                autoSeek();
            }
            updateProgressbar();

        }
    };
    /**
     * On the shake broadcast the loop is stopped; the following NEWAUDIO broadcast restarts it for
     * the new track.
     */
    private BroadcastReceiver nextORprev = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isHandlerCalled){
                mHandler.removeCallbacks(updateProgress);
            }
        }
    };

    private void register_newAudioReciever() {
        IntentFilter intentFilter = new IntentFilter("com.valletra.xcel.NEWAUDIO");
        registerReceiver(newAudio ,intentFilter);
    }
    private void register_nextOrprev() {
        IntentFilter intentFilter = new IntentFilter("com.valletra.xcel.DeviceShaken");
        registerReceiver(nextORprev ,intentFilter);
    }

    /**
     * The action string is passed to getLastPlayedAudio; this file uses "This", "getNext" and
     * "getPrevious". The result both goes into the launch bundle and is shown.
     */
    private void getLastAudio(String action){
        activeAudio lastAudio= mDB.getLastPlayedAudio(action,this);
        activeAudioBundle.putParcelable("com.valletra.xcel.aa",lastAudio);
        setNowPlayingData(lastAudio);
    }

    private void registerRecievers() {
        register_newAudioReciever();
        register_nextOrprev();
    }

    /**
     * unregisterReceiver throws for a receiver that is not registered, so callers go through the
     * receiversRegistered check in destroyAll.
     */
    private void unRegisterRecievers() {
        unregisterReceiver(newAudio);
        unregisterReceiver(nextORprev);
    }
    /**
     * Enabling goes through reShuffle, which does nothing when the unshuffled queue is empty;
     * disabling only changes the icon and setting and leaves shuffledQueue as it is.
     */
    public void setShuffleState(View view) {

        if (!utils.isShuffledEnabled(this)){
            reShuffle();
        }
        else{
            Bshuffle2.setBackground(utils.convertToDrawable(this,R.drawable.ic_shuffle_np));
            utils.setShuffle(false,this);
            Toast.makeText(this,"Shuffle Disabled",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Rebuilds shuffledQueue as a shuffled copy of unshuffledQueue with the current audio moved to
     * the front, so playback continues from index 0. For example unshuffled [A,B,C,D] with B
     * playing may shuffle to [D,B,A,C], then B is removed to give [D,A,C] and reinserted to give
     * [B,D,A,C].
     */
    private void reShuffle() {
        if (Constants.unshuffledQueue.size()>0){
            Bshuffle2.setBackground(utils.convertToDrawable(this,R.drawable.ic_shuffle_brite));
            utils.setShuffle(true,this);
            Toast.makeText(this,"Shuffle Enabled",Toast.LENGTH_SHORT).show();
            // The current audio is taken before the clear below, since its index refers to the old
            // shuffled order.
            int currentIndex = preferences.getInt("shuffledINDEX",-1);
            Audio audio = Constants.shuffledQueue.get(currentIndex);
            Constants.shuffledQueue.clear();
            //copy the unshuffled queue to shuffled queue
            Constants.shuffledQueue.addAll(0,Constants.unshuffledQueue);
            //shuffle it
            Collections.shuffle(Constants.shuffledQueue);
            //get the current index in shuffled queue
            int shuffledIndex = Constants.shuffledQueue.indexOf(audio);
            //remove it and insert it to the first position
            Constants.shuffledQueue.remove(shuffledIndex);
            Constants.shuffledQueue.add(0,audio);
            //set the shuffled index to zero
            editor.putInt("shuffledINDEX",0);
            editor.apply();
            // Started after the new order and index are stored so the service sees the rebuilt
            // queues.
            Intent intent = new Intent(this,InsertNewQueues.class);
            startService(intent);
        }

    }
    private void initShuffledState() {
        if (utils.isShuffledEnabled(this)){
            Bshuffle2.setBackground(utils.convertToDrawable(this,R.drawable.ic_shuffle_brite));
        }else {
            Bshuffle2.setBackground(utils.convertToDrawable(this,R.drawable.ic_shuffle_np));
        }
    }
    /**
     * Cycles repeat all to repeat once to none and back to all; each branch sets the icon that
     * initRepeatState shows for the new mode, on the clicked view.
     */
    public void setRepeatState(View view) {

        if (utils.isRepeatAll(this)){
            view.setBackground(utils.convertToDrawable(this,R.drawable.ic_repeat_one));
            utils.setRepeatAll(false,this);
            utils.setRepeatOnce(true,this);
            Toast.makeText(this,"Repeat once",Toast.LENGTH_SHORT).show();

        }
        else if (utils.isRepeatOnceEnable(this)){
            view.setBackground(utils.convertToDrawable(this,R.drawable.ic_repeat_all));
            utils.setRepeatOnce(false,this);
            utils.setRepeatOnce(false,this);
            Toast.makeText(this,"Repeat none",Toast.LENGTH_SHORT).show();
        }
        else if (!utils.isRepeatOnceEnable(this) && !utils.isRepeatAll(this)){
            view.setBackground(utils.convertToDrawable(this,R.drawable.ic_repeat_brite));
            utils.setRepeatAll(true,this);
            utils.setRepeatOnce(false,this);
            Toast.makeText(this,"Repeat all",Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Shows the icon for the stored mode at startup, using the same mode-to-icon mapping as
     * setRepeatState.
     */
    private void initRepeatState() {
        if (utils.isRepeatAll(this)){
            Brepeat2.setBackground(utils.convertToDrawable(this,R.drawable.ic_repeat_brite));
        }
        else if (utils.isRepeatOnceEnable(this)){
            Brepeat2.setBackground(utils.convertToDrawable(this,R.drawable.ic_repeat_one));
        }
        else if (!utils.isRepeatOnceEnable(this) && !utils.isRepeatAll(this)){
            Brepeat2.setBackground(utils.convertToDrawable(this,R.drawable.ic_repeat_all));
        }
    }
    public void nowplayingOption(View view) {
        PopupMenu popupMenu = new PopupMenu(this,view);
        popupMenu.inflate(R.menu.now_playing_menu);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The playlist, details and share items all act on playingAudio, so they rely on a
                // track having been shown first; every click returns true as handled.
                switch (item.getItemId()){
                    case R.id.now_playing_popup_volume:
                        volumeNowplaying();
                        break;
                    case R.id.now_playing_popup_settings:
                        Intent intent = new Intent(FlatNowPlayingActivity.this,SettingsActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.now_playing_popup_add_to_playlist:
                        actions.addSongToplaylist(playingAudio.getId(),FlatNowPlayingActivity.this);
                        break;
                    case R.id.now_playing_popup_details:
                        actions.getSongDetails(playingAudio.getId(),FlatNowPlayingActivity.this);
                        break;
                    case R.id.now_playing_popup_share:
                        actions.shareSong(playingAudio.getPath(),FlatNowPlayingActivity.this);
                        break;
                }
                return true;
            }
        });
        popupMenu.show();
    }

    public void setFavourites(View view) {
        setFavorite();
    }

    /**
     * Toggles the id's place in the favourites table and the heart icon; adding offers UNDO, which
     * calls this again and, since the id is now stored, removes it.
     */
    private void setFavorite() {

        //check if song id is in database and display a snackbar accordingly
        if (mDB.checkifIsInDB(playingAudio.getId())){
            mDB.deleteSpecificFavouriteSong(playingAudio.getId());
            favouriteBtn.setBackground(utils.convertToDrawable(this,R.drawable.ic_favorite_border));
            removed();
        }else{
            favouriteBtn.setBackground(utils.convertToDrawable(this,R.drawable.ic_favorite));
            mDB.insertFavorite(playingAudio.getId());
            undoADD();
        }

    }

    private void undoADD() {
        //offer to undo adding a favourite
        Snackbar.make(findViewById(R.id.flat_now_playing_cover_straight),"Audio marked as favourite",3000)
                .setActionTextColor(utils.getAccentColor(this))
                .setAction("UNDO", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setFavorite();
                    }
                }).show();
    }

    private void removed() {
        //tell the user the favourite was removed
        Snackbar.make(findViewById(R.id.flat_now_playing_cover_straight),"Audio removed from favourite",Snackbar.LENGTH_SHORT)

               .show();
    }

    private void initFavouriteState() {
        //check if a song is a favourite or not and show its state accordingly
        boolean isFavourite =mDB.checkifIsInDB(playingAudio.getId());
        try{
            if (isFavourite){
                favouriteBtn.setBackground(utils.convertToDrawable(this,R.drawable.ic_favorite));
            }else{
                favouriteBtn.setBackground(utils.convertToDrawable(this,R.drawable.ic_favorite_border));
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }


    }

    public void nowplayingQueue(View view) {
        Intent intent = new Intent(this,PlayingQueue.class);
        startActivity(intent);
    }
    public void cancelNowplaying(View view) {
        FlatNowPlayingActivity.this.finish();
    }
    /**
     * The header is hidden and the watermark shown before capture so the image carries the
     * watermark and not the header, and both are restored even when capture returns null. The file
     * name is the title plus a number from 0 to 99998, such as "Song1234".
     */
    public void screenShotCompletion(){
        header.setVisibility(View.GONE);
        watermark.setVisibility(View.VISIBLE);
        image=null;
        image= UTILITIES.getScreenShot(background);
        if (image != null) {
            actions.createDirectory(this);
            File savedImage = actions.saveImage(image,playingAudio.getTitle() + (int) (Math.random() * 99999),this);
            String shareText = "listening to "+playingAudio.getTitle()+" via "+Constants.APP_NAME+" "+Constants.appStoreUri;
            share(savedImage,shareText);
        }
        header.setVisibility(View.VISIBLE);
        watermark.setVisibility(View.GONE);
    }

    AudioManager audioManager;
    /**
     * Sets the music stream to its own current level with FLAG_SHOW_UI, which brings up the system
     * volume panel without changing the volume.
     */
    public void volumeNowplaying(){
         audioManager =(AudioManager) getSystemService(Context.AUDIO_SERVICE);
      final int currentVolume= audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,currentVolume,AudioManager.FLAG_SHOW_UI);
    }
    /**
     * Waits 4 seconds for the user to press OK before sharing; the imagePath parameter here hides
     * the field of the same name.
     */
    private void share(File imagePath, String shareText) {

        Snackbar.make(findViewById(R.id.flat_now_playing_cover_straight), "Share what you are listening to !", 4000)
                .setActionTextColor(utils.getAccentColor(this))
                .setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareCompletion(imagePath,shareText);
                    }
                })
                .show();
    }
    private void shareCompletion(File imagePath,String shareText){
        actions.shareScreenShot(imagePath,FlatNowPlayingActivity.this,shareText);

    }

/**
 * Looks up the remaining views and wires the seek bar and the cover gestures; the listeners rely
 * on fields set in onCreate, such as mHandler and header.
 */
private void initStraight() {
    nowPlayingBgStraight=findViewById(R.id.flat_now_playing_audio_img_straight);
    imageCover=findViewById(R.id.straightimagecover_cover);
    watermark=findViewById(R.id.flat_now_playing_activity_watermark_cover);
    nowPlayingArtistStraight=findViewById(R.id.flat_now_playing_audio_artist_straight);
    nowPlayingArtistStraight.setSelected(true);
    nowPlayingTitleStraight=findViewById(R.id.flat_now_playing_audio_title_straight);
    playPause2=findViewById(R.id.flat_now_playing_audio_playpause_straight);
    sKbar2=findViewById(R.id.flat_now_playing_audio_seekbar_straight);
    Bnext2=findViewById(R.id.flat_now_playing_audio_next_straight);
    Bprev2=findViewById(R.id.flat_now_playing_audio_previous_straight);
    imgCover2 = findViewById(R.id.straightimagecover);
    totDurr2 = findViewById(R.id.flat_now_playing_audio_totDurr_straight);
    curDurr2 = findViewById(R.id.flat_now_playing_audio_currDurr_straight);
    imgCover2.setPreventCornerOverlap(false);

    sKbar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Stops the polling loop while dragging so it does not move the thumb under the
            // finger.
            if (isHandlerCalled) {
                mHandler.removeCallbacks(updateProgress);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // When bound the player seeks to the released position and polling restarts; when
            // unbound the thumb simply stays, and playpause later uses it as Lastprogress.
            if (serviceBound)
            {
                int totalDuration =Mplayer.totalDur2();
                int currentDuration =utils.progressToDurr(seekBar.getProgress(),totalDuration);
                Mplayer.seekMediaPlayer(currentDuration);
                updateProgressbar();
            }
        }
    });
    // Swipe right plays next, swipe left plays previous, a tap toggles the header and a long hold
    // toggles the favourite.
    imageCover.setOnTouchListener(new SwipeListener(this){
        @Override
        public void onSwipeRight() {
            super.onSwipeRight();
            playNext(imageCover);
        }

        @Override
        public void onSwipeLeft() {
            super.onSwipeLeft();
            playPrevious(imageCover);
        }

        @Override
        public void onClick() {
            if (isHeaderVisible){
                header.setVisibility(View.GONE);
                isHeaderVisible=false;
            }
            else {
                header.setVisibility(View.VISIBLE);
                isHeaderVisible = true;
            }
            super.onClick();
        }

        @Override
        public void onHold() {
            setFavorite();
            super.onHold();
        }
    });

}

    /**
     * Clearing the flag makes a second call, as in onStop followed by onDestroy, skip the
     * unregister step.
     */
    private void destroyAll(){
        if (receiversRegistered){
            unRegisterRecievers();
        }
       receiversRegistered=false;
       if (isHandlerCalled) {
           mHandler.removeCallbacks(updateProgress);
       }
    }

    @Override
    protected void onResume() {
        // onCreate already registered the receivers, so the first resume skips this and only a
        // resume after onStop registers again.
        if (!receiversRegistered) {
            registerRecievers();
        }
        receiversRegistered=true;
        super.onResume();
    }

    @Override
    protected void onStop() {
        destroyAll();
        // Cleared so that a later binding does not start GetAllQueues again unless playback is
        // launched from this screen anew.
        insertedQueue=false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs destroyAll again; its flag check makes the receiver part a no-op when onStop
        // already ran.
        destroyAll();
    }

}
