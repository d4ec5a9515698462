package com.almero.app.backup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.almero.app.backup.Utils.sbUtils;

/**
 * Base of every screen: it creates the shared sbUtils before any subclass code runs, and keeps it
 * after onDestroy, because subclasses still use it there.
 */
public class sbActivity extends Activity implements View.OnClickListener {

	public sbUtils gSbUtil;
	/**
	 * Shared by subclasses for the activity they start; each launch overwrites it.
	 */
	public Intent gIntent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// gSbUtil is null until this has run, so subclasses call super.onCreate before using it.
		gSbUtil = new sbUtils(this);
	}

	/**
	 * Screens with buttons override this.
	 */
	@Override
	public void onClick(View pViewValue) {
	}

	public void sbShowToast(Context pContext, int pResID, boolean pLongDuration) {
		// The toast uses pContext, not this activity.
		Toast.makeText(pContext, pResID, pLongDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}
