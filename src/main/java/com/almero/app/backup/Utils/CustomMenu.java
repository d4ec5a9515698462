package com.almero.app.backup.Utils;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;

import java.util.ArrayList;

/**
 * Drop-down menus anchored on buttons of a custom action bar view; the items of every drop-down go
 * to one listener.
 */
public class CustomMenu {

	private Context mContext;
	/**
	 * Read when a menu is added, so it must be set before addDropDownMenu; setting it later does
	 * not reach existing menus.
	 */
	private PopupMenu.OnMenuItemClickListener mListener;
	private ArrayList<DropDownMenu> mMenus = new ArrayList<DropDownMenu>();

	public CustomMenu(Context context) {
		mContext = context;
	}

	public void setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener listener) {
		mListener = listener;
	}

	/**
	 * The popup is shown each time the button is tapped.
	 */
	public DropDownMenu addDropDownMenu(Button button, int menuId) {
		// The menu is kept so that closeMenu can dismiss it.
		DropDownMenu menu = new DropDownMenu(mContext, button, menuId, mListener);
		mMenus.add(menu);
		return menu;
	}

	/**
	 * Safe to call again and again, also once the action mode has ended: a popup that is not
	 * showing ignores dismiss.
	 */
	public void closeMenu() {
		for (int i = 0; i < mMenus.size(); i++) {
			mMenus.get(i).mPopupMenu.dismiss();
		}
	}

	public static class DropDownMenu {
		private Button mButton;
		private PopupMenu mPopupMenu;

		public DropDownMenu(Context context, Button button, int menuId, PopupMenu.OnMenuItemClickListener listener) {
			mButton = button;
			mPopupMenu = new PopupMenu(context, button);
			// Items are inflated once. findItem returns the same items every time the menu shows,
			// so changes made to them last.
			mPopupMenu.getMenuInflater().inflate(menuId, mPopupMenu.getMenu());
			mPopupMenu.setOnMenuItemClickListener(listener);
			// This replaces any click listener the button already had.
			mButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPopupMenu.show();
				}
			});
		}

		public void setTitle(CharSequence title) {
			mButton.setText(title);
		}

		public MenuItem findItem(int id) {
			return mPopupMenu.getMenu().findItem(id);
		}
	}
}
