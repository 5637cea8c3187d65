package com.talvavia;

import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts the server replacement, points the app at it, builds the
 * SplashScreen, lets its timer open the StartActivity, prints what the start page shows and saves a
 * screenshot to target/start-page.png. Not a test: its name keeps a plain "mvn test" from running it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppTestBase {

	@Test
	public void launch() throws Exception {
		System.out.println("Server replacement: " + server.getApiUrl());
		SplashScreen splash = start(SplashScreen.class);
		StartActivity startActivity = next(splash, StartActivity.class);
		View screen = startActivity.getWindow().getDecorView().getRootView();
		assertNotNull(screen);
		System.out.println("Start page shows:\n" + text(startActivity.findViewById(R.id.relativeLayoutContent)));

		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File file = new File("target/start-page.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}
