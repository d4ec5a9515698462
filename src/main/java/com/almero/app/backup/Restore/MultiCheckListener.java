package com.almero.app.backup.Restore;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.almero.app.backup.R;

/**
 * Touch-to-check for the restore list's select mode: a touch toggles the file row under it, and
 * dragging gives the rows passed over the state the first row got. Only gestures that started
 * while it was set count, so the long press that opened select mode does not toggle its row back.
 */
public class MultiCheckListener implements View.OnTouchListener {

	private sbRestore mActivity;
	private ListView mListView;
	/**
	 * True only from a down to its up or cancel, so moves from a gesture begun before this
	 * listener was set are ignored.
	 */
	private boolean mTouchDown;
	/**
	 * The state last reported through onChangedCheckState; dragged rows copy it.
	 */
	private boolean mCheckState;
	private int mLastPosition = ListView.INVALID_POSITION;

	public MultiCheckListener(sbRestore activity, ListView listView, RestoreListAdapter adapter) {
		mActivity = activity;
		mListView = listView;
	}

	/**
	 * The adapter is taken from the list on every touch, since a delete puts a new one in. The
	 * touch is always consumed, so the list never starts an action mode of its own.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		RestoreListAdapter adapter = (RestoreListAdapter) mListView.getAdapter();
		int position = mListView.pointToPosition((int) event.getX(), (int) event.getY());
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mTouchDown = true;
			// Recorded even when the touch is off the rows, so the first move that lands on a row
			// still counts as a change.
			mLastPosition = position;
			if (isFileRow(adapter, position)) {
				adapter.setChecked(position, true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Acts only when the finger reaches another row, so small moves within one row do not
			// toggle it again.
			if (mTouchDown && position != mLastPosition) {
				mLastPosition = position;
				if (isFileRow(adapter, position)) {
					adapter.setChecked(position, mCheckState, false);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTouchDown = false;
			break;
		}
		// Redrawn after every event, including up, cancel and moves that changed nothing.
		adapter.notifyDataSetChanged();
		return true;
	}

	public void onChangedCheckState(int position, boolean checked) {
		mCheckState = checked;
	}

	private boolean isFileRow(RestoreListAdapter adapter, int position) {
		// Touches outside all rows, and rows titled with sb_str_Restore_Textview3, are never
		// checked.
		return position != ListView.INVALID_POSITION
				&& !mActivity.getString(R.string.sb_str_Restore_Textview3).equals(adapter.getItem(position).getFactorTitle());
	}
}
