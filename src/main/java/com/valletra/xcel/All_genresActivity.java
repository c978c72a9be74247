/*
 * Lists audio genres in a RecyclerView, styled with UTILITIES colours and images, and opens
 * SpecificGenre for the tapped row. onCreate themes the header and wires the search and overflow
 * buttons before checkPermissions decides how to proceed. If read-external-storage access is held,
 * the genres load at once; otherwise access is requested under code 123, and a grant in
 * onRequestPermissionsResult triggers the same load. getAllGenres replaces all_genre_list from
 * SONG_LIBRARY and then builds the recycler, so the adapter and the tap handler index the same
 * list.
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

public class All_genresActivity extends AppCompatActivity {

    RecyclerView AG_recycler;
    All_GenresAdapter genresAdapter;
    Context context;
    /**
     * Empty until getAllGenres replaces it. The tap handler reads the field when a row is clicked,
     * so positions line up with the list most recently handed to the adapter.
     */
    List<Genres> all_genre_list = new ArrayList<>();
    SONG_LIBRARY songLibrary;
    ACTIONS actions;
    ConstraintLayout background;

    UTILITIES utils;
    TextView title;
    CardView activity_header;
    Button optionBtn, search_activity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_genres);

        utils = new UTILITIES();

        background = findViewById(R.id.all_genres_background);
        // Every colour and drawable applied in onCreate comes from utils, so it is created before
        // the first styling call.
        utils.setBackground(this, background);

        songLibrary = new SONG_LIBRARY(this);
        actions = new ACTIONS(this);

        title = findViewById(R.id.all_genre_activity_title);
        title.setTextColor(utils.getTextColor(this));

        activity_header = findViewById(R.id.all_genre_activity_header);
        activity_header.setCardBackgroundColor(utils.getDominantColor(this));

        optionBtn = findViewById(R.id.all_genre_activity_option);

        search_activity = findViewById(R.id.all_genre_activity_search_activity);
        // The search icon is tinted through utils, and a tap opens SearchAudio with no extras.
        search_activity.setBackground(utils.themeAccentImage(this, R.drawable.ic_search));
        search_activity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SearchAudio.class);
                startActivity(intent);
            }
        });

        optionBtn.setBackground(utils.themeAccentImage(this, R.drawable.ic_more_vert));
        optionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is inflated from main_menu on each tap and anchored to the overflow
                // button.
                PopupMenu menu = new PopupMenu(All_genresActivity.this, optionBtn);
                menu.inflate(R.menu.main_menu);
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Every branch, including an unmatched item, ends at the return below, so
                        // the click always counts as handled.
                        switch (menuItem.getItemId()) {
                            case R.id.main_popup_settings: {
                                Intent intent = new Intent(All_genresActivity.this, SettingsActivity.class);
                                startActivity(intent);
                                break;
                            }
                            case R.id.main_popup_feedback: {
                                actions.sendFeedBack(All_genresActivity.this);
                                break;
                            }
                            case R.id.main_popup_share: {
                                actions.shareApp(All_genresActivity.this);
                                break;
                            }
                            case R.id.main_popup_rateus: {
                                actions.rateUs(All_genresActivity.this);
                                break;
                            }
                        }
                        return true;
                    }
                });
                menu.show();
            }
        });


        // Called last, so the themed header and both buttons are in place whatever the permission
        // outcome.
        checkPermissions();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Matches the request code used by both requestPermissions calls below; any other code is
        // ignored.
        if (requestCode == 123) {

            // Only the first result is checked, since one permission is requested; an empty array
            // falls into the toast branch.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getAllGenres();

            } else {
                Toast.makeText(this, "You really need to grant the permission", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void checkPermissions() {

        if (ContextCompat.checkSelfPermission(All_genresActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // When the platform says no rationale is needed, an OK/Cancel dialog appears first and
            // the request runs only on OK. After Cancel, the genres stay unloaded, because
            // onCreate is the only caller of checkPermissions.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(All_genresActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {

                showMessageOkCancel("You need to allow access to audio files",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(All_genresActivity.this,
                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                        123);
                            }
                        });
                return;
            }

            // Otherwise the system prompt appears directly, and the result is delivered to
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(All_genresActivity.this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    123);

            // Stops here so getAllGenres waits for a granted result instead of running without
            // access.
            return;
        }

        // Reached only when the permission was already held when the activity was created.
        getAllGenres();
    }


    private void initRecyclerView(){

        AG_recycler = findViewById(R.id.all_genres_recycler);
        // A tap sends SpecificGenre two extras from the same list entry: the genre's getId() under
        // "genre" and its getGenre() text under "name".
        AG_recycler.addOnItemTouchListener(new RecyclerClickListener(getApplicationContext(), AG_recycler, new onItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                Intent intent = new Intent(getApplicationContext(), SpecificGenre.class);
                intent.putExtra("genre", all_genre_list.get(position).getId());
                intent.putExtra("name", all_genre_list.get(position).getGenre());
                startActivity(intent);
            }
        }));
        AG_recycler.setLayoutManager(new LinearLayoutManager(context));
        // The adapter receives the freshly loaded list, keeping displayed rows aligned with the
        // indexes the tap handler reads.
        genresAdapter = new All_GenresAdapter(this, all_genre_list);
        AG_recycler.setAdapter(genresAdapter);
    }

    /**
     * The list field is assigned before initRecyclerView, which passes it to the adapter, so the
     * adapter never sees the empty starting list.
     */
    private void getAllGenres(){
        all_genre_list = songLibrary.getAllGenres(All_genresActivity.this);
        initRecyclerView();
    }


    /**
     * Shows a message with OK and Cancel: OK runs the supplied listener, and Cancel has none and
     * only closes the dialog.
     */
    private void showMessageOkCancel(String message, DialogInterface.OnClickListener OkClickListener) {
        new AlertDialog.Builder(All_genresActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", OkClickListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }


}
