/*
 * Shows a scrollable list of audio folders, styled with colours and images from UTILITIES, and
 * opens SpecificFolder for the tapped row. onCreate themes the header, wires the search and
 * overflow buttons, then calls checkPermissions. If read-external-storage access is already held,
 * checkPermissions loads the list at once; otherwise it requests access under code 123, and
 * onRequestPermissionsResult resumes the same load on a grant. getAllFolders fills all_foldersList
 * from SONG_LIBRARY and only then builds the RecyclerView, so the adapter and the click handler
 * share that list. While access is refused, the recycler is never set up.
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

public class All_foldersActivity extends AppCompatActivity {

    RecyclerView AF_recycler;
    SONG_LIBRARY song_library;
    /**
     * Starts empty and is replaced by getAllFolders. The click handler reads this field at tap
     * time, so a row position maps onto whichever list was last given to the adapter.
     */
    private List<Folders> all_foldersList = new ArrayList<>();
    Context context;
    private All_FoldersAdapter foldersAdapter;
    ConstraintLayout background;
    UTILITIES utils;
    ACTIONS actions;
    TextView title;
    CardView activity_header;
    Button optionBtn, search_activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_folders);

        utils = new UTILITIES();
        song_library = new SONG_LIBRARY(this);

        background = findViewById(R.id.all_folders_background);
        // The background and every colour or drawable below come from utils, so it must be created
        // before any styling call.
        utils.setBackground(All_foldersActivity.this, background);

        actions = new ACTIONS(this);

        title = findViewById(R.id.all_folder_activity_title);
        title.setTextColor(utils.getTextColor(this));

        activity_header = findViewById(R.id.all_folder_activity_header);
        activity_header.setCardBackgroundColor(utils.getDominantColor(this));

        optionBtn = findViewById(R.id.all_folder_activity_option);
        search_activity = findViewById(R.id.all_folder_activity_search_activity);
        // The search button gets a themed copy of the search icon, and a tap starts SearchAudio
        // with no extras.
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
                // A new PopupMenu is built and anchored to the button on each tap, so no menu
                // state carries over between taps.
                PopupMenu menu = new PopupMenu(All_foldersActivity.this, optionBtn);
                menu.inflate(R.menu.main_menu);
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // An item matched by no case still reaches the return below, so every
                        // click is reported as handled.
                        switch (menuItem.getItemId()) {
                            case R.id.main_popup_settings: {
                                Intent intent = new Intent(All_foldersActivity.this, SettingsActivity.class);
                                startActivity(intent);
                                break;
                            }
                            case R.id.main_popup_feedback: {
                                actions.sendFeedBack(All_foldersActivity.this);
                                break;
                            }
                            case R.id.main_popup_share: {
                                actions.shareApp(All_foldersActivity.this);
                                break;
                            }
                            case R.id.main_popup_rateus: {
                                actions.rateUs(All_foldersActivity.this);
                                break;
                            }
                        }
                        return true;
                    }
                });
                menu.show();
            }
        });

        // Runs after all the wiring, so the header and both buttons work even while the permission
        // prompt is pending or was refused.
        checkPermissions();

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // 123 is the request code passed by both requestPermissions calls in checkPermissions;
        // results for any other code are ignored.
        if (requestCode == 123) {

            // An empty grantResults array takes the refusal branch, like an explicit denial, and
            // shows the toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getAllFolders();

            } else {
                Toast.makeText(this, "You really need to grant the permission", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void checkPermissions() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // When the platform reports that no rationale is needed, the request goes through an
            // OK/Cancel dialog first. Cancel closes it and leaves the list unloaded, because
            // checkPermissions is only called from onCreate.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {

                showMessageOkCancel("You need to allow access to audio files",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(All_foldersActivity.this,
                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                        123);
                            }
                        });
                return;
            }

            // Otherwise the system prompt is raised directly, and its answer arrives in
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    123);

            // Returning here keeps getAllFolders from running before access is granted.
            return;
        }

        // Reached only when the permission was already held at creation time.
        getAllFolders();
    }


    private void initRecyclerView(){

        AF_recycler = findViewById(R.id.all_folders_recycler);
        // On a tap, the row's position indexes all_foldersList, and that entry's getFolder() value
        // goes to SpecificFolder under the "folder" extra.
        AF_recycler.addOnItemTouchListener(new RecyclerClickListener(getApplicationContext(), AF_recycler, new onItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                Intent intent = new Intent(getApplicationContext(), SpecificFolder.class);
                intent.putExtra("folder", all_foldersList.get(position).getFolder());
                startActivity(intent);
            }
        }));
        AF_recycler.setLayoutManager(new LinearLayoutManager(context));
        // The adapter gets the list just loaded, so the row indexes it shows match the indexes the
        // click handler uses.
        foldersAdapter = new All_FoldersAdapter(this, all_foldersList);
        AF_recycler.setAdapter(foldersAdapter);
    }

    /**
     * The field must be assigned before initRecyclerView,
     * which passes it to the adapter.
     */
    private void getAllFolders(){
        all_foldersList = song_library.getAllFolders(All_foldersActivity.this);
        initRecyclerView();
    }


    /**
     * Builds a two-button dialog: only OK carries a listener, and Cancel passes null, so it just
     * closes.
     */
    private void showMessageOkCancel(String message, DialogInterface.OnClickListener OkClickListener) {
        new AlertDialog.Builder(All_foldersActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", OkClickListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }


}
