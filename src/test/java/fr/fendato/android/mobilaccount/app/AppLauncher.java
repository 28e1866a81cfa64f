package fr.fendato.android.mobilaccount.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Not a test (surefire's default names skip it): the README's start command,
 * mvn -q -o test -Dtest=AppLauncher. Starts the app from the manifest's launcher intent on a
 * landscape tablet screen, takes the activity to resumed and writes a picture of its window to
 * target/mainactivity.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		Context lContext = RuntimeEnvironment.getApplication();
		Intent lIntent = lContext.getPackageManager().getLaunchIntentForPackage(lContext.getPackageName());
		Class<? extends Activity> lClass = Class.forName(lIntent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity lActivity = Robolectric.buildActivity(lClass, lIntent).setup().get();
		for (int i = 0; i < 50; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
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
}
