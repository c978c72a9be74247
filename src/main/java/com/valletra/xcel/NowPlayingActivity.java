/*
 * Runs the now-playing screen. It shows the current track in one of two layouts, "STRAIGHT" or
 * "CURVE", chosen by the SharedPreferences key NOWPLAYING_STYLE, and mirrors and drives playback
 * through a bound AudioPlayer. Before a player is bound, the last played audio is read from
 * STORAGE into activeAudioBundle and shown. The play, next and previous controls then launch and
 * bind the service with that bundle, and onServiceBounded stores Mplayer and fills the screen from
 * it. A Handler reposts the updateProgress runnable every 100 ms to move the seek bar and time
 * labels; pausing, dragging the seek bar, shake broadcasts, unbinding and stopping remove it. Two
 * broadcast receivers, for new audio and for device shakes, are registered in onCreate or onResume
 * and unregistered in onStop and onDestroy, with receiversRegistered tracking which state they are
 * in.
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

import jp.wasabeef.picasso.transformations.BlurTransformation;
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class NowPlayingActivity extends ServiceMediator {
    //nowplaying struct
    private Context context;
    ConstraintLayout header,straightStyle,curvedStyle,background;
    Button Bnext, Bnext2, Bprev, Bprev2, Brepeat, Brepeat2, Bshuffle, Bshuffle2;
    /**
     * playPause, sKbar, Bnext, Bprev, imgCover, totDurr1 and curDurr1 are looked up only by
     * initCurved, and their "2" counterparts only by initStraight. The inactive style's fields
     * stay null, which is why every use of them is guarded by a check of activePlayingStyle.
     */
    FloatingActionButton playPause,playPause2;
    TextView nowPlayingArtistCurved, nowPlayingTitleCurved,nowPlayingArtistStraight, nowPlayingTitleStraight;
    TextView totDurr1, curDurr1, totDurr2, curDurr2;
    ImageView nowPlayingBgCurved, nowPlayingBgStraight,BackgroundOmin;
    SeekBar sKbar,sKbar2;
    CardView imgCover,imgCover2;
    Uri albumart;
    Button favouriteBtn;

    //Images
    File imagePath;
    String pathLink;
    Bitmap image;

    boolean isServiceRunning = false, receiversRegistered = false;
    /**
     * Set when a control starts the service itself; onServiceBounded then also starts
     * GetAllQueues. onStop clears it.
     */
    boolean insertedQueue = false;
    /**
     * True from the end of onServiceBounded until onServiceunBounded. While it is false, the
     * playback controls launch and bind the service instead of calling Mplayer.
     */
    boolean serviceBound = false;
    /**
     * One-shot request set by playpause when it has to start the service. The newAudio receiver
     * consumes it to seek the new track to Lastprogress.
     */
    boolean autoSeek = false;

    //swipe
    boolean isHeaderVisible = true;
    boolean canScreenShot = false;

    AudioManager audioManager;


    //progress
    private int Lastprogress, progress;
    /**
     * totalDuration keeps its last value between ticks, because updateProgress refreshes it only
     * while serviceBound is true.
     */
    private Long currentDuration, totalDuration;
    /**
     * Carries the audio to launch under the key "com.valletra.xcel.aa"; getLastAudio fills it
     * before LaunchService reads it.
     */
    Bundle activeAudioBundle = new Bundle();
    /**
     * Compared case-insensitively everywhere, so "curve" and "CURVE" select the same layout.
     * Anything other than the two names is replaced by "STRAIGHT" in setActivePlayingStyle.
     */
    String activePlayingStyle;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;


    //class holder
    UTILITIES utils;
    ACTIONS actions;
    STORAGE mDB;
    AudioPlayer Mplayerx, Mplayer;
    Handler mHandler;
    activeAudio playingAudio;
    /**
     * Becomes true the first time updateProgressbar posts and is never cleared here. It only gates
     * the removeCallbacks calls.
     */
    boolean isHandlerCalled = false;



    //CALLBACKS
    private Runnable updateProgress = new Runnable() {
        @Override
        public void run() {

            if(serviceBound){
                totalDuration = Mplayer.totalDur();
            }
             currentDuration = Mplayer.currDur();
           progress = utils.convertDurtoProgress(currentDuration, totalDuration);

           // At 100 or above the loop ends, and it stays stopped until something calls
           // updateProgressbar again: a new track broadcast, resume, a finished seek drag or a
           // bind while playing.
           if(progress < 100){
               if(activePlayingStyle.equalsIgnoreCase("CURVE")){
                   sKbar.setProgress(progress);
                   totDurr1.setText(utils.convertTime(totalDuration));
                   curDurr1.setText(utils.convertTime(currentDuration));
               }else if(activePlayingStyle.equalsIgnoreCase("STRAIGHT")){
                   totDurr2.setText(utils.convertTime(totalDuration));
                   curDurr2.setText(utils.convertTime(currentDuration));
                   sKbar2.setProgress(progress);
               }

                // Reposting itself is what keeps the loop alive; without it the bar would move
                // once per updateProgressbar call.
                mHandler.postDelayed(updateProgress, 100);
            }else{
               mHandler.removeCallbacks(updateProgress);

            }
        }

    };

    /**
     * Handles "com.valletra.xcel.NEWAUDIO" broadcasts, which carry the activeAudio parcelable
     * under "new_audio". It redraws the track, applies any pending autoSeek and restarts the
     * progress loop.
     */
    private BroadcastReceiver newAudio = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Mplayer is null until the service is bound; onServiceBounded shows the track then.
            if (Mplayer == null) return;
            activeAudio activeAudio = intent.getParcelableExtra("new_audio");

            setNowPlayingData(activeAudio);

            // Only true when playpause started the service. This makes the freshly started track
            // jump to where the seek bar was left.
            if(autoSeek) autoSeek();

            updateProgressbar();
        }
    };



    /**
     * Handles "com.valletra.xcel.DeviceShaken". It only stops the progress loop; the loop restarts
     * when the next NEWAUDIO broadcast arrives.
     */
    private BroadcastReceiver nextORprev = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(isHandlerCalled) mHandler.removeCallbacks(updateProgress);
        }
    };




    /**
     * The order matters: preferences must be loaded before getActivePlayingStyle reads
     * NOWPLAYING_STYLE. The style's views must also be bound before restoreLastAudio,
     * initRepeatState or initShuffledState touch them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_now_playing);

        utils = new UTILITIES();
        mHandler = new Handler();
        mDB = new STORAGE(this);
        preferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        editor = preferences.edit();

        //Assign Id's
        header = findViewById(R.id.nowplaying_activity_header);
        straightStyle =findViewById(R.id.now_playing_cover_straight);
        curvedStyle =findViewById(R.id.now_playing_cover_curve);
        Bshuffle = findViewById(R.id.now_playing_audio_shuffle_curve);
        Bshuffle2 = findViewById(R.id.now_playing_audio_shuffle_straight);
        favouriteBtn = findViewById(R.id.nowplaying_activity_favorite);
        nowPlayingTitleCurved = findViewById(R.id.now_playing_audio_title_curve);
        nowPlayingTitleCurved.setSelected(true);
        nowPlayingTitleStraight = findViewById(R.id.now_playing_audio_title_straight);
        nowPlayingTitleStraight.setSelected(true);
        Brepeat = findViewById(R.id.now_playing_audio_repeat_curve);
        Brepeat2 = findViewById(R.id.now_playing_audio_repeat_straight);
        background = findViewById(R.id.now_playing_activity);


        // Binds only one layout's views. Everything after this that touches style-specific views
        // relies on this call having run.
        getActivePlayingStyle();



        //Activity Initialisation
        utils = new UTILITIES();
        mHandler = new Handler();
        mDB = new STORAGE(this);
        actions = new ACTIONS(this);


        BackgroundOmin = findViewById(R.id.now_playing_Bg_image);

        // The flag is set here so that the onResume that follows onCreate does not register the
        // same receivers a second time.
        registerRecievers();
        receiversRegistered = true;
        setListeners();
        // With no service running, the stored last track is shown without starting playback.
        // Otherwise the screen is filled by setDataonServiceConnected once a player is bound.
        if(!Constants.isServiceRunning){
            restoreLastAudio();
        }



        setpadding();


        // A NullPointerException in either init is printed and swallowed, so onCreate still
        // completes and the buttons just keep their layout background.
        try{initRepeatState();}catch(NullPointerException e){e.printStackTrace();}
        try{initShuffledState();}catch(NullPointerException e){e.printStackTrace();}

    }





   /**
    * Draws the content behind the status and navigation bars. On API 19–20 only the translucent
    * flags do this. From API 19 on, the layout flags extend content under the bars. From API 21
    * the translucent flags are cleared again and the bars are given transparent colours instead.
    */
   private void transparentStatus() {
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
           setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, true);
       }

       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
           getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                   View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                   View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
       }

       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
           setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, false);
           getWindow().setStatusBarColor(Color.TRANSPARENT);
           getWindow().setNavigationBarColor(Color.TRANSPARENT);
       }
    }

    /**
     * Read-modify-write of the window attributes, so flags outside bits are preserved. For
     * example, flags 0b0101 with bits 0b0011 become 0b0111 when on is true and 0b0100 when on is
     * false.
     */
    private void setWindowFlag(final int bits, boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // true ORs the bits into the window flags, and false clears them.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }


    private void setpadding(){
        //get active display
        Display display = getWindowManager().getDefaultDisplay();
        String displayName = display.getName();
        //get display dimension
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) header.getLayoutParams();
        // LayoutParams margins are raw pixels, so this 45 px top gap for the header looks larger
        // or smaller depending on screen density. It keeps the header clear of the status bar that
        // transparentStatus makes transparent.
        params.setMargins(0,45,0,0);
        header.setLayoutParams(params);

        transparentStatus();


    }




    /**
     * The stored "unshuffledINDEX" is used only as a presence check: the default -1 means nothing
     * has been played, so no database lookup happens and the screen keeps its layout defaults.
     */
    private void restoreLastAudio(){
        int unshuffledIndex = preferences.getInt("unshuffledINDEX", -1);
        if(unshuffledIndex != -1){
        getLastAudio("This");}
    }




    /**
     * Makes the chosen container visible and binds its views and listeners. The fallback also
     * rewrites activePlayingStyle so that later comparisons match "STRAIGHT".
     */
    private void setActivePlayingStyle(){
        if(activePlayingStyle.equalsIgnoreCase("STRAIGHT")){
            straightStyle.setVisibility(View.VISIBLE);
            initStraight();
        }else if(activePlayingStyle.equalsIgnoreCase("CURVE")){
            curvedStyle.setVisibility(View.VISIBLE);
            initCurved();
        }else{
            activePlayingStyle = "STRAIGHT";
            initStraight();
        }
    }


    private void getActivePlayingStyle(){
        // "STRAIGHT" is the default when the preference has never been written.
        activePlayingStyle = preferences.getString("NOWPLAYING_STYLE", "STRAIGHT");
        setActivePlayingStyle();
    }




    //Object Required for service initialisation Above Container Activity
    @Override
    protected void onServiceBounded(AudioPlayer audioPlayer) {
        // Mplayer has to be assigned before setDataonServiceConnected, which reads the playing
        // audio and positions from it.
        Mplayer = audioPlayer;
        setDataonServiceConnected();

        // Only when a control on this screen launched the service, so simply reopening the screen
        // does not start GetAllQueues.
        if(insertedQueue){
            Intent sendtoQueue = new Intent(getApplicationContext(), GetAllQueues.class);
            startService(sendtoQueue);
        }
        // From here on, the controls call Mplayer directly.
        serviceBound = true;

    }


    @Override
    protected void onServiceunBounded() {
        // The loop reads Mplayer every tick, so it is stopped when the player goes away.
        if(isHandlerCalled)mHandler.removeCallbacks(updateProgress);
        serviceBound = false;
    }


    //Playing Controls


    public void playNext(View view) {
        // When bound, the player skips. Otherwise the "getNext" audio is read from STORAGE, shown
        // and put in the bundle before LaunchService uses it, and the queue is rebuilt after
        // binding.
        if(serviceBound){
            Mplayer.skipToNext();
        }else{
            insertedQueue = true;
            getLastAudio("getNext");
            LaunchService(activeAudioBundle);
            bindService();
        }
    }


    /**
     * When unbound, the previous audio is read from the database and the service launched with it.
     */
    public void playPrevious(View view){
        if(serviceBound) {
            Mplayer.skipToPrevious();
        }else{
            // Same unbound flow as playNext, with "getPrevious" passed to the database lookup.
            insertedQueue = true;
            getLastAudio("getPrevious");
            LaunchService(activeAudioBundle);
            bindService();
        }

    }

    private void reset(){
        serviceBound = false;
    }


    /**
     * When bound, the resume position comes from the active seek bar rather than from the player,
     * so a drag made while paused takes effect on resume. When unbound, the bar position is saved
     * and the service is started.
     */
    public void playpause(View v){
        if(serviceBound){
            int totalDuration = Mplayer.totalDur2();
            int seekTo = 0;
            int seekTo2 = 0;
            if(activePlayingStyle.equalsIgnoreCase("STRAIGHT")){
                seekTo2 = utils.progressToDurr(sKbar2.getProgress(), totalDuration);
            }else if(activePlayingStyle.equalsIgnoreCase("CURVE")){
                seekTo = utils.progressToDurr(sKbar.getProgress(), totalDuration);
            }

            // Pausing stops the progress loop and shows the play icon; resuming shows the pause
            // icon and restarts the loop.
            if(Mplayer.musicIsPlaying()){
                Mplayer.pauseMedia();
                if(activePlayingStyle.equalsIgnoreCase("CURVE")) {
                    playPause.setImageDrawable(utils.imageDynamo(this, R.drawable.ic_play_arrow, Color.parseColor("#000000")));
                }else if(activePlayingStyle.equalsIgnoreCase("STRAIGHT")) {
                    playPause2.setImageDrawable(utils.imageDynamo(this, R.drawable.ic_play_arrow, Color.parseColor("#000000")));
                }
                if(isHandlerCalled)mHandler.removeCallbacks(updateProgress);
            }else{

                if(activePlayingStyle.equalsIgnoreCase("CURVE")) {
                   Mplayer.resumeMedia2(seekTo);
                    playPause.setImageDrawable(utils.imageDynamo(this, R.drawable.ic_pause, Color.parseColor("#000000")));
                }else if(activePlayingStyle.equalsIgnoreCase("STRAIGHT")){
                    Mplayer.resumeMedia2(seekTo2);
                    playPause2.setImageDrawable(utils.imageDynamo(this, R.drawable.ic_pause, Color.parseColor("#000000")));
                }

                updateProgressbar();

            }
        }else{
            // The bar position is saved in Lastprogress so the newAudio receiver can seek there
            // once the service announces the track.
            autoSeek = true;
            insertedQueue = true;
            if(activePlayingStyle.equalsIgnoreCase("CURVE")){
                Lastprogress = sKbar.getProgress(); }
                else if(activePlayingStyle.equalsIgnoreCase("STRAIGHT")){
                Lastprogress = sKbar2.getProgress();
            }
            LaunchService(activeAudioBundle);
            bindService();

            // Puts the saved value back on the bar after the launch calls, so the bar still shows
            // the chosen position while the service starts.
            if(activePlayingStyle.equalsIgnoreCase("CURVE")){
                sKbar.setProgress(Lastprogress);
            }else if(activePlayingStyle.equalsIgnoreCase("STRAIGHT")){
                sKbar2.setProgress(Lastprogress);
            }
        }
    }

    /**
     * Converts Lastprogress to a position with utils.progressToDurr and seeks once. Clearing the
     * flag stops later track changes from being moved to the same spot.
     */
    private void autoSeek(){
        if(autoSeek){
            int totalDuration = Mplayer.totalDur2();
            int seekTo = utils.progressToDurr(Lastprogress,totalDuration);
            Mplayer.seekMediaPlayer(seekTo);
            autoSeek = false;
        }
    }

    //set Now playing data
    private void setNowPlayingData(activeAudio audio) {

        // Must be stored first, because initFavouriteState and the menu, favourite and screenshot
        // actions read playingAudio.
        playingAudio = audio;
        initFavouriteState();
        if(activePlayingStyle.equalsIgnoreCase("CURVE")){
            nowPlayingTitleCurved.setText(audio.title);
            nowPlayingArtistCurved.setText(audio.artist);

            // The play button and seek bar are tinted from the album art. When
            // setDyamicSeekBarColor returns false, setSeekBarColor supplies the bar colour
            // instead.
            utils.setDynamicFabBackground(playPause,utils.albumArt(this, audio.album_id),this);
            if(!utils.setDyamicSeekBarColor(sKbar,utils.albumArt(this, audio.album_id),this)) {
                utils.setSeekBarColor(sKbar,this);
            }

        }
         else if(activePlayingStyle.equalsIgnoreCase("STRAIGHT")){
            nowPlayingTitleStraight.setText(audio.title);
            nowPlayingArtistStraight.setText(audio.artist);

            utils.setDynamicFabBackground(playPause2,utils.albumArt(this, audio.album_id),this);
            if(!utils.setDyamicSeekBarColor(sKbar2,utils.albumArt(this, audio.album_id),this)) {
                utils.setSeekBarColor(sKbar2,this);
            }
        }




        // Mplayer is only read when the service flag is set. restoreLastAudio runs only when the
        // flag is false, so at startup this takes the else branch and never touches the unbound
        // player. When the service is running but paused, the icon is left as it is.
        if(Constants.isServiceRunning) {
            if (Mplayer.musicIsPlaying()) {
                if(activePlayingStyle.equalsIgnoreCase("CURVE")) {
                    playPause.setImageDrawable(utils.imageDynamo(this, R.drawable.ic_pause, Color.parseColor("#000000")));
                }else if(activePlayingStyle.equalsIgnoreCase("STRAIGHT")){
                    playPause2.setImageDrawable(utils.imageDynamo(this, R.drawable.ic_pause, Color.parseColor("#000000")));
                }
            }
        }else{
            if(activePlayingStyle.equalsIgnoreCase("CURVE")) {
                playPause.setImageDrawable(utils.imageDynamo(this, R.drawable.ic_play_arrow, Color.parseColor("#000000")));
            }else if(activePlayingStyle.equalsIgnoreCase("STRAIGHT")){
                playPause2.setImageDrawable(utils.imageDynamo(this, R.drawable.ic_play_arrow, Color.parseColor("#000000")));
            }

        }

        albumart = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), audio.album_id);
        if(activePlayingStyle.equalsIgnoreCase("CURVE")){
        // The curved cover is loaded with a radius-15 rounded-corner transform; its error callback
        // loads the placeholder through the same transform so the corners match.
        Picasso.with(this)
                .load(albumart)
                .fit()
                .transform(new RoundedCornersTransformation(15, 0))
                .into(nowPlayingBgCurved, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                    }


                    @Override
                    public void onError() {
                        Picasso.with(NowPlayingActivity.this)
                                .load(R.drawable.placeholder)
                                .fit()
                                .transform(new RoundedCornersTransformation(15, 0))
                                .into(nowPlayingBgCurved);
                    }
                });
        }else if(activePlayingStyle.equalsIgnoreCase("STRAIGHT")){
            Picasso.with(this)
                    .load(albumart)
                    .error(R.drawable.placeholder)
                    .fit()
                    .into(nowPlayingBgStraight);
        }

        // The blurred full-screen background is loaded for both styles, with the placeholder shown
        // while loading and on failure.
        Picasso.with(this)
                    .load(albumart)
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .transform(new BlurTransformation(this,6,6))
                    .into(BackgroundOmin);



    }



    /**
     * Runs only when the service flag is set. A playing track starts the progress loop. A paused
     * one gets a single computed bar position, time labels and the play icon, without starting the
     * loop.
     */
    private void setDataonServiceConnected(){
        if(Constants.isServiceRunning){
            setNowPlayingData(Mplayer.playingAudio());
            if(Mplayer.musicIsPlaying()){
                updateProgressbar();
            }else{
                Long ApptotalDuration = Mplayer.totalDur();
                Long AppcurrentDuration = Mplayer.currDur();
                int AppProgress = utils.convertDurtoProgress(AppcurrentDuration, ApptotalDuration);

                if(activePlayingStyle.equalsIgnoreCase("CURVE")) {
                    sKbar.setProgress(AppProgress);
                    playPause.setImageDrawable(utils.imageDynamo(this, R.drawable.ic_play_arrow, Color.parseColor("#000000")));
                    totDurr1.setText(utils.convertTime(ApptotalDuration));
                    curDurr1.setText(utils.convertTime(AppcurrentDuration));
                }else if(activePlayingStyle.equalsIgnoreCase("STRAIGHT")){
                    sKbar2.setProgress(AppProgress);
                    playPause2.setImageDrawable(utils.imageDynamo(this, R.drawable.ic_play_arrow, Color.parseColor("#000000")));
                    totDurr2.setText(utils.convertTime(ApptotalDuration));
                    curDurr2.setText(utils.convertTime(AppcurrentDuration));
                }

            }

        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 7000 is the request code screenShot uses. A denied request does nothing.
        switch (requestCode) {
            case 7000:
                //If permission is granted take the screenshot
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    screenShotCompletion();
                }
        }

    }
    /**
     * Without the storage permission, and when the rationale flag is false, this app's own
     * OK/Cancel dialog is shown and OK makes the request. When the flag is true, the request is
     * made directly. With the permission, the screenshot is taken at once.
     */
    public void screenShot(View view) {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                showMessageOkCancel("You need to allow access to save image",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(NowPlayingActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 7000);
                            }
                        });
                return;
            }

            ActivityCompat.requestPermissions(NowPlayingActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 7000);
            return;
        } else {
           screenShotCompletion();
        }
    }


    /**
     * Cancel has no listener, so it only dismisses the dialog.
     */
    private void showMessageOkCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }




    private void updateProgressbar(){
        // The first tick runs 100 ms later. The flag records that a callback may be pending, so
        // the removal calls are made.
        mHandler.postDelayed(updateProgress,100);
        isHandlerCalled = true;
    }



    //Register Receivers
    private void register_newAudioReciever() {
        // The action string has to match what the sender broadcasts; a mismatch means track
        // changes never reach this screen.
        IntentFilter filter = new IntentFilter("com.valletra.xcel.NEWAUDIO");
        registerReceiver(newAudio, filter);
    }



    private void register_nextOrprev(){
        IntentFilter filter = new IntentFilter("com.valletra.xcel.DeviceShaken");
        registerReceiver(nextORprev, filter);

    }


    /**
     * The operation string is passed straight to STORAGE. The result is both shown and stored in
     * activeAudioBundle, which is why the callers run this before LaunchService.
     */
    private void getLastAudio(String getOperation){
        activeAudio audio = mDB.getLastPlayedAudio(getOperation, this);
        activeAudioBundle.putParcelable("com.valletra.xcel.aa",audio );
        setNowPlayingData(audio);
    }


    private void registerRecievers(){
        register_newAudioReciever();
        register_nextOrprev();
    }



    /**
     * Only call this while receiversRegistered is true. Calling it a second time without re-registering
     * first throws.
     */
    private void unRegisterRecievers(){
        unregisterReceiver(newAudio);
        unregisterReceiver(nextORprev);
    }







    //init different styles
    private void initCurved(){

        nowPlayingBgCurved = findViewById(R.id.now_playing_audio_img_curve);
        nowPlayingArtistCurved = findViewById(R.id.now_playing_audio_artist_curve);
        nowPlayingTitleCurved = findViewById(R.id.now_playing_audio_title_curve);
        playPause = findViewById(R.id.now_playing_audio_playpause_curve);
        sKbar = findViewById(R.id.now_playing_audio_seekbar_curve);
        Bnext = findViewById(R.id.now_playing_audio_next_curve);
        Bprev = findViewById(R.id.now_playing_audio_previous_curve);
        imgCover = findViewById(R.id.curveimagecover);
        totDurr1 = findViewById(R.id.now_playing_audio_totDurr_curve);
        curDurr1 = findViewById(R.id.now_playing_audio_curDurr_curve);

        //set Marquee
        nowPlayingTitleCurved.setSelected(true);
        nowPlayingArtistCurved.setSelected(true);




        // Stops CardView from adding inner padding to keep content clear of its rounded corners.
        imgCover.setPreventCornerOverlap(false);

        // Dragging stops the loop so ticks don't fight the thumb. On release while bound, the bar
        // value is converted to a position, the player seeks and the loop restarts. When unbound,
        // the value stays on the bar for playpause to use.
        sKbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //Do nothing

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if(isHandlerCalled)mHandler.removeCallbacks(updateProgress);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                if(serviceBound) {
                    int totalDuration = Mplayer.totalDur2();
                    int seekTo = utils.progressToDurr(seekBar.getProgress(), totalDuration);

                    Mplayer.seekMediaPlayer(seekTo);
                    updateProgressbar();
                }
            }
        });



        // On the cover: a right swipe plays next, a left swipe plays previous, a tap toggles the
        // header, and a long press toggles the favourite.
        nowPlayingBgCurved.setOnTouchListener(new SwipeListener(NowPlayingActivity.this){
            @Override
            public void onSwipeRight() {
                super.onSwipeRight();
                playNext(nowPlayingBgCurved);

            }

            @Override
            public void onSwipeLeft(){
                super.onSwipeLeft();
                playPrevious(nowPlayingBgCurved);
            }

            @Override
            public void onClick(){
                if(isHeaderVisible){
                    header.setVisibility(View.GONE);
                    isHeaderVisible = false;
                }else{
                    header.setVisibility(View.VISIBLE);
                    isHeaderVisible = true;
                }
                super.onClick();
            }
            @Override
            public void onHold(){
                setFavorite();
                super.onHold();
            }
        });

    }





    /**
     * Same bindings and listeners as initCurved, using the straight layout's ids and the "2"
     * fields.
     */
    private void initStraight(){

        nowPlayingBgStraight = findViewById(R.id.now_playing_audio_img_straight);
        nowPlayingArtistStraight = findViewById(R.id.now_playing_audio_artist_straight);
        nowPlayingTitleStraight = findViewById(R.id.now_playing_audio_title_straight);
        playPause2 = findViewById(R.id.now_playing_audio_playpause_straight);
        sKbar2 = findViewById(R.id.now_playing_audio_seekbar_straight);
        Bnext2 = findViewById(R.id.now_playing_audio_next_straight);
        Bprev2 = findViewById(R.id.now_playing_audio_previous_straight);
        imgCover2 = findViewById(R.id.straightimagecover);
        totDurr2 = findViewById(R.id.now_playing_audio_totDurr_straight);
        curDurr2 = findViewById(R.id.now_playing_audio_currDurr_straight);
        nowPlayingTitleStraight.setSelected(true);
        nowPlayingArtistStraight.setSelected(true);

        imgCover2.setPreventCornerOverlap(false);


        // Same drag handling as the curved bar: the loop pauses during the drag, and the bar value
        // is sought to on release when bound.
        sKbar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //Do nothing
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if(isHandlerCalled)mHandler.removeCallbacks(updateProgress);
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                if(serviceBound) {
                    int totalDuration = Mplayer.totalDur2();
                    int seekTo = utils.progressToDurr(seekBar.getProgress(), totalDuration);
                    Mplayer.seekMediaPlayer(seekTo);
                    updateProgressbar();
                }
            }
        });




        // Same gestures as the curved cover: a right swipe plays next, a left swipe plays
        // previous, a tap toggles the header, and a long press toggles the favourite.
        nowPlayingBgStraight.setOnTouchListener(new SwipeListener(NowPlayingActivity.this){
            @Override
            public void onSwipeRight() {
                super.onSwipeRight();
                playNext(nowPlayingBgStraight);
            }

            @Override
            public void onSwipeLeft(){
                super.onSwipeLeft();
                playPrevious(nowPlayingBgStraight);

            }

            @Override
            public void onClick(){
                if(isHeaderVisible){
                    header.setVisibility(View.GONE);
                    isHeaderVisible = false;
                }else{
                    header.setVisibility(View.VISIBLE);
                    isHeaderVisible = true;
                }
                super.onClick();
            }

            @Override
            public void onHold(){
                setFavorite();
                super.onHold();
            }
        });

    }




    //Button On Clicks

    public void setShuffleState(View v) {
        // Flips the stored shuffle setting through utils, switches the active style's button
        // between the bright and plain icons, and shows a toast naming the new state.
        if (!utils.isShuffledEnabled(this)) {
            if(activePlayingStyle.equalsIgnoreCase("STRAIGHT")) {
                Bshuffle2.setBackground(utils.convertToDrawable(this, R.drawable.ic_shuffle_brite));
                utils.setShuffle(true, this);
            }else if(activePlayingStyle.equalsIgnoreCase("CURVE")){
                Bshuffle.setBackground(utils.convertToDrawable(this, R.drawable.ic_shuffle_brite));
                utils.setShuffle(true, this);
            }
            Toast.makeText(this,"Shuffle Enabled",Toast.LENGTH_SHORT).show();

        } else {
            if(activePlayingStyle.equalsIgnoreCase("STRAIGHT")) {
                Bshuffle2.setBackground(utils.convertToDrawable(this, R.drawable.ic_shuffle_np));
                utils.setShuffle(false, this);
            }else if(activePlayingStyle.equalsIgnoreCase("CURVE")){
                Bshuffle.setBackground(utils.convertToDrawable(this, R.drawable.ic_shuffle_np));
                utils.setShuffle(false, this);
            }
            Toast.makeText(this,"Shuffle Disabled",Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Applies the stored shuffle setting to the active style's button at startup, with the bright
     * icon meaning enabled.
     */
    private void initShuffledState(){
        if(utils.isShuffledEnabled(this)){
            if(activePlayingStyle.equalsIgnoreCase("STRAIGHT")) {
                Bshuffle2.setBackground(utils.convertToDrawable(this, R.drawable.ic_shuffle_brite));
            }else if(activePlayingStyle.equalsIgnoreCase("CURVE")){
                Bshuffle.setBackground(utils.convertToDrawable(this, R.drawable.ic_shuffle_brite));

            }
        }else{
            if(activePlayingStyle.equalsIgnoreCase("STRAIGHT")) {
                Bshuffle2.setBackground(utils.convertToDrawable(this, R.drawable.ic_shuffle_np));
            }else if(activePlayingStyle.equalsIgnoreCase("CURVE")){
                Bshuffle.setBackground(utils.convertToDrawable(this, R.drawable.ic_shuffle_np));
            }
        }
    }


    /**
     * Cycles all → once → none → all, redrawing the tapped button. The icon shown is the current
     * mode: ic_repeat_brite for all, ic_repeat_one for once and ic_repeat_all for none.
     */
    public void setRepeatState(View v){
        if(utils.isRepeatAll(this)){
            v.setBackground(utils.convertToDrawable(this,R.drawable.ic_repeat_one));
            utils.setRepeatAll(false,this);
            utils.setRepeatOnce(true, this);
            Toast.makeText(this,"Repeat once",Toast.LENGTH_SHORT).show();
        }else if(utils.isRepeatOnceEnable(this)){
            v.setBackground(utils.convertToDrawable(this,R.drawable.ic_repeat_all));
            utils.setRepeatOnce(false,this);
            utils.setRepeatOnce(false,this);
            Toast.makeText(this,"Repeat none",Toast.LENGTH_SHORT).show();
        }else if(!utils.isRepeatOnceEnable(this) && !utils.isRepeatAll(this)){
            v.setBackground(utils.convertToDrawable(this,R.drawable.ic_repeat_brite));
            utils.setRepeatAll(true, this);
            utils.setRepeatOnce(false,this);
            Toast.makeText(this,"Repeat all",Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Applies the same icon mapping as setRepeatState, at startup and only to the active style's
     * button.
     */
    private void initRepeatState(){

        if(utils.isRepeatAll(this)){
            if(activePlayingStyle.equalsIgnoreCase("STRAIGHT")) {
                Brepeat2.setBackground(utils.convertToDrawable(this, R.drawable.ic_repeat_brite));
            }else if(activePlayingStyle.equalsIgnoreCase("CURVE")){
                Brepeat.setBackground(utils.convertToDrawable(this,R.drawable.ic_repeat_brite));
            }
        }else if(utils.isRepeatOnceEnable(this)){
            if(activePlayingStyle.equalsIgnoreCase("STRAIGHT")) {
                Brepeat2.setBackground(utils.convertToDrawable(this,R.drawable.ic_repeat_one));
            }else if(activePlayingStyle.equalsIgnoreCase("CURVE")){
                Brepeat.setBackground(utils.convertToDrawable(this, R.drawable.ic_repeat_one));
            }
        }else if (!utils.isRepeatOnceEnable(this) && !utils.isRepeatAll(this)){
            if(activePlayingStyle.equalsIgnoreCase("STRAIGHT")) {
                Brepeat2.setBackground(utils.convertToDrawable(this, R.drawable.ic_repeat_all));
            }else if(activePlayingStyle.equalsIgnoreCase("CURVE")){
                Brepeat.setBackground(utils.convertToDrawable(this, R.drawable.ic_repeat_all));
            }
        }
    }




    /**
     * Every item returns true, so the click counts as consumed. Share uses the playing audio's
     * path, while add-to-playlist and details use its id, so they act on whichever track
     * setNowPlayingData last stored.
     */
    public void nowplayingOption(View v){
        PopupMenu popupMenu = new PopupMenu(this,v);
        popupMenu.inflate(R.menu.now_playing_menu);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch(item.getItemId()){
                    case R.id.now_playing_popup_share:
                        actions.shareSong(playingAudio.getPath(), NowPlayingActivity.this);
                        break;

                    case R.id.now_playing_popup_add_to_playlist:
                        actions.addSongToplaylist(playingAudio.getId(), NowPlayingActivity.this );
                        break;

                    case R.id.now_playing_popup_details:
                        actions.getSongDetails(playingAudio.getId(), NowPlayingActivity.this);
                        break;

                    case R.id.now_playing_popup_settings:
                        Intent intent = new Intent(NowPlayingActivity.this, SettingsActivity.class);
                        startActivity(intent);
                        break;

                    case R.id.now_playing_popup_volume:
                        volumeNowplaying();
                        break;

                }
                return true;
            }
        });

        popupMenu.show();
    }


    public void setFavourites(View v){
      setFavorite();
}


    /**
     * Toggles membership in the favourites table using the playing audio's id. The UNDO in undoADD
     * calls this again, which finds the id present and removes it.
     */
    private void setFavorite(){
        if(mDB.checkifIsInDB(playingAudio.getId())){
            mDB.deleteSpecificFavouriteSong(playingAudio.getId());
            favouriteBtn.setBackground(utils.convertToDrawable(this, R.drawable.ic_favorite_border));
            removed();

        }else{
            favouriteBtn.setBackground(utils.convertToDrawable(this, R.drawable.ic_favorite));
            mDB.insertFavorite(playingAudio.getId());
            undoADD();

        }
    }

    private void undoADD(){

        // The snackbar stays for 3000 ms, and its UNDO button reverses the add.
        Snackbar.make(findViewById(R.id.now_playing_activity), "Audio marked as favourite", 3000)
                .setActionTextColor(utils.getAccentColor(this))
                .setAction("UNDO", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setFavorite();
                    }
                }).show();
    }


    private void removed(){
        Snackbar.make(findViewById(R.id.now_playing_activity), "Audio removed from favourite", Snackbar.LENGTH_SHORT).show();
    }


    private void initFavouriteState(){
        // The database lookup sits outside the try, so only a NullPointerException from the button
        // is caught.
        boolean state = mDB.checkifIsInDB(playingAudio.getId());

        try{
            if (state) {
                favouriteBtn.setBackground(utils.convertToDrawable(this, R.drawable.ic_favorite));
            } else {
                favouriteBtn.setBackground(utils.convertToDrawable(this, R.drawable.ic_favorite_border));
            }
        }catch(NullPointerException e){e.printStackTrace();}}


    public void nowplayingQueue(View v){
        Intent intent = new Intent(this, PlayingQueue.class);
        startActivity(intent);
    }

    public void cancelNowplaying(View v){
        finish();
    }





    /**
     * The header is hidden before capture so it is left out of the image, then shown again. The
     * file name is the title plus Math.random()*99999 truncated to an int, a value from 0 to
     * 99998; for example, title "Song" with a random value of 0.5 gives "Song49999".
     */
    public void screenShotCompletion(){
        header.setVisibility(View.GONE);
        image = UTILITIES.getScreenShot(background);
        if (image != null) {
            actions.createDirectory(this);
            share(actions.saveImage(image, (playingAudio.getTitle()+(int)(Math.random() * 99999) ), this), "listening to" + playingAudio.getTitle() + " via " + Constants.APP_NAME);
        }
        header.setVisibility(View.VISIBLE);
    }


    public void volumeNowplaying(){
        audioManager =  (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Sets the music stream to its current level with FLAG_SHOW_UI, so the level does not
        // change but the system volume panel appears.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_SHOW_UI);
    }


    private void share(final File file, final String text){

        // Offers sharing for 4000 ms; the saved screenshot is only shared if OK is tapped.
        Snackbar.make(findViewById(R.id.now_playing_activity), "Share what you are listening to !", 4000)
                .setActionTextColor(utils.getAccentColor(this))
                .setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareCompletion(file, text);
                    }
                }).show();

    }


    private void shareCompletion(File file, String text){
        actions.shareScreenShot(file, NowPlayingActivity.this, text);
    }



    private void setListeners(){

    }


    /**
     * Safe to call twice, and onStop followed by onDestroy does exactly that. receiversRegistered is true
     * only while the receivers are registered, and it is cleared after unregistering. This matters
     * because unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered.
     */
    private void destroyAll() {
        if(receiversRegistered)unRegisterRecievers();
        receiversRegistered = false;
        if(isHandlerCalled)mHandler.removeCallbacks(updateProgress);
    }

    /**
     * Registers the receivers again after onStop and marks them as registered, pairing with the
     * unregister done in onStop.
     */
    @Override
    protected void onResume() {
        if (!receiversRegistered) {
            registerRecievers();
        }
        // Set unconditionally, so the flag is true after every resume whether or not registration
        // happened here.
        receiversRegistered = true;
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Receivers and the progress loop are released on every stop. insertedQueue is cleared so
        // a later bind does not start GetAllQueues unless a control sets it again.
        destroyAll();
        insertedQueue = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after onStop's destroyAll has already cleared receiversRegistered, so the receivers
        // are not unregistered a second time.
        destroyAll();
    }
}
