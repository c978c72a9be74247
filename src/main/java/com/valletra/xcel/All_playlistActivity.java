/*
 * Shows the device's MediaStore audio playlists in a list and lets the user create, rename and
 * delete them, next to shortcuts that open the favourites, history, most played and last added
 * screens. onCreate themes its views through UTILITIES and calls checkPermissions.
 * checkPermissions loads the list through getAllPlaylist once read access is held, and onResume
 * reloads it whenever that access is present. Create and rename first pass a write-permission
 * check, then open a dialog whose button hands the typed name to newPlaylist or renamePlaylist;
 * these look for a same-named playlist with checkPlaylits before writing to the MediaStore. The
 * playlists list is the same object All_playlistsAdapter draws from, and that adapter's row menu
 * calls back into renamePlaylistx and completeDeletion, so each write here edits the list and then
 * calls notifyDataSetChanged.
 */
package com.valletra.xcel;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

public class All_playlistActivity extends ServiceMediator {

    TextView title,favourites,history,mostplayed,lastadded;
    Button optionBtn,search_activity;
    FloatingActionButton add_playlist;
    CardView activity_header;
    RecyclerView AP_recycler;
    Context context;
    /**
     * Set to true only in onRequestPermissionsResult, when the rename request (code 4333) is
     * granted.
     */
    boolean renamePlaylist=false;
    ConstraintLayout background,nowPlayingCover;
    /**
     * Playlists currently on screen. getAllPlaylist replaces the whole list, and it is passed by
     * reference to the adapter, so add, rename and delete edit it in place and then notify the
     * adapter.
     */
    List<Playlists> playlists;
    All_playlistsAdapter allPlaylistsAdapter;
    /**
     * Kept as fields so the button handlers, newPlaylist and renamePlaylist can dismiss whichever
     * dialog is open; each show method overwrites its field with a fresh Dialog.
     */
    Dialog createPlaylistDialog,renamePlaylistDialog,confirmDeleteDialog;
    UTILITIES utils;
    SONG_LIBRARY songLibrary;
    STORAGE mDB;
    ImageView favourites_image, history_image, mostplayed_image, lastadded_image;

    ACTIONS actions;


    @SuppressLint("NotifyDataSetChanged")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_playlist);

        mDB = new STORAGE(this);
        actions = new ACTIONS(this);

        // utils must exist before the theming calls below, since each of them reads colours or
        // images from it.
        utils = new UTILITIES();
        nowPlayingCover = findViewById(R.id.nowplaying_all_playlist_activity_cover);
        background = findViewById(R.id.all_playlist_background);
        favourites = findViewById(R.id.favourites_activity_title);
        history = findViewById(R.id.history_activity_title);
        mostplayed = findViewById(R.id.mostplayed_activity_title);
        lastadded = findViewById(R.id.last_added_activity_title);
        utils.setBackground(this,background);
        favourites.setTextColor(utils.getTextColor(this));
        history.setTextColor(utils.getTextColor(this));
        mostplayed.setTextColor(utils.getTextColor(this));
        lastadded.setTextColor(utils.getTextColor(this));


        songLibrary = new SONG_LIBRARY(this);
        favourites_image = findViewById(R.id.favourites_activity_image);
        favourites_image.setImageDrawable(utils.accentImage(this, R.drawable.ic_favorite));
        history_image = findViewById(R.id.history_activity_image);
        history_image.setImageDrawable(utils.accentImage(this, R.drawable.ic_history));
        mostplayed_image = findViewById(R.id.mostplayed_activity_image);
        mostplayed_image.setImageDrawable(utils.accentImage(this, R.drawable.ic_most_played));
        lastadded_image = findViewById(R.id.last_added_activity_image);
        lastadded_image.setImageDrawable(utils.accentImage(this, R.drawable.ic_recently));

        // Loads the list now if read access is already held, otherwise starts the permission flow;
        // in that case the list is loaded later from onRequestPermissionsResult with code 123.
        checkPermissions();

        add_playlist=findViewById(R.id.new_playlist);
        add_playlist.setBackgroundTintList(ColorStateList.valueOf(utils.getDominantColor(this)));
        add_playlist.setImageDrawable(utils.accentImage(this,R.drawable.ic_playlist_add_red));

        // Creating a playlist always starts with the write-permission check in createPlaylistx,
        // never directly with the dialog.
        add_playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                createPlaylistx();

            }
        });
        title=findViewById(R.id.all_playlist_activity_title);
        title.setTextColor(utils.getTextColor(this));
        activity_header=findViewById(R.id.all_playlist_activity_header);
        activity_header.setCardBackgroundColor(utils.getDominantColor(this));
        optionBtn=findViewById(R.id.all_playlist_activity_option);
        search_activity=findViewById(R.id.all_playlist_activity_search_activity);
        search_activity.setBackground(utils.themeAccentImage(this,R.drawable.ic_search));
        search_activity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), SearchAudio.class);
                startActivity(i);
            }
        });
        optionBtn.setBackground(utils.themeAccentImage(this,R.drawable.ic_more_vert));
        optionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu is anchored to optionBtn and rebuilt on each tap.
                PopupMenu popup = new PopupMenu(All_playlistActivity.this, optionBtn);
                //Inflating the Popup using xml file
                popup.inflate(R.menu.main_menu);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        switch (item.getItemId()) {
                            case R.id.main_popup_settings:
                                Intent intent = new Intent(All_playlistActivity.this, SettingsActivity.class);
                                startActivity(intent);
                                break;
                            case R.id.main_popup_share:
                                actions.shareApp(All_playlistActivity.this);
                                break;
                            case R.id.main_popup_rateus:
                                actions.rateUs(All_playlistActivity.this);
                                break;
                            case R.id.main_popup_feedback:
                                actions.sendFeedBack(All_playlistActivity.this);
                                break;
                            default:
                                break;
                        }

                        // Returns true for every item, including ids that match no case, so the
                        // click counts as handled.
                        return true;
                    }
                });

                popup.show();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Dispatches on the three request codes used in this class: 123 for reading
        // (checkPermissions), 333 for creating and 4333 for renaming. Each branch treats the
        // result as granted only when at least one result came back and the first one is granted;
        // an empty array counts as a denial and shows the toast.
        switch (requestCode) {
            case 123:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Read access now held, so the list is loaded and the recycler view is built.
                    getAllPlaylist();

                } else {

                    Toast.makeText(this, "You really need to grant the permission", Toast.LENGTH_LONG).show();
                }
                break;
            case 333:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // The create dialog opens straight away, so the user does not have to press
                    // the add button again.
                    showCreatePlaylistDialog();

                } else {

                    Toast.makeText(this, "You really need to grant the permission", Toast.LENGTH_LONG).show();
                }

                break;
            case 4333:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Only records the grant. The name, id and index given to renamePlaylistx are
                    // not kept, so no dialog opens here; renaming goes through renamePlaylistx
                    // again, which now finds access held.
                    renamePlaylist = true;

                } else {

                    Toast.makeText(this, "You really need to grant the permission", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;

        }
    }
    /**
     * When READ_EXTERNAL_STORAGE is missing and the system does not advise a rationale, an
     * OK/Cancel dialog comes first and only OK sends the request; when it does advise one, the
     * request goes out at once. With access already held, the playlists load straight away.
     */
    private void checkPermissions() {
        int resultReadStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (resultReadStorage != PackageManager.PERMISSION_GRANTED) {
            // request the permission
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                showMessageOkCancel("You need to allow access to audio files",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(All_playlistActivity.this,
                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 123);
                            }
                        });

                // Returns so the direct request below is not also sent while the dialog is up;
                // pressing Cancel leaves the permission unasked.
                return;
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 123);
        }else {
            getAllPlaylist();
        }
    }
    /**
     * Same flow as checkPermissions, but for WRITE_EXTERNAL_STORAGE with request code 333, ending
     * in showCreatePlaylistDialog once access is held.
     */
    private void createPlaylistx() {
        int resultWritingStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (resultWritingStorage != PackageManager.PERMISSION_GRANTED) {
            // request the permission
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showMessageOkCancel("You need to allow access to create playlist",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(All_playlistActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 333);
                            }
                        });

                return;
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 333);
        }else {
            showCreatePlaylistDialog();
        }
    }
    /**
     * Called from the adapter's row menu with the row's current name, its playlist id and its
     * position in playlists. With write access held it opens the rename dialog; otherwise it
     * requests access with code 4333, whose result handler does not open the dialog.
     */
    public void renamePlaylistx(String oldName, long id, int indexOfItem) {
        int resultWritingStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (resultWritingStorage != PackageManager.PERMISSION_GRANTED) {
            // request the permission
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showMessageOkCancel("You need to allow access to create playlist",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(All_playlistActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4333);
                            }
                        });

                return;
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4333);
        }else {
            showRenamePlaylistDialog(oldName,id,indexOfItem);
        }
    }
    // Recycler View....>>
    private void initRecyclerView() {
        // Builds a new adapter over the current playlists list on every call, so each reload
        // replaces the adapter instead of refreshing the old one. allPlaylistsAdapter then points
        // at the new adapter, and that is the one later notify calls reach.
        AP_recycler= findViewById(R.id.all_playlist_recycler);
        AP_recycler.setLayoutManager(new LinearLayoutManager(context));

        allPlaylistsAdapter = new All_playlistsAdapter(this, playlists);
        AP_recycler.setAdapter(allPlaylistsAdapter);
    }
    // gets all available playlist.....>>
    @SuppressLint("NotifyDataSetChanged")
    private void getAllPlaylist(){

        // playlists must be replaced before initRecyclerView runs, since the new adapter keeps
        // this exact list reference.
        playlists = songLibrary.getAllPlaylists(this);
        initRecyclerView();

    }
    private void showMessageOkCancel(String message, DialogInterface.OnClickListener okListener) {
        // Cancel has no listener, so it only closes the dialog and nothing is requested.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    // END>>>

    // SHowCreate Playlist Dialog.....>>

    private void showCreatePlaylistDialog() {

        // Cancelable, so back or an outside tap closes the dialog without creating anything; only
        // the create button reaches newPlaylist, which dismisses it.
        createPlaylistDialog = new Dialog(this);
        createPlaylistDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        createPlaylistDialog.setCancelable(true);
        createPlaylistDialog.setContentView(R.layout.create_playlist);
        createPlaylistDialog.show();

        RelativeLayout relativeLayout = createPlaylistDialog.findViewById(R.id.create_playlist_cover);
        utils.setBackground(this,relativeLayout);
        TextView title = createPlaylistDialog.findViewById(R.id.create_playlist_title);
        title.setTextColor(utils.getTextColor(this));
        EditText playlistName =createPlaylistDialog.findViewById(R.id.create_playlist_name);
        playlistName.setTextColor(utils.getTextColor(this));

        Button create_btn = createPlaylistDialog.findViewById(R.id.create_playlist_btn);
        create_btn.setTextColor(utils.getAccentColor(this));

        create_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is read at click time and passed unchanged, surrounding spaces
                // included.
                newPlaylist(playlistName.getText().toString());
            }
        });


    }

    /**
     * The field is prefilled with the old name, so pressing rename without editing reaches
     * renamePlaylist's same-id check and writes nothing.
     */
    private void showRenamePlaylistDialog(String oldName,long playlistId,int indexOfItem) {

        renamePlaylistDialog = new Dialog(this);
        renamePlaylistDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        renamePlaylistDialog.setCancelable(true);
        renamePlaylistDialog.setContentView(R.layout.rename_playlist);
        renamePlaylistDialog.show();

        RelativeLayout relativeLayout = renamePlaylistDialog.findViewById(R.id.rename_playlist_cover);
        utils.setBackground(this,relativeLayout);
        TextView title = renamePlaylistDialog.findViewById(R.id.rename_playlist_title);
        title.setTextColor(utils.getTextColor(this));
        EditText RplaylistName =renamePlaylistDialog.findViewById(R.id.rename_playlist_name);
        RplaylistName.setTextColor(utils.getTextColor(this));
        RplaylistName.setText(oldName);

        Button rename_btn = renamePlaylistDialog.findViewById(R.id.rename_playlist_btn);
        rename_btn.setTextColor(utils.getAccentColor(this));

        rename_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // playlistId and indexOfItem are the values captured when the dialog was opened
                // from the row menu.
                renamePlaylist(RplaylistName.getText().toString(),playlistId,indexOfItem);
            }
        });


    }
    // END>>>

    // Creating a new Playlist....>>
    private void newPlaylist(String playlist) {

        // Only the empty string is refused; a name made of spaces passes, since
        // equalsIgnoreCase("") is true only for "".
        if (!playlist.equalsIgnoreCase("")) {

            // The dialog closes before the duplicate check, so a name already in use closes it
            // with no message and no change.
            createPlaylistDialog.dismiss();
            // -1 means no playlist has exactly this name; any other value is the id of an existing
            // one, and nothing is created.
            long playl_id = checkPlaylits(this, playlist);
            if (playl_id == -1) {
                ContentValues values = new ContentValues(1);
                values.put(MediaStore.Audio.Playlists.NAME, playlist);
                // Inserting a row with only NAME set makes the MediaStore create the playlist. The
                // returned URI ends in the new row's id, so a URI ending in /42 gives playlistId
                // 42.
                Uri uri = getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
                Long playlistId = Long.parseLong(uri.getLastPathSegment());
                Toast.makeText(this, "New Playlist:" +playlist+ " was created", Toast.LENGTH_SHORT).show();
                // Appends to the local list instead of reloading, so playlists and
                // allPlaylistsAdapter must already have been set by getAllPlaylist.
                playlists.add(new Playlists(playlistId,playlist));
                allPlaylistsAdapter.notifyDataSetChanged();

            }


        } else {

            Toast.makeText(this,"Field can't be empty ",Toast.LENGTH_SHORT).show();


        }

    }

    /**
     * Takes the typed name, the id of the playlist being renamed and its position in playlists.
     */
    private void renamePlaylist(String playlist,long id, int indexOfItem){
        if(!playlist.equalsIgnoreCase("")) {
            renamePlaylistDialog.dismiss();

            long common_id = checkPlaylits(this, playlist);
            // If the first playlist with this name is the one being renamed, the name is unchanged
            // and nothing is written. For example, renaming id 7 from "Road" to "Road" gives
            // common_id 7 and returns with no message.
            if(common_id == id){
                return;
            }else if(common_id!=-1){

                Toast.makeText(this, "There is already a playlist with the same name", Toast.LENGTH_SHORT).show();
                return;
            }


            ContentValues values = new ContentValues(1);
            values.put(MediaStore.Audio.Playlists.NAME,playlist);
            // Selects the row by _ID. id is a long, so the clause holds only digits after the
            // equals sign, for example "_id=7".
            getContentResolver().update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values,
                    MediaStore.Audio.Playlists._ID + "=" + id, null);
            // indexOfItem must still be this playlist's position. Because every add, rename and
            // delete ends in notifyDataSetChanged, rows are rebound and positions stay current.
            playlists.get(indexOfItem).setName(playlist);
            allPlaylistsAdapter.notifyDataSetChanged();
            Toast.makeText(this, playlist, Toast.LENGTH_SHORT).show();

        }else{

            Toast.makeText(this,"Field can't be empty ",Toast.LENGTH_SHORT).show();
        }
    }

    //END>>

    //Delete Playlist>>...>>
    public void deletePlayList(long id, int indexOfItem) {

        // Deletes by the playlist's own content URI, so id 7 gives a URI ending in /playlists/7.
        // It then removes the row at indexOfItem from the shared list before notifying, so the
        // list and the adapter agree.
        Uri selectPlaylist =  ContentUris.withAppendedId(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, id);
        getContentResolver().delete(selectPlaylist,null,null);
        playlists.remove(indexOfItem);
        allPlaylistsAdapter.notifyDataSetChanged();
        Toast.makeText(this,"Playlist has been deleted",Toast.LENGTH_SHORT).show();



    }

    public void completeDeletion(long id, int indexOfItem) {

        // Not cancelable, so only the two buttons close the dialog; back and outside taps do
        // nothing.
        confirmDeleteDialog = new Dialog(this);
        confirmDeleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmDeleteDialog.setCancelable(false);
        confirmDeleteDialog.setContentView(R.layout.confirm_playlist_delete);
        confirmDeleteDialog.show();

        RelativeLayout relativeLayout = confirmDeleteDialog.findViewById(R.id.confirm_delete_cover);
        utils.setBackground(this,relativeLayout);
        TextView title = confirmDeleteDialog.findViewById(R.id.confirm_delete_title);
        title.setTextColor(utils.getTextColor(this));

        Button positiveBtn = confirmDeleteDialog.findViewById(R.id.confirm_delete_positive);
        positiveBtn.setTextColor(utils.getAccentColor(this));

        Button negativeBtn = confirmDeleteDialog.findViewById(R.id.confirm_delete_negative);
        negativeBtn.setTextColor(utils.getAccentColor(this));


        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDeleteDialog.dismiss();
            }
        });

        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes before dismissing, using the id and position captured when the row's
                // delete item was chosen.
                deletePlayList(id, indexOfItem);
                confirmDeleteDialog.dismiss();
            }
        });


    }

    //<<...END

    public void launchMostplayed(View view) {
        // The View-taking signature is the form an android:onClick layout attribute calls; the
        // argument is not read.
        startActivity(new Intent(this, MostplayedActivity.class));
    }
    public void launchHistory(View view) {
        startActivity(new Intent(this, HistoryActivity.class));
    }
    public void launchLastAdded(View view) {
        startActivity(new Intent(this, LastAddedActivity.class));
    }
    public void launchFavourite(View view) {
        startActivity(new Intent(this, FavouriteActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume once read access is granted, so a grant made in system
        // settings meanwhile shows here. It asks for nothing: after a denial, asking here would
        // bring the prompt straight back.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            getAllPlaylist();
        }
    }

    //checkPlaylist.........>>>
    private static long checkPlaylits(Context context,String playlistName) {
        // Returns the _ID of the first playlist whose NAME equals playlistName, or -1 if none
        // matches or the query gives no cursor. The name is bound through selArgs, so quotes in it
        // cannot alter the selection clause.
        long playlistId = -1;

        ContentResolver resolver = context.getContentResolver();

        String[] projection = new String[]{MediaStore.Audio.Playlists._ID};
        String selection = MediaStore.Audio.Playlists.NAME + "=?";

        String[] selArgs = new String[]{playlistName};
        Cursor cursor = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, projection, selection, selArgs, null);
        // A null cursor counts as no match, and a cursor that was opened is closed once read.
        if (cursor != null) {
            if (cursor.moveToNext()) {
                playlistId = cursor.getLong(0);
            }
            cursor.close();
        }
        return playlistId;
    }

    //End>>>
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
