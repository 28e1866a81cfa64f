package fr.fendato.android.mobilaccount.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;

/**
 * Not a test (surefire's default names skip it): the README's start command,
 * mvn -q test -Dtest=AppLauncher. Starts the app from the manifest's launcher intent on a
 * landscape tablet screen, takes the activity to resumed and writes a picture of its window to
 * target/mainactivity.png. With -Dftp=ftp://login:password@127.0.0.1:port the FTP settings point
 * there; with -Dcustomer=NAME that name is typed in and validated: a real export.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		Context lContext = RuntimeEnvironment.getApplication();
		if (System.getProperty("ftp") != null) {
			URI lFtp = new URI(System.getProperty("ftp"));
			String[] lUser = lFtp.getUserInfo().split(":", 2);
			PreferenceManager.getDefaultSharedPreferences(lContext).edit()
					.putString(lContext.getString(R.string.pref_FTP_Server_Key), lFtp.getHost())
					.putString(lContext.getString(R.string.pref_FTP_Port_Key), String.valueOf(lFtp.getPort() < 0 ? 21 : lFtp.getPort()))
					.putString(lContext.getString(R.string.pref_FTP_Login_Key), lUser[0])
					.putString(lContext.getString(R.string.pref_FTP_Pwd_Key), lUser.length > 1 ? lUser[1] : "").commit();
		}
		Intent lIntent = lContext.getPackageManager().getLaunchIntentForPackage(lContext.getPackageName());
		Class<? extends Activity> lClass = Class.forName(lIntent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity lActivity = Robolectric.buildActivity(lClass, lIntent).setup().get();
		idle(50);
		if (System.getProperty("customer") != null) {
			EditText lName = (EditText) lActivity.findViewById(R.id.sv_corres).findViewWithTag("CUSNAME");
			lName.requestFocus();
			lName.setText(System.getProperty("customer"));
			lActivity.findViewById(R.id.btn_Validate).performClick();
			for (int i = 0; i < 1500 && ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog
					&& ShadowAlertDialog.getLatestAlertDialog().isShowing(); i++)
				idle(1);
			AlertDialog lError = ShadowAlertDialog.getLatestAlertDialog();
			System.out.println(lActivity.findViewById(R.id.ll_messageSentData).getVisibility() == View.VISIBLE ? "Export sent"
					: "Export failed: " + (lError == null ? "" : org.robolectric.Shadows.shadowOf(lError).getMessage()));
		}
		View lDecor = lActivity.getWindow().getDecorView();
		Bitmap lBitmap = Bitmap.createBitmap(lDecor.getWidth(), lDecor.getHeight(), Bitmap.Config.ARGB_8888);
		lDecor.draw(new Canvas(lBitmap));
		File lFile = new File("target/mainactivity.png").getAbsoluteFile();
		try (FileOutputStream lOut = new FileOutputStream(lFile)) {
			lBitmap.compress(Bitmap.CompressFormat.PNG, 100, lOut);
		}
		System.out.println(lClass.getSimpleName() + " resumed, screenshot: " + lFile);
	}

	private static void idle(int pTimes) throws InterruptedException {
		for (int i = 0; i < pTimes; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}
}
