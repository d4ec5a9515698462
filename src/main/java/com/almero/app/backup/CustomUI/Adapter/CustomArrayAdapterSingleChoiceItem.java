/*
 * Builds each row with the base text adapter, then enables or disables it from a boolean array
 * indexed like the items.
 */
package com.almero.app.backup.CustomUI.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public class CustomArrayAdapterSingleChoiceItem extends ArrayAdapter<CharSequence>
	{
		boolean[] 	mEnableItems;

		public CustomArrayAdapterSingleChoiceItem(Context context, int textViewResourceId1, int textViewResourceId2, CharSequence[] objects, boolean[] enableItems)
		{
			super(context, textViewResourceId1, textViewResourceId2, objects);
			mEnableItems = enableItems;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = super.getView(position, convertView, parent);
			// With a null array rows are left as the base adapter returns them; otherwise the
			// array needs an entry for every position shown.
			if(mEnableItems != null)
				v.setEnabled(mEnableItems[position]);
			return v;
		}
	}
