/*
 * Dispatches on the intent's "action" string extra, compared without regard to case, so "next" and
 * "NEXT" behave alike. The five playback actions send the relayed broadcast with the upper-case
 * name, whatever case arrived; SHARE_APP and RATE_US build a fresh ACTIONS from the receiving
 * context, and DYNAMIC_LINK opens Constants.dynamicUri through a chooser. An action that matches
 * no branch does nothing.
 */
package com.valletra.xcel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Relays notification button presses as a "com.valletra.xcel.NOTIFICATION" broadcast carrying
 * the same action name. Share, rate and link actions are handled here directly.
 */
public class HandleNotificationActions extends BroadcastReceiver {

    private Bundle activeAudioBundle=new Bundle();
    boolean serviceBound=false;
    AudioPlayer Mplayer;
    ACTIONS actions;
    STORAGE mDB;
    @Override
    public void onReceive(Context context, Intent intent) {

        if(intent.getStringExtra("action").equalsIgnoreCase("NEXT")){

            // Each relay is a new intent carrying only the action extra; other extras from the
            // incoming intent are not carried over.
            final Intent broadcastIntent=new Intent("com.valletra.xcel.NOTIFICATION");
            broadcastIntent.putExtra("action","NEXT");
            context.sendBroadcast(broadcastIntent);

        }else if(intent.getStringExtra("action").equalsIgnoreCase("PREVIOUS")){

            final Intent broadcastIntent=new Intent("com.valletra.xcel.NOTIFICATION");
            broadcastIntent.putExtra("action","PREVIOUS");
            context.sendBroadcast(broadcastIntent);

        }else if(intent.getStringExtra("action").equalsIgnoreCase("PAUSE")){

            final Intent broadcastIntent=new Intent("com.valletra.xcel.NOTIFICATION");
            broadcastIntent.putExtra("action","PAUSE");
            context.sendBroadcast(broadcastIntent);

        }else if(intent.getStringExtra("action").equalsIgnoreCase("PLAY")){

            final Intent broadcastIntent=new Intent("com.valletra.xcel.NOTIFICATION");
            broadcastIntent.putExtra("action","PLAY");
            context.sendBroadcast(broadcastIntent);

        }else if(intent.getStringExtra("action").equalsIgnoreCase("STOP")){

            final Intent broadcastIntent=new Intent("com.valletra.xcel.NOTIFICATION");
            broadcastIntent.putExtra("action","STOP");
            context.sendBroadcast(broadcastIntent);

        }else if(intent.getStringExtra("action").equalsIgnoreCase("SHARE_APP")){
            actions=new ACTIONS(context);
            actions.shareApp(context);

        }else if(intent.getStringExtra("action").equalsIgnoreCase("RATE_US")){

            actions=new ACTIONS(context);
            actions.rateUs(context);

        }else if(intent.getStringExtra("action").equalsIgnoreCase("DYNAMIC_LINK")){

            // ACTION_VIEW lets any app that handles the link's scheme be picked, under the chooser
            // title "Open using".
            Intent i=new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.dynamicUri));
            Intent chooser=Intent.createChooser(i,"Open using");
            // A receiver has no activity task, so the chooser needs its own
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);

        }

    }
    /**
     * Starts MainActivity with CLEAR_TOP and SINGLE_TOP, so if an instance is already in the task
     * the activities above it are closed and it receives the intent instead of a new copy being
     * created.
     */
    private void launchApp(Context context){



        Intent i = new Intent(context, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(i);



    }


}
