/*
 * Tests the restore list screen and its adapter. The first test makes two manual backups and one
 * auto backup, then checks row order and section headers and opens a file's info screen. It then
 * uses selection mode, entered by long press, by touch and from the options menu, and deletes
 * files until the empty layout shows. The second test builds a RestoreListAdapter from two rows to
 * check headers and the disabled checkbox of the placeholder row. Private helpers search the view
 * tree for the action mode's delete item, fake a tap on a row, and reopen the selection popup
 * anchored on the count button.
 */
package com.almero.app.backup.Restore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.almero.app.backup.CustomUI.DataFactor.sbListViewWithDualTextFactor;
import com.almero.app.backup.ManageBackupFile.sbBackupFileInfo;
import com.almero.app.backup.R;
import com.almero.app.backup.TestPhone;
import com.almero.app.backup.Utils.ActionModeHandler;
import com.almero.app.backup.Utils.Constants;
import com.almero.app.backup.Utils.sbUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RestoreListTest {

	private Context mContext;
	private String mToday;

	@Before
	public void setUp() {
		// setUp returns the application context, used below for string lookups and for the
		// adapter.
		mContext = TestPhone.setUp(100, false);
		TestPhone.addSampleData();
		mToday = new sbUtils(mContext).sbGetBackupDate(true);
	}

	@Test
	public void backupsAreListedShownAndDeleted() {
		TestPhone.closeBackup(TestPhone.manualBackup());
		TestPhone.closeBackup(TestPhone.manualBackup());
		TestPhone.runAlarmService().destroy(); // fresh settings: daily auto backup on

		sbRestore restore = Robolectric.buildActivity(sbRestore.class).setup().get();
		ListView list = (ListView) restore.findViewById(R.id.sbId_Restore_Listview1);
		// Three rows: the newer manual backup _1 first, then the plain manual backup, then the
		// auto backup in its own section.
		assertEquals(3, list.getAdapter().getCount());
		String[] titles = {mToday + "_SBackup_1", mToday + "_SBackup", mToday + "_ABackup"};
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], item(list, i).getFactorTitle());
		}
		// Row 0 starts the manual section and row 2 starts the auto section.
		assertEquals("Manual backups", item(list, 0).getFactorHeaderText());
		assertEquals("Auto backups", item(list, 2).getFactorHeaderText());

		// Clicking row 1 starts the info screen for a result, and that recorded intent builds
		// sbBackupFileInfo.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		sbBackupFileInfo info = Robolectric.buildActivity(sbBackupFileInfo.class,
				shadowOf(restore).getNextStartedActivityForResult().intent).setup().get();
		assertEquals(mToday + "_SBackup.sbf", text(info, R.id.sbId_BackupFileInfo_Filename_Text));
		// The date must read like yyyy-MM-dd HH:mm, the size must end in KB, and model and release
		// must match Build.
		assertTrue(text(info, R.id.sbId_BackupFileInfo_Date_Detail).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertTrue(text(info, R.id.sbId_BackupFileInfo_FileSize_Detail).endsWith("KB"));
		assertEquals(Build.MODEL, text(info, R.id.sbId_BackupFileInfo_Model_Detail));
		assertEquals(Build.VERSION.RELEASE, text(info, R.id.sbId_BackupFileInfo_Version_Detail));
		assertEquals("Contacts/Call log/Messages/Memo", text(info, R.id.sbId_BackupFileInfo_BackupFactor_Detail));

		// A long press on row 0 enters selection mode with that row checked, and the looper idle
		// lets the action bar appear.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// Found from the decor view, because the count button sits in the action mode bar.
		Button selected = (Button) restore.getWindow().getDecorView().findViewById(R.id.item_selected);
		assertEquals("1 selected", selected.getText().toString());
		assertTrue(deleteActionShown(restore));
		// Each latestPopup call clicks the anchor again and returns the newest popup. Select all
		// acts as a toggle: the first press checks all 3 rows, the second press clears them.
		PopupMenu.OnMenuItemClickListener selection = shadowOf(latestPopup(selected)).getOnMenuItemClickListener();
		selection.onMenuItemClick(latestPopup(selected).getMenu().findItem(R.id.action_select_all));
		assertEquals("3 selected", selected.getText().toString());
		selection.onMenuItemClick(latestPopup(selected).getMenu().findItem(R.id.action_select_all));
		assertEquals("0 selected", selected.getText().toString());

		// In selection mode a tap on row 1 checks it instead of opening the info screen.
		touch(list, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1 selected", selected.getText().toString());
		restore.findViewById(R.id.delete_button).performClick();
		// Cancelling the confirmation keeps the file, since the same backup is deleted later. Back
		// then leaves selection mode.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		restore.findViewById(R.id.back_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(((RestoreListAdapter) list.getAdapter()).getSelectListMode());

		// A long press on row 1, the plain _SBackup, followed by a confirmed delete removes both
		// of its files. The _1 backup stays and the list drops to 2 rows.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		selected = (Button) restore.getWindow().getDecorView().findViewById(R.id.item_selected);
		deleteChecked(restore);
		assertFalse(new File(Constants.FILEPATH_BACKUP_INTERNAL, mToday + "_SBackup.sbf").exists());
		assertFalse(new File(Constants.FILEPATH_BACKUP_INTERNAL, mToday + "_SBackup.sbm").exists());
		assertTrue(new File(Constants.FILEPATH_BACKUP_INTERNAL, mToday + "_SBackup_1.sbf").exists());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Deleted", ShadowToast.getTextOfLatestToast());

		// Selection mode can also start from the options menu's delete item. It starts with
		// nothing checked, so one tap gives 1 selected.
		shadowOf(restore).clickMenuItem(R.id.menu_delete);
		shadowOf(Looper.getMainLooper()).idle();
		selected = (Button) restore.getWindow().getDecorView().findViewById(R.id.item_selected);
		touch(list, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1 selected", selected.getText().toString());
		// Select all, then delete, removes every remaining backup. The empty layout then shows and
		// the list is hidden.
		shadowOf(latestPopup(selected)).getOnMenuItemClickListener()
				.onMenuItemClick(latestPopup(selected).getMenu().findItem(R.id.action_select_all));
		deleteChecked(restore);
		assertEquals(View.VISIBLE, restore.findViewById(R.id.sb_restre_no_content_layout).getVisibility());
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void adapterShowsHeadersAndDisablesThePlaceholderRow() {
		ArrayList<sbListViewWithDualTextFactor> rows = new ArrayList<sbListViewWithDualTextFactor>();
		// Row 0 is a file row with the manual header set. Row 1 uses the three-argument
		// constructor with the no-backups title and the auto header.
		sbListViewWithDualTextFactor file = new sbListViewWithDualTextFactor("130307_SBackup", "1.0KB");
		file.setFactorHeader(mContext.getString(R.string.sb_str_ManageBackupList_Textview1));
		rows.add(file);
		rows.add(new sbListViewWithDualTextFactor(mContext.getString(R.string.sb_str_Restore_Textview3), "",
				mContext.getString(R.string.sb_str_ManageBackupList_Textview2)));
		// Built with a main-looper handler and an empty selection list, and getView is called with
		// a null parent.
		RestoreListAdapter adapter = new RestoreListAdapter(mContext, new Handler(Looper.getMainLooper()),
				R.layout.listview_item_restore, rows, new ArrayList<>());

		View fileRow = adapter.getView(0, null, null);
		assertEquals(View.VISIBLE, fileRow.findViewById(R.id.sb_managebackuplist_header).getVisibility());
		assertEquals("Manual backups", ((TextView) fileRow.findViewById(R.id.sb_managebackuplist_header_text)).getText().toString());
		assertTrue(fileRow.findViewById(R.id.sb_managebackuplist_checkbox).isEnabled());

		View placeholder = adapter.getView(1, null, null);
		assertEquals("Auto backups", ((TextView) placeholder.findViewById(R.id.sb_managebackuplist_header_text)).getText().toString());
		assertEquals("No backup files", ((TextView) placeholder.findViewById(R.id.sb_managebackuplist_title_text)).getText().toString());
		// The placeholder's checkbox is disabled so the row cannot be selected.
		assertFalse(((CheckBox) placeholder.findViewById(R.id.sb_managebackuplist_checkbox)).isEnabled());
	}

	// The action mode's delete item, as its action bar menu holds it.
	private static boolean deleteActionShown(sbRestore restore) {
		return deleteActionShown(restore.getWindow().getDecorView());
	}

	/**
	 * Depth-first search over the view tree. It returns true at the first ActionMenuView whose
	 * menu holds a visible delete item.
	 */
	private static boolean deleteActionShown(View view) {
		if (view instanceof ActionMenuView) {
			Menu menu = ((ActionMenuView) view).getMenu();
			MenuItem item = menu.findItem(ActionModeHandler.ACTION_MODE_MENU_DELETE);
			if (item != null && item.isVisible()) {
				return true;
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (deleteActionShown(group.getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	private static sbListViewWithDualTextFactor item(ListView list, int position) {
		return (sbListViewWithDualTextFactor) list.getAdapter().getItem(position);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Clicking the anchor shows a new popup, and ShadowPopupMenu returns the last one shown.
	 */
	private static PopupMenu latestPopup(Button anchor) {
		anchor.performClick();
		return ShadowPopupMenu.getLatestPopupMenu();
	}

	private static void touch(ListView list, int position) {
		// getChildAt counts only visible rows, so the adapter position is shifted by the first
		// visible position. The touch lands 5 px inside the row's top-left corner.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		long now = SystemClock.uptimeMillis();
		float x = row.getLeft() + 5;
		float y = row.getTop() + 5;
		// A DOWN then an UP at the same spot act as a tap. The list posts the click, so callers
		// idle the main looper afterwards.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * Presses delete, confirms with the positive button, and runs the deletion work posted to the
	 * main looper.
	 */
	private static void deleteChecked(sbRestore restore) {
		restore.findViewById(R.id.delete_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
