/*
 * Runs the multi-select delete mode for a list of backup entries. onCreateActionMode builds the
 * custom action bar with a selection drop-down, adds a delete item with id 0 and finds the
 * activity's bottom bar and delete button. updateSelectionMenu counts checked entries in the
 * shared list and updates the drop-down title, the select-all label, the delete item and the
 * button. Tapping delete opens a confirmation dialog, and confirming sends a message to
 * gDeleteHandler. The shared list is read but never changed here.
 */
package com.almero.app.backup.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import com.almero.app.backup.CustomUI.DataFactor.sbListViewWithDualTextFactor;
import com.almero.app.backup.R;

import java.util.ArrayList;

public class ActionModeHandler implements ActionMode.Callback, AbsListView.MultiChoiceModeListener, DialogInterface.OnClickListener{

	private Activity mActivity =null;
	private View mMultiSelectActionBarView= null;
	private ActionMode mActionMode = null;
	private CustomMenu mCustomMenu = null;
	private CustomMenu.DropDownMenu mSelectionMenu = null;
	private MenuItem mMenuItem = null;
	public static final int ACTION_MODE_MENU_DELETE = 0;
	private int mItemString = R.string.sb_str_delete;
	private int mItemIcon = R.drawable.sb_button_delete;
	private AlertDialog mDeleteConfirmDialog;
	private LinearLayout mBottomButtonLayout = null;
	private Button mDeleteButton = null;
	
	private ArrayList<sbListViewWithDualTextFactor> gBackupFileArray ;
	
	public Handler gDeleteHandler;
	
	public ActionModeHandler(Activity activiy, ArrayList<sbListViewWithDualTextFactor> pBackupFileArray, Handler pDeleteHandler) {
		mActivity = activiy;

		gBackupFileArray = pBackupFileArray;
		gDeleteHandler = pDeleteHandler;
	}

	/**
	 * Does nothing until onCreateActionMode has set the drop-down and delete item. When
	 * checkedCount equals totalCount, including 0 of 0, the entry reads deselect all; one or more
	 * checked shows the delete item and enables the button, and none hides and disables them.
	 */
	public void updateSelectionMenu(int checkedCount, int totalCount){
		if (mSelectionMenu!= null && mActivity != null && mMenuItem != null) {
			String format = mActivity.getString(R.string.sb_str_item_selected, checkedCount);
			mSelectionMenu.setTitle(format);
			//manage select menu
			MenuItem item = mSelectionMenu.findItem(R.id.action_select_all);
			if (item != null){
				if (totalCount == checkedCount) {
					item.setTitle(R.string.sb_str_deselect_all);
				}else{
					item.setTitle(R.string.sb_str_select_all);
				}
			}
			mMenuItem.setIcon(mItemIcon);
			// The bar is shown on every update, but only while a reference from the latest
			// onCreateActionMode is held.
			if (mBottomButtonLayout != null){
				mBottomButtonLayout.setVisibility(View.VISIBLE);
			}
			if (checkedCount > 0){
				mMenuItem.setVisible(true);
				if (mDeleteButton != null){
					mDeleteButton.setEnabled(true);
				}
			}else{
				mMenuItem.setVisible(false);
				
				if (mDeleteButton != null){
					mDeleteButton.setEnabled(false);
				}
			}
			
		}
	
	}
	public void updateSelectionMenu(){
		int selectItemCount = 0;
		// entries titled sb_str_Restore_Textview3 are not selectable and are left out of the total
		int totalItemCount = gBackupFileArray.size();
		
		for(int i=0 ; i< gBackupFileArray.size(); i++)
		{
			// Example: five entries, one with this title and two of the rest checked, gives
			// updateSelectionMenu(2, 4); a titled entry is never counted as selected even if its
			// check flag is set.
			if(mActivity.getResources().getString(R.string.sb_str_Restore_Textview3).equals(gBackupFileArray.get(i).getFactorTitle()))
			{
				totalItemCount -= 1; 
			}
			else if(gBackupFileArray.get(i).getListFactorCheck()== true)
			{
				selectItemCount++;
			}
		}
		updateSelectionMenu(selectItemCount, totalItemCount);
	}

	public void finishSelectionMenu(){
		if (mActionMode != null){
			// mCustomMenu is created alongside mActionMode, so it is non-null whenever this branch
			// runs.
			mCustomMenu.closeMenu();
			mActionMode.finish();
		}
	}
	
	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		switch (item.getItemId()) {
		case ACTION_MODE_MENU_DELETE: 
			// A non-null dialog means one is already open, so repeated taps don't stack dialogs;
			// the dismiss listener clears the field so the next tap builds a new one.
			if (mDeleteConfirmDialog == null) {
				mDeleteConfirmDialog = new AlertDialog.Builder(mActivity).setMessage(mActivity.getResources().getString(R.string.sb_str_ManageBackupList_Textview3))
												.setTitle(R.string.sb_str_RemoveData_Button1)
												.setPositiveButton(R.string.sb_str_Normal_Button_Text1, this)
												.setNegativeButton(R.string.sb_str_Normal_Button_Text2, this)
												.create();
				mDeleteConfirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
					@Override
					public void onDismiss(DialogInterface dialog) {
						mDeleteConfirmDialog = null;	
					}
				});
				mDeleteConfirmDialog.show();
			}
			
            return true;
		}
		// Any other id, including drop-down entries forwarded from the custom menu, is reported as
		// handled with no action.
		return true;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		mActionMode = mode;
		mMultiSelectActionBarView = LayoutInflater.from(mActivity).inflate(R.layout.sb_action_delete_selected_more, null);
		mActionMode.setCustomView(mMultiSelectActionBarView);
		mCustomMenu = new CustomMenu(mActivity);
		mCustomMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener (){

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Drop-down selections go through the same handler as action bar items.
				return onActionItemClicked(mActionMode, item);
			}
		});
		
		mSelectionMenu = mCustomMenu.addDropDownMenu(
				(Button) mMultiSelectActionBarView.findViewById(R.id.item_selected),
				R.menu.delete_selection);
		
		menu.clear();	
		// Group and item id are both ACTION_MODE_MENU_DELETE (0), the id onActionItemClicked
		// switches on.
		mMenuItem = menu.add(ACTION_MODE_MENU_DELETE, ACTION_MODE_MENU_DELETE, 0, 
			    mItemString)		    		
			    .setIcon(mItemIcon);	
		mMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		// Drops any dialog reference from an earlier mode so the first delete tap builds a new
		// dialog.
		mDeleteConfirmDialog = null;
		
		if (mActivity != null){
			// Either lookup may return null if the layout lacks the view, which the update and
			// destroy paths check.
			mBottomButtonLayout = (LinearLayout) mActivity.findViewById(R.id.main_recovupdate_layout_two_btn);
			mDeleteButton = (Button) mActivity.findViewById(R.id.delete_button);
		}
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		if (mBottomButtonLayout != null){
			mBottomButtonLayout.setVisibility(View.INVISIBLE);
			// Cleared so updates after the mode ends can't show the bar again until the next
			// onCreateActionMode finds it.
			mBottomButtonLayout = null;
		}
		
		// Needs onCreateActionMode to have run first, as closeMenu does.
		mCustomMenu.closeMenu();
		if (mDeleteConfirmDialog != null && mDeleteConfirmDialog.isShowing()){
			// Dismissing fires the listener that clears mDeleteConfirmDialog.
			mDeleteConfirmDialog.dismiss();
		}
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		
		return true;
	}

	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position,
			long id, boolean checked) {
		// do nothing		
	}
	public void closeMenu(){
		mCustomMenu.closeMenu();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE){
			Message gDeleteHandlerMessage;
			
			// The handler receives what = 0, arg1 = 0, arg2 = 0; the negative button only closes
			// the dialog.
			gDeleteHandlerMessage = Message.obtain(gDeleteHandler, 0, 0, 0) ;
			gDeleteHandler.sendMessage(gDeleteHandlerMessage);
		}
		
	}
	public CustomMenu getCustomMenu() {
		return mCustomMenu;
	}
}
