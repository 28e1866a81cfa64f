package fr.ralrevex.android.fwk.application;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions (API 23 and up) of an activity: tells whether they are all granted, asks the
 * user for the missing ones, and reads the answer the activity receives in onRequestPermissionsResult.
 */
@TargetApi(Build.VERSION_CODES.M)
public class PermissionsChecker
{
	private final Activity _myActivity;
	private final String[] _myPermissions;
	private boolean _myIsPermissionsAuthorized = false;

	private PermissionsChecker(Activity pActivity, String[] pPermissions)
	{
		_myActivity = pActivity;
		_myPermissions = pPermissions;
	}

	public static PermissionsChecker getInstance(Activity pActivity, String[] pPermissions)
	{
		return new PermissionsChecker(pActivity, pPermissions);
	}

	private List<String> getMissingPermissions()
	{
		List<String> lMissing = new ArrayList<>();
		for (String lPermission : _myPermissions)
			if (_myActivity.checkSelfPermission(lPermission) != PackageManager.PERMISSION_GRANTED)
				lMissing.add(lPermission);
		return lMissing;
	}

	public boolean isAllPermissionsAlreadyAuthorized()
	{
		_myIsPermissionsAuthorized = getMissingPermissions().isEmpty();
		return _myIsPermissionsAuthorized;
	}

	/** Asks for the permissions not granted yet; the answer comes to the activity under pRequestCode. */
	public void sendPermissionsForAuthorizing(int pRequestCode)
	{
		List<String> lMissing = getMissingPermissions();
		_myActivity.requestPermissions(lMissing.toArray(new String[0]), pRequestCode);
	}

	/** Authorized when the user granted every permission asked (an interrupted request grants nothing). */
	public void checkPermissionsResult(int pRequestCode, String[] pPermissions, int[] pGrantResults)
	{
		boolean lAllGranted = pGrantResults.length > 0;
		for (int lResult : pGrantResults)
			if (lResult != PackageManager.PERMISSION_GRANTED)
				lAllGranted = false;
		_myIsPermissionsAuthorized = lAllGranted;
	}

	public boolean is_myIsPermissionsAuthorized()
	{
		return _myIsPermissionsAuthorized;
	}
}
