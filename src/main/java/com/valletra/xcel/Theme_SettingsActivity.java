/*
 * Lets the user choose one of three app backgrounds from a horizontal list and saves the choice.
 * onCreate applies the stored background, fills the list and builds the recycler, then shows the
 * saved sample preview. run() records the chosen bitmap, name and sample, then starts AsyncRunner
 * in the background. AsyncRunner stores these in the MyPref SharedPreferences along with a text
 * color chosen from the name, derives a dominant color with Palette and prompts a restart.
 * setBackground only previews a choice on screen; nothing is persisted there.
 */
package com.valletra.xcel;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class Theme_SettingsActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    BackgroundsAdapter backgroundsAdapter;
    List<Backgrounds> backgroundsList;
    private Uri mCropImageUri;

    CardView activity_header;
    Button back_nav;
    ImageView sample;
    TextView title;
    /**
     * Resource id of the currently chosen background, set by list taps and by setBackground.
     */
    int Background;

    UTILITIES utils;
    ACTIONS actions;

    ConstraintLayout layout;
    ConstraintLayout sampleLayout;

    /**
     * image, name and sampleRes carry the pending selection from run() to AsyncRunner, which reads
     * them rather than taking parameters.
     */
    Bitmap image,path;
    int sampleRes;
    String name;

    private int REQ_CODE=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme__settings);

        // Must exist before initData, which appends to it and hands it to the adapter.
        backgroundsList = new ArrayList<>();

        layout=findViewById(R.id.theme_settings_activity);
        sampleLayout=findViewById(R.id.background_sample_view);
        sample=findViewById(R.id.background_sample);

        utils=new UTILITIES();
        // Applies the stored background to both the full screen and the preview area.
        utils.setBackground(this,layout);
        utils.setBackground(this,sampleLayout);

        // initData fills all three entries before building the recycler, so the adapter starts
        // with the full list.
        initData();

        actions=new ACTIONS(this);

        title =findViewById(R.id.theme_settings_activity_title);
        title.setTextColor(utils.getTextColor(this));

        activity_header=findViewById(R.id.theme_settings_activity_header);
        // The header uses the dominant color that utils provides.
        activity_header.setCardBackgroundColor(utils.getDominantColor(this));


        back_nav=findViewById(R.id.theme_settings_activity_close) ;
        back_nav.setBackground(utils.themeAccentImage(this,R.drawable.ic_remove));

        // The close button only finishes this activity.
        back_nav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent searchIntent=new Intent(getApplicationContext(),SearchAudio.class);
                finish();

            }
        });


        // Shows the stored sample once the views above are set up.
        initImage();

    }

    private void initRecycler() {

        recyclerView=findViewById(R.id.background_recycler);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.HORIZONTAL,false);
        recyclerView.setLayoutManager(layoutManager);

        backgroundsAdapter=new BackgroundsAdapter(this,backgroundsList);
        recyclerView.setAdapter(backgroundsAdapter);

        //ADDING ON CLICK LISTENER INTERFACE
        recyclerView.addOnItemTouchListener(new RecyclerClickListener(this, recyclerView, new onItemClickListener() {
            // A tap only records the entry's full background resource id; it neither previews nor
            // saves.
            @Override
            public void onClick(View view, int position) {
                Background = backgroundsList.get(position).getSrc();
            }
        }));

    }

    private void initData() {
        // Each entry gives a display name, a full background drawable and a sample drawable. The
        // names matter because AsyncRunner compares them without regard to case to pick the text
        // color.
        backgroundsList.add(new Backgrounds("Dark",R.drawable.dark_background,R.drawable.dark_background_sample));
        backgroundsList.add(new Backgrounds("Light",R.drawable.light_background,R.drawable.light_background_sample));
        backgroundsList.add(new Backgrounds("Black",R.drawable.black_background,R.drawable.black_background_sample));
        initRecycler();
    }

    /**
     * Runs the save off the main thread using the fields set by run(). Any exception is printed
     * and the task returns null.
     */
    private class AsyncRunner extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object... params) {
            try {
                Thread.sleep(10);
                saveImageInSharePreference(image,name,sampleRes);
                // "Light" gives black text and "Dark" or "Black" give white text; any other name
                // leaves the stored text color unchanged.
                if(name.equalsIgnoreCase("Light"))
                {
                    utils.setTextColor(Color.parseColor("#000000"),Theme_SettingsActivity.this);
                }
                else if((name.equalsIgnoreCase("Dark") ) || (name.equalsIgnoreCase("Black") ))
                {
                    utils.setTextColor(Color.parseColor("#ffffff"),Theme_SettingsActivity.this);
                }
                restart();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Entry point for saving a choice. The fields must be set before execute, because the task
     * reads them; the argument 100 passed to execute is not read by doInBackground.
     */
    public void run(Bitmap bitmap,String backgroundName,int sampleRes) {
        image = bitmap;
        name=backgroundName;
        this.sampleRes=sampleRes;
        AsyncRunner saveTask = new AsyncRunner();
        saveTask.execute(100);
    }
    /**
     * Previews a background on the screen and the sample area, then refreshes the header, title
     * and close button from utils. It shows the sampleRes field, which only run() assigns.
     */
    public void setBackground(int Back) {

        Background=Back;
        layout.setBackgroundResource(Background);
        sampleLayout.setBackgroundResource(Background);
        activity_header.setCardBackgroundColor(utils.getDominantColor(this));
        title.setTextColor(utils.getTextColor(this));
        back_nav.setBackground(utils.themeAccentImage(this,R.drawable.ic_remove));
        setImage(sampleRes);
    }

    /**
     * Compresses the bitmap to JPEG at quality 100 and Base64-encodes it so it fits in a string
     * preference. Each commit writes to storage synchronously before the next put.
     */
    private void saveImageInSharePreference(Bitmap bitmap,String backgroundName,int sampleRes) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        String imageString = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT) ;

        SharedPreferences prefs = this.getSharedPreferences("MyPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("BACKGROUND_IMAGE",imageString ); //storing image as string
        editor.commit();
        editor.putString("BACKGROUND_NAME", backgroundName);
        editor.commit();
        editor.putInt("BACKGROUND_SAMPLE", sampleRes);
        editor.commit();

        // The dominant color is derived from the same bitmap that was just stored.
        setDominantColor(bitmap);
    }
    public void setImage(int sampleRes)
    {
        sample.setImageResource(sampleRes);
    }

    public void initImage(){
        SharedPreferences prefs = this.getSharedPreferences("MyPref",MODE_PRIVATE);
        // Falls back to the black sample when nothing has been saved yet.
        int sampleRes = prefs.getInt("BACKGROUND_SAMPLE", R.drawable.black_background_sample);
        setImage(sampleRes);
    }

    private void setDominantColor(Bitmap image) {

        SharedPreferences prefs = this.getSharedPreferences("MyPref",MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();

        // Palette generates asynchronously and calls back later, so the color is written after
        // this method returns. The editor is final so the callback can use it.
        Palette.from(image).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(Palette palette) {
                Palette.Swatch dominantSwatch = palette.getDominantSwatch();
                // An image with no dominant swatch stores black.
                if(dominantSwatch == null)
                {
                    editor.putInt("BACKGROUND_DOMINANTCOLOR",Color.parseColor("#000000"));
                    editor.commit();
                }

                else {

                    Integer dominantColor = dominantSwatch.getRgb();
                    editor.putInt("BACKGROUND_DOMINANTCOLOR",dominantColor);
                    editor.commit();
                }
            }
        });
    }

    /**
     * Shows a notice for 4000 ms because the saved theme only takes effect after a restart; its OK
     * action restarts through ACTIONS.
     */
    private void restart() {
        Snackbar.make(findViewById(R.id.theme_settings_activity),"RESTART app to take effect !", 4000)
                .setActionTextColor(utils.getAccentColor(this))
                .setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        actions.restartAPP(Theme_SettingsActivity.this);
                    }
                })
                .show();
    }


}
