/*
 * Robolectric test of the main screen. An empty backup file is placed in SKYBACKUP_BACKUPFOLDER
 * under the internal root before the main activity is built. After setup that folder is gone and
 * the file sits in FILEPATH_BACKUP_INTERNAL. Each of the three buttons is then clicked, and the
 * class it starts is checked through the shadow's next started intent.
 */
package com.almero.app.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.almero.app.backup.Backup.sbSelectBackup;
import com.almero.app.backup.Config.sbConfig;
import com.almero.app.backup.Restore.sbRestore;
import com.almero.app.backup.Utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Test
	public void mainScreenOpensEachScreenAndMovesOldBackups() throws Exception {
		TestPhone.setUp(100, false);
		File oldFolder = new File(Constants.FILEPATH_ROOT_INTERNAL, "SKYBACKUP_BACKUPFOLDER");
		oldFolder.mkdirs();
		// An empty file is enough, since only its name and location are checked.
		assertTrue(new File(oldFolder, "130307_SBackup.sbf").createNewFile());

		AlmeroSkyBackupActivity activity = Robolectric.buildActivity(AlmeroSkyBackupActivity.class).setup().get();

		// The move happens during activity setup, before any button is used.
		assertFalse(oldFolder.exists());
		assertTrue(new File(Constants.FILEPATH_BACKUP_INTERNAL, "130307_SBackup.sbf").exists());

		int[] buttons = {R.id.sbId_Main_SelectBackup_btn, R.id.sbId_Main_BackupConfig_btn, R.id.sbId_Main_Restore_btn};
		Class<?>[] screens = {sbSelectBackup.class, sbConfig.class, sbRestore.class};
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(buttons[i]).performClick();
			// getNextStartedActivity takes the intent off the queue, so each pass of the loop sees
			// only its own button's start.
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}
	}
}
