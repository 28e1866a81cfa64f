package fr.fendato.android.mobilaccount.app.services;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import fr.fendato.android.mobilaccount.app.MainActivity;
import fr.fendato.android.mobilaccount.app.utilitaitres.Utilitaires;

import java.util.List;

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

	private boolean isInBackground() {
		ActivityManager lManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> lTasks = lManager.getRunningTasks(1);
		if (lTasks == null || lTasks.isEmpty() || lTasks.get(0).topActivity == null)
			return false;
		ComponentName lTop = lTasks.get(0).topActivity;
		return !getPackageName().equals(lTop.getPackageName());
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
