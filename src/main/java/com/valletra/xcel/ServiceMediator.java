/*
 * Base activity that connects to the AudioPlayer service and hands it to subclasses through the
 * onServiceBounded and onServiceunBounded hooks. On creation it broadcasts a ping and registers
 * two receivers. A feedback broadcast triggers a bind when no connection is active, and a stop
 * broadcast fires the unbound hook. LaunchService starts the service in the foreground and binds
 * to it, onResume re-delivers the last service or pings again, and onDestroy unbinds and
 * unregisters both receivers.
 */
package com.valletra.xcel;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

public abstract class ServiceMediator extends AppCompatActivity {

    /**
     * Last service instance from a connection; it is not cleared on disconnect, so onResume can
     * hand it to the hook again.
     */
    private AudioPlayer Mplayer;
    private boolean serviceBound = false;
    /**
     * Becomes true on the first connection and is never reset; onResume uses it to choose between
     * re-delivering the service and pinging.
     */
    private boolean isFirstConnected = false;
    /** Set by bindService. The binding stands until unbindService, connected or not. */
    private boolean isBindCalled = false;
    Intent playerIntent;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {

            AudioPlayer.LocalBinder binder = (AudioPlayer.LocalBinder) service;
            Mplayer = binder.getService();
            isFirstConnected = true;
            // The hook runs before serviceBound is set, so code inside onServiceBounded still sees
            // serviceBound as false.
            onServiceBounded(Mplayer);
            serviceBound = true;

        }

        public void onServiceDisconnected(ComponentName name) {

            serviceBound = false;
            onServiceunBounded();

        }
    };

     private BroadcastReceiver recievedFeedBack = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Binds only while no connection is active, so feedback broadcasts that arrive during
            // a live connection do nothing.
            if (!serviceBound) {
                bindService();

            }
        }
    };


    private BroadcastReceiver destroyAll = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            // Only the subclass hook runs here; serviceBound and the binding are left as they are.
            if( serviceBound)
            {
                onServiceunBounded();
            }
         }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        playerIntent = new Intent(getBaseContext(), AudioPlayer.class);
        pingService();
        register_pingReciever();
        register_destroyReciever();
    }

    protected void onServiceBounded(AudioPlayer service) {}
    protected void onServiceunBounded() {}

    public void LaunchService(Bundle extras) {

        playerIntent.putExtras(extras);
        // The service is started before binding, so it keeps running after this activity unbinds,
        // until it is stopped.
        ContextCompat.startForegroundService(getBaseContext(), playerIntent);
        bindService();

    }

    public void DestroyService() {

        // Stops the service only when the shared flag says it runs; otherwise the call does
        // nothing.
        if (Constants.isServiceRunning) {

            stopService(playerIntent);

        }
    }

    public void bindService() {

        isBindCalled = true;
        bindService(playerIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }


    private void pingService(){
        sendBroadcast(new Intent("com.valletra.xcel.SONAR"));
    }

    private void register_destroyReciever() {

        IntentFilter filter = new IntentFilter("com.valletra.xcel..ACTION_STOP");
        registerReceiver(destroyAll, filter);

    }

    private void register_pingReciever() {

        IntentFilter filter = new IntentFilter("com.valletra.xcel.FEEDBACK");
        registerReceiver(recievedFeedBack, filter);

    }


    @Override
    protected void onResume() {

       // After any connection, the cached service is passed to the hook again on every resume;
       // before one, another ping asks for feedback.
       if(isFirstConnected)
        {
            onServiceBounded(Mplayer);
        }
            else
        pingService();

        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {

        // The guard avoids unbinding a connection that was never bound, which Android rejects with
        // an exception.
        if(isBindCalled)
            unbindService(serviceConnection);

        // Both receivers were registered in onCreate, so each is unregistered once here.
        unregisterReceiver(recievedFeedBack);
        unregisterReceiver(destroyAll);

        super.onDestroy();
    }
}
