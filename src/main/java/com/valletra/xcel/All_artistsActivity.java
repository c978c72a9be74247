/*
 * Shows every artist in a single-column list and opens SpecificArtist for the artist that is
 * tapped. onCreate themes the background, header, title, search button and options button, and
 * ends by calling checkPermissions. Artists are read from SONG_LIBRARY, and the recycler is set
 * up, only while READ_EXTERNAL_STORAGE is granted: directly when it is already held, or later from
 * onRequestPermissionsResult when the user allows it. all_artists_list is one shared instance, so
 * the click handler and the adapter always see the same items in the same order.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class All_artistsActivity extends AppCompatActivity {

    /**
     * Empty until getAllArtists runs; the adapter and the item click listener both hold and read
     * this one list.
     */
    private List<Artists> all_artists_list = new ArrayList<>();
    private RecyclerView AA_recycler ;
    ACTIONS actions;
    UTILITIES utils;
    SONG_LIBRARY song_library ;
    Context context;
    All_ArtistsAdapter artistsAdapter;
    ConstraintLayout background ;
    TextView title ;
    Button optionBtn , search_activity;
    CardView activity_header ;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_artists);

        utils = new UTILITIES();
        background = findViewById(R.id.all_artist_background);
        utils.setBackground(this , background);

        song_library = new SONG_LIBRARY(this);
        actions = new ACTIONS(this);

        title = findViewById(R.id.all_artist_activity_title);
        title.setTextColor(utils.getTextColor(this));

        activity_header = findViewById(R.id.all_artist_activity_header);
        activity_header.setCardBackgroundColor(utils.getDominantColor(this));

        optionBtn = findViewById(R.id.all_artist_activity_option);
        search_activity = findViewById(R.id.all_artist_activity_search_activity);

        search_activity.setBackground(utils.themeAccentImage(this , R.drawable.ic_search));
        search_activity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The search button starts SearchAudio on top of this screen.
                Intent searchActivity = new Intent(getApplicationContext() , SearchAudio.class);
                startActivity(searchActivity);
            }
        });


        optionBtn.setBackground(utils.themeAccentImage(this , R.drawable.ic_more_vert));

        optionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PopupMenu popup = new PopupMenu(All_artistsActivity.this, optionBtn);
                popup.inflate(R.menu.main_menu);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Settings, share, rate and feedback are the only handled ids; any other
                        // item falls to default and is still reported as consumed by returning
                        // true.
                        switch (item.getItemId()) {
                            case R.id.main_popup_settings:
                                Intent settingsActivity = new Intent(All_artistsActivity.this, SettingsActivity.class);
                                startActivity(settingsActivity);
                                break;

                            case R.id.main_popup_share:
                                actions.shareApp(All_artistsActivity.this) ;
                                break;

                            case R.id.main_popup_rateus:
                                actions.rateUs(All_artistsActivity.this);
                                break;

                            case R.id.main_popup_feedback:
                                actions.sendFeedBack(All_artistsActivity.this);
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

        // Runs after every view is themed and wired, so the artist list is loaded and the recycler
        // built on top of the finished layout.
        checkPermissions();

    }

    /**
     * The same code is passed by both requestPermissions calls and matched in
     * onRequestPermissionsResult, so results for other requests are ignored.
     */
    final int MY_PERMISSION_REQUEST_CODE = 123 ;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSION_REQUEST_CODE:
                // Only one permission is requested, so only grantResults[0] matters; an empty
                // array is treated like a denial, which shows the toast and leaves the list
                // without a recycler.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    getAllArtists();
                } else {
                    Toast.makeText(this, "You really need to grant the permission", Toast.LENGTH_LONG).show();


                }
                break;
        }

    }

    private  void checkPermissions() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // This branch runs when no rationale is expected, which covers both the very first
            // request and the case where the user chose not to be asked again. The dialog explains
            // the need first, and the permission is requested only when OK is tapped.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {

                showMessageOkCancel("You need to allow access to audio files",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(All_artistsActivity.this,
                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                        MY_PERMISSION_REQUEST_CODE);
                            }
                        });
                // Returning prevents the direct request below from firing while the dialog is on
                // screen.
                return;
            }

            // When a rationale is expected, the permission is requested immediately, without the
            // dialog.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    MY_PERMISSION_REQUEST_CODE);
        }
        else getAllArtists();

    }

    private void initAllArtistsRecycler() {

        AA_recycler = findViewById(R.id.all_artists_recycler);
        // The linear layout manager lays out one artist per row, scrolling vertically.
        AA_recycler.setLayoutManager(new LinearLayoutManager(context));

        // The click position indexes all_artists_list directly, and that artist's getArtist value
        // is passed to SpecificArtist under the extra key "artist".
        AA_recycler.addOnItemTouchListener(new RecyclerClickListener(getApplicationContext(), AA_recycler, new onItemClickListener() {
            @Override
            public void onClick(View view, int position) {

                Intent specificArtist = new Intent(getApplicationContext() , SpecificArtist.class);
                specificArtist.putExtra("artist", all_artists_list.get(position).getArtist());
                startActivity(specificArtist);
            }
        }));

        // Passing the same list instance keeps the adapter's rows aligned with the positions the
        // click listener reads.
        artistsAdapter = new All_ArtistsAdapter(this, all_artists_list);
        AA_recycler.setAdapter(artistsAdapter);
    }

    private void getAllArtists() {

        // The fetched artists are inserted at index 0, before any items already present, and only
        // then is the recycler built over the list.
        all_artists_list.addAll(0, song_library.getAllArtists(this));
        initAllArtistsRecycler();

    }

    private void showMessageOkCancel(String message, DialogInterface.OnClickListener okListener) {

        // The negative button has no listener, so Cancel only dismisses the dialog and no request
        // is made.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }


}
