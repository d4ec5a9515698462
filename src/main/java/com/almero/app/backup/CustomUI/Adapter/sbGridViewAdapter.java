/*
 * Feeds calendar-style grid cells from a list of check items: each cell shows an item's title,
 * with a selected or unselected background chosen by its check flag and by screen orientation.
 * Views are inflated once and reused through a holder stored as the tag.
 */
package com.almero.app.backup.CustomUI.Adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.almero.app.backup.CustomUI.DataFactor.sbListViewWithCheckFactor;
import com.almero.app.backup.R;

import java.util.ArrayList;

/**
 * Needed for View.setBackground, which exists from API level 16.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class sbGridViewAdapter extends BaseAdapter{

	public class DayViewHolde {
		public TextView gCellTextView;
	}
	
	private final static String gTag = sbGridViewAdapter.class.getSimpleName();
	private Context gContext;
	private LayoutInflater gLiInflater;
	private ArrayList<sbListViewWithCheckFactor> gDayList;
	private int gViewResID;
	
	public sbGridViewAdapter (Context pContext, int pViewResID, ArrayList<sbListViewWithCheckFactor> data){
		gContext = pContext;
		gDayList = data;
		gViewResID = pViewResID;
	}

	@Override
	public int getCount() {
		return gDayList.size();
	}

	@Override
	public sbListViewWithCheckFactor getItem(int position) {
		return gDayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every cell reports id 0, so the grid cannot tell items apart by id.
		return 0;
	}

	@Override
	public  View getView(int position, View pView, ViewGroup parent) {
		sbListViewWithCheckFactor tDateFactor = gDayList.get(position);
		DayViewHolde dayViewHolder = null;
		if(pView == null)
		{
			gLiInflater = (LayoutInflater) gContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			pView = gLiInflater.inflate(gViewResID, null);
			dayViewHolder = new DayViewHolde();
			dayViewHolder.gCellTextView = (TextView) pView.findViewById(R.id.sb_GridView_CellFactor_Textview);
			pView.setTag(dayViewHolder);
		}
		else
		{
			dayViewHolder= (DayViewHolde)pView.getTag();
		}
		// Set on every call, since a recycled cell still carries the previous item's title and
		// background.
		dayViewHolder.gCellTextView.setText(tDateFactor.getFactorTitle());
		
		int selectedCellBackground;
		int unselectedCellBackground;
		
		// Portrait and landscape each have their own drawable pair; anything not portrait,
		// including an undefined orientation, uses the landscape pair.
		if(gContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			selectedCellBackground = R.drawable.sb_calendar_select;
			unselectedCellBackground = R.drawable.sb_calendar_unselect;
		}
		else
		{
			selectedCellBackground = R.drawable.sb_calendar_select_land;
			unselectedCellBackground = R.drawable.sb_calendar_unselect_land;
		}
		
		// Only positions 0 to 30 can show the selected background; from position 31 on every cell
		// is drawn unselected whatever its flag.
		if (position < 31)
		{
			if (gDayList.get(position).getFactorCheck())
			{
				Drawable selectLine = gContext.getResources().getDrawable(selectedCellBackground);
				dayViewHolder.gCellTextView.setBackground(selectLine);
				// On a freshly inflated cell that has not been laid out yet, both sizes log as 0.
				Log.d(gTag, "width : " + pView.getWidth() + " height : "+pView.getHeight());
			}
			else
			{
				Drawable selectLine = gContext.getResources().getDrawable(unselectedCellBackground);
				dayViewHolder.gCellTextView.setBackground(selectLine);
				
				Log.d(gTag, "width : " + pView.getWidth() + " height : "+pView.getHeight());
			}
		}
		else
		{
			Drawable selectLine = gContext.getResources().getDrawable(unselectedCellBackground);
			dayViewHolder.gCellTextView.setBackground(selectLine);
			
			Log.d(gTag, "width : " + pView.getWidth() + " height : "+pView.getHeight());
		}
		
		return pView;
	}
}
