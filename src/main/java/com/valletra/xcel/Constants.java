/*
 * Holds app-wide names and mutable static state that other classes read and write directly. These
 * include database and collection names, package-prefixed Intent action strings, the shared play
 * queues and the current playback flags. Because the mutable fields are static, their values last
 * only as long as the app process. Each class that touches them sees the same single copy, and no
 * locking is applied here.
 */
package com.valletra.xcel;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class Constants {
    /**
     * Fixed string values shared across the app; changing a value changes what every reader refers
     * to, while renaming a field only affects source code.
     */
    public final static String DATABASE_NAME = "XcelMusic.db";
    public final static String NEW_SONG = "new_audio";
    public final static String SHUFFLED = "shuffled_queue";
    public final static String UNSHUFFLED = "unshuffled_queue";
    public final static String FAVOURITES = "favourites";
    public final static String HISTORY = "history";
    public final static String MOSTPLAYED = "most_played";
    /**
     * Action strings carry the package prefix so that Intent filters match this app's broadcasts
     * and not another app's with the same short name.
     */
    public final static String ActiveAudio = "com.valletra.xcel.aa";
    public final static String ACTION_FEEDBACK = "com.valletra.xcel.FEEDBACK";
    public final static String ACTION_NOTIFICATION = "com.valletra.xcel.NOTIFICATION";
    public final static String RE_RENDER = "com.valletra.xcel.RENDER";
    /**
     * final fixes only the reference; the Bundle's contents stay mutable and are shared by every
     * user in the process.
     */
    public final static Bundle playBackAction = new Bundle();
    /**
     * Unlike the other action strings this one is not final, so it can be reassigned at runtime.
     */
    public static String ACTION_QUEUE_INSERTED = "com.valletra.xcel.QUEINSERTED";
    /**
     * Both queues are process-wide ArrayLists with no synchronization of their own; code on
     * different threads that edits them must coordinate itself.
     */
    public static List<Audio> unshuffledQueue = new ArrayList<Audio>();
    public static List<Audio> shuffledQueue = new ArrayList<>();
    /**
     * These playback fields start as null, false or 0 and only hold meaningful values once some
     * code assigns them.
     */
    public static Audio ACTIVE_AUDIO;
    public static activeAudio actveSong = null;
    public static boolean isServiceRunning = false;
    /**
     * Starts at 0; a long, so it can hold millisecond-scale values without overflow.
     */
    public static long sleepTimer = 0;
    public static Audio playNextAudio = null;
    public static final int xcelMuic_Release_Version = 1;
    public static boolean isactive = false;
    public static String dynamicUri;
    public static final String Me = "This";
    public static String APP_NAME = "XcelMusic";
    public static String dev_email = "developer@mail.example";
    public static String appStoreUri = "http://store.example/app";
    /**
     * Google Play listing for this package id.
     */
    public static String rateUri = "https://play.google.com/store/apps/details?id=com.valletra.xcel";


    //Actions
    public static final String ACTION_NEXTORPREVIOUS = "com.valletra.xcel.DeviceShaken";
    /**
     * Playback control actions, meant to be matched by Intent filters and receivers.
     */
    public static final String ACTION_PLAYPAUSE = "com.valletra.xcel.Playpause";
    public static final String ACTION_SONAR ="com.valletra.xcel.SONAR";
    public static final String ACTION_NEXT = "com.valletra.xcel.ACTION_NEXT";
    public static final String ACTION_PREVIOUS = "com.valletra.xcel.ACTION_PREVIOUS";
    public static final String ACTION_PAUSE = "com.valletra.xcel.ACTION_PAUSE";
    public static final String ACTION_STOP = "com.valletra.xcel..ACTION_STOP";
    public static final String ACTION_PLAY = "com.valletra.xcel.ACTION_PLAY";
    /**
     * Unprefixed short keys, unlike the action strings above.
     */
    public static final String getPrevious = "getPrevious";
    public static final String getNext = "getNext";
    public static final String ACTION_DESTROY = "com.valletra.xcel..ACTION_STOP";
    public static final String ACTION_NEWAUDIO = "com.valletra.xcel.NEWAUDIO";
    public static final String ACTION_SET_TIMER = "com.valletra.xcel..ACTION_TIMER";
    public static final String Broadcast_PLAY_NEW_AUDIO = "com.valletra.xcel.PlayNewAudio";

    /**
     * Settings for the Google Mobile Ads SDK: the three int fields start at 0, and the strings are
     * the app and interstitial unit ids.
     */
    public static class ADMOB{
        public static int isTypetoShowAds;
        public static int isTypetoShowAdsLockscreen;
        public static int isTypetoShowNowPlayingAds;
        public static final String APP_ADMOB_ID = "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX";//add your app admob ID here;
        public static final String SpecificArtistInterstialID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";//add your AdmobInterstialID here;
        public static final String SpecificAlbumInterstialID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";//add your AdmobInterstialID here;
        public static final String SpecificPlaylistInterstialID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";//add your AdmobInterstialID here;
        public static final String SpecificGenreInterstialID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";//add your AdmobInterstialID here;
        public static final String SpecificFolderInterstialID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";//add your AdmobInterstialID here;
        public static final String CurveNowPlayingInterstialID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
        public static final String FlatNowPlayingInterstialID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    }
}
