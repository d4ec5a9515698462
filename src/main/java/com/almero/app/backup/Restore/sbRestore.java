/*
 * Shows the saved backup files as one list and lets the user open a file's detail screen or pick
 * files to delete. Manual backups come first and automatic ones second; each group is sorted by
 * title in descending order, and the first row of each group carries a header. sbGetSavedFileList
 * builds the row arrays from the stored metadata, createBackupFileAdapter wraps them, and
 * initialize binds the adapter and the listeners, so onCreate must run these in that order. A long
 * press or the delete menu puts the list into multi-choice mode driven by ModeCallback. A
 * confirmed delete goes through gBackupDeleteEventHandler to sbRemoveSavedFileList, which removes
 * the files and their metadata and rebuilds the same row list the adapter and callback share.
 */
package com.almero.app.backup.Restore;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.app.backup.Controller.sbBackupFileMetaData;
import com.almero.app.backup.Controller.sbBackupFileStruct;
import com.almero.app.backup.Controller.sbRestoreController;
import com.almero.app.backup.CustomUI.DataFactor.sbListViewWithDualTextFactor;
import com.almero.app.backup.FileController.sbFileController;
import com.almero.app.backup.R;
import com.almero.app.backup.Utils.ActionModeHandler;
import com.almero.app.backup.Utils.Constants;
import com.almero.app.backup.Utils.CustomMenu;
import com.almero.app.backup.Utils.MediaScannerNotifier;
import com.almero.app.backup.Utils.sbUtils;
import com.almero.app.backup.sbActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class sbRestore extends sbActivity implements DialogInterface.OnClickListener{

	public final static String gTag = sbRestore.class.getSimpleName();

	sbRestoreController gRestoreController;

	/**
	 * Per-group rows for automatic and manual backups, each sorted and given a placeholder row
	 * when the group has no file; they feed gSbBackupFileNameArray.
	 */
	ArrayList<sbListViewWithDualTextFactor> gSbAutoBackupFileNameArray;
	ArrayList<sbListViewWithDualTextFactor> gSbManualBackupFileNameArray;	

	/**
	 * File metadata loaded through sbBackupFileMetaData; rows are matched back to entries here by
	 * title plus ".sbf".
	 */
	ArrayList<sbBackupFileStruct> gBackupFileStructArray;
	/**
	 * Rows actually shown: manual rows, then automatic rows, the first of each group carrying its
	 * header text. This same list object is handed to the adapter and to ModeCallback, so changes
	 * show after notifyDataSetChanged.
	 */
	private ArrayList<sbListViewWithDualTextFactor> gSbBackupFileNameArray;
	/**
	 * Set when neither group has a real file; the list is then hidden, the no-content layout shown
	 * and the options menu not inflated.
	 */
	private boolean gEmptyBackupFiles;
	private RelativeLayout gSbNoContentLayout;
	
	private LinearLayout mBottomButtonLayout;
	
	/**
	 * Handed to the adapter; message 1 asks the mode callback to refresh the selection menu.
	 */
	public Handler gBackupListHandler;

	private static final int REQ_CODE_CALL_BACKUPFILE_INFO = 0;
	protected static final int REQ_CODE_CALL_RESTORE_ITEM_INFO = 1;

	private ListView gSbBackupFileList;
	private RestoreListAdapter gSbBackupFileAdapter;
	private ModeCallback gSbModeCallback;
	
	/**
	 * Menu kept by onCreateOptionsMenu; stays null when there were no backups at creation, and its
	 * first item is hidden once the list becomes empty.
	 */
	private Menu gDeleteMenu;

	MultiCheckListener mMultiCheckListener;
	
	private Button mBackButton;
	private Button mDeleteButton;
	private AlertDialog mDeleteConfirmDialog = null;
	
	/**
	 * True while the delete confirmation is pending, so the back button does not end the selection
	 * mode under it.
	 */
	private boolean mDeleteClicked = false;
	
	private Handler gBackupDeleteEventHandler;

	/**
	 * After the action mode ends, CLOSE_DROPDOWN_MENU runs up to REPEAT_MAX times, DELAY ms apart:
	 * with 6 and 200 the menu is closed at about 200, 400, 600, 800, 1000 and 1200 ms.
	 */
	private static final int CLOSE_DROPDOWN_MENU = 1000;
	private static final int CLOSE_DROPDOWN_MENU_DELAY = 200;
	private static final int CLOSE_DROPDOWN_MENU_REPEAT_MAX = 6;

	/**
	 * Close attempts done so far; setting it to REPEAT_MAX stops the chain, resetting it to 0
	 * starts a new one.
	 */
	private int closeMenuCount;
	private CustomMenu mCustomMenu;
	
	private boolean mNowDoingSomethig;
	
	/**
	 * Last row reported by onItemSelected; key presses and taps in select mode act on this row.
	 */
	private View mSelectedListItemView;
	private int mSelectedListItemPosition;
	private long mSelectedListItemId;
	
	/**
	 * Row layout currently painted with the focused background, kept so it can be cleared before
	 * another row is painted.
	 */
	private RelativeLayout mListItemHasHeader;
	
	/**
	 * Multi-select action mode: it starts with every row unchecked, keeps the selection menu in
	 * step with checks, and restores single-tap handling when it ends.
	 */
	private class ModeCallback extends ActionModeHandler {

		public ModeCallback(Activity activiy,
				ArrayList<sbListViewWithDualTextFactor> pBackupFileArray,
				Handler pDeleteHandler) {
			super(activiy, pBackupFileArray, pDeleteHandler);
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			Log.d(gTag, "onCreateActionMode");
			// Clear every row's check so a new selection never starts with marks left from a
			// previous one.
			for (int i = 0; i < gSbBackupFileNameArray.size(); i++) {
				gSbBackupFileNameArray.get(i).setListFactorCheck(false);
			}

			super.onCreateActionMode(mode, menu);
			// Stops any close-menu chain still pending from an earlier mode, since the handler
			// acts only while the count is below REPEAT_MAX.
			closeMenuCount = CLOSE_DROPDOWN_MENU_REPEAT_MAX;
			mCustomMenu = gSbModeCallback.getCustomMenu();
			return true;
		}
		
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			Log.d(gTag, "onPrepareActionMode");

			updateSelectionMenu();
			return true;
		}
		
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			int realFileCount;
			Log.d(gTag, "onActionItemClicked - item.getItemId() : " + item.getItemId());
			
			switch (item.getItemId()) {
				// the delete item is handled by the base handler
				case ActionModeHandler.ACTION_MODE_MENU_DELETE:
					return super.onActionItemClicked(mode, item);
				case R.id.action_select_all:
					// Rows titled with the placeholder string are not counted as files. If every
					// real file is already checked the tap clears all checks, otherwise it checks
					// all: with 3 files and 2 checked, all 3 become checked; with 3 checked, all
					// are cleared.
					int selectCount = 0;
					realFileCount = 0;
					
					for (int i = 0; i < gSbBackupFileNameArray.size(); i++) {
						if (gSbBackupFileNameArray.get(i).getListFactorCheck() == true) {
							selectCount++;
						}
						
						String titleText = gSbBackupFileNameArray.get(i).getFactorTitle();
						if (!getResources().getString(R.string.sb_str_Restore_Textview3).equals(titleText)) {
							realFileCount++;
						}
					}
					
					if (realFileCount == selectCount) {
						sbUpdateSelectFile(false);
					} else {
						sbUpdateSelectFile(true);
					}
					break;
			}
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			Log.d(gTag, "onDestroyActionMode");

			super.onDestroyActionMode(mode);
			// Restart the close chain from 0 so the custom drop-down menu keeps being closed for
			// about a second after the mode ends.
			closeMenuCount = 0;
			Message m = mCustomMenuCloseHandler.obtainMessage(CLOSE_DROPDOWN_MENU);
			mCustomMenuCloseHandler.sendMessageDelayed(m, CLOSE_DROPDOWN_MENU_DELAY);
			sbUpdateSelectFile(false);
			gSbBackupFileAdapter.setSelectListMode(false);
			gSbBackupFileAdapter.notifyDataSetChanged();
			gSbBackupFileList.setChoiceMode(ListView.CHOICE_MODE_NONE);
			setMultiTouchListeners(false);
		}

		@Override
		public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
			// Only a check sets the row flag and switches the adapter into select mode; an uncheck
			// changes nothing here.
			if (checked) {
				gSbBackupFileNameArray.get(position).setListFactorCheck(true);
				gSbBackupFileAdapter.setSelectListMode(true);
				gSbBackupFileAdapter.notifyDataSetChanged();

				updateSelectionMenu();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The list is loaded first, both handlers exist before createBackupFileAdapter takes
		// gBackupListHandler, and initialize needs the adapter, so this order matters.
		gEmptyBackupFiles = false;
		sbGetSavedFileList();

		gBackupListHandler = new Handler() {
			public void handleMessage(Message tMessage) {			
				if(tMessage.what == 1) {
						gSbModeCallback.updateSelectionMenu();
				}
			}
		};
		
		gBackupDeleteEventHandler = new Handler() {
			public void handleMessage(Message tMessage) {
				// Sent with what 0 when the delete dialog is confirmed; files are removed and rows
				// rebuilt before the action mode is ended.
				if (tMessage.what == 0) {
					sbRemoveSavedFileList();
					gSbModeCallback.finishSelectionMenu();
				}
			}
		};
		
		createBackupFileAdapter();

		initialize();
	}// end of onCreate method

	@Override
	public void onConfigurationChanged(Configuration pNewConfig) {
		super.onConfigurationChanged(pNewConfig);
		
	}
	
	private void createBackupFileAdapter() {
		gSbBackupFileAdapter = new RestoreListAdapter(this, gBackupListHandler, R.layout.listview_item_restore, gSbBackupFileNameArray, gBackupFileStructArray);
	}
	
	public void initialize() {
		// Set the layout of the restore activity screen
		setContentView(R.layout.sb_restore);
		ActionBar action = getActionBar();
		action.setTitle(R.string.sb_str_RestoreFactor_Title1);
		action.setDisplayHomeAsUpEnabled(true);

		gSbNoContentLayout = (RelativeLayout) findViewById(R.id.sb_restre_no_content_layout); 
		gSbBackupFileList = (ListView) findViewById(R.id.sbId_Restore_Listview1);
		gSbBackupFileList.setAdapter(gSbBackupFileAdapter);
		
		// for multi select
		gSbBackupFileList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Attached to the list and adapter only while select mode is on; see
		// setMultiTouchListeners.
		mMultiCheckListener = new MultiCheckListener(this, gSbBackupFileList, gSbBackupFileAdapter);
		gSbBackupFileList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Log.d(gTag, "onLongClick - gSbBackupFileAdapter.getSelectListMode() : " + gSbBackupFileAdapter.getSelectListMode() );
				// A long press starts multi-select only when it is not already active. The pressed
				// row is checked at once, and mLongPressed makes the click that follows the press
				// be skipped rather than toggle the row back.
				if (gSbBackupFileAdapter.getSelectListMode() == false) {
					gSbBackupFileList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
					gSbBackupFileList.clearChoices();
					gSbBackupFileList.startActionMode(gSbModeCallback);
					setMultiTouchListeners(true);
					gSbBackupFileAdapter.setSelectListMode(true);
					gSbBackupFileAdapter.setChecked(position, true);
					gSbBackupFileAdapter.notifyDataSetChanged();

					mLongPressed = true;
					return true;
				}

				return false;
			}
		});
		// Created after the listeners above, which read gSbModeCallback only when they fire.
		gSbModeCallback = new ModeCallback(this, gSbBackupFileNameArray, gBackupDeleteEventHandler);
		
		gSbBackupFileAdapter.setSelectListMode(false);
		
		gSbBackupFileList.setScrollingCacheEnabled(false);

		gSbBackupFileList.setOnItemClickListener(
			new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					TextView tFileName = (TextView) view
							.findViewById(R.id.sb_managebackuplist_title_text);

					// Outside select mode a tap opens the detail screen, but only for a file row:
					// the two header strings, the placeholder string and an empty title are
					// ignored.
					if (!gSbBackupFileAdapter.getSelectListMode()) {
						if ((tFileName != null)
								&& !tFileName
										.getText()
										.equals(gSbUtil
												.getResourceData(R.string.sb_str_Restore_Textview1))
								&& !tFileName
										.getText()
										.equals(gSbUtil
												.getResourceData(R.string.sb_str_Restore_Textview2))
								&& !tFileName
										.getText()
										.equals(gSbUtil
												.getResourceData(R.string.sb_str_Restore_Textview3))
								&& !tFileName.getText().equals("")) {

							String gFullFileName;
							sbBackupFileStruct tFileStruct = null;

							// Match the row to its metadata entry by title plus the ".sbf"
							// extension that was stripped when the rows were built.
							for (int i = 0; i < gBackupFileStructArray.size(); i++) {
								tFileStruct = gBackupFileStructArray.get(i);
								if (tFileStruct.getBackupFileName().equals(
										tFileName.getText() + ".sbf")) {
									break;
								}
							}
							gFullFileName  = tFileStruct.getBackupFilePath() + "/" + tFileStruct.getBackupFileName();

							Intent intent = sbUtils.makeIntentForBackupFileInfoActivity(
												sbRestore.this,
												tFileStruct.getBackupFileName(),
												gFullFileName,
												tFileStruct.getBackupDate(),
												tFileStruct.getBackupFileSizeWithString(),
												tFileStruct.getBackupAccount(),
												tFileStruct.getBackupPhoneModel(),
												tFileStruct.getBackupPhoneVersion(),
												tFileStruct.getBackupFactor());
							
							if (intent != null) {
								startActivityForResult(intent, REQ_CODE_CALL_BACKUPFILE_INFO);
							}
						}
					} else {
						Log.d(gTag, "onItemClick in selectMode - arg2 : " + position + " arg3 : " + id);
						
						int focusPos = mSelectedListItemPosition;
						
						if (!mLongPressed) {
							// Toggles the item recorded by onItemSelected, not the clicked
							// position.
							gSbBackupFileAdapter.setChecked(focusPos, !gSbBackupFileAdapter.getCheckedState(mSelectedListItemPosition), true);
						} else {
							// The click that ends a long press is consumed once, because the long
							// press already checked that row.
							mLongPressed = false;
						}
					}
				}// end of onItemClick method
			});

		gSbBackupFileList.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				relayoutListItemHasHeader();
			}
		});

		gSbBackupFileList.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = false;
				// Enter or D-pad center on key-up replays a click on the row last reported by
				// onItemSelected, so key input reaches the same onItemClick logic; the event is
				// consumed only in that case.
				if (mSelectedListItemView != null) {
					if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
						if (event.getAction() == KeyEvent.ACTION_UP
								&& gSbBackupFileList != null) {
							ret = true;
							gSbBackupFileList.performItemClick(mSelectedListItemView,
									mSelectedListItemPosition, mSelectedListItemId);
						}
					}
				}
				return ret;
			}
		});
		
		gSbBackupFileList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
										@Override
										public void onItemSelected(AdapterView<?> parent, View view,
																   int position, long id) {

											mSelectedListItemView = view;
											mSelectedListItemPosition = position;
											mSelectedListItemId = id;

											relayoutListItemHasHeader();
										}

										@Override
										public void onNothingSelected(AdapterView<?> parent) {
										}
		});

		// Select mode is off at this point, so this detaches the multi-check listeners.
		setMultiTouchListeners(gSbBackupFileAdapter.getSelectListMode());

		// With no backups the list is replaced by the no-content view; the delete item is hidden
		// only if the menu already exists.
		if (gEmptyBackupFiles) {
			gSbBackupFileList.setVisibility(View.GONE);
			gSbNoContentLayout.setVisibility(View.VISIBLE);
			if (gDeleteMenu != null) {
				MenuItem deleteMenu = gDeleteMenu.getItem(0);
				deleteMenu.setVisible(false);
			}
		}
		
		mBackButton = (Button) findViewById(R.id.back_button);
		mBackButton.setOnClickListener(this);
		
		mDeleteButton = (Button) findViewById(R.id.delete_button);
		mDeleteButton.setOnClickListener(this);
		
		mBottomButtonLayout = (LinearLayout) findViewById(R.id.main_recovupdate_layout_two_btn);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The delete menu is inflated only when there are backups.
		if (!gEmptyBackupFiles) {
			getMenuInflater().inflate(R.menu.manage_backup_menu, menu);
		
			gDeleteMenu = menu;
		}
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.menu_delete:
					// Enters select mode the same way as a long press, but without checking any
					// row.
					if (gSbBackupFileAdapter.getSelectListMode() ==  false) {
						Log.d(gTag, "onOptionsItemSelected - menu_delete");
						gSbBackupFileAdapter.setSelectListMode(true);
						gSbBackupFileAdapter.notifyDataSetChanged();
						gSbBackupFileList.startActionMode(gSbModeCallback);
						gSbBackupFileList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
						setMultiTouchListeners(true);
					}
					break;
			default:
				return true;
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		gRestoreController = null;

		gBackupFileStructArray = null;
		gSbManualBackupFileNameArray = null;
		gSbAutoBackupFileNameArray = null;

		gRestoreFileName = null;
		gRestoreFilePath = null;
	}

	@Override
	public void onClick(View pViewValue) {
		int tOnclickViewId = pViewValue.getId();
		
		switch (tOnclickViewId) {
			case R.id.back_button:
				// Back ends the selection mode unless the delete confirmation is pending, and
				// hides the bottom buttons in either case.
				if (mDeleteClicked == false) {
					gSbModeCallback.finishSelectionMenu();
				}
				if (mBottomButtonLayout != null) {
					mBottomButtonLayout.setVisibility(View.INVISIBLE);
				}
				break;
			case R.id.delete_button:
				// This activity listens to both dialog buttons; the answer comes back through
				// onClick(DialogInterface, int).
				mDeleteClicked = true;
				
				mDeleteConfirmDialog = new AlertDialog.Builder(this)
					.setMessage(getString(R.string.sb_str_ManageBackupList_Textview3))
					.setTitle(R.string.sb_str_RemoveData_Button1)
					.setPositiveButton(R.string.sb_str_Normal_Button_Text1, this)
					.setNegativeButton(R.string.sb_str_Normal_Button_Text2, this)
					.create();
			
				mDeleteConfirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// A dialog cancelled by back or an outside tap also ends the delete state.
						mDeleteClicked = false;
						mDeleteConfirmDialog = null;
					}
				});
				mDeleteConfirmDialog.show();
				break;
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////////
	String gRestoreFileName = null;
	/**
	 * Path and file name (with ".sbf") from the last restore lookup, set by
	 * sbGoToRestoreFactorActivity and cleared in onDestroy.
	 */
	String gRestoreFilePath = null;

	/**
	 * Finds the metadata entry named pFileName plus ".sbf", copies its path and its four content
	 * flags (contact, call log, SMS, memo, in that order) into extras, and opens sbRestoreFactor;
	 * a RESULT_OK from that screen finishes this activity.
	 */
	public void sbGoToRestoreFactorActivity(String pFileName){
		boolean[] tBackupCheck = new boolean[4];
		for(int i=0; i<gBackupFileStructArray.size(); i++){
			gRestoreFileName = gBackupFileStructArray.get(i).getBackupFileName();
			if(gRestoreFileName.equals(pFileName + ".sbf") == false){
				continue;
			}
			else{
				gRestoreFilePath = gBackupFileStructArray.get(i).getBackupFilePath();
				tBackupCheck[0] = gBackupFileStructArray.get(i).getBackupFactor_Contact();
				tBackupCheck[1] = gBackupFileStructArray.get(i).getBackupFactor_CallLog();
				tBackupCheck[2] = gBackupFileStructArray.get(i).getBackupFactor_SMS();
				tBackupCheck[3] = gBackupFileStructArray.get(i).getBackupFactor_Memo();
				break;
			}
		}

		gIntent = new Intent(this, sbRestoreFactor.class);
		gIntent.putExtra(Constants.EXTRA_RESTORE_FILEPATH,  gRestoreFilePath);
		gIntent.putExtra(Constants.EXTRA_RESTORE_FILENAME, gRestoreFileName);
		gIntent.putExtra(Constants.EXTRA_BACKUP_IS_CHECK_CONTACT, tBackupCheck[0]);
		gIntent.putExtra(Constants.EXTRA_BACKUP_IS_CHECK_CALLLOG, tBackupCheck[1]);
		gIntent.putExtra(Constants.EXTRA_BACKUP_IS_CHECK_SMS, tBackupCheck[2]);
		gIntent.putExtra(Constants.EXTRA_BACKUP_IS_CHECK_MEMO, tBackupCheck[3]);
		startActivityForResult(gIntent, REQ_CODE_CALL_RESTORE_ITEM_INFO);
	}

	/**
	 * Builds the rows from stored metadata. Example: manual titles b, a, c are sorted to a, b, c,
	 * reversed to c, b, a, and c gets the manual header. A group with no file gets a placeholder
	 * row in its own array only, since the combined list takes just groups that have files; if
	 * neither has any, gEmptyBackupFiles is set and the combined list stays empty.
	 */
	public void sbGetSavedFileList() {
		boolean bExistManualBackup = true;
		boolean bExistAutoBackup = true;

		sbBackupFileMetaData tMetaData = new sbBackupFileMetaData(this);
		gBackupFileStructArray = tMetaData.sbLoadBackupFileMetaData();//여기서 파일들 받아옴

		gSbManualBackupFileNameArray = new ArrayList<sbListViewWithDualTextFactor>();
		gSbAutoBackupFileNameArray = new ArrayList<sbListViewWithDualTextFactor>();
		gSbBackupFileNameArray = new ArrayList<sbListViewWithDualTextFactor>();
		
		int i = 0;
		String tFileName = null;
		String tFileSize = null;
		
		sbListViewWithDualTextFactor tempFactor;
		if (tMetaData.getBackupFileCount() > 0) {//파일 갯수가 0보다 크면
			for (i = 0; i < gBackupFileStructArray.size(); i++) {
				// Titles drop the ".sbf" extension; the subtitle is the size string.
				tFileName = gBackupFileStructArray.get(i).getBackupFileName().replace(".sbf", "");
				tFileSize = gBackupFileStructArray.get(i).getBackupFileSizeWithString();

				if (gBackupFileStructArray.get(i).getBackupIsAutoBackup() == true) {
					gSbAutoBackupFileNameArray.add(new sbListViewWithDualTextFactor(tFileName, tFileSize));
				} else {
					gSbManualBackupFileNameArray.add(new sbListViewWithDualTextFactor(tFileName, tFileSize));
				}
			}
		}
		
		// Plain string order on titles; reversing after the sort gives descending order.
		Comparator<sbListViewWithDualTextFactor> tComparator = new Comparator<sbListViewWithDualTextFactor>() {
			@Override
			public int compare(sbListViewWithDualTextFactor p1,
					sbListViewWithDualTextFactor p2) {
				return p1.getFactorTitle().compareTo(p2.getFactorTitle());
			}
		};

		// A negative result means there is no manual backup.
		if (tMetaData.checkHaveManualBackupFile() < 0) {
			tempFactor = new sbListViewWithDualTextFactor(gSbUtil.getResourceData(R.string.sb_str_Restore_Textview3), "");
			gSbManualBackupFileNameArray.add(tempFactor);
			bExistManualBackup = false;
		} else {
			Collections.sort(gSbManualBackupFileNameArray, tComparator);
			Collections.reverse(gSbManualBackupFileNameArray);
		}
		
		if (tMetaData.checkHaveAutoBackupFile() < 0) {
			tempFactor = new sbListViewWithDualTextFactor(gSbUtil
					.getResourceData(R.string.sb_str_Restore_Textview3), "",
					gSbUtil
							.getResourceData(R.string.sb_str_Restore_Textview3));
			gSbAutoBackupFileNameArray.add(tempFactor);
			bExistAutoBackup = false;
		} else {
			Collections.sort(gSbAutoBackupFileNameArray, tComparator);
			Collections.reverse(gSbAutoBackupFileNameArray);
		}

		if (bExistManualBackup == false && bExistAutoBackup == false) {
			gEmptyBackupFiles = true;
		} else {
			// add header string at the first index of the gSbManualBackupFileNameArray
			if (bExistManualBackup == true) {
				for (i = 0; i < gSbManualBackupFileNameArray.size(); i++) {
					if (i == 0) {
						tempFactor = gSbManualBackupFileNameArray.get(i);
						tempFactor.setFactorHeader(gSbUtil.getResourceData(R.string.sb_str_ManageBackupList_Textview1));
						gSbBackupFileNameArray.add(tempFactor);
					} else {
						gSbBackupFileNameArray.add(gSbManualBackupFileNameArray.get(i));
					}

				}
			}

			// add header string at the first index of the gSbAutoBackupFileNameArray
			if (bExistAutoBackup == true) {
				for (i = 0; i < gSbAutoBackupFileNameArray.size(); i++) {
					if (i == 0) {
						tempFactor = gSbAutoBackupFileNameArray.get(i);
						tempFactor.setFactorHeader(gSbUtil.getResourceData(
								R.string.sb_str_ManageBackupList_Textview2));
						gSbBackupFileNameArray.add(tempFactor);
					} else {
						gSbBackupFileNameArray.add(gSbAutoBackupFileNameArray.get(i));
					}
				}
			}
		}
		
		Log.d(gTag, "sbGetSavedFileList - gSbBackupFileNameArray.size() : " + gSbBackupFileNameArray.size());
	}// end of sbGetSavedFileList method

	// ///////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the current confirmation dialog counts. The delete is posted to
		// gBackupDeleteEventHandler rather than run inline, so it runs after this click callback
		// returns.
		if(dialog == mDeleteConfirmDialog){
			mDeleteClicked = false;
			
			if (which == AlertDialog.BUTTON_POSITIVE) {
				Message gDeleteHandlerMessage = Message.obtain(gBackupDeleteEventHandler, 0, 0, 0);
				gBackupDeleteEventHandler.sendMessage(gDeleteHandlerMessage);
			}
		}
	}

	/**
	 * Sets every real file row to allSelect, leaving placeholder rows unchanged, then redraws and
	 * refreshes the selection menu.
	 */
	public void sbUpdateSelectFile(boolean allSelect) {
		String titleText;
		for(int i = 0; i < gSbBackupFileNameArray.size(); i++) {
			titleText = gSbBackupFileNameArray.get(i).getFactorTitle();
			if (!getResources().getString(R.string.sb_str_Restore_Textview3).equals(titleText)) {
				gSbBackupFileNameArray.get(i).setListFactorCheck(allSelect);
			}
		}
		
		gSbBackupFileAdapter.notifyDataSetChanged();
		
		gSbModeCallback.updateSelectionMenu();
	}


	/**
	 * Set by a long press that started select mode and cleared by the next item click.
	 */
	private boolean mLongPressed;

	/**
	 * In select mode MultiCheckListener receives touches on the list and check changes from the
	 * adapter, and row children may take focus; turning it off detaches both.
	 */
	private void setMultiTouchListeners(boolean active) {
		if (active) {
			gSbBackupFileList.setOnTouchListener(mMultiCheckListener);
			gSbBackupFileAdapter.setOnChangedCheckStateListener(mMultiCheckListener);
			gSbBackupFileList.setItemsCanFocus(true);
		} else {
			gSbBackupFileList.setOnTouchListener(null);
			gSbBackupFileAdapter.setOnChangedCheckStateListener(null);
			gSbBackupFileList.setItemsCanFocus(false);
		}
	}

	Handler mCustomMenuCloseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case CLOSE_DROPDOWN_MENU:
					// Each pass closes the custom menu once and re-posts itself until
					// closeMenuCount reaches REPEAT_MAX; with no custom menu the chain stops.
					if (mCustomMenu != null && closeMenuCount < CLOSE_DROPDOWN_MENU_REPEAT_MAX) {
						Log.d(gTag, "CLOSE_DROPDOWN_MENU - closeMenuCount " + closeMenuCount);
						mCustomMenu.closeMenu();
						closeMenuCount++;
						
						if (closeMenuCount < CLOSE_DROPDOWN_MENU_REPEAT_MAX) {
							Message m = mCustomMenuCloseHandler.obtainMessage(CLOSE_DROPDOWN_MENU);
							mCustomMenuCloseHandler.sendMessageDelayed(m, CLOSE_DROPDOWN_MENU_DELAY);
						}
					}
					break;
			}
		}
	};
	
	/**
	 * Deletes each checked row's backup: its ".sbf" file, the ".sbm" file of the same name and its
	 * metadata entry. It then saves the metadata and rebuilds the rows as sbGetSavedFileList does,
	 * except that the subtitle becomes size, " / ", then date. Example: a checked row titled x
	 * removes the full paths of x.sbf and x.sbm.
	 */
	private void sbRemoveSavedFileList() {
		boolean bExistManualBackup = true;
		boolean bExistAutoBackup = true;

		sbListViewWithDualTextFactor tFactor = null;
		String tFileName = null;
		String tFileDate = null;
		String tFileSize = null;
		String tFullFileName = null;
		
		sbBackupFileMetaData tMetaData = new sbBackupFileMetaData(this);
		// Work on the in-memory entries so the lookups and removals below see the same list this
		// activity shows.
		tMetaData.setBackupFileMetaDataArray(gBackupFileStructArray);

		for (int i = 0; i < gSbBackupFileNameArray.size(); i++) {
			tFactor = gSbBackupFileNameArray.get(i);
			if (tFactor.getListFactorCheck()) { // check the selection in the
				// list(remove selected
				// files)
				tFileName = tFactor.getFactorTitle() + ".sbf";
				tFullFileName = tMetaData.getFullFileName(tFileName);
				sbRemoveSavedRealFile(tFullFileName);
				sbRemoveSavedRealFile(tFullFileName.replace(".sbf", ".sbm"));

				tMetaData.removeFileMetaData(tFileName);

				new MediaScannerNotifier(getBaseContext(), tFileName);
			}
		}
		// Take the pruned list back before rebuilding the rows from it.
		gBackupFileStructArray = tMetaData.getBackupFileMetaDataArray();
		tMetaData.sbSaveBackupFileMetaData();//메타정보 업데이트

		// //////////////////////////////////////////////////////////////////////////////

		gSbBackupFileNameArray.clear();
		gSbManualBackupFileNameArray.clear();
		gSbAutoBackupFileNameArray.clear();

		sbBackupFileStruct tFileStruct = null;
		for (int i = 0; i < gBackupFileStructArray.size(); i++) {
			tFileStruct = gBackupFileStructArray.get(i);
			tFileName = tFileStruct.getBackupFileName().replace(".sbf", "");
			tFileSize = tFileStruct.getBackupFileSizeWithString();
			tFileDate = gSbUtil.sbGetBackupDateWithTime(tFileStruct.getBackupDate());

			if (tFileStruct
					.getBackupIsAutoBackup() == true)
				gSbAutoBackupFileNameArray.add(new sbListViewWithDualTextFactor(
						tFileName, tFileSize + " / " + tFileDate));
			else {
				gSbManualBackupFileNameArray
						.add(new sbListViewWithDualTextFactor(tFileName,
								tFileSize + " / " + tFileDate));
			}
		}

		Comparator<sbListViewWithDualTextFactor> tComparator = new Comparator<sbListViewWithDualTextFactor>() {
			@Override
			public int compare(sbListViewWithDualTextFactor p1,
					sbListViewWithDualTextFactor p2) {
				return p1.getFactorTitle().compareTo(p2.getFactorTitle());
			}
		};

		// Groups are checked here in the opposite order, but the combined list below is still
		// built with manual rows first.
		if (tMetaData.checkHaveAutoBackupFile() < 0) {
			tFactor = new sbListViewWithDualTextFactor(gSbUtil
					.getResourceData(R.string.sb_str_Restore_Textview3), "",
					gSbUtil
							.getResourceData(R.string.sb_str_ManageBackupList_Textview1));
			gSbAutoBackupFileNameArray.add(tFactor);
			bExistAutoBackup = false;
		} else {
			Collections.sort(gSbAutoBackupFileNameArray, tComparator);
			Collections.reverse(gSbAutoBackupFileNameArray);
		}

		if (tMetaData.checkHaveManualBackupFile() < 0) {
			tFactor = new sbListViewWithDualTextFactor(gSbUtil
					.getResourceData(R.string.sb_str_Restore_Textview3), "",
					gSbUtil
							.getResourceData(R.string.sb_str_ManageBackupList_Textview2));
			gSbManualBackupFileNameArray.add(tFactor);
			bExistManualBackup = false;
		} else {
			Collections.sort(gSbManualBackupFileNameArray, tComparator);
			Collections.reverse(gSbManualBackupFileNameArray);
		}
		
		// Rows are rebuilt into the same list object that the mode callback holds.
		gSbBackupFileNameArray.clear();

		// Everything was deleted: return to single choice, hide the delete item and show the
		// no-content view; this uses the menu kept by onCreateOptionsMenu.
		if (bExistManualBackup == false && bExistAutoBackup == false) {
			gEmptyBackupFiles = true;

			gSbBackupFileList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			
			MenuItem deleteMenu = gDeleteMenu.getItem(0);
			deleteMenu.setVisible(false);

			gSbBackupFileList.setVisibility(View.GONE);
			gSbNoContentLayout.setVisibility(View.VISIBLE);
		} else {
			if (bExistManualBackup == true) {
				for (int i = 0; i < gSbManualBackupFileNameArray.size(); i++) {
					if (i == 0) {
						tFactor = gSbManualBackupFileNameArray.get(i);
						tFactor
								.setFactorHeader(gSbUtil
										.getResourceData(R.string.sb_str_ManageBackupList_Textview1));
						gSbBackupFileNameArray.add(tFactor);
					} else
						gSbBackupFileNameArray
								.add(gSbManualBackupFileNameArray.get(i));
				}
			}
			
			if (bExistAutoBackup == true) {
				for (int i = 0; i < gSbAutoBackupFileNameArray.size(); i++) {
					if (i == 0) {
						tFactor = gSbAutoBackupFileNameArray.get(i);
						tFactor
								.setFactorHeader(gSbUtil
										.getResourceData(R.string.sb_str_ManageBackupList_Textview2));
						gSbBackupFileNameArray.add(tFactor);
					} else
						gSbBackupFileNameArray.add(gSbAutoBackupFileNameArray
								.get(i));
				}
			}

			// A new adapter is created and bound so the list picks up the rebuilt rows.
			createBackupFileAdapter();
			gSbBackupFileList.setAdapter(gSbBackupFileAdapter);
			gSbBackupFileAdapter.notifyDataSetChanged();
		}

		Toast.makeText(this, R.string.sb_str_delete_done, Toast.LENGTH_SHORT)
				.show();
	}

	public void sbRemoveSavedRealFile(String pFullFileName) {
		sbFileController tFileController = new sbFileController(this);
		tFileController.sbRemoveFile(pFullFileName);

		return;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A RESULT_OK from the detail screen reloads the list, recreates the adapter and calls
		// initialize again, which sets the content view anew and rebinds all listeners; a
		// RESULT_OK from the restore screen closes this one. mNowDoingSomethig is cleared whatever
		// the result.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQ_CODE_CALL_BACKUPFILE_INFO:
				sbGetSavedFileList();
				createBackupFileAdapter();
				initialize();
				break;
			case REQ_CODE_CALL_RESTORE_ITEM_INFO:
				finish();
				break;
			}
		}
		
		mNowDoingSomethig = false;
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	public boolean isNowDoingSomethig() {
		return mNowDoingSomethig;
	}
	public void setNowDoingSomethig(boolean mNowDoingSomethig) {
		this.mNowDoingSomethig = mNowDoingSomethig;
	}

	/**
	 * Clears the previous highlight. Then, when the selected row shows its header and the list has
	 * focus, it paints only the row's item part with the focused background, leaving the header
	 * unpainted.
	 */
	private void relayoutListItemHasHeader() {
		if (mListItemHasHeader != null) {
			mListItemHasHeader.setBackground(null);
			mListItemHasHeader = null;
		}

		RelativeLayout header;
		if (mSelectedListItemView != null) {
			header = (RelativeLayout) mSelectedListItemView.findViewById(R.id.sb_managebackuplist_header);

			if (header != null && header.getVisibility() == View.VISIBLE) {
				if (gSbBackupFileList.hasFocus()) {
					mListItemHasHeader = (RelativeLayout) mSelectedListItemView
							.findViewById(R.id.sb_managebackuplist_list_item);

					mListItemHasHeader.setBackground(getResources().getDrawable(R.drawable.pt_list_focused_holo));
				}
			}
		}
	}
}
