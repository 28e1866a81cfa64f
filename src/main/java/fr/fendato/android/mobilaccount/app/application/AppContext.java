/*
 * Application class that registers a screen-off receiver at startup and hands out one shared wake
 * lock.
 */
package fr.fendato.android.mobilaccount.app.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import fr.fendato.android.mobilaccount.app.receivers.OnScreenOffReceiver;

public class AppContext extends Application {

    private PowerManager.WakeLock wakeLock;
    private OnScreenOffReceiver onScreenOffReceiver;

    @Override
    public void onCreate() {
        super.onCreate();


        registerKioskModeScreenOffReceiver();
    }



    /**
     * The receiver is registered on the application context and is not unregistered here, so it
     * stays active for the whole process.
     */
    private void registerKioskModeScreenOffReceiver() {
        final IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        onScreenOffReceiver = new OnScreenOffReceiver();
        registerReceiver(onScreenOffReceiver, filter);
    }




    /**
     * Created lazily on first call and reused afterwards; the flags ask for a full wake lock that
     * turns the screen on when acquired.
     */
    public PowerManager.WakeLock getWakeLock() {
        if(wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "wakeup");
        }
        return wakeLock;
    }
}
