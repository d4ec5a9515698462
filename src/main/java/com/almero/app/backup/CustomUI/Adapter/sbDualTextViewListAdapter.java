/*
 * Binds backup-list entries to recycled rows showing a title, a detail line and an optional
 * section header. getView inflates each row once, caches its child views and original detail
 * colours in a ViewHold tag, and refills them for each entry. getTextId matches the entry's header
 * text against localized labels to decide whether a header shows.
 */
package com.almero.app.backup.CustomUI.Adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almero.app.backup.CustomUI.DataFactor.sbListViewWithDualTextFactor;
import com.almero.app.backup.R;

import java.util.ArrayList;

public class sbDualTextViewListAdapter extends ArrayAdapter<sbListViewWithDualTextFactor>
{
	/**
	 * Per-row cache stored as the view's tag, so recycled rows skip findViewById.
	 */
	public class ViewHold
	{
		public TextView gTitleTextView;
		public TextView gDetailTextView;
		/**
		 * Colours the detail view had when inflated, restored whenever a row does not need the
		 * special colour.
		 */
		public ColorStateList gDetailTextColors;
		public RelativeLayout gHeaderLayout;
		public TextView gHeaderTextView;
	}

	/**
	 * Indexes 0, 1 and 2 are the manual-backup header, automatic-backup header and no-file labels,
	 * and getTextId reads them in that meaning.
	 */
	final int[] gNoButtonCheckResourceId = new int[] { R.string.sb_str_Restore_Textview1,
			R.string.sb_str_Restore_Textview2, R.string.sb_str_Restore_Textview3 };

	/**
	 * Codes returned by getTextId; only the two header codes make getView show a header.
	 */
	private static final int ITEM_TEXT_BACKUP_MANUAL_HEADER = 1001;
	private static final int ITEM_TEXT_BACKUP_AUTO_HEADER = 1002;
	private static final int ITEM_TEXT_BACKUP_NO_FILE = 1003;
	private static final int ITEM_TEXT_BACKUP_FILE = 1004;

	private ArrayList<sbListViewWithDualTextFactor> gBackupFileArray;
	private Context gContext;
	private int gViewResourceId;
	private int gCellHeight;

	/**
	 * Read only when a row is inflated, so it has to be set before rows are first created;
	 * recycled rows keep whatever setting they were built with.
	 */
	private boolean mIsDetailTextViewSingleLine;

	public sbDualTextViewListAdapter(Context pContext, int textViewResourceId, ArrayList<sbListViewWithDualTextFactor> pBackupFileArray, int pCellHeight)
	{
		super(pContext, textViewResourceId, pBackupFileArray);

		gBackupFileArray = pBackupFileArray;
		gContext = pContext;
		gViewResourceId = textViewResourceId;
		gCellHeight = pCellHeight;
	}

	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParentGroup)
	{
		View tView = pConvertView;
		sbListViewWithDualTextFactor tFactor = gBackupFileArray.get(pPosition);
		ViewHold tViewHolder = null;
		if (tView == null)
		{
			LayoutInflater tLayoutInflater = (LayoutInflater) gContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			tView = tLayoutInflater.inflate(gViewResourceId, null);
			// A positive height fixes every row to that many pixels; zero or less keeps the
			// layout's own height.
			if (gCellHeight > 0)
			{
				AbsListView.LayoutParams tLayout = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
				tLayout.height = gCellHeight;
				tView.setLayoutParams(tLayout);
			}
			tViewHolder = new ViewHold();

			if (null != tFactor)
			{
				tViewHolder.gHeaderLayout = (RelativeLayout) tView.findViewById(R.id.sb_managebackuplist_header);
				tViewHolder.gHeaderTextView = (TextView) tView.findViewById(R.id.sb_managebackuplist_header_text);

				tViewHolder.gTitleTextView = (TextView) tView.findViewById(R.id.sb_listview_rowfactor_Textview1);
				tViewHolder.gDetailTextView = (TextView) tView.findViewById(R.id.sb_listview_rowfactor_Textview2);
				tViewHolder.gDetailTextColors = tViewHolder.gDetailTextView.getTextColors();

				// Long detail text is cut in the middle, keeping its start and end visible.
				if(mIsDetailTextViewSingleLine)
				{
					tViewHolder.gDetailTextView.setSingleLine(true);
					tViewHolder.gDetailTextView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
				}
			}
			tView.setTag(tViewHolder);
		} else
		{
			tViewHolder = (ViewHold) tView.getTag();
		}

		tViewHolder.gTitleTextView.setText(tFactor.getFactorTitle());
		tViewHolder.gDetailTextView.setText(tFactor.getFactorDetail());

		// Layouts without the header id leave this null and skip header handling entirely.
		if (tViewHolder.gHeaderLayout != null)
		{
			// For example, header text equal to the automatic-backup label gives 1002, so the
			// header shows that label; empty text gives 1004 and the header is hidden.
			int headerType = getTextId(tFactor.getFactorHeaderText());
			if (ITEM_TEXT_BACKUP_MANUAL_HEADER == headerType)
			{
				tViewHolder.gHeaderLayout.setVisibility(View.VISIBLE);
				tViewHolder.gHeaderTextView.setText(gContext.getResources().getString(gNoButtonCheckResourceId[0]));
			}
			else if (ITEM_TEXT_BACKUP_AUTO_HEADER == headerType)
			{
				tViewHolder.gHeaderLayout.setVisibility(View.VISIBLE);
				tViewHolder.gHeaderTextView.setText(gContext.getResources().getString(gNoButtonCheckResourceId[1]));
			} else
			{
				// Hidden explicitly because a recycled row may still show the header of the entry
				// it held before.
				tViewHolder.gHeaderLayout.setVisibility(View.GONE);
			}
		}

		// 문자열을 가지고 color를 지정하는 부분이기 때문에 추후 변경이 필요함.
		String detailText = tViewHolder.gDetailTextView.getText().toString();
		// Any other text gets the layout's own colour back, so a recycled row loses the special one.
		if (detailText.equals(gContext.getResources().getString(R.string.sb_str_BackupProcess5)))
		{
			tViewHolder.gDetailTextView.setTextColor(gContext.getResources().getColor(R.color.sb_color_list_textcolor));
		} else
		{
			tViewHolder.gDetailTextView.setTextColor(tViewHolder.gDetailTextColors);
		}
		return tView;
	}

	/**
	 * Maps header text to one of the item codes by comparing it with the localized labels,
	 * defaulting to an ordinary file row; the text must be non-null since equals is called on it.
	 */
	private int getTextId(String itemText)
	{
		int retId = ITEM_TEXT_BACKUP_FILE;
		String manualBackup = gContext.getResources().getString(gNoButtonCheckResourceId[0]);
		String autoBackup = gContext.getResources().getString(gNoButtonCheckResourceId[1]);
		String noFile = gContext.getResources().getString(gNoButtonCheckResourceId[2]);
		
		if(itemText.equals(noFile))
		{
			retId = ITEM_TEXT_BACKUP_NO_FILE;
		}
		else if (itemText.equals(manualBackup)) {
			retId = ITEM_TEXT_BACKUP_MANUAL_HEADER;
		} else if (itemText.equals(autoBackup)) {
			retId = ITEM_TEXT_BACKUP_AUTO_HEADER;
		}
		Log.d("sbDualTextViewListAdapter", "getTextId - itemText : " + itemText + " retId : " + retId);
		
		return retId;
	}

	public void setDetailTextViewSingleLine(boolean detailTextViewSingleLine)
	{
		mIsDetailTextViewSingleLine = detailTextViewSingleLine;
	}
}
