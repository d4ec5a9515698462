/*
 * Runs one backup session on screen. It reads the caller's intent extras to choose which of
 * contacts, call log, SMS and memo to back up, and gives the file name a numeric suffix when a
 * stored backup already uses its base name. It then builds the database access and file
 * description and starts the contact task. Backup tasks report back through the CallBackToUpdateUI
 * methods, which fill four status rows and, once the save task ends, switch to the completion view
 * while a handler-driven 16-cell spinner runs until then. A force-finish flag, kept here and in
 * gSbUtil, is raised by font, locale or font-scale changes while paused or by a destroy without a
 * normal finish, and a later onCreate that sees it finishes at once.
 */
package com.almero.app.backup.Controller;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almero.app.backup.Backup.sbNowBackupOrRestoreDoingCheck;
import com.almero.app.backup.Backup.sbSelectBackup;
import com.almero.app.backup.CustomUI.Adapter.sbDualTextViewListAdapter;
import com.almero.app.backup.CustomUI.DataFactor.sbListViewWithDualTextFactor;
import com.almero.app.backup.DBAccess.sbDBAccess;
import com.almero.app.backup.R;
import com.almero.app.backup.Utils.Constants;
import com.almero.app.backup.Utils.MediaScannerNotifier;
import com.almero.app.backup.sbActivity;
import com.almero.app.backup.task.BackupTaskForCalllog;
import com.almero.app.backup.task.BackupTaskForContact;
import com.almero.app.backup.task.BackupTaskForMemo;
import com.almero.app.backup.task.BackupTaskForSMS;
import com.almero.app.backup.task.SaveBackupFileTask;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements DialogInterface.OnClickListener for the failure dialog's button and
 * CallBackToUpdateUI to receive progress and results from the backup tasks.
 */
public class sbBackupController extends sbActivity implements DialogInterface.OnClickListener,CallBackToUpdateUI{
	final String gTag = sbBackupController.class.getSimpleName();
	
	Context gContext;
	/**
	 * Set when the activity must stop instead of running: on a font, locale or font-scale change
	 * while paused, or on a destroy without finishNormally. It is copied to gSbUtil so the next
	 * instance sees it, and it also ends the spinner loop.
	 */
	private boolean gForceFinish;
	private static final int HANDLE_MESSAGE_PROGRESS_ANIMATION = 1000;
	
	/**
	 * Set only by finishNormally; onDestroy treats its absence as a forced exit and cancels
	 * running tasks.
	 */
	private boolean normalFinish;
	/**
	 * True between onPause and onResume; the receiver records a force finish only while it is set.
	 */
	private boolean gActivityPaused;
	/**
	 * Set when the save task reports back; it stops the spinner loop and makes initialize show the
	 * completion view after a rebuild.
	 */
	private boolean gBackupDone;
	public TextView gInfoText;
	/**
	 * Font scale captured in onCreate, compared with the current configuration when a
	 * configuration broadcast arrives while paused.
	 */
	private float init_font_scale;
	
	
	/**
	 * Builds the whole screen, so it runs from onCreate and again from onConfigurationChanged,
	 * rebinding the existing adapter and restarting the spinner each time.
	 */
	private void initialize(){
		setContentView(R.layout.sb_backupprocess);
		if(gQuickBackup){
			this.setTitle(R.string.sb_str_QuickBackup_Title);
		}else{
			this.setTitle(R.string.sb_str_SelectBackup_Title);
		}
				
		// The header holding the progress and done panels is inflated on its own and attached to
		// the list, so those panels scroll with the rows.
		RelativeLayout tempLayout = (RelativeLayout)((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.sb_backupprocess_header, null);
		gBackupProgressInfoLayout = (RelativeLayout) tempLayout.findViewById(R.id.sbId_BackupState_InformationBG_ImageView_Layout); 
		gBackupProgresInfoText = (TextView)tempLayout.findViewById(R.id.sbId_BackupState_InformationBG_Text); 
		gBackupDoneInfoLayout = (RelativeLayout) tempLayout.findViewById(R.id.sbId_BackupState_Done_InformationBG_ImageView_Layout); 
		gBackupFactorList = (ListView)findViewById(R.id.sbId_BackupState_FactorList_List); 
		// The header is added before setAdapter, which older ListView versions require.
		gBackupFactorList.addHeaderView(tempLayout);
		
		gBackupDoneBtnLayout = (RelativeLayout)findViewById(R.id.sbId_BackupState_Done_Layout);
		gBackupDoneBtn = (Button)findViewById(R.id.sbId_BackupState_Done_Btn);
		gBackupDoneBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finishNormally();
			}
		});
		gBackupDoneBtn.requestFocus();
		
		// Runs after every panel and the done-button layout have been looked up, since
		// sbOpenBackupCompleteView does nothing while any of them is null; this keeps the
		// completion view after a rebuild once the backup is done.
		if(gBackupDone){
			sbOpenBackupCompleteView();
		}
		
		gBackupFactorList.setAdapter(gBackupFactorAdapter);
		gBackupFactorList.setFooterDividersEnabled(true);
		gBackupFactorList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		gBackupFactorList.setScrollingCacheEnabled(false);
		gBackupFactorList.setFocusable(false);
		gBackupFactorList.setClickable(false);
		gBackupFactorList.setLongClickable(false);
		gInfoText = (TextView)findViewById(R.id.sbId_BackupState_InformationBG_Text); 
		
		// Sixteen cells form a ring that changeProgressImage indexes modulo 16, so the array must
		// hold exactly sixteen views.
		gProgressImageView = new ImageView[16];
		gProgressImageView[0] = (ImageView)findViewById(R.id.sbId_BackupState_InformationBG_ImageView1);
		gProgressImageView[1] = (ImageView)findViewById(R.id.sbId_BackupState_InformationBG_ImageView2);
		gProgressImageView[2] = (ImageView)findViewById(R.id.sbId_BackupState_InformationBG_ImageView3);
		gProgressImageView[3] = (ImageView)findViewById(R.id.sbId_BackupState_InformationBG_ImageView4);
		gProgressImageView[4] = (ImageView)findViewById(R.id.sbId_BackupState_InformationBG_ImageView5);
		gProgressImageView[5] = (ImageView)findViewById(R.id.sbId_BackupState_InformationBG_ImageView6);
		gProgressImageView[6] = (ImageView)findViewById(R.id.sbId_BackupState_InformationBG_ImageView7);
		gProgressImageView[7] = (ImageView)findViewById(R.id.sbId_BackupState_InformationBG_ImageView8);
		gProgressImageView[8] = (ImageView)findViewById(R.id.sbId_BackupState_InformationBG_ImageView9);
		gProgressImageView[9] = (ImageView)findViewById(R.id.sbId_BackupState_InformationBG_ImageView10);
		gProgressImageView[10] = (ImageView)findViewById(R.id.sbId_BackupState_InformationBG_ImageView11);
		gProgressImageView[11] = (ImageView)findViewById(R.id.sbId_BackupState_InformationBG_ImageView12);
		gProgressImageView[12] = (ImageView)findViewById(R.id.sbId_BackupState_InformationBG_ImageView13);
		gProgressImageView[13] = (ImageView)findViewById(R.id.sbId_BackupState_InformationBG_ImageView14);
		gProgressImageView[14] = (ImageView)findViewById(R.id.sbId_BackupState_InformationBG_ImageView15);
		gProgressImageView[15] = (ImageView)findViewById(R.id.sbId_BackupState_InformationBG_ImageView16);
		
		// Five shades: changeProgressImage uses index 0 at the middle of the moving band and index
		// 4 for every cell outside it.
		mLoadingImages = new Drawable[5];
		mLoadingImages[0] = getResources().getDrawable(R.drawable.loading_01);
		mLoadingImages[1] = getResources().getDrawable(R.drawable.loading_02);
		mLoadingImages[2] = getResources().getDrawable(R.drawable.loading_03);
		mLoadingImages[3] = getResources().getDrawable(R.drawable.loading_04);
		mLoadingImages[4] = getResources().getDrawable(R.drawable.loading_05);
		
		// The handler must exist before startProgressAnimation posts the first frame.
		createHandler();
		startProgressAnimation();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.e(gTag, "onCreate() - start");
		super.onCreate(savedInstanceState);
		gContext = this;
		gForceFinish = false;
		normalFinish = false;
		// The receiver is registered before the force-finish check, so the unconditional
		// unregister in onDestroy matches it on both paths.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
		filter.addAction(Intent.ACTION_LOCALE_CHANGED);
		filter.addAction(Constants.ACTION_CHANGE_FONT);
		gContext.registerReceiver(mReceiver, filter);
		
		// A flag left by an earlier instance ends this one right away; no task is started on that
		// path.
		if(gSbUtil.getBackupControllerForceFinish()){
			finishNormally();
		}else{
			init_font_scale = gSbUtil.gResource.getConfiguration().fontScale;
			Intent tIntent = getIntent();
			gIntentParam = tIntent.getStringExtra(Constants.EXTRA_CALLER_ACTIVITY);
			gBackupFilePath = tIntent.getStringExtra(Constants.EXTRA_BACKUP_FILEPATH);
			gBackupFileName = tIntent.getStringExtra(Constants.EXTRA_BACKUP_FILENAME);
			gBackupDate = tIntent.getStringExtra(Constants.EXTRA_BACKUP_DATE);
			// Must run after the file name and date extras are read and before sbPrepareBackup
			// uses gBackupFileName.
			sbBackupMakeDuplicateTimeFile();
			gBackupIsInternalSD = tIntent.getBooleanExtra(Constants.EXTRA_BACKUP_IS_INTERNAL_SD, true);
			gBackupIsAutoBackup = tIntent.getBooleanExtra(Constants.EXTRA_BACKUP_IS_AUTO_BACKUP, false);
			// Throws if the caller omits Constants.EXTRA_CALLER_ACTIVITY. Only sbSelectBackup passes
			// per-item choices; any other caller backs up all four items as a quick backup.
			if(gIntentParam.equals(sbSelectBackup.class.getSimpleName())){
				gCheckContact = tIntent.getBooleanExtra(Constants.EXTRA_BACKUP_IS_CHECK_CONTACT, true);			
				gCheckCallLog = tIntent.getBooleanExtra(Constants.EXTRA_BACKUP_IS_CHECK_CALLLOG, true);			
				gCheckSMS = tIntent.getBooleanExtra(Constants.EXTRA_BACKUP_IS_CHECK_SMS, true);			
				gCheckMemo = tIntent.getBooleanExtra(Constants.EXTRA_BACKUP_IS_CHECK_MEMO, true);
				gQuickBackup = false;
			}else{
				gCheckContact = true;			
				gCheckCallLog = true;			
				gCheckSMS = true;			
				gCheckMemo = true;
				gQuickBackup = true;
			}
			// Rows must exist before the adapter wraps them and before initialize binds the
			// adapter to the list.
			sbInitBackupFactorText();
			gBackupFactorAdapter = new sbDualTextViewListAdapter(this, R.layout.sb_listview_backupprocess_rowfactor, gBackupFactorArray, -1);
			gBackupDone = false;
			initialize();
			// Order matters: initialize creates the handler and views, sbPrepareBackup builds gDB,
			// the selection map and the file struct, and backupStart hands those to the first
			// task.
			sbPrepareBackup();
			backupStart();
		}
	}
	
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Any configuration broadcast drops pending spinner frames, but a force finish is
			// recorded only when paused and the font scale differs from the value captured in
			// onCreate. Example: scale 1.0 at start and 1.15 now while paused sets the flag; the
			// same change while resumed only drops the frames.
			if(Intent.ACTION_CONFIGURATION_CHANGED.equals(action)){
				if(mHandler!=null){
					mHandler.removeMessages(HANDLE_MESSAGE_PROGRESS_ANIMATION);
				}
				if(gActivityPaused){
					Configuration configuration = gSbUtil.gResource.getConfiguration();
					Log.e(gTag, "ACTION_CONFIGURATION_CHANGED - init_font_scale : " + init_font_scale
							+ " configuration.fontScale : " + configuration.fontScale);
					if(init_font_scale != configuration.fontScale){
						gForceFinish = true;
						gSbUtil.setBackupControllerForceFinish(gForceFinish);
					}
				}
			}else if(Constants.ACTION_CHANGE_FONT.equals(action)){
				// Font changes force a finish whenever they arrive while paused, with no scale
				// comparison.
				if(gActivityPaused){
					Log.e(gTag, "ACTION_CHANGE_FONT - onReceive :: gActivityPaused  : " + gActivityPaused);
					gForceFinish = true;
					gSbUtil.setBackupControllerForceFinish(gForceFinish);
					if(mHandler!=null){
						mHandler.removeMessages(HANDLE_MESSAGE_PROGRESS_ANIMATION);
					}
				}
			}else if(Intent.ACTION_LOCALE_CHANGED.equals(action)){
				// Locale changes follow the same rule as font changes.
				if(gActivityPaused){
					Log.e(gTag, "ACTION_LOCALE_CHANGED - onReceive :: gActivityPaused  : " + gActivityPaused);
					gForceFinish = true;
					gSbUtil.setBackupControllerForceFinish(gForceFinish);
					if(mHandler!=null){
						mHandler.removeMessages(HANDLE_MESSAGE_PROGRESS_ANIMATION);
					}
				}
			}
		}
	};
	
	// 화면 크기(ex. 가로->세로 또는 세로->가로) 변경 시
	@Override
	public void onConfigurationChanged(Configuration pNewConfig){
		super.onConfigurationChanged(pNewConfig);
		// Rebuilds the layout for the new configuration; rows, adapter and completion state carry
		// over because initialize reuses gBackupFactorAdapter and reads gBackupDone.
		initialize();
	}
	
	private ListView gBackupFactorList;
	private sbDualTextViewListAdapter gBackupFactorAdapter;
	private ArrayList<sbListViewWithDualTextFactor> gBackupFactorArray;
	/**
	 * Result codes matched in onPostExecute; any value other than fBACKUP_SUCCESS and fBACKUP_FAIL
	 * gets the third status text.
	 */
	final static int fBACKUP_SUCCESS = 0;
	final static int fBACKUP_FAIL = 1;
	final static int fBACKUP_EXCEPT = 2;
	private String gAccountName;
	private String gBackupDate;
	private String gIntentParam;
	private int gFileSize;
	public static final int MAX_MANUAL_BACKUP_FILE = 10;
	
	private Handler mHandler;
	/**
	 * Spinner step counter, reset to 0 by startProgressAnimation and raised by one per frame.
	 */
	private int mProgressCount;
	private ImageView[] gProgressImageView;
	private Drawable[] mLoadingImages;
	private RelativeLayout gBackupProgressInfoLayout;
	private TextView gBackupProgresInfoText;
	private RelativeLayout gBackupDoneInfoLayout;
	private RelativeLayout gBackupDoneBtnLayout;
	private Button gBackupDoneBtn;
	
	/**
	 * Called on every initialize(), so a configuration change replaces the handler, after the old
	 * one's frames are removed, and startProgressAnimation restarts the count at 0.
	 */
	private void createHandler(){
		if(mHandler != null)
			mHandler.removeMessages(HANDLE_MESSAGE_PROGRESS_ANIMATION);
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg != null){
					switch(msg.what){
						case HANDLE_MESSAGE_PROGRESS_ANIMATION :
							changeProgressImage(gProgressImageView, mLoadingImages, mProgressCount);
							// Reposts only while the backup runs and no force finish is pending,
							// one step every 100 ms, so the loop ends one frame after either flag
							// is set.
							if(!gBackupDone && !gForceFinish){
								mProgressCount++;
								Message message = obtainMessage(HANDLE_MESSAGE_PROGRESS_ANIMATION);
								sendMessageDelayed(message, 100);
							}
							break;
					}
					super.handleMessage(msg);
				}
			}

		};
	}
	
	/**
	 * Draws one spinner frame: a seven-cell band starting at progressCount, shaded symmetrically
	 * around its middle, over nine background cells. Example with progressCount 18: 18 % 16 = 2,
	 * so cells 2 and 8 get shade 3, cells 3 and 7 shade 2, cells 4 and 6 shade 1, cell 5 shade 0,
	 * and cells 9 to 15, 0 and 1 shade 4; the next frame shifts all of this by one cell.
	 */
	private void changeProgressImage(ImageView[] progressImageViews, Drawable[] loadingImages, int progressCount){
		for(int i=7; i<16; i++){
			progressImageViews[(progressCount + i) % 16].setImageDrawable(loadingImages[4]);
		}
		progressImageViews[progressCount % 16].setImageDrawable(loadingImages[3]);
		progressImageViews[(progressCount + 6) % 16].setImageDrawable(loadingImages[3]);
		progressImageViews[(progressCount + 1) % 16].setImageDrawable(loadingImages[2]);
		progressImageViews[(progressCount + 5) % 16].setImageDrawable(loadingImages[2]);
		progressImageViews[(progressCount + 2) % 16].setImageDrawable(loadingImages[1]);
		progressImageViews[(progressCount + 4) % 16].setImageDrawable(loadingImages[1]);
		progressImageViews[(progressCount + 3) % 16].setImageDrawable(loadingImages[0]);
	}
	
	private void startProgressAnimation(){
		// Does nothing until initialize has filled both arrays; each call starts a fresh loop from
		// step 0.
		if(gProgressImageView != null && mLoadingImages != null){
			mProgressCount = 0;
			Message message = Message.obtain(mHandler, HANDLE_MESSAGE_PROGRESS_ANIMATION);
			mHandler.sendMessage(message);
		}
	}
	
	/**
	 * Row order fixes the list indices that onProgressUpdate and onPostExecute address by task
	 * type and that the save-failure branch addresses as 0 to 3; "-" marks an item with no report
	 * yet.
	 */
	private void sbInitBackupFactorText(){
		gBackupFactorArray = new ArrayList<sbListViewWithDualTextFactor>();
		gBackupFactorArray.add(new sbListViewWithDualTextFactor(gSbUtil.getResourceData(R.string.sb_str_BackupFactor1), "-"));
		gBackupFactorArray.add(new sbListViewWithDualTextFactor(gSbUtil.getResourceData(R.string.sb_str_BackupFactor2), "-"));
		gBackupFactorArray.add(new sbListViewWithDualTextFactor(gSbUtil.getResourceData(R.string.sb_str_BackupFactor3), "-"));
		gBackupFactorArray.add(new sbListViewWithDualTextFactor(gSbUtil.getResourceData(R.string.sb_str_BackupFactor5), "-"));
	}

	public void onResume() {
		Log.d("============ "+ gTag,"onResume");
		gActivityPaused = false;
		super.onResume();
	}
	

	public void onPause() {
		Log.d("============ "+ gTag,"onPause");
		gActivityPaused = true;
		super.onPause();
	}  
	
	/**
	 * Records through sbNowBackupOrRestoreDoingCheck whether a backup is in progress; onDestroy
	 * clears it on every exit.
	 */
	private void sbSetNowBackupState(boolean pCheck){
		sbNowBackupOrRestoreDoingCheck tNowSomeThingDoingChk = new sbNowBackupOrRestoreDoingCheck(this);
		tNowSomeThingDoingChk.sbSetNowBackupOrRestoreDoingCheck(pCheck);
	}
	
	/**
	 * Cancels, with interruption, each task that exists and has not finished, and drops its
	 * reference; finished tasks are left as they are.
	 */
	private void releaseResourcesWhenFinishForcingly(){
		Log.e(gTag, "releaseResourcesWhenFinishForcingly() - start");
		if(mBackupTaskForContact != null && mBackupTaskForContact.getStatus() != AsyncTask.Status.FINISHED){
			mBackupTaskForContact.cancel(true);
			mBackupTaskForContact = null;
		}
		if(mBackupTaskForCalllog != null && mBackupTaskForCalllog.getStatus() != AsyncTask.Status.FINISHED){
			mBackupTaskForCalllog.cancel(true);
			mBackupTaskForCalllog = null;
		}
		if(mBackupTaskForSMS != null && mBackupTaskForSMS.getStatus() != AsyncTask.Status.FINISHED){
			mBackupTaskForSMS.cancel(true);
			mBackupTaskForSMS = null;
		}
		if(mBackupTaskForMemo != null && mBackupTaskForMemo.getStatus() != AsyncTask.Status.FINISHED){
			mBackupTaskForMemo.cancel(true);
			mBackupTaskForMemo = null;
		}
		if(mSaveBackupFileTask != null && mSaveBackupFileTask.getStatus() != AsyncTask.Status.FINISHED){
			mSaveBackupFileTask.cancel(true);
			mSaveBackupFileTask = null;
		}
	}
	
	public void onDestroy() {
		Log.e(gTag, "onDestroy() - start");
		super.onDestroy();
		// A destroy without finishNormally, such as one the system starts, counts as forced: the
		// flag goes to gSbUtil for the next instance and running tasks are cancelled.
		if(!normalFinish){
			gForceFinish = true;
			gSbUtil.setBackupControllerForceFinish(gForceFinish);
			//If is not finish normally, stop running all task.
			releaseResourcesWhenFinishForcingly();
		}
		if(mHandler!=null){
			mHandler.removeMessages(HANDLE_MESSAGE_PROGRESS_ANIMATION);
		}
		
		// Pairs with the register in onCreate, which runs on every path.
		gContext.unregisterReceiver(mReceiver);
		sbSetNowBackupState(false);
		// Fields are cleared so that task callbacks arriving after destruction fall into the null
		// checks in onProgressUpdate and onPostExecute.
		gBackupFilePath=null;
		gBackupFileName=null;
		gIntentParam=null;
		gAccountName=null;
		gBackupDate=null;
		gBackupFactorList=null;
		gBackupFactorAdapter=null;
		gBackupFactorArray=null;
		gInfoText=null;
		gProgressImageView=null;
	}
	
	/**
	 * Marks the exit as normal so onDestroy leaves tasks running, creates a MediaScannerNotifier
	 * for mSavedFileName, then finishes.
	 */
	private void finishNormally(){
		normalFinish = true;
		new MediaScannerNotifier(gContext,mSavedFileName);
		finish();
	}
	
	/**
	 * A task counts as busy when its reference is set and its status is pending or running; null
	 * references, from tasks not yet handed over or already released, count as idle.
	 */
	private boolean isDoingSomething(){
		if((mBackupTaskForContact != null && mBackupTaskForContact.getStatus() != AsyncTask.Status.FINISHED)
				|| (mBackupTaskForCalllog != null && mBackupTaskForCalllog.getStatus() != AsyncTask.Status.FINISHED)
				|| (mBackupTaskForSMS != null && mBackupTaskForSMS.getStatus() != AsyncTask.Status.FINISHED)
				|| (mBackupTaskForMemo != null && mBackupTaskForMemo.getStatus() != AsyncTask.Status.FINISHED)
				|| (mSaveBackupFileTask != null && mSaveBackupFileTask.getStatus() != AsyncTask.Status.FINISHED)){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Back closes the screen only when isDoingSomething is false and is ignored during a backup;
	 * the method returns false for every key.
	 */
	public boolean onKeyDown(int KeyCode, KeyEvent iEvent) {
		boolean tReturnValue = false;
		if(KeyCode == KeyEvent.KEYCODE_BACK ) {
			if(!isDoingSomething()){
				finishNormally();
			}
		}
		return tReturnValue;
	}
	
	private sbDBAccess gDB;
	/**
	 * Describes the file being written; built in sbPrepareBackup and handed to the first task.
	 */
	private sbBackupFileStruct mBackupFileStruct;
	/**
	 * The .sbf name passed to MediaScannerNotifier on finish and after saving.
	 */
	String mSavedFileName;
	
	private boolean gCheckContact;
	private boolean gCheckCallLog;
	private boolean gCheckSMS;
	private boolean gCheckMemo;
	private boolean gQuickBackup;
	private String gBackupFilePath;
	private String gBackupFileName;
	private boolean gBackupIsInternalSD;
	private boolean gBackupIsAutoBackup;
	/**
	 * Maps each item key to its selection flag and is handed to the first task.
	 */
	private HashMap<Integer, Boolean> mDoBackupMap;
	
	private BackupTaskForContact mBackupTaskForContact;
	private BackupTaskForCalllog mBackupTaskForCalllog;
	private BackupTaskForSMS mBackupTaskForSMS;
	private BackupTaskForMemo mBackupTaskForMemo;
	private SaveBackupFileTask mSaveBackupFileTask;
	
	private void sbPrepareBackup(){
		// keys: 0 contact, 1 call log, 2 SMS, 3 memo
		mDoBackupMap = new HashMap<Integer, Boolean>();
    	mDoBackupMap.put(Constants.BACKUP_ITEM_CONTACT, gCheckContact);
    	mDoBackupMap.put(Constants.BACKUP_ITEM_CALLLOG, gCheckCallLog);
    	mDoBackupMap.put(Constants.BACKUP_ITEM_SMS, gCheckSMS);
    	mDoBackupMap.put(Constants.BACKUP_ITEM_MEMO, gCheckMemo);
		// The database access uses the possibly renamed .sql name, while the file struct and
		// mSavedFileName use the same name with .sbf; for example backup_2.sql becomes
		// backup_2.sbf.
		gDB = new sbDBAccess(gBackupFilePath,gBackupFileName,gContext);
		
		String savedFileName = gBackupFileName.replace(".sql", ".sbf");
		mBackupFileStruct = new sbBackupFileStruct();
		mBackupFileStruct.sbInitBackupFileStruct(savedFileName, gBackupFilePath, gBackupDate, gFileSize, gAccountName, 
				gSbUtil.sbGetMyPhoneModel(), gSbUtil.sbGetMyPhoneBuildVer(), gBackupIsInternalSD, gBackupIsAutoBackup, 
				gCheckContact, gCheckCallLog, gCheckSMS, gCheckMemo);
		mSavedFileName = savedFileName;
	}
	
	/**
	 * Its neutral button routes to onClick, which finishes normally.
	 */
	private void sbOpenBackupFailDialog(){
		AlertDialog.Builder tAlertDialog = new AlertDialog.Builder(this);
		tAlertDialog.setMessage(getResources().getString(R.string.sb_str_BackupProcess11))
					.setTitle(R.string.sb_str_BackupProcess10)
					.setNeutralButton(R.string.sb_str_Normal_Button_Text1, this)
					.show();
	}
	
	/**
	 * Only the neutral button of the failure dialog is handled.
	 */
	public void onClick(DialogInterface iDialog, int iWhich) {
		switch(iWhich){
			case AlertDialog.BUTTON_NEUTRAL:
				finishNormally();
				break;
		}  
	}
	
	/**
	 * Swaps the progress header for the done panel and shows the done button; skipped silently
	 * until initialize has found the views.
	 */
	public void sbOpenBackupCompleteView(){
		if(gBackupProgresInfoText!=null && gBackupProgressInfoLayout!=null && gBackupDoneInfoLayout!=null && gBackupDoneBtnLayout!=null){
			gBackupProgressInfoLayout.setVisibility(View.GONE);
			gBackupProgresInfoText.setVisibility(View.GONE);
			gBackupDoneInfoLayout.setVisibility(View.VISIBLE);
			gBackupDoneBtnLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Stored backups whose base name, the text before the last dot, contains the new base name
	 * count as matches; an exact match counts as number 0, otherwise the digits after the last
	 * underscore are parsed, giving 0 if that fails. If any entry matched, the name becomes
	 * base_(highest+1).sql. Example: new b.sql with stored b.sbf and b_2.sbf gives numbers 0 and
	 * 2, so the name becomes b_3.sql; with no match it stays unchanged.
	 */
	private void sbBackupMakeDuplicateTimeFile(){
		if(gBackupFileName != null && gBackupDate != null){
			sbBackupFileMetaData tMetaData = new sbBackupFileMetaData(gContext);
			ArrayList<sbBackupFileStruct> tBackupFileStructArray = tMetaData.sbLoadBackupFileMetaData();
			String tBackupFileName = "";
			int sameTimeBackupFileCount = 0;
			int lastNumbering = 0;
			
			try{
				// A name without a dot makes substring throw, and the whole name is then used as
				// the base.
				tBackupFileName = gBackupFileName.substring(0, gBackupFileName.lastIndexOf('.'));
			}catch(StringIndexOutOfBoundsException e){
				tBackupFileName = gBackupFileName;
				Log.e(gTag, e.getMessage());
			}
			
			for(int i=0; i<tBackupFileStructArray.size(); i++){
				sbBackupFileStruct temBackupFileStruct = tBackupFileStructArray.get(i);
				String temBackupFileName = "";
				try{
					temBackupFileName = temBackupFileStruct.gBackupFileName.substring(0, temBackupFileStruct.gBackupFileName.lastIndexOf('.'));
				}catch(StringIndexOutOfBoundsException e){
					temBackupFileName = temBackupFileStruct.gBackupFileName;
					Log.e(gTag, e.getMessage());
				}
				if(temBackupFileName.contains(tBackupFileName)){
					int tempNumbering = 0;
					if(temBackupFileName.equals(tBackupFileName)){
						tempNumbering = 0;
					}else{
						try{
							String temNumbering = (temBackupFileName).substring(temBackupFileName.lastIndexOf("_") + 1, temBackupFileName.length());
							tempNumbering = Integer.parseInt(temNumbering);
						}catch(Exception e){
							e.printStackTrace();
							tempNumbering = 0;
						}
					}
					if(lastNumbering < tempNumbering){
						lastNumbering = tempNumbering;
					}
					sameTimeBackupFileCount++;
				}
			}
			// A single exact match alone gives number 0, so the first duplicate becomes
			// base_1.sql.
			if(sameTimeBackupFileCount > 0){
				gBackupFileName = tBackupFileName + "_" + String.valueOf(lastNumbering + 1) + ".sql";
			}
		}
	}
	
	private void backupStart(){
		// first starting Contact 
		mBackupTaskForContact = new BackupTaskForContact(gContext, gDB, mDoBackupMap, true, mBackupFileStruct);
		// Only the contact task is started here; references to later tasks arrive through the
		// setters below, which isDoingSomething and the forced release then cover.
		mBackupTaskForContact.execute();
	}

	public void onPreExecute(int taskType) {
	}

	/**
	 * The task type doubles as the row index, so a report of 40 for a task sets that task's row
	 * detail to "40%". Reports arriving after onDestroy are dropped by the null check.
	 */
	public void onProgressUpdate(int taskType, int value) {
		switch (taskType) {
		case TASK_TYPE_BACKUP_CONTACT:
		case TASK_TYPE_BACKUP_CALLLOG:
		case TASK_TYPE_BACKUP_SMS:
		case TASK_TYPE_BACKUP_MEMO:
			if(gBackupFactorArray != null && gBackupFactorAdapter != null) {
				gBackupFactorArray.get(taskType).setFactorDetail(value + "%");
				gBackupFactorAdapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}		
	}

	public void onPostExecute(int taskType, int result) {
		switch (taskType) {
			case TASK_TYPE_BACKUP_CONTACT:
			case TASK_TYPE_BACKUP_CALLLOG:
			case TASK_TYPE_BACKUP_SMS:
			case TASK_TYPE_BACKUP_MEMO:
				if(gBackupFactorArray != null && gBackupFactorAdapter != null) {
					// An item task's result replaces its row's percentage with the success,
					// failure or third text.
					if(result == fBACKUP_SUCCESS){
						gBackupFactorArray.get(taskType).setFactorDetail(gContext.getString(R.string.sb_str_BackupProcess5));
					}else if(result == fBACKUP_FAIL){
						gBackupFactorArray.get(taskType).setFactorDetail(gContext.getString(R.string.sb_str_BackupProcess10));
					}else{
						gBackupFactorArray.get(taskType).setFactorDetail(gContext.getString(R.string.sb_str_BackupProcess6));
					}
					gBackupFactorAdapter.notifyDataSetChanged();
				}
				break;
			// The save task's end closes the session in every case: on failure the dialog opens
			// and all four rows show the failure text, then the info text and media notice follow
			// and the completion view replaces the spinner, whose loop stops once gBackupDone is
			// set.
			case TASK_TYPE_SAVE_BACKUPFILE:
				if(result == fBACKUP_FAIL){
					sbOpenBackupFailDialog();
					if(gBackupFactorArray!=null){
						gBackupFactorArray.get(0).setFactorDetail(gSbUtil.getResourceData(R.string.sb_str_BackupProcess10));
						gBackupFactorArray.get(1).setFactorDetail(gSbUtil.getResourceData(R.string.sb_str_BackupProcess10));
						gBackupFactorArray.get(2).setFactorDetail(gSbUtil.getResourceData(R.string.sb_str_BackupProcess10));
						gBackupFactorArray.get(3).setFactorDetail(gSbUtil.getResourceData(R.string.sb_str_BackupProcess10));
						gBackupFactorAdapter.notifyDataSetChanged();
					}
				}
				if(gInfoText != null){
					gInfoText.setText(gSbUtil.getResourceData(R.string.sb_str_BackupProcess8));
					new MediaScannerNotifier(gContext,mSavedFileName);
				}
				gBackupDone = true;
				sbOpenBackupCompleteView();
				break;
		}
	}
	
	/**
	 * These setters store tasks created elsewhere so isDoingSomething and
	 * releaseResourcesWhenFinishForcingly can see them.
	 */
	public void setBackupTaskForCalllog(BackupTaskForCalllog backupTaskForCalllog) {
		mBackupTaskForCalllog = backupTaskForCalllog;
	}

	public void setBackupTaskForSMS(BackupTaskForSMS backupTaskForSMS) {
		mBackupTaskForSMS = backupTaskForSMS;
	}
	
	public void setBackupTaskForMemo(BackupTaskForMemo backupTaskForMemo) {
		mBackupTaskForMemo = backupTaskForMemo;
	}
	
	public void setSaveBackupFileTask(SaveBackupFileTask saveBackupFileTask) {
		mSaveBackupFileTask = saveBackupFileTask;
	}
}
