/*
 * Collects the music player's shared helpers: clock-style and spoken-style duration labels,
 * conversion between playback position and a 0–100 progress value, a human-readable file size, and
 * typed getters and setters over the private "MyPref" SharedPreferences file. Stored text and
 * accent colors flow from those getters into the tint helpers, which recolor icons, seek bars,
 * progress bars, switches and backgrounds. The palette helpers extract a swatch from an album-art
 * bitmap in the background. They apply it only when the adaptive-UI flag is on, and otherwise fall
 * back to the accent color or to black. Every preference method overwrites the same two instance
 * fields, so they only describe the most recent call.
 */
package com.valletra.xcel;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.palette.graphics.Palette;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state besides the two preference fields, so each method's result depends only on its
 * arguments and on what is stored in "MyPref".
 */
public class UTILITIES {
    /**
     * Reassigned by almost every preference accessor to the "MyPref" file of the context passed
     * in; it reflects whichever accessor ran last.
     */
    SharedPreferences preferences;
    /**
     * Editor created by the most recent accessor; the getters create one too, but only the setters
     * write through it, using apply(), which persists asynchronously.
     */
    SharedPreferences.Editor editor;
    /**
     * Produces a zero-padded clock label; for example 3,725,000 ms gives hrs 1, min 2, sec 5 and
     * the label "01:02:05", while 65,000 ms gives "01:05" because the hour part is dropped.
     */
    public String getFullDuration(Context context, Long dur){ /*converting milliseconds to a time label*/
        // 3,600,000 ms is one hour and 60,000 ms one minute; each later field works on the
        // remainder of the previous division, so fractions of a second are truncated.
        int hrs = (int)(dur/3600000);
        int min = (int)((dur%3600000))/60000;
        int sec = (int)((dur%3600000)%60000/1000);
        String durHRS ="";
        // The hour part only appears when hrs is above zero, padded to two digits below ten; a
        // duration of 100 hours or more still prints all its digits.
        if(hrs>0 && hrs>=10){durHRS=hrs+":";}
        else if(hrs >0 && hrs<10){durHRS="0"+hrs+":";}
        String durMIN = (min<10)?"0"+min:""+min;
        String durSEC = (sec<10)?"0"+sec:""+sec;
        String durationLabel = durHRS+durMIN+":"+durSEC;
        return durationLabel;
    }
    /**
     * Converts a position to a whole percentage of the total; both values are first cut to whole
     * seconds, so 90,500 of 181,000 ms becomes 90/181, which is 49.7 and is returned as 49.
     */
    public int convertDurtoProgress(long currentdur, long totaldur){
        Double percentage =0.0;
        long currentSec = (int)(currentdur/1000);
        long totalSec = (int)(totaldur/1000);
        // When the total is under one second, totalSec is 0 and the double division gives NaN or
        // Infinity, which intValue turns into 0 or Integer.MAX_VALUE respectively.
        percentage = ((double)currentSec/(double)totalSec)*100;
        return percentage.intValue();
    }
    /**
     * Inverse of convertDurtoProgress: maps a 0–100 progress value back to milliseconds, always a
     * whole number of seconds.
     */
    public int progressToDurr(int progress, int totalDur){
        int totalDurinSec = totalDur/1000; /*converting duration to seconds*/
        // Example: progress 50 with totalDur 181,000 gives 181 seconds, then 90.5, truncated to
        // 90, and finally 90,000 ms after the multiplication below.
        int currrentduration = (int)(((double)progress/100.0)*(double)totalDurinSec);
        currrentduration = currrentduration*1000;
        return currrentduration;
    }

    /**
     * Same field split as getFullDuration, but minutes are never padded: 65,000 ms gives "1:05"
     * and 3,725,000 ms gives "01:2:05".
     */
    public String convertTime(long milisec){
        int hour=(int)(milisec/3600000);
        int min = (int)(milisec%3600000)/60000;
        int secs = (int)((milisec%3600000)%60000/1000) ;
        String durHOUR=""; /*duration in hour*/
        if(hour>0 && hour>=10){durHOUR=hour+":";}
        else if(hour >0 && hour<10){durHOUR="0"+hour+":";}
        String minuteLabel =""+min;
        // Only the seconds are padded to two digits so the label always ends in two second digits.
        String secondsLable =(secs<10)?"0"+secs:""+secs;
        String label=(durHOUR+minuteLabel+":"+secondsLable); /*constructing label*/
        return label;
    }

    /**
     * Builds a worded label; 3,725,000 ms gives "1hr ,2mins,5 secs" and 61,000 ms gives "1min,01
     * sec".
     */
    public String convertTimerString(long milisec){
        int hour=(int)(milisec/3600000);
        int min = (int)(milisec%3600000)/60000;
        int secs = (int)((milisec%3600000)%60000/1000);
        String durHOUR="";/*duration in hour*/
        // Zero hours adds nothing, one hour uses the singular form, and two or more use the
        // plural.
        if(hour==0){durHOUR=""; }
        else if(hour <2){durHOUR=hour+"hr ,";}
        else{durHOUR=hour+"hrs ,";}
        // Values below two (0 or 1) take the singular unit, and a seconds value below two is also
        // prefixed with "0".
        String minuteLabel =(min<2)?min+"min":min+"mins";
        String secondsLable =(secs<2)?"0"+secs+" sec":secs+" secs";
        String label=(durHOUR+minuteLabel+","+secondsLable); /*constructing label*/
        return label;
    }

    /**
     * Scales a byte count to GB, MB or KB with at most two decimals; "#.##" drops trailing zeros,
     * so 1,572,864 bytes prints "1.5 MB".
     */
    public String getFileSize(long size)
    {
        String hrSize = "";
        DecimalFormat dec = new DecimalFormat("#.##");
        double b = size;
        double k = size/1024.0;
        double m = ((size/1024.0)/1024.0);
        double g = (((size/1024.0)/1024.0)/1024.0);
        // Zero bytes yields an empty string rather than "0 KB".
        if (size == 0) {
            hrSize = "";
        } else {
            // Comparisons are strictly greater than, so any size from 1 to exactly 1024 bytes
            // falls through every branch and also returns "".
            if (b > (1024 * 1024 * 1024)) {
                hrSize = dec.format(g).concat(" GB");
            } else if ( b > (1024 * 1024) ) {
                hrSize = dec.format(m).concat(" MB");
            } else if (b > (1024)) {
                hrSize = dec.format(k).concat(" KB");
            }
        }
        return hrSize;
    }

    /**
     * The lint suppression covers the editor created here without a commit or apply.
     */
    @SuppressLint("CommitPrefEdits")
    public int getTextColor(Context context){
        preferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = preferences.edit();
        // Opaque white is the default text color when nothing has been stored.
        int textColor = preferences.getInt("TEXTCOLOR", Color.parseColor("#ffffff"));
        return textColor;
    }

    /**
     * Derives a dimmer secondary text color from the stored text color, matching only exact white
     * or exact black.
     */
    public int getSubTextColor(Context context) {
        int textColor = getTextColor(context);
        // Any other stored text color leaves 0, which as an ARGB int is fully transparent.
        int subtextColor = 0;

        if (textColor == Color.parseColor("#ffffff")) {
            subtextColor = Color.parseColor("#FFB4B4B4");
        } else if (textColor == Color.parseColor("#000000")) {
            subtextColor = Color.parseColor("#6c6b6b");
        }
        return subtextColor;
    }
    public void setTextColor(int textcolor, Context context){
        preferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.putInt("TEXTCOLOR", textcolor);
        editor.apply();
    }
    /**
     * Returns the stored accent color, defaulting to white, with one substitution for the light
     * background.
     */
    public int getAccentColor(Context context){
        preferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // A missing background name counts as "Dark", so only an explicitly stored "Light"
        // triggers the swap below.
        String Background =preferences.getString("BACKGROUND_NAME", "Dark");
        int color = preferences.getInt("ACCENTCOLOR", Color.parseColor("#FFFFFF"));
        // A white accent on the "Light" background is replaced with opaque red; any other accent
        // is returned unchanged.
        if(Background.equalsIgnoreCase("Light") && color == Color.parseColor("#ffffff")){
            color = Color.parseColor("#FFFF0000");
        }
        return color;
    }
    public void setAccentColor(Context context,int color){
        preferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.putInt("ACCENTCOLOR", color);
        editor.apply();

    }

    /**
     * Defaults to true; every palette helper rechecks this flag inside its callback, so a change
     * made while a palette is generating still takes effect.
     */
    public boolean isAdaptiveUi(Context context) {
        preferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = preferences.edit();
        return preferences.getBoolean("ADAPTIVE_UI", true);
    }

    public void setAdaptiveUiState(boolean state, Context context) {
        preferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.putBoolean("ADAPTIVE_UI", state);
        editor.apply();
    }
    /*dominant color*/
    public int getDominantColor(Context context){
        preferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        return preferences.getInt("BACKGROUND_DOMINANTCOLOR", Color.parseColor("#000000"));
    }
    /**
     * Returns the icon resource tinted with the stored dominant color.
     */
    public Drawable DominantaccentImage(Context context,int image){
        // mutate() gives this drawable its own state, so tinting it does not recolor other
        // drawables loaded from the same resource.
        Drawable icon = ContextCompat.getDrawable(context, image).mutate();
        Drawable icon2 = DrawableCompat.wrap(icon);
        DrawableCompat.setTint(icon2, getDominantColor(context));
        // SRC_IN keeps the icon's alpha shape and replaces its colors with the tint.
        DrawableCompat.setTintMode(icon2, PorterDuff.Mode.SRC_IN);
        return icon2;
    }
    /*Other Image setting*/
    public Drawable accentImage(Context context,int image){
        Drawable icon = ContextCompat.getDrawable(context, image).mutate();
        Drawable icon2 = DrawableCompat.wrap(icon);
        DrawableCompat.setTint(icon2, getAccentColor(context));
        DrawableCompat.setTintMode(icon2, PorterDuff.Mode.SRC_IN);
        return icon2;
    }

    /**
     * Tints an icon with the stored text color instead of the accent.
     */
    public Drawable themeAccentImage(Context context,int image){
        Drawable icon = ContextCompat.getDrawable(context, image).mutate();
        Drawable icon2 = DrawableCompat.wrap(icon);
        DrawableCompat.setTint(icon2, getTextColor(context));
        DrawableCompat.setTintMode(icon2, PorterDuff.Mode.SRC_IN);
        return icon2;
    }

    public Drawable convertToDrawable(Context context, int drawable) {
        return ContextCompat.getDrawable(context, drawable);
    }

    /**
     * Tints the button's icon with the album art's vibrant color. The work is asynchronous: true
     * only means generation was started, not that the icon has changed.
     */
    public boolean dynamicAccentImage(final Context context, Bitmap bitmap, final ImageButton button, final int image) {
        try {
            // Palette.from throws IllegalArgumentException for a null or recycled bitmap, which is
            // reported as false with the button left untouched.
            Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                @Override
                public void onGenerated(Palette palette) {
                    // The vibrant swatch can be absent for images without a suitable color, which
                    // is why a fallback branch is needed.
                    Palette.Swatch swatch = palette.getVibrantSwatch();
                    if (null != swatch) {
                        int paletteColor = swatch.getRgb();
                        Drawable d = ContextCompat.getDrawable(context, image).mutate();
                        Drawable dImage = DrawableCompat.wrap(d);
                        DrawableCompat.setTint(dImage, paletteColor);
                        DrawableCompat.setTintMode(dImage, PorterDuff.Mode.SRC_IN);

                        if (isAdaptiveUi(context)) {
                            button.setImageDrawable(dImage);
                        } else {
                            button.setImageDrawable(accentImage(context, image));
                        }
                    } else {
                        button.setImageDrawable(accentImage(context, image));
                    }
                }
            });
            return true;
        } catch (IllegalArgumentException ex) {
            return false;
        }
    }

    /**
     * Same flow as dynamicAccentImage, but it sets the tinted drawable as the view's background.
     */
    public boolean setDynamicBackgroundColor(final Context context, Bitmap bitmap, final View button, final int image) {
        try {
            Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                @Override
                public void onGenerated(Palette palette) {
                    Palette.Swatch swatch = palette.getVibrantSwatch();
                    if (null != swatch) {
                        int paletteColor = swatch.getRgb();
                        Drawable d = ContextCompat.getDrawable(context, image).mutate();
                        Drawable dImage = DrawableCompat.wrap(d);
                        DrawableCompat.setTint(dImage, paletteColor);
                        DrawableCompat.setTintMode(dImage, PorterDuff.Mode.SRC_IN);
                        if (isAdaptiveUi(context)) {
                            button.setBackground(dImage);
                        } else {
                            button.setBackground(accentImage(context, image));
                        }
                    } else {
                        button.setBackground(accentImage(context, image));
                    }
                }
            });
            return true;
        } catch (IllegalArgumentException ex) {
            // Unlike dynamicAccentImage, an invalid bitmap still gives the view the accent-tinted
            // background before returning false.
            button.setBackground(accentImage(context, image));
            return false;
        }
    }

    /**
     * Floating-action-button form of dynamicAccentImage with no result; an invalid bitmap silently
     * leaves the icon as it was.
     */
    public void fabdynamicAccentImage(final Context context, Bitmap bitmap, final FloatingActionButton button, final int image) {
        try {
            Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                @Override
                public void onGenerated(Palette palette) {
                    Palette.Swatch swatch = palette.getVibrantSwatch();
                    if (null != swatch) {
                        int paletteColor = swatch.getRgb();
                        Drawable d = ContextCompat.getDrawable(context, image).mutate();
                        Drawable dImage = DrawableCompat.wrap(d);
                        DrawableCompat.setTint(dImage, paletteColor);
                        DrawableCompat.setTintMode(dImage, PorterDuff.Mode.SRC_IN);

                        if (isAdaptiveUi(context)) {
                            button.setImageDrawable(dImage);
                        } else {
                            button.setImageDrawable(accentImage(context, image));
                        }
                    } else {
                        button.setImageDrawable(accentImage(context, image));
                    }
                }
            });
        } catch (IllegalArgumentException ex) {
        }
    }

    /**
     * Uses the dark muted swatch. When adaptive UI is off or no swatch is found, it falls back to
     * a black tint rather than the accent color.
     */
    public boolean fabdynamicAccentDarkImage(final Context context, Bitmap bitmap, final FloatingActionButton button, final int image) {
        try {
            Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                @Override
                public void onGenerated(Palette palette) {
                    Palette.Swatch swatch = palette.getDarkMutedSwatch();
                    if (null != swatch) {
                        int paletteColor = swatch.getRgb();
                        Drawable d = ContextCompat.getDrawable(context, image).mutate();
                        Drawable dImage = DrawableCompat.wrap(d);
                        DrawableCompat.setTint(dImage, paletteColor);
                        DrawableCompat.setTintMode(dImage, PorterDuff.Mode.SRC_IN);
                        if (isAdaptiveUi(context)) {
                            button.setImageDrawable(dImage);
                        } else {
                            button.setImageDrawable(imageDynamo(context, image, Color.parseColor("#000000")));
                        }
                    } else {
                        button.setImageDrawable(imageDynamo(context, image, Color.parseColor("#000000")));
                    }
                }
            });
            return true;
        } catch (IllegalArgumentException ex) {
            return false;
        }
    }
    /**
     * Synchronous counterpart of the palette helpers: applies the accent-tinted icon immediately.
     */
    public void fabAccentImage(FloatingActionButton button, int image, Context context){
        Drawable d = ContextCompat.getDrawable(context, image).mutate();
        Drawable dImage = DrawableCompat.wrap(d);
        DrawableCompat.setTint(dImage, getAccentColor(context));
        DrawableCompat.setTintMode(dImage, PorterDuff.Mode.SRC_IN);
        button.setImageDrawable(dImage);
    }
    /**
     * General form of the tint helpers, tinting the icon with any caller-supplied color.
     */
    public Drawable imageDynamo(Context context,int image,int color){
        Drawable icon = ContextCompat.getDrawable(context, image).mutate();
        Drawable icon2 = DrawableCompat.wrap(icon);
        DrawableCompat.setTint(icon2, color);
        DrawableCompat.setTintMode(icon2, PorterDuff.Mode.SRC_IN);
        return icon2;
    }

/*Setting ProgressBar Dynamic Color*/
    public void dynamicProgressColor(final Context context, Bitmap bitmap, final ProgressBar progressBar){
        // Colors the progress bar's progress drawable from the vibrant swatch or the accent color;
        // on an invalid bitmap it only logs, leaving the current color.
        try {
            Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                @Override
                public void onGenerated(Palette palette) {
                    Palette.Swatch swatch = palette.getVibrantSwatch();
                    if(null !=swatch) {
                        int paletteColor = swatch.getRgb();
                        if (isAdaptiveUi(context)) {
                            progressBar.getProgressDrawable().setColorFilter(paletteColor, PorterDuff.Mode.SRC_IN);

                        } else {
                            setProgressColor(context, progressBar);
                        }
                    }else {
                        setProgressColor(context, progressBar);
                    }
                }
            });
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Applies the accent color as a SRC_IN filter on the progress drawable; the background track
     * keeps its own color.
     */
    public void setProgressColor(Context context, ProgressBar progressBar) {
        progressBar.getProgressDrawable().setColorFilter(getAccentColor(context), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Colors both the filled track and the thumb; getAccentColor is read once for each.
     */
    public void setSeekBarColor(SeekBar sb, Context context){
        sb.getProgressDrawable().setColorFilter(getAccentColor(context), PorterDuff.Mode.SRC_IN);
        sb.getThumb().setColorFilter(getAccentColor(context), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Palette-based version of setSeekBarColor; returns false only when the bitmap is rejected, in
     * which case the colors are left unchanged.
     */
    public boolean setDyamicSeekBarColor(final SeekBar sb, Bitmap bitmap, final Context context) {
        try {
            Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                @Override
                public void onGenerated(Palette palette) {
                    Palette.Swatch swatch = palette.getVibrantSwatch();
                    if (null != swatch) {
                        int paletteColor = swatch.getRgb();
                        if (isAdaptiveUi(context)) {
                            sb.getProgressDrawable().setColorFilter(paletteColor, PorterDuff.Mode.SRC_IN);
                            sb.getThumb().setColorFilter(paletteColor, PorterDuff.Mode.SRC_IN);
                        } else {
                            setSeekBarColor(sb, context);
                        }

                    } else {
                        setSeekBarColor(sb, context);
                    }
                }
            });
            return true;
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /*ALBUM ART SECTION*/
    public Bitmap albumArt(Context context, Long albumartID){     /*retriving album art*/
        Bitmap bitmap = null;

        try {
            Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");
            Uri ImageUri = ContentUris.withAppendedId(albumArtUri, albumartID);
            try {
                // Decodes the full-size image; an album without art raises FileNotFoundException,
                // which is answered with the bundled placeholder.
                bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), ImageUri);
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.placeholder);
            } catch (NullPointerException ex2) {
                ex2.printStackTrace();
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.placeholder);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }catch (NullPointerException e){
            e.printStackTrace();
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.placeholder);
        }
        return bitmap;
    }

    /*Setting Notification Dynamic Color*/
    public void dynamicNotificationColor(final Context context, Bitmap bitmap, final NotificationCompat.Builder notificationBuilder) {
        // Sets the builder's accent color from the dark muted swatch. Because this happens in the
        // callback, a notification built before the callback runs keeps its previous color.
        try {
            Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                @Override
                public void onGenerated(Palette palette) {
                    Palette.Swatch swatch = palette.getDarkMutedSwatch();
                    if (null != swatch) {
                        int paletteColor = swatch.getRgb();
                        if (isAdaptiveUi(context)) {
                            notificationBuilder.setColor(paletteColor);
                        } else {
                            notificationBuilder.setColor(getAccentColor(context));
                        }
                    } else {
                        notificationBuilder.setColor(getAccentColor(context));
                    }
                }
            });
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            // An invalid bitmap falls back to the accent color immediately, so the builder always
            // receives some color.
            notificationBuilder.setColor(getAccentColor(context));
        }
    }

    /**
     * Maps the stored background name to a drawable resource and applies it to the view.
     */
    public void setBackground(Context context, View backgroundView) {
        List<Backgrounds> backgroundsTheme = new ArrayList<>();
        backgroundsTheme.add(new Backgrounds("Dark", R.drawable.dark_background, R.drawable.dark_background_sample));
        backgroundsTheme.add(new Backgrounds("Light", R.drawable.light_background, R.drawable.light_background_sample));
        backgroundsTheme.add(new Backgrounds("Black", R.drawable.black_background, R.drawable.black_background_sample));
        SharedPreferences preferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // A missing name counts as "Black" here, while getAccentColor treats it as "Dark"; neither
        // is "Light". A name that matches no entry leaves the view's background unchanged.
        String backgroundName = preferences.getString("BACKGROUND_NAME", "Black");
        for (int i = 0, j = backgroundsTheme.size(); i < j; i++) {
            // Matching ignores case, so "dark" and "Dark" select the same entry.
            if (backgroundsTheme.get(i).getName().equalsIgnoreCase(backgroundName)) {
                backgroundView.setBackgroundResource(backgroundsTheme.get(i).getSrc());
            }
        }
    }

    /*setting background colore*/
    public void setDynamicBackground(final View layout, Bitmap bitmap, final Context context){
        // Fills the layout with the dark muted swatch when adaptive UI is on; every other case,
        // including an invalid bitmap, paints it opaque black.
        try {
            Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                @Override
                public void onGenerated(Palette palette) {
                    Palette.Swatch swatch = palette.getDarkMutedSwatch();
                    if(null !=swatch) {
                        int paletteColor = swatch.getRgb();
                        if (isAdaptiveUi(context)) {
                            layout.setBackgroundColor(paletteColor);
                        } else {
                            layout.setBackgroundColor(Color.parseColor("#000000"));
                        }
                    }else{
                        layout.setBackgroundColor(Color.parseColor("#000000"));
                    }
                }
            });
        }catch(IllegalArgumentException ex){
            layout.setBackgroundColor(Color.parseColor("#000000"));
        }
    }

    /**
     * Tints the floating action button's background via a single-color ColorStateList, using the
     * vibrant swatch or the accent color.
     */
    public void setDynamicFabBackground(final FloatingActionButton button, Bitmap bitmap, final Context context){
        try {
            Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                @Override
                public void onGenerated(Palette palette) {
                    Palette.Swatch swatch = palette.getVibrantSwatch();
                    if(null !=swatch) {
                        int paletteColor = swatch.getRgb();
                        if (isAdaptiveUi(context)) {
                            button.setBackgroundTintList(ColorStateList.valueOf(paletteColor));
                        } else {
                            button.setBackgroundTintList(ColorStateList.valueOf(getAccentColor(context)));
                        }
                    }else{
                        button.setBackgroundTintList(ColorStateList.valueOf(getAccentColor(context)));
                    }
                }
            });
        }catch(IllegalArgumentException ex){
            button.setBackgroundTintList(ColorStateList.valueOf(getAccentColor(context)));
        }
    }

    /**
     * Enables the view's drawing cache so getDrawingCache renders the layout, then builds a Bitmap
     * from it; the cache stays enabled afterwards.
     */
    public static Bitmap getScreenShot(ConstraintLayout v) {
        v.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
        return bitmap;
    }

    /**
     * Returns a folder named after Constants.APP_NAME inside the app-specific external Pictures
     * directory, creating it when it is absent.
     */
    public static File getMainDirectoryName(Context context) {
        File mainDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/" + Constants.APP_NAME);
        //If main dir is not created then create it
        if (!mainDir.exists()) {
            // mkdir creates only this one level and its boolean result is ignored, so callers
            // receive the File whether or not creation succeeded.
            mainDir.mkdir();
        }
        return mainDir;
    }

    /**
     * Stored now-playing style name, defaulting to "STRAIGHT".
     */
    public String getActivePlayingStyle(Context context){
        preferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        return preferences.getString("NOWPLAYING_STYLE", "STRAIGHT");
    }

    public void setActivePlayingStyle(Context context, String styleName){
        preferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.putString("NOWPLAYING_STYLE", styleName);
        editor.apply();
    }

    /**
     * Lock-screen flag, enabled by default.
     */
    public boolean isLockScreenEnabled(Context context) {
        preferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = preferences.edit();
        return preferences.getBoolean("LOCKSCREEN_STATE", true);
    }

    public void setLockScreenState(boolean enabled, Context context) {
        preferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.putBoolean("LOCKSCREEN_STATE", enabled);
        editor.apply();
    }

    /**
     * Tips flag, false until setTipsSeen stores true.
     */
    public boolean isTipsSeen(Context context) {
        preferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = preferences.edit();
        return preferences.getBoolean("SEEN_TIPS", false);
    }

    public void setTipsSeen(boolean state, Context context) {
        preferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.putBoolean("SEEN_TIPS", state);
        editor.apply();
    }

    /**
     * Writes SWIFTPLAY_STATE, the key isSwiftPlayEnabled reads, which defaults to false.
     */
    public void setSwifPlay(boolean state, Context context) {
        preferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.putBoolean("SWIFTPLAY_STATE", state);
        editor.apply();
    }

    public boolean isSwiftPlayEnabled(Context context) {
        preferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = preferences.edit();
        return preferences.getBoolean("SWIFTPLAY_STATE", false);
    }

    /**
     * Stored under UNPLUGGED_STATE; isUnplugged reports true until false is stored.
     */
    public void setUnplugged(boolean state, Context context) {
        preferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.putBoolean("UNPLUGGED_STATE", state);
        editor.apply();
    }

    public boolean isUnplugged(Context context) {
        preferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = preferences.edit();
        return preferences.getBoolean("UNPLUGGED_STATE", true);
    }

    /**
     * The shake action is stored as free text; isShake returns it, or an empty string when none is
     * set.
     */
    public void setShake(String state, Context context) {
        preferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.putString("SHAKE_ACTION", state);
        editor.apply();
    }

    public String isShake(Context context) {
        return context.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("SHAKE_ACTION", "");
    }

    /**
     * Shuffle flag, false by default.
     */
    public boolean isShuffledEnabled(Context context) {
        preferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = preferences.edit();
        return preferences.getBoolean("SHUFFLE_STATE", false);
    }

    public void setShuffle(boolean state, Context context) {
        preferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.putBoolean("SHUFFLE_STATE", state);
        editor.apply();
    }

    /**
     * Repeat-once defaults to false and repeat-all to true; the two keys are stored independently,
     * and nothing here clears one when the other is set.
     */
    public boolean isRepeatOnceEnable(Context context) {
        preferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = preferences.edit();
        return preferences.getBoolean("REPEAT_ONCE_STATE", false);
    }

    public void setRepeatOnce(boolean state, Context context) {
        preferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.putBoolean("REPEAT_ONCE_STATE", state);
        editor.apply();
    }

    public boolean isRepeatAll(Context context) {
        preferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = preferences.edit();
        return preferences.getBoolean("REPEAT_ALL_STATE", true);
    }

    public void setRepeatAll(boolean state, Context context) {
        preferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.putBoolean("REPEAT_ALL_STATE", state);
        editor.apply();
    }

    /**
     * Shutdown-button visibility flag, shown by default.
     */
    public boolean isShutDownButton(Context context) {
        preferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = preferences.edit();
        return preferences.getBoolean("SHOW_SHUTDOWN_STATE", true);
    }
    public void setShowShutDownButton(boolean state, Context context) {
        preferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.putBoolean("SHOW_SHUTDOWN_STATE", state);
        editor.apply();
    }

    /**
     * Colors a switch's thumb and track with light gray when unchecked and the accent color when
     * checked.
     */
    public void setSwitchDynamicColor(SwitchCompat switches, Context context) {
        // A ColorStateList uses the first state row that matches, and each row lines up by index
        // with the color arrays below.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_checked}, // checked
        };
        int[] thumbColors = new int[]{
                Color.LTGRAY, getAccentColor(context),
        };
        int[] trackColors = new int[]{
                Color.LTGRAY, getAccentColor(context),
        };
        // The tint lists are applied to wrapped copies of the switch's current thumb and track
        // drawables.
        DrawableCompat.setTintList(DrawableCompat.wrap(switches.getThumbDrawable()), new ColorStateList(states, thumbColors));
        DrawableCompat.setTintList(DrawableCompat.wrap(switches.getTrackDrawable()), new ColorStateList(states, trackColors));
    }

}
