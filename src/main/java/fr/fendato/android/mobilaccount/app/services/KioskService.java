package fr.fendato.android.mobilaccount.app.services;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import fr.fendato.android.mobilaccount.app.MainActivity;
import fr.fendato.android.mobilaccount.app.utilitaitres.Utilitaires;

/**
 * Every two seconds, while kiosk mode is on, brings MainActivity back to the front when an
 * activity of another app has taken it.
 */
public class KioskService extends Service {

	private static final long INTERVAL = 2000;
	private Handler _myHandler;
	private boolean _myIsRunning;

	private final Runnable _myCheck = new Runnable() {
		@Override
		public void run() {
			if (!_myIsRunning)
				return;
			if (Utilitaires.isKioskModeActive(KioskService.this) && isInBackground())
				restoreApp();
			_myHandler.postDelayed(this, INTERVAL);
		}
	};

	@Override
	public int onStartCommand(Intent pIntent, int pFlags, int pStartId) {
		if (!_myIsRunning) {
			_myIsRunning = true;
			_myHandler = new Handler(Looper.getMainLooper());
			_myHandler.postDelayed(_myCheck, INTERVAL);
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		_myIsRunning = false;
		if (_myHandler != null)
			_myHandler.removeCallbacks(_myCheck);
		super.onDestroy();
	}

	/**
	 * True when no activity of the app is in front: the process is then no longer of foreground
	 * importance (another app has taken the screen).
	 */
	private boolean isInBackground() {
		ActivityManager.RunningAppProcessInfo lInfo = new ActivityManager.RunningAppProcessInfo();
		ActivityManager.getMyMemoryState(lInfo);
		return lInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
	}

	private void restoreApp() {
		Intent lIntent = new Intent(this, MainActivity.class);
		lIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(lIntent);
	}

	@Override
	public IBinder onBind(Intent pIntent) {
		return null;
	}
}
