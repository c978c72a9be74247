/*
 * Shows every album in a two-column grid and opens SpecificAlbum for the album that is tapped.
 * onCreate themes the background, header, title, search button and options button, then calls
 * checkPermissions as its last step. Albums are loaded from SONG_LIBRARY, and the grid is built,
 * only once READ_EXTERNAL_STORAGE is held: either at once or from onRequestPermissionsResult after
 * the user grants it. all_albums_list is the one instance shared by the adapter and the click
 * listener, so a click position indexes the same list the grid displays.
 */
package com.valletra.xcel;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class All_albumsActivity extends AppCompatActivity  {


    /**
     * Ties requestPermissions to its result callback: both request calls in checkPermissions pass
     * it, and onRequestPermissionsResult ignores any other code.
     */
    final int MY_PERMISSION_REQUEST_CODE = 33444;
    /**
     * Starts empty and is filled only by getAllAlbums; the adapter and the item click handler both
     * read this instance.
     */
    private List<Albums> all_albums_list = new ArrayList<>();
    private RecyclerView AA_recycler ;
    ACTIONS actions;
    UTILITIES utils;
    SONG_LIBRARY song_library ;
    Context context;
    All_AlbumsAdapter albumsAdapter;
    ConstraintLayout background ;
    TextView title ;
    Button optionBtn , search_activity;
    CardView activity_header ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_albums);

        utils = new UTILITIES();
        background = findViewById(R.id.all_albums_activity);
        utils.setBackground(this , background);
        song_library = new SONG_LIBRARY(this);
        actions = new ACTIONS(this);

        title = findViewById(R.id.all_albums_activity_title);
        title.setTextColor(utils.getTextColor(this));

        activity_header = findViewById(R.id.all_albums_activity_header);
        activity_header.setCardBackgroundColor(utils.getDominantColor(this));

        optionBtn = findViewById(R.id.all_albums_activity_option);
        search_activity = findViewById(R.id.all_albums_activity_search_activity);

        search_activity.setBackground(utils.themeAccentImage(this , R.drawable.ic_search));
        search_activity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Search opens SearchAudio as a new screen on top of this one.
                Intent searchActivity = new Intent(getApplicationContext() , SearchAudio.class);
                startActivity(searchActivity);
            }
        });


        optionBtn.setBackground(utils.themeAccentImage(this , R.drawable.ic_more_vert));

        optionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PopupMenu popup = new PopupMenu(All_albumsActivity.this, optionBtn);
                popup.inflate(R.menu.main_menu);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Only the four main-menu ids do anything; other items are consumed with
                        // no effect because the method always returns true.
                        switch (item.getItemId()) {
                            case R.id.main_popup_settings:
                                Intent settingsActivity = new Intent(All_albumsActivity.this, SettingsActivity.class);
                                startActivity(settingsActivity);
                                break;

                            case R.id.main_popup_share:
                                actions.shareApp(All_albumsActivity.this) ;
                                break;

                            case R.id.main_popup_rateus:
                                actions.rateUs(All_albumsActivity.this);
                                break;

                            case R.id.main_popup_feedback:
                                actions.sendFeedBack(All_albumsActivity.this);
                                break;

                            default:
                                break;
                        }
                        return true;

                    }
                });
                popup.show();
            }
        });


        // Comes after all views are set up, so the list is loaded and the grid built only once the
        // themed layout is in place.
        checkPermissions();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSION_REQUEST_CODE:
                // Only the first result is checked because only one permission is requested; an
                // empty array counts as a denial, which shows the toast and leaves the grid
                // unbuilt.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    getAllAlbums();
                } else {
                    Toast.makeText(this, "You really need to grant the permission", Toast.LENGTH_LONG).show();


                }
                break;
        }

    }

    private  void checkPermissions() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // shouldShowRequestPermissionRationale is false both before the first request and
            // after the user chose not to be asked again. In that case an explanation dialog comes
            // first, and the request is made only when OK is pressed; Cancel leaves the list
            // unloaded.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {

                showMessageOkCancel("You need to allow access to audio files",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(All_albumsActivity.this,
                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                        MY_PERMISSION_REQUEST_CODE);
                            }
                        });
                // Returning here stops the direct request below from being made while the dialog
                // is still open.
                return;
            }

            // Reached when the system says a rationale should be shown; the request is then made
            // straight away, without the dialog.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    MY_PERMISSION_REQUEST_CODE);
        }
        else getAllAlbums();

    }

    private void initAllALbumsRecycler() {

        AA_recycler = findViewById(R.id.all_albums_recycler);
        // The grid layout places two albums in each row.
        AA_recycler.setLayoutManager(new GridLayoutManager(context, 2));

        // The tapped position is used as an index into all_albums_list, and that album's getAlbum
        // value is sent to SpecificAlbum under the extra key "album".
        AA_recycler.addOnItemTouchListener(new RecyclerClickListener(getApplicationContext(), AA_recycler, new onItemClickListener() {
            @Override
            public void onClick(View view, int position) {

                Intent specificAlbum = new Intent(getApplicationContext() , SpecificAlbum.class);
                specificAlbum.putExtra("album", all_albums_list.get(position).getAlbum());
                startActivity(specificAlbum);
            }
        }));

        // The adapter receives the same list object that the click listener above indexes.
        albumsAdapter = new All_AlbumsAdapter(this, all_albums_list);
        AA_recycler.setAdapter(albumsAdapter);
    }

    private void getAllAlbums() {

        // Inserts the fetched albums at index 0, ahead of anything already in all_albums_list,
        // then builds the grid around that list.
        all_albums_list.addAll(0, song_library.getAllAlbums(this));
        initAllALbumsRecycler();

    }

    private void showMessageOkCancel(String message, DialogInterface.OnClickListener okListener) {

        // Cancel has no listener, so it only dismisses the dialog and no permission request
        // follows.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

}
