/*
 * Carries out user actions on songs and on the app: editing the shared playing queues, adding to
 * and removing from MediaStore playlists, deleting audio, sharing files, showing themed detail and
 * confirm dialogs, restarting or closing the app, and loading banner and interstitial ads. State
 * is shared through static fields in Constants (the two queues, the active audio, the ad counters)
 * and the "MyPref" shared preferences. Dialog actions come in two steps: a public method builds
 * and shows the dialog, and a private completion method runs when a row or button is tapped. The
 * completion step can read fields the first step filled, such as the playlist list. Each queue
 * edit ends by starting the InsertNewQueues service so the new queue is picked up.
 */
package com.valletra.xcel;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state between unrelated actions; every field is re-created or re-read inside the method
 * that uses it, and each method is given its own Context.
 */
public class ACTIONS {
    /**
     * Dialogs are kept in fields so the anonymous click listeners created inside a method can
     * dismiss the same dialog later.
     */
    Dialog addToPlaylistDialog,confirmDeleteDialog,songDetailsDialog;
    UTILITIES utils;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * Queue positions and song count are read fresh from "MyPref" at the start of each queue
     * method, with -1 and 0 as defaults when nothing is stored yet.
     */
    int shuffledINDEX,unshuffledINDEX,numbers_of_songs;

    /**
     * Filled by addSongToplaylist and read by position in addToPlaylistCompletion, so the row
     * order shown in the dialog must match this list's order.
     */
    List<Playlists> playlists;
    STORAGE mDB;
    SONG_LIBRARY song_library;
    public ACTIONS(Context context){
    }
    /**
     * Inserts data directly after the current position of whichever queue is active, so it plays
     * next. With shuffledINDEX stored as 4, the song goes in at index 5; with nothing stored, -1
     * becomes 0 and the song goes first.
     */
    public void playNext(Context context,Audio data){
        utils=new UTILITIES();
        preferences =context.getSharedPreferences("MyPref",Context.MODE_PRIVATE);
        preferences.edit();

        // The stored index must not exceed the queue size, or List.add at ++index throws
        // IndexOutOfBoundsException.
        shuffledINDEX=preferences.getInt("shuffledINDEX",-1);
        unshuffledINDEX=preferences.getInt("unshuffledINDEX",-1);
        numbers_of_songs=preferences.getInt("songsCount",0);

        double randomizer=Math.random();
        int affector=(int)randomizer *numbers_of_songs;
        // Shuffle mode decides which of the two Constants queues is edited; the other queue is
        // left unchanged.
        if(utils.isShuffledEnabled(context)){
            Constants.shuffledQueue.add(++shuffledINDEX,data);
        }else{
            Constants.unshuffledQueue.add(++unshuffledINDEX,data);
        }

        //now send a request to update or reset the new queue
        Intent resetService=new Intent(context,InsertNewQueues.class);
        context.startService(resetService);
        // Recorded after the service is started, so other code can see which audio was just queued
        // to play next.
        Constants.playNextAudio=data;
    }
    /**
     * Appends audio to the end of the active queue unless it is already there. The check uses
     * List.indexOf, which compares with Audio.equals, so duplicate detection depends on how Audio
     * defines equality.
     */
    public void addSongToPlayingQueue(Audio audio,Context context){
        utils=new UTILITIES();
        preferences =context.getSharedPreferences("MyPref",Context.MODE_PRIVATE);
        numbers_of_songs=preferences.getInt("songsCount",0);
        if(utils.isShuffledEnabled(context)){
           int checkSongpresence= Constants.shuffledQueue.indexOf(audio);
           if(checkSongpresence==-1) {
               Constants.shuffledQueue.add(audio);
           }else{
               Toast.makeText(context,"Song is already in playing queue",Toast.LENGTH_SHORT).show();
           }
        }else{
            int checkSongpresence= Constants.unshuffledQueue.indexOf(audio);
            if(checkSongpresence==-1) {
                Constants.unshuffledQueue.add(audio);
            }else{
                Toast.makeText(context,"Song is already in playing queue",Toast.LENGTH_SHORT).show();
            }
        }
        // The queue service is started even when the song was a duplicate and nothing was added.
        Intent resetService=new Intent(context,InsertNewQueues.class);
        context.startService(resetService);
    }
    /**
     * Shows a themed dialog listing every playlist; tapping a row adds the audio with this id to
     * that playlist and closes the dialog. The dialog is shown before the playlists are loaded, so
     * with no playlists it stays open, empty, alongside the toast.
     */
    public void addSongToplaylist(final long id, final Context context){
        playlists=new ArrayList<>();
        song_library=new SONG_LIBRARY(context);
        utils=new UTILITIES();
        addToPlaylistDialog=new Dialog(context);
        addToPlaylistDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        addToPlaylistDialog.setCancelable(true);
        addToPlaylistDialog.setContentView(R.layout.add_to_playlist_dialog);
        addToPlaylistDialog.show();
        RelativeLayout addToPlaylistMainCover=addToPlaylistDialog.findViewById(R.id.add_to_playlist_dialog_cover);
        utils.setBackground(context,addToPlaylistMainCover);
        TextView title=addToPlaylistDialog.findViewById(R.id.add_to_playlist_dialog_title);
        title.setTextColor(utils.getTextColor(context));

        RecyclerView add_to_playlist_recycler=addToPlaylistDialog.findViewById(R.id.add_to_playlist_recycler);
        // Replaces the list created above; addToPlaylistCompletion indexes into this same list
        // with the tapped position.
        playlists=song_library.getAllPlaylists(context);
        if(playlists.size()>0){
            add_to_playlist_recycler.setLayoutManager(new LinearLayoutManager(context));
            add_to_playlist_recycler.setAdapter(new add_toPlaylistAdapter(context,playlists));
            add_to_playlist_recycler.addOnItemTouchListener(new RecyclerClickListener(context, add_to_playlist_recycler, new onItemClickListener() {
                @Override
                public void onClick(View view, int position) {
                     // Runs before dismiss so the insert and its toast happen while the dialog's
                     // context is still active.
                     addToPlaylistCompletion(context,position,id);
                     addToPlaylistDialog.dismiss();
                }
            }));
        }else
        {
            Toast.makeText(context,"Toast No Playlist Found",Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Appends the audio to the chosen playlist with a play order one past the current member
     * count. For a playlist with 3 members, countPlaylist returns 3 and the new row gets play
     * order 4.
     */
    private void addToPlaylistCompletion(Context context,int position,long id) {
          long selectedPlayslst_id=playlists.get(position).getId();//get id of selected playlist
          int play_order=countPlaylist(context,selectedPlayslst_id)+1;
          ContentValues values = new ContentValues();
          values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, play_order);
          values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, id);
          // Members of a playlist live under a per-playlist URI on the "external" volume, so
          // inserts and queries must use this URI and not the general audio URI.
          Uri contentUri = MediaStore.Audio.Playlists.Members.getContentUri("external", selectedPlayslst_id);
          ContentResolver resolver = context.getContentResolver();
          //INSERT ONLY WHEN NOT EXISTS
          if(checkisExist(context,selectedPlayslst_id,id)==-1){
              resolver.insert(contentUri, values);
              Toast.makeText(context,"Audio added to playlist",Toast.LENGTH_SHORT).show();
          }else{
              Toast.makeText(context,"Audio already exist in playlist",Toast.LENGTH_SHORT).show();
          }
    }

    /**
     * Deletes by audio id alone, so every member row with that audio id in the playlist is
     * removed, whatever its play order.
     */
    public void removeSongFromPlaylistCompleion(Context mContext,int play_order,long audio_id,long playlist_id) {
        Uri uri=MediaStore.Audio.Playlists.Members.getContentUri("external",playlist_id);
        ContentValues values=new ContentValues();
        String[] args={audio_id+""};
        int check=mContext.getContentResolver().delete(uri,MediaStore.Audio.Playlists.Members.AUDIO_ID+" =?",args);
    }

    /**
     * The receiving activity reads the album name from the "album" extra; the key must match
     * there.
     */
    public void gotoSongAlbum(String album, Context context) {
        Intent intent = new Intent(context, SpecificAlbum.class);
        intent.putExtra("album", album);
        context.startActivity(intent);
    }

    /**
     * The receiving activity reads the artist name from the "artist" extra; the key must match
     * there.
     */
    public void gotoSongArtist(String artist,Context context) {
        Intent intent = new Intent(context, SpecificArtist.class);
        intent.putExtra("artist", artist);
        context.startActivity(intent);
    }

    public void setSongAsRingingTone(long id, Context context) {
        Toast.makeText(context,"Watch out on Future App update",Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks for confirmation in a themed dialog before removing the audio. pos and screenName are
     * passed through to deleteCompletion so the calling screen can drop the same row from its
     * list.
     */
    public void deleteSongFromDevice(final long id, final Context context, final int pos,final String screenName) {
        utils=new UTILITIES();
        confirmDeleteDialog=new Dialog(context);
        confirmDeleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so a back press or outside tap cannot close it; only the two buttons do.
        confirmDeleteDialog.setCancelable(false);
        confirmDeleteDialog.setContentView(R.layout.confirm_audio_delete);
        confirmDeleteDialog.show();
        RelativeLayout delete_audio_cover=confirmDeleteDialog.findViewById(R.id.confirm_delete_audio_cover);
        utils.setBackground(context,delete_audio_cover);
        TextView title=confirmDeleteDialog.findViewById(R.id.confirm_audio_delete_title);
        title.setTextColor(utils.getTextColor(context));
        Button positive_btn=confirmDeleteDialog.findViewById(R.id.confirm_audio_delete_positive);
        positive_btn.setTextColor(utils.getAccentColor(context));
        Button negative_btn=confirmDeleteDialog.findViewById(R.id.confirm_audio_delete_negative);
        negative_btn.setTextColor(utils.getAccentColor(context));
        negative_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDeleteDialog.dismiss();
            }
        });
        positive_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The delete runs before dismiss, so the calling activity updates its list while
                // the dialog is still attached to it.
                deleteCompletion(id,context,pos,screenName);
                confirmDeleteDialog.dismiss();
            }
        });

    }

    /**
     * Looks up the audio before deleting its MediaStore row, so the title is still available for
     * the final toast.
     */
    private void deleteCompletion(long id, final Context context, int pos,String screenName) {
        song_library=new SONG_LIBRARY(context);
        Audio audio=song_library.getSpecificAudio(id,context,"");
        String path=audio.getPath();
        File file=new File(path);

            // Removes the media entry whose _ID equals id; the "?" placeholder takes the id as a
            // string argument.
            context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,MediaStore.Audio.Media._ID+"=?",new String[]{id+""});

            // screenName names the screen that opened the dialog, and context must be that activity, or
            // the cast throws ClassCastException. An unmatched screenName leaves the on-screen list
            // unchanged. pos is the row removed from that screen's list.
            if(screenName.equalsIgnoreCase("All_songs")){
                ((All_songsActivity)context).deleteAudioFromArray(pos);
            }else if(screenName.equalsIgnoreCase("Specific_playlist")){
                ((SpecificPlaylist)context).deleteAudioFromArray(pos);
            }else if(screenName.equalsIgnoreCase("Specific_artist")){
                ((SpecificArtist)context).deleteAudioFromArray(pos);
            }else if(screenName.equalsIgnoreCase("Specific_genre")){
                ((SpecificGenre)context).deleteAudioFromArray(pos);
            }else if(screenName.equalsIgnoreCase("Specific_folder")){
                ((SpecificFolder)context).deleteAudioFromArray(pos);
            }else if(screenName.equalsIgnoreCase("Specific_album")){
                ((SpecificAlbum)context).deleteAudioFromArray(pos);
            }else if(screenName.equalsIgnoreCase("Search Audio")){
                ((SearchAudio)context).deleteAudioFromArray(pos);
            }else if(screenName.equalsIgnoreCase("History")){
                ((HistoryActivity)context).deleteAudioFromArray(pos);
            }else if(screenName.equalsIgnoreCase("Mostplayed")){
                ((MostplayedActivity)context).deleteAudioFromArray(pos);
            }else if(screenName.equalsIgnoreCase("Last_added")){
                ((LastAddedActivity)context).deleteAudioFromArray(pos);
            }else if(screenName.equalsIgnoreCase("all_favourites")){
                ((FavouriteActivity)context).deleteAudioFromArray(pos);
            }
            Toast.makeText(context,audio.getTitle()+" was deleted",Toast.LENGTH_SHORT).show();
    }

    /**
     * Shares the audio file through a chooser. Above API 23 the file is exposed as a content URI
     * from the FileProvider; that authority string must match the provider declared for the app,
     * or getUriForFile throws IllegalArgumentException.
     */
    public void shareSong(String path,Context context){
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M){
             Uri uri= FileProvider.getUriForFile(context,"com.valletra.xcel.provider",new File(path));
            Intent shareIntent=new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("audio/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM,uri);
            // The receiving app needs read permission on the content URI, which this flag grants
            // for the shared item.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(shareIntent,"Share audio with..."));
        }else{
            Intent shareIntent=new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("audio/*");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT,"");
            // On API 23 and below a plain file URI is used, with no provider involved.
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(shareIntent,"Share audio with..."));
        }
    }
    /**
     * Shares an image file along with the title as text, using the same FileProvider rule as
     * shareSong above API 23.
     */
    public void shareScreenShot(File path,Context context,String title){
        // Starts as a file URI and is replaced by a content URI only on the newer branch; the
        // older branch sends this value as is.
        Uri uri=Uri.fromFile(path);
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            uri = FileProvider.getUriForFile(context, "com.valletra.xcel.provider", path);
            Intent shareIntent=new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT,"");
            shareIntent.putExtra(Intent.EXTRA_STREAM,uri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, title);
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(shareIntent,"Share  with..."));
        }else{
            Intent shareIntent=new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT,"");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, title);
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(shareIntent,"Share  with..."));
        }

    }
    /**
     * Returns the File for a folder named after Constants.APP_NAME at the root of external
     * storage, whether or not that folder exists yet; saveImage creates it before writing.
     */
    public File createDirectory(Context context){
        File pathBuilder = new File(Environment.getExternalStorageDirectory() + File.separator + Constants.APP_NAME);
        if (!pathBuilder.exists() && pathBuilder.isDirectory() && !pathBuilder.mkdirs()) {
            Toast.makeText(context,"an error occured",Toast.LENGTH_SHORT).show();
        }
        return pathBuilder;
    }

    /**
     * Writes name.jpg as JPEG at quality 85 into the app folder. An existing file with the same
     * name is overwritten, and the target file is returned. A file that can't be opened is left
     * unwritten, with a toast.
     */
    public File saveImage(Bitmap bitmap, String name,Context context) {
        OutputStream fout;
        // The folder is created here if missing, so the FileOutputStream below can open a file
        // inside it.
        File file=new File(createDirectory(context).getAbsolutePath());
        if(!file.exists()){
            file.mkdirs();
        }
        // createDirectory is called again and returns the same path, so the image lands inside the
        // folder made above.
        File f=new File(createDirectory(context).getAbsolutePath(), name + ".jpg");
        try {
            fout = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Nothing can be written, so the bitmap is not compressed into a missing stream.
            Toast.makeText(context,"an error occured",Toast.LENGTH_SHORT).show();
            return f;
        }
        // Compression writes the whole JPEG into the stream; the stream is closed afterward so the
        // data is flushed to the file.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fout);
        try {
            // A failed close is only logged; the File is still returned to the caller.
            fout.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return f;
    }

    /**
     * Fills a themed popup with the title, artist, album, duration, size and path of the audio
     * with this id. Each label uses the text color and each value uses the sub-text color from
     * UTILITIES.
     */
    public void getSongDetails( long id,final Context context) {
        song_library=new SONG_LIBRARY(context);
        Audio audio=song_library.getSpecificAudio(id,context,"none");
        utils=new UTILITIES();
        songDetailsDialog=new Dialog(context);
        songDetailsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        songDetailsDialog.setCancelable(true);
        songDetailsDialog.setContentView(R.layout.song_details_popup);
        songDetailsDialog.show();
        RelativeLayout songDetailsDialogCover=songDetailsDialog.findViewById(R.id.song_details_popup_cover);
        utils.setBackground(context,songDetailsDialogCover);
        TextView songDetailsDialogTitleTxt=songDetailsDialog.findViewById(R.id.song_details_popup_title_title);
        songDetailsDialogTitleTxt.setTextColor(utils.getTextColor(context));
        TextView songDetailsTitle=songDetailsDialog.findViewById(R.id.song_details_title);
        songDetailsTitle.setTextColor(utils.getSubTextColor(context));
        songDetailsTitle.setText(audio.getTitle());
        // Selecting a TextView lets a marquee-ellipsized label scroll long text; it is set on the
        // fields that may run long.
        songDetailsTitle.setSelected(true);
        TextView songDetailsArtistTxt=songDetailsDialog.findViewById(R.id.song_details_popup_artist_title);
        songDetailsArtistTxt.setTextColor(utils.getTextColor(context));
        TextView songDetailsArtist=songDetailsDialog.findViewById(R.id.song_details_artist);
        songDetailsArtist.setTextColor(utils.getSubTextColor(context));
        songDetailsArtist.setText(audio.getArtist());
        songDetailsArtist.setSelected(true);
        TextView songDetailsAlbumTxt=songDetailsDialog.findViewById(R.id.song_details_popup_album_title);
        songDetailsAlbumTxt.setTextColor(utils.getTextColor(context));
        TextView songDetailsAlbum=songDetailsDialog.findViewById(R.id.song_details_album);
        songDetailsAlbum.setTextColor(utils.getSubTextColor(context));
        songDetailsAlbum.setText(audio.getAlbum());
        songDetailsAlbum.setSelected(true);
        TextView songDetailsLengthTxt=songDetailsDialog.findViewById(R.id.song_details_popup_length_title);
        songDetailsLengthTxt.setTextColor(utils.getTextColor(context));
        TextView songDetailsLength=songDetailsDialog.findViewById(R.id.song_details_length);
        songDetailsLength.setTextColor(utils.getSubTextColor(context));
        // Duration is turned into display text by UTILITIES.getFullDuration rather than shown as a
        // raw number.
        songDetailsLength.setText(utils.getFullDuration(context,audio.getDuration()));
        TextView songDetailsSizeTxt=songDetailsDialog.findViewById(R.id.song_details_popup_size_title);
        songDetailsSizeTxt.setTextColor(utils.getTextColor(context));
        TextView songDetailsFileSize=songDetailsDialog.findViewById(R.id.song_details_size);
        songDetailsFileSize.setTextColor(utils.getSubTextColor(context));
        // Size is unboxed to a long here, so audio.getSize() must not be null.
        songDetailsFileSize.setText(utils.getFileSize(audio.getSize().longValue()));
        TextView songDetailsPathTxt=songDetailsDialog.findViewById(R.id.song_details_popup_path_title);
        songDetailsPathTxt.setTextColor(utils.getTextColor(context));
        TextView songDetailsPath=songDetailsDialog.findViewById(R.id.song_details_path);
        songDetailsPath.setTextColor(utils.getSubTextColor(context));
        songDetailsPath.setText(audio.getPath());
        songDetailsPath.setSelected(true);

    }
    /**
     * Returns 1 as soon as a row's member AUDIO_ID equals id. Returns -1 when no row matches or the
     * query returns no rows.
     */
    public int checkisExist(Context context, long playlistId, long id){
        String[] projection={MediaStore.Audio.Playlists.Members._ID,MediaStore.Audio.Playlists.Members.AUDIO_ID};
        Uri uri=MediaStore.Audio.Playlists.Members.getContentUri("external",playlistId);
        // Queries every member of the playlist without a selection and scans them one by one, so
        // the cost grows with playlist size.
        Cursor c=context.getContentResolver().query(uri,projection,null,null,null);
        if(c!=null&&c.moveToFirst()){
            do{
                // getColumnIndexOrThrow throws IllegalArgumentException if AUDIO_ID is missing,
                // which cannot happen here since it is in the projection.
                long audio_id=c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID));
                if(audio_id==id){
                    // The cursor is closed before the early return, since the close below is
                    // skipped on this path.
                    c.close();
                    return 1;
                }
            }while(c.moveToNext());
        }
        if(c!=null){
            c.close();
        }
        return -1;
    }
    /**
     * Returns the number of member rows in the playlist, or 0 when the query has no rows. Every
     * pass of the loop sets count to the same getCount value, so a playlist with 5 members yields
     * 5.
     */
    public int countPlaylist(Context context,Long playlist_id) {
        final Uri uri=MediaStore.Audio.Playlists.Members.getContentUri("external",playlist_id);
        final String[] ccols={MediaStore.Audio.Playlists.Members._ID, MediaStore.Audio.Playlists.Members.DATA};
        int count=0;
        Cursor c=context.getContentResolver().query(uri,ccols,null,null, null);
        if(c!=null&&c.moveToFirst()){
            do{
                count=c.getCount();
            }while(c.moveToNext());
        }
        c.close();
        return count;
    }
    /**
     * Broadcasts a RESET action to the app's notification receiver. When no playback service is
     * running, it also restarts the app directly without auto-play.
     */
    public void restartAPP(Context context) {
        Intent br=new Intent("com.valletra.xcel.NOTIFICATION");
        br.putExtra("action","RESET");
        context.sendBroadcast(br);
        if(!Constants.isServiceRunning){
            restartCompletion(context,false);
        }
    }
    /**
     * Schedules MainActivity to start about 100 ms from now and then ends the process. The alarm
     * is held by the system, so it still fires after System.exit; shouldPlay adds the "swiftplay"
     * extra for the new launch.
     */
    public void restartCompletion(Context context, boolean shouldPlay){
        Intent mStartActivity = new Intent(context, MainActivity.class);
        int mPendingIntentId = 123467;

        //create activity information
        mStartActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if(shouldPlay){
            mStartActivity.putExtra("swiftplay",true);
        }
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        //create a pending intent to send to alarm manager
        PendingIntent mPendingIntent = PendingIntent.getActivity(context, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);

        //create and set alarm
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis()+100, mPendingIntent);
        // Must come after the alarm is set; exiting first would leave nothing to relaunch the app.
        System.exit(0);
    }

    /**
     * Same relaunch as restartCompletion with shouldPlay set to true.
     */
    public void restartAudio(Context context) {
        Intent mStartActivity = new Intent(context, MainActivity.class);
        int mPendingIntentId = 123467;

        //create activity information
        mStartActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mStartActivity.putExtra("swiftplay",true);
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        //create a pending intent to send to alarm manager
        PendingIntent mPendingIntent = PendingIntent.getActivity(context, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);

        //create and set alarm
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
        System.exit(0);
    }

    /**
     * Opens the lock screen activity in a fresh task with the SHUTDOWN extra, then broadcasts a
     * stop action for the playback side.
     */
    public void DESTROYAPP(Context context) {
        Intent i = new Intent(context, lockScreenActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("SHUTDOWN",true);
        context.startActivity(i);
        Intent stopService=new Intent("com.valletra.xcel..ACTION_STOP");
        context.sendBroadcast(stopService);
    }

    /**
     * Chooses the now-playing screen from the "NOWPLAYING_STYLE" preference, defaulting to
     * "STRAIGHT" when unset. Any stored value other than "STRAIGHT" or "CURVE" opens no screen.
     */
    public void lauchNowPlayingActivity(Context context) {
        preferences=context.getSharedPreferences("MyPref",Context.MODE_PRIVATE);
        preferences.edit();
        String styles=preferences.getString("NOWPLAYING_STYLE","STRAIGHT");
         if(styles.equalsIgnoreCase("STRAIGHT")) {
            Intent intent = new Intent(context, FlatNowPlayingActivity.class);
            context.startActivity(intent);
        }else if(styles.equalsIgnoreCase("CURVE")) {
            Intent intent = new Intent(context, CurvedNowplayingActivity.class);
             context.startActivity(intent);
         }
    }

    /**
     * Stores the looked-up audio in the static Constants.ACTIVE_AUDIO, so every screen reading
     * that field sees this song afterward.
     */
    public void setActiveAudio(Context context,long audio_id) {
        song_library=new SONG_LIBRARY(context);
        Audio audio=song_library.getSpecificAudio(audio_id,context,"");
        Constants.ACTIVE_AUDIO=audio;
    }

    /**
     * Opens a mail compose screen addressed to Constants.dev_email. The intent is limited by
     * setPackage to one mail app; if that app is not installed, resolveActivity returns null and
     * only a toast is shown.
     */
    public void sendFeedBack(Context context) {
        Intent intent= new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ Constants.dev_email});
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feed back on "+Constants.APP_NAME);
        intent.setPackage("com.google.android.gm");
        if(intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "Please install Gmail app  and try again", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shares a fixed recommendation text that ends with Constants.appStoreUri, through the system
     * chooser.
     */
    public void shareApp(Context context) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Share App Url");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "This is one of the best Music player I have ever used on android " +
                        "you need to try it out, here is the link to download it from Playstore. "+Constants.appStoreUri);
        Intent shareIntent = Intent.createChooser(sendIntent, "Share App Link");
        context. startActivity(shareIntent);
    }

    /**
     * Tries to open Constants.rateUri in the store app named by setPackage; when no activity in
     * that package resolves, a chooser is shown instead.
     */
    public void rateUs(Context context) {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW,Uri.parse(Constants.rateUri));
        goToMarket.setPackage("com.android.vending");
        if(goToMarket.resolveActivity(context.getPackageManager()) != null){
             context.startActivity(goToMarket);
         }else{
            context.startActivity(Intent.createChooser(goToMarket,"Rate us using"));
        }
    }
    /**
     * The three ad lifecycle helpers accept a null AdView and then do nothing, so screens without
     * a banner can call them freely.
     */
    public void pauseAds(AdView adView){
        if(adView!=null){
            adView.pause();
        }
    }

    public void resumeAds(AdView adView) {
        if(adView!=null){
            adView.resume();
        }
    }

    public void destoryAds(AdView adView) {
        if(adView!=null){
            adView.destroy();
        }
    }

    /**
     * Listeners are attached before loadAd so callbacks from this load reach them. Unlike the
     * helpers above, adView must not be null here.
     */
    public void initActivityBannerAds(final Context context,AdView adView) {
        AdRequest  mAdRequest=new AdRequest.Builder().build();
        setAdsListeners(adView,context);
        adView.loadAd(mAdRequest);

    }
    /**
     * Each callback only calls its super method, so ad events cause no app-side behavior.
     */
    private void setAdsListeners(AdView adView,Context context) {
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
    }

    /**
     * Loads an interstitial only on the calls canShowIntersitialAD allows. name picks the ad unit
     * id; a name that matches none of the five branches sets no unit id.
     */
    public void initActivityInterstitialAd(Context context,String name) {
        if(canShowIntersitialAD(context)){
            AdRequest mAdRequest=new AdRequest.Builder().build();
            final InterstitialAd mInterstitialAd=new InterstitialAd(context);
            if(name.equalsIgnoreCase("SpecificAlbum")){
                mInterstitialAd.setAdUnitId("YOUR_SPECIFIC_ALBUM_INTERSTITIAL_AD_UNIT_ID");
            }else if(name.equalsIgnoreCase("SpecificArtist")){
                mInterstitialAd.setAdUnitId("YOUR_SPECIFIC_ARTIST_INTERSTITIAL_AD_UNIT_ID");
            }else if(name.equalsIgnoreCase("SpecificFolder")){
                mInterstitialAd.setAdUnitId("YOUR_SPECIFIC_FOLDER_INTERSTITIAL_AD_UNIT_ID");
            }else if(name.equalsIgnoreCase("SpecificGenre")){
                mInterstitialAd.setAdUnitId("YOUR_SPECIFIC_GENRE_INTERSTITIAL_AD_UNIT_ID");
            }else if(name.equalsIgnoreCase("SpecificPlaylist")){
                mInterstitialAd.setAdUnitId("YOUR_SPECIFIC_PLAYLIST_INTERSTITIAL_AD_UNIT_ID");
            }

            // The listener shows the ad as soon as it loads, so no separate show call is needed
            // after loadAd.
            setInterstitialAdListeners(mInterstitialAd,context);
            mInterstitialAd.loadAd(mAdRequest);
        }
    }
    /**
     * Same flow as initActivityInterstitialAd, gated by the now-playing counter, with one of two
     * unit ids chosen by activity name.
     */
    public void initNowPlayingInterstitialAd(Context context,String name) {

        AdRequest  mAdRequest=new AdRequest.Builder().build();
        if(canShowNowIntersitialAD(context)){
            InterstitialAd mInterstitialAd=new InterstitialAd(context);
            if(name.equalsIgnoreCase("CurvedNowplayingActivity")){
                mInterstitialAd.setAdUnitId("YOUR_CURVED_NOWPLAYING_INTERSTITIAL_AD_UNIT_ID");
            }else if(name.equalsIgnoreCase("FlatNowPlayingActivity")){
                mInterstitialAd.setAdUnitId("YOUR_FLAT_NOWPLAYING_INTERSTITIAL_AD_UNIT_ID");
            }
            setInterstitialAdListeners(mInterstitialAd,context);
            mInterstitialAd.loadAd(mAdRequest);

        }


    }
    /**
     * Shows the interstitial inside onAdLoaded once isLoaded confirms it, so the ad appears as
     * soon as loading finishes. The ad is final so the anonymous listener can reach it.
     */
    private void setInterstitialAdListeners(final InterstitialAd interstitialAd, final Context context) {
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if(interstitialAd.isLoaded()){
                    interstitialAd.show();
                }

                super.onAdLoaded();
            }
            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

             @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
    }

    /**
     * Cycles the static counter 0, 1, 2, 0 and returns true only on the call that finds it at 1,
     * so one call in three allows an ad. From 0 the second branch gives 1 and false; from 1 it
     * gives 2 and true; from 2 it resets to 0 and false. A value above 2 matches no branch and
     * stays unchanged.
     */
    private boolean canShowIntersitialAD(Context context) {
        boolean can=false;
        if(Constants.ADMOB.isTypetoShowAds==1){
            Constants.ADMOB.isTypetoShowAds++;
            can=true;
         }else if(Constants.ADMOB.isTypetoShowAds<2 && Constants.ADMOB.isTypetoShowAds!=1){
            Constants.ADMOB.isTypetoShowAds++;
         }else if (Constants.ADMOB.isTypetoShowAds==2){
            Constants.ADMOB.isTypetoShowAds=0;
        }
        return can;
     }
    /**
     * Cycles the now-playing counter 0, 1, 2, 3, 4, 0 and returns true only when it finds 2, so
     * one call in five allows an ad. From 2 it moves to 3 and returns true; from 4 it resets to 0;
     * the other values below 4 step up by one and return false.
     */
    private boolean canShowNowIntersitialAD(Context context) {
        boolean can=false;
        if(Constants.ADMOB.isTypetoShowNowPlayingAds==2){
            Constants.ADMOB.isTypetoShowNowPlayingAds++;
            can=true;
         }else if(Constants.ADMOB.isTypetoShowNowPlayingAds<4 && Constants.ADMOB.isTypetoShowNowPlayingAds!=2){
            Constants.ADMOB.isTypetoShowNowPlayingAds++;
        }else if (Constants.ADMOB.isTypetoShowNowPlayingAds==4){
            Constants.ADMOB.isTypetoShowNowPlayingAds=0;
        }
        return can;
    }
}
