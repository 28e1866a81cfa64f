package fr.fendato.android.mobilaccount.app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import fr.fendato.android.mobilaccount.app.application.AppContext;
import fr.fendato.android.mobilaccount.app.utilitaitres.Utilitaires;

/**
 * When the screen goes off while kiosk mode is on, wakes it again through AppContext's wake lock.
 */
public class OnScreenOffReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context pContext, Intent pIntent) {
		if (Intent.ACTION_SCREEN_OFF.equals(pIntent.getAction())) {
			AppContext lAppContext = (AppContext) pContext.getApplicationContext();
			if (Utilitaires.isKioskModeActive(lAppContext))
				wakeUpDevice(lAppContext);
		}
	}

	private void wakeUpDevice(AppContext pAppContext) {
		PowerManager.WakeLock lWakeLock = pAppContext.getWakeLock();
		if (lWakeLock.isHeld())
			lWakeLock.release();
		// ACQUIRE_CAUSES_WAKEUP turns the screen on as the lock is taken; it is let go at once
		// and the screen then follows its normal timeout.
		lWakeLock.acquire();
		lWakeLock.release();
	}
}
