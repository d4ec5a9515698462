package com.almero.app.backup;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android would on a fresh install, on TestPhone, then saves the main screen to
 * target/screens/main.png and prints its buttons' labels. Run: mvn -q test -Dtest=AppLauncher -DredirectTestOutput=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		TestPhone.setUp(100, false);
		// setup() also makes the window visible, so the decor view is laid out. createBitmap needs
		// a non-zero width and height.
		AlmeroSkyBackupActivity activity = Robolectric.buildActivity(AlmeroSkyBackupActivity.class).setup().get();

		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The mkdirs result is ignored, so an existing folder is fine.
		new File("target/screens").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screens/main.png")) {
			// PNG is lossless, so the quality value has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		int[] buttons = {R.id.sbId_Main_SelectBackup_btn, R.id.sbId_Main_BackupConfig_btn, R.id.sbId_Main_Restore_btn};
		for (int id : buttons) {
			System.out.println("Button: " + ((Button) activity.findViewById(id)).getText());
		}
		System.out.println("Screenshot: target/screens/main.png");
	}
}
