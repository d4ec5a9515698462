/*
 * Runs a restore of contacts, call log, SMS and memos from a chosen backup file, showing progress
 * in a four-row list and a sixteen-image spinning indicator. onCreate reads the file location, the
 * item choices and the delete-first option from the launching intent, builds the rows and a
 * database accessor, then starts either a local-data delete task or a backup-file read task. The
 * CallBackToUpdateUI callbacks, keyed by task type, rewrite the info text and the row details, and
 * the memo row's result ends the run and shows the done view. A handler reposts an animation frame
 * every 100 ms until the restore is done or force-finished. A broadcast receiver and onDestroy
 * store a persisted force-finish flag when settings change in the background or the screen is
 * destroyed without a normal finish, so a later onCreate closes at once.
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
import com.almero.app.backup.CustomUI.Adapter.sbDualTextViewListAdapter;
import com.almero.app.backup.CustomUI.DataFactor.sbListViewWithDualTextFactor;
import com.almero.app.backup.DBAccess.sbDBAccess;
import com.almero.app.backup.R;
import com.almero.app.backup.Utils.Constants;
import com.almero.app.backup.sbActivity;
import com.almero.app.backup.task.DeleteLocalDataTask;
import com.almero.app.backup.task.ReadBackupFileTask;
import com.almero.app.backup.task.RestoreTaskForCalllog;
import com.almero.app.backup.task.RestoreTaskForContact;
import com.almero.app.backup.task.RestoreTaskForMemo;
import com.almero.app.backup.task.RestoreTaskForSMS;

import java.util.ArrayList;
import java.util.HashMap;

public class sbRestoreController extends sbActivity implements DialogInterface.OnClickListener, CallBackToUpdateUI
{
	final String gTag = sbRestoreController.class.getSimpleName();
	
	/**
	 * Result codes compared against the result passed to onPostExecute; only SUCCESS and FAIL are
	 * tested by name, so EXCEPT or any other value reaches the restore rows' fallback branch and
	 * is ignored for the delete and read phases.
	 */
	final int fRESTORE_SUCCESS = 0;
	final int fRESTORE_FAIL = 1;
	final int fRESTORE_EXCEPT = 2;
	
	private Context gContext;		
	
	/**
	 * Folder and name of the chosen backup file from the intent; the name must be present because
	 * sbPrepareRestore calls replace on it.
	 */
	private String gPath;
	private String gFileName;
	
	/**
	 * Four rows in the fixed order contact, call log, SMS, memo; onProgressUpdate and
	 * onPostExecute index it directly by task type, so the restore task types must equal 0 to 3 in
	 * that order.
	 */
	private ArrayList<sbListViewWithDualTextFactor> gBackupFactorArray;
	private sbDualTextViewListAdapter gBackupFactorAdapter;
	private ListView gBackupFactorList;
	private Button gRestoreDoneBtn;
	private RelativeLayout gRestoreProgressInfoLayout;
	private RelativeLayout gRestoreDoneInfoLayout;
	private RelativeLayout gRestoreDoneBtnLayout;	
	private TextView gRestoreProgresInfoText;
	private TextView gInfoText;
	/**
	 * Sixteen views forming the ring of the progress indicator, looked up again by each initialize
	 * because setContentView replaces the layout.
	 */
	private ImageView[] gProgressImageView;
	
	private sbDBAccess gDB;
	
	/**
	 * Which items to restore, keyed by the Constants item ids; handed unchanged to the delete or
	 * read task.
	 */
	private HashMap<Integer, Boolean> mDoBackupMap;
	
	private boolean gCheckContact;
	private boolean gCheckCallLog;
	private boolean gCheckSMS;
	private boolean gCheckMemo;
	
	/**
	 * Frame counter for the indicator; reset to 0 by startProgressAnimation and advanced once per
	 * 100 ms tick.
	 */
	private int mProgressCount;
	private Drawable[] mLoadingImages;
	
	/**
	 * Set when the memo result arrives or a delete or read failure occurs; it stops the animation
	 * loop and makes initialize show the done view again after a rotation.
	 */
	private boolean gRestoreDone;
	
	/**
	 * When true, local data for the chosen items is deleted before the backup file is read.
	 */
	private boolean mDeleteOverwriteItems;
	
	private DeleteLocalDataTask mDeleteLocalDataTask;
	private ReadBackupFileTask mReadBackupFileTask;
	private RestoreTaskForContact mRestoreTaskForContact;
	private RestoreTaskForCalllog mRestoreTaskForCalllog;
	private RestoreTaskForSMS mRestoreTaskForSMS;
	private RestoreTaskForMemo mRestoreTaskForMemo;
	
	// Restore 중 백그라운드에서 언어 및 폰트 설정이 변경되면 종료시키기 위한 상태값
	private boolean gActivityPaused;
	/**
	 * Font scale captured in onCreate; the receiver compares it with the current scale to spot a
	 * font size change made while paused.
	 */
	private float init_font_scale;
	/**
	 * Set by onDestroy or the receiver; it stops the animation loop and is mirrored into the
	 * persisted flag that onCreate checks.
	 */
	private boolean gForceFinish;

	/**
	 * Set only by finishNormally; onDestroy treats its absence as a forced end.
	 */
	private boolean normalFinish;
	
	private static final int HANDLE_MESSAGE_PROGRESS_ANIMATION = 1000;
	
	private Handler mHandler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gContext = this;
		gForceFinish = false;
		normalFinish = false;
		
		// 백그라운드 설정을 위한 브로드 캐스팅 리시버 등록
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);		//회전
		filter.addAction(Intent.ACTION_LOCALE_CHANGED);				//언어 설정
		filter.addAction(Constants.ACTION_CHANGE_FONT);			//폰트 설정
		// Registered before the force-finish check, so the unconditional unregister in onDestroy
		// has a matching registration even when onCreate finishes at once.
		gContext.registerReceiver(mReceiver, filter);
		
		// 이전에 강제 종료 상태로 표시된 경우엔 바로 종료한다.
		if (gSbUtil.getRestoreControllerForceFinish() == true) {
			// All setup is skipped here; onDestroy still runs, and because normalFinish is now
			// true it cancels nothing and only checks the handler for null.
			finishNormally();
		} else {
			init_font_scale = gSbUtil.gResource.getConfiguration().fontScale;
			
			Intent tIntent = getIntent();
			
			gPath = tIntent.getStringExtra(Constants.EXTRA_RESTORE_FILEPATH);
			gFileName = tIntent.getStringExtra(Constants.EXTRA_RESTORE_FILENAME);
			// Each item defaults to selected when its extra is missing, while the delete-first
			// option defaults to off.
			gCheckContact = tIntent.getBooleanExtra(Constants.EXTRA_BACKUP_IS_CHECK_CONTACT, true);
			gCheckCallLog = tIntent.getBooleanExtra(Constants.EXTRA_BACKUP_IS_CHECK_CALLLOG, true);
			gCheckSMS = tIntent.getBooleanExtra(Constants.EXTRA_BACKUP_IS_CHECK_SMS, true);
			gCheckMemo = tIntent.getBooleanExtra(Constants.EXTRA_BACKUP_IS_CHECK_MEMO, true);
			
			mDeleteOverwriteItems = tIntent.getBooleanExtra(Constants.EXTRA_RESTORE_DELETE_OVERWRITE_ITEMS, false);
			
			sbInitBackupFactorText();
			
			// The adapter must exist before initialize, which attaches it to the list.
			gBackupFactorAdapter = new sbDualTextViewListAdapter(this, R.layout.sb_listview_backupprocess_rowfactor, gBackupFactorArray, -1);
	 	
			gRestoreDone = false;
			
			// 인자 초기화 -- 배치 정리 및 이미지, R.xml 인자, 변수설정 등을 초기화 한다.
			initialize();
			
			// Order matters: sbPrepareRestore builds the item map and database accessor that
			// restoreStart hands to the first task.
			sbPrepareRestore();
			restoreStart();
		}
	}
	
    @Override
    public void onConfigurationChanged(Configuration pNewConfig) {
        // Rebuilding the layout also creates a new handler and restarts the indicator from frame
        // 0, while the adapter and row data carry over unchanged.
        super.onConfigurationChanged(pNewConfig);
        // 인자 초기화 -- 배치 정리 및 이미지, R.xml 인자, 변수설정 등을 초기화 한다.
        initialize();
    }
	
	/**
	 * Runs on create and on every configuration change, so it only rebinds views, reloads images
	 * and restarts the animation; it must not create restore state.
	 */
	private void initialize(){
		// init layout
		setContentView(R.layout.sb_restoreprocess);
		setTitle(R.string.sb_str_RestoreFactor_Title1);
		
		RelativeLayout header = (RelativeLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.sb_restoreprocess_header, null);
		
		gRestoreProgressInfoLayout = (RelativeLayout) header.findViewById(R.id.sbId_RestoreState_InformationBG_ImageView_Layout);
		gRestoreProgresInfoText = (TextView) header.findViewById(R.id.sbId_RestoreState_InformationBG_Text);
		
		gRestoreDoneInfoLayout = (RelativeLayout) header.findViewById(R.id.sbId_RestoreState_Done_InformationBG_ImageView_Layout);
		
		gBackupFactorList = (ListView)findViewById(R.id.sbId_RestoreState_FactorList_List);
		
		// The header is added before setAdapter, which ListView required on older platform
		// versions.
		gBackupFactorList.addHeaderView(header);
		
		gRestoreDoneBtnLayout = (RelativeLayout) findViewById(R.id.sbId_RestoreState_Done_Layout);
		gRestoreDoneBtn = (Button)findViewById(R.id.sbId_RestoreState_Done_Btn);
		gRestoreDoneBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishNormally();
			}
			
		});
		
		gRestoreDoneBtn.requestFocus();
		
		// After completion a rebuilt layout would otherwise show the progress view again, so the
		// done view is restored here.
		if(gRestoreDone==true){
			sbOpenRestoreCompleteView();
		}
		
		gBackupFactorList.setAdapter(gBackupFactorAdapter);
		
		gBackupFactorList.setFooterDividersEnabled(true);
		
		//Key입력 방지
		gBackupFactorList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		gBackupFactorList.setScrollingCacheEnabled(false);
		gBackupFactorList.setFocusable(false);
		gBackupFactorList.setClickable(false);
		gBackupFactorList.setLongClickable(false);
		
		// Uses the same id as gRestoreProgresInfoText, but is looked up in the activity's view
		// tree rather than in the inflated header.
		gInfoText = (TextView) findViewById(R.id.sbId_RestoreState_InformationBG_Text);
		
		gProgressImageView = new ImageView[16];
		gProgressImageView[0] = (ImageView) findViewById(R.id.sbId_RestoreState_InformationBG_ImageView1);
		gProgressImageView[1] = (ImageView) findViewById(R.id.sbId_RestoreState_InformationBG_ImageView2);
		gProgressImageView[2] = (ImageView) findViewById(R.id.sbId_RestoreState_InformationBG_ImageView3);
		gProgressImageView[3] = (ImageView) findViewById(R.id.sbId_RestoreState_InformationBG_ImageView4);
		gProgressImageView[4] = (ImageView) findViewById(R.id.sbId_RestoreState_InformationBG_ImageView5);
		gProgressImageView[5] = (ImageView) findViewById(R.id.sbId_RestoreState_InformationBG_ImageView6);
		gProgressImageView[6] = (ImageView) findViewById(R.id.sbId_RestoreState_InformationBG_ImageView7);
		gProgressImageView[7] = (ImageView) findViewById(R.id.sbId_RestoreState_InformationBG_ImageView8);
		gProgressImageView[8] = (ImageView) findViewById(R.id.sbId_RestoreState_InformationBG_ImageView9);
		gProgressImageView[9] = (ImageView) findViewById(R.id.sbId_RestoreState_InformationBG_ImageView10);
		gProgressImageView[10] = (ImageView) findViewById(R.id.sbId_RestoreState_InformationBG_ImageView11);
		gProgressImageView[11] = (ImageView) findViewById(R.id.sbId_RestoreState_InformationBG_ImageView12);
		gProgressImageView[12] = (ImageView) findViewById(R.id.sbId_RestoreState_InformationBG_ImageView13);
		gProgressImageView[13] = (ImageView) findViewById(R.id.sbId_RestoreState_InformationBG_ImageView14);
		gProgressImageView[14] = (ImageView) findViewById(R.id.sbId_RestoreState_InformationBG_ImageView15);
		gProgressImageView[15] = (ImageView) findViewById(R.id.sbId_RestoreState_InformationBG_ImageView16);
		
		mLoadingImages = new Drawable[5];
		mLoadingImages[0] = getResources().getDrawable(R.drawable.loading_01);
		mLoadingImages[1] = getResources().getDrawable(R.drawable.loading_02);
		mLoadingImages[2] = getResources().getDrawable(R.drawable.loading_03);
		mLoadingImages[3] = getResources().getDrawable(R.drawable.loading_04);
		mLoadingImages[4] = getResources().getDrawable(R.drawable.loading_05);
		
		// A new handler per layout; createHandler first removes pending frames of the previous
		// one, so only one loop keeps running.
		createHandler();
		
		// Progress anim 관련 동작 -- start
		startProgressAnimation();
		
		// Progress anim 관련 동작 -- end
	}
	
	/**
	 * Each frame draws the ring for mProgressCount and, unless the restore is done or
	 * force-finished, bumps the count and posts the next frame after 100 ms; once either flag is
	 * set the loop ends after drawing one last frame.
	 */
	private void createHandler() {
		// The handler of an earlier layout stops before the new one takes over.
		if ( null != mHandler )
			mHandler.removeMessages(HANDLE_MESSAGE_PROGRESS_ANIMATION);
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if ( msg == null ) return;
				
				switch ( msg.what ) {
					case HANDLE_MESSAGE_PROGRESS_ANIMATION: {
						changeProgressImage(gProgressImageView, mLoadingImages, mProgressCount);
						
						if ( !gRestoreDone && !gForceFinish ) {
							mProgressCount++;
							
							Message message = obtainMessage(HANDLE_MESSAGE_PROGRESS_ANIMATION);
							sendMessageDelayed(message, 100);
						}
						break;
					}
					
					default:
						break;
				}
				
				super.handleMessage(msg);
			}
		};
	}
	
	/**
	 * Paints a seven-view arc centred on offset 3 with loadingImages[0], then 1, 2 and 3 on either
	 * side, and sets the other nine views to loadingImages[4]. Example with count 0: views 7 to 15
	 * get image 4, views 0 and 6 get image 3, views 1 and 5 image 2, views 2 and 4 image 1, and
	 * view 3 image 0. At count 1 everything shifts by one view, and modulo 16 wraps the arc past
	 * view 15 back to view 0.
	 */
	private void changeProgressImage(ImageView[] progressImageViews, 
			Drawable[] loadingImages, int progressCount) {
		for ( int i = 7; i < 16; i++ ) {
			progressImageViews[(progressCount+i)%16].setImageDrawable(loadingImages[4]);
		}
		
		progressImageViews[progressCount%16].setImageDrawable(loadingImages[3]);
		progressImageViews[(progressCount + 6)%16].setImageDrawable(loadingImages[3]);
		
		progressImageViews[(progressCount + 1)%16].setImageDrawable(loadingImages[2]);
		progressImageViews[(progressCount + 5)%16].setImageDrawable(loadingImages[2]);	
	
		progressImageViews[(progressCount + 2)%16].setImageDrawable(loadingImages[1]);
		progressImageViews[(progressCount + 4)%16].setImageDrawable(loadingImages[1]);	
		
		progressImageViews[(progressCount + 3)%16].setImageDrawable(loadingImages[0]);
	}
	
	/**
	 * Does nothing until initialize has filled both arrays; otherwise it posts frame 0 at once
	 * through the current handler.
	 */
	private void startProgressAnimation() {
		if ( null == gProgressImageView || null == mLoadingImages )
			return;
		
		mProgressCount = 0;
		Message message = Message.obtain(mHandler, HANDLE_MESSAGE_PROGRESS_ANIMATION);
		mHandler.sendMessage(message);
	}
	
    /**
     * gActivityPaused is read by mReceiver, which acts on setting changes only while this screen
     * is in the background.
     */
    @Override
    public void onResume() {
        Log.d(gTag, "onResume");
        gActivityPaused = false;
        super.onResume();
    }
    
    @Override
    public void onPause() {
        Log.d(gTag, "onPause");
        gActivityPaused = true;
        super.onPause();
    }

	/**
	 * Passes pCheck to sbNowBackupOrRestoreDoingCheck; in this class it is only called from
	 * onDestroy, with false.
	 */
	private void sbSetNowBackupState(boolean pCheck){
		sbNowBackupOrRestoreDoingCheck tNowSomeThingDoingChk = new sbNowBackupOrRestoreDoingCheck(this);
		tNowSomeThingDoingChk.sbSetNowBackupOrRestoreDoingCheck(pCheck);
	}
	
	/**
	 * Cancels, with thread interruption, every task that is set and not yet FINISHED, and drops
	 * its reference; finished tasks are left as they are. Only onDestroy calls this, on a forced
	 * end.
	 */
	private void releaseResourcesWhenFinishForcingly() {
		Log.e(gTag, "releaseResourcesWhenFinishForcingly() - start");
		
		if ( null != mDeleteLocalDataTask && AsyncTask.Status.FINISHED != mDeleteLocalDataTask.getStatus() ) {
			mDeleteLocalDataTask.cancel(true);
			mDeleteLocalDataTask = null;
		}
		
		if ( null != mReadBackupFileTask && AsyncTask.Status.FINISHED != mReadBackupFileTask.getStatus() ) {
			mReadBackupFileTask.cancel(true);
			mReadBackupFileTask = null;
		}
		
		if ( null != mRestoreTaskForContact && AsyncTask.Status.FINISHED != mRestoreTaskForContact.getStatus() ) {
			mRestoreTaskForContact.cancel(true);
			mRestoreTaskForContact = null;
		}
		
		if ( null != mRestoreTaskForCalllog && AsyncTask.Status.FINISHED != mRestoreTaskForCalllog.getStatus() ) {
			mRestoreTaskForCalllog.cancel(true);
			mRestoreTaskForCalllog = null;
		}
		
		if ( null != mRestoreTaskForSMS && AsyncTask.Status.FINISHED != mRestoreTaskForSMS.getStatus() ) {
			mRestoreTaskForSMS.cancel(true);
			mRestoreTaskForSMS = null;
		}
		
		if ( null != mRestoreTaskForMemo && AsyncTask.Status.FINISHED != mRestoreTaskForMemo.getStatus() ) {
			mRestoreTaskForMemo.cancel(true);
			mRestoreTaskForMemo = null;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// normalFinish is false when the activity is destroyed without going through
		// finishNormally; the stored flag makes a later onCreate finish at once, and gForceFinish
		// also ends the animation loop.
		if ( !normalFinish ) {
			// 정상 종료가 아니면 강제 종료 상태를 저장하고 진행 중인 작업을 취소한다.
			gForceFinish = true;
			gSbUtil.setRestoreControllerForceFinish(gForceFinish);
			
			releaseResourcesWhenFinishForcingly();
		}
		
		// Pending frames are dropped before the view fields below are cleared.
		if ( null != mHandler )
			mHandler.removeMessages(HANDLE_MESSAGE_PROGRESS_ANIMATION);
		
		// 백그라운드 설정을 위한 브로드 캐스팅 리시버 해제
		gContext.unregisterReceiver(mReceiver);
		sbSetNowBackupState(false);
		
		gContext = null;
		gBackupFactorList = null;
		gBackupFactorAdapter = null;
		gBackupFactorArray = null;
		gInfoText = null;
		gProgressImageView = null;
	}
	
    /**
     * True while any of the six tasks is set and not FINISHED, so a created but not yet started
     * (PENDING) task also counts; the back key uses it to ignore presses in the middle of a
     * restore.
     */
    private boolean isDoingSomething() {
    	return (null != mDeleteLocalDataTask && AsyncTask.Status.FINISHED != mDeleteLocalDataTask.getStatus())
    			|| (null != mReadBackupFileTask && AsyncTask.Status.FINISHED != mReadBackupFileTask.getStatus())
    			|| (null != mRestoreTaskForContact && AsyncTask.Status.FINISHED != mRestoreTaskForContact.getStatus())
    			|| (null != mRestoreTaskForCalllog && AsyncTask.Status.FINISHED != mRestoreTaskForCalllog.getStatus())
    			|| (null != mRestoreTaskForSMS && AsyncTask.Status.FINISHED != mRestoreTaskForSMS.getStatus())
    			|| (null != mRestoreTaskForMemo && AsyncTask.Status.FINISHED != mRestoreTaskForMemo.getStatus());
    }
	
	// ListView 목록 등록하는 함수
	private void sbInitBackupFactorText(){
		// Every row starts with the detail "-" until a task reports progress or a result; the
		// taskType indexing depends on this row order.
		gBackupFactorArray = new ArrayList<sbListViewWithDualTextFactor>();
		
		//연락처
		gBackupFactorArray.add(new sbListViewWithDualTextFactor(
				gSbUtil.getResourceData(R.string.sb_str_BackupFactor1), "-"));
		//통화기록
		gBackupFactorArray.add(new sbListViewWithDualTextFactor(
				gSbUtil.getResourceData(R.string.sb_str_BackupFactor2), "-"));
		
		//SMS
		gBackupFactorArray.add(new sbListViewWithDualTextFactor(
				gSbUtil.getResourceData(R.string.sb_str_BackupFactor3), "-"));
		//메모
		gBackupFactorArray.add(new sbListViewWithDualTextFactor(
				gSbUtil.getResourceData(R.string.sb_str_BackupFactor5), "-"));
	}
	
	/**
	 * Derives the database file name by swapping the extension, e.g. "a.sbf" becomes "a.sql";
	 * replace changes every ".sbf" occurrence and leaves a name without one unchanged.
	 */
	private void sbPrepareRestore() {
		mDoBackupMap = new HashMap<Integer, Boolean>();
		mDoBackupMap.put(Constants.BACKUP_ITEM_CONTACT, gCheckContact);
		mDoBackupMap.put(Constants.BACKUP_ITEM_CALLLOG, gCheckCallLog);
		mDoBackupMap.put(Constants.BACKUP_ITEM_SMS, gCheckSMS);
		mDoBackupMap.put(Constants.BACKUP_ITEM_MEMO, gCheckMemo);
		
		String tFileName = gFileName.replace(".sbf", ".sql");
		gDB = new sbDBAccess(gPath, tFileName, gContext);
	}

	/**
	 * Back closes the screen only when no task is running, and it goes through finishNormally so
	 * the close is not treated as forced; presses during a restore do nothing here, and the method
	 * returns false for every key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean tRet = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		{
			if (!isDoingSomething()) {
				finishNormally();
			}
		
		}
			break;
		
		default:
			break;
		}
		return tRet;
	}
	
	/**
	 * Marks the end as normal before finish, so onDestroy neither stores the force-finish flag nor
	 * cancels tasks; the done button, the failure dialog, the back key and the early exit in
	 * onCreate all leave through here.
	 */
	private void finishNormally() {
		normalFinish = true;
		finish();
	}
	

	// 복원 실패 다이얼로그
	private void sbOpenRestoreFailDialog(){ 
		// This activity is registered as the button listener, so the neutral button reaches
		// onClick below.
		new AlertDialog.Builder(this)
		.setMessage(getResources().getString(R.string.sb_str_RestoreProcess11))
		.setTitle(R.string.sb_str_RestoreProcess10)
		.setNeutralButton(R.string.sb_str_Normal_Button_Text1, this).show();
		
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		// The neutral button is the only button the failure dialog sets.
		case DialogInterface.BUTTON_NEUTRAL:
			finishNormally();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * 진행 화면을 숨기고 복원 완료 화면과 완료 버튼을 보여주는 함수
	 */
	private void sbOpenRestoreCompleteView(){
		// All four views must already be bound; if any is missing the call changes nothing.
		if(gRestoreProgresInfoText != null && gRestoreProgressInfoLayout != null && gRestoreDoneInfoLayout != null && gRestoreDoneBtnLayout != null){
			gRestoreProgressInfoLayout.setVisibility(View.GONE);
			gRestoreProgresInfoText.setVisibility(View.GONE);
			gRestoreDoneInfoLayout.setVisibility(View.VISIBLE);
			gRestoreDoneBtnLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Exactly one starting task is created here: with the delete option the delete task runs
	 * first, otherwise reading begins at once. Both receive the same database accessor, item map
	 * and file location.
	 */
	private void restoreStart(){
			if ( mDeleteOverwriteItems ) {
				mDeleteLocalDataTask = new DeleteLocalDataTask(gContext, gDB, mDoBackupMap, true, gPath, gFileName);
				mDeleteLocalDataTask.execute();
			}	
			else {	
				mReadBackupFileTask = new ReadBackupFileTask(gContext, gDB, mDoBackupMap, true, gPath, gFileName);
				mReadBackupFileTask.execute();
			}
	}
	
	/**
	 * A delete or read failure marks all four rows as failed, even items that were not selected,
	 * and stops the animation.
	 */
	private void refreshUIWhenRestoreFailed() {
		// The done view is not opened on this path; the dialog's button is what finishes the
		// screen.
		sbOpenRestoreFailDialog();

		gBackupFactorArray.get(0).setFactorDetail(gSbUtil.getResourceData(R.string.sb_str_RestoreProcess10));
		gBackupFactorArray.get(1).setFactorDetail(gSbUtil.getResourceData(R.string.sb_str_RestoreProcess10));
		gBackupFactorArray.get(2).setFactorDetail(gSbUtil.getResourceData(R.string.sb_str_RestoreProcess10));
		gBackupFactorArray.get(3).setFactorDetail(gSbUtil.getResourceData(R.string.sb_str_RestoreProcess10));
		gBackupFactorAdapter.notifyDataSetChanged();
		gRestoreDone = true;
	}
	
	@Override
	public void onPreExecute(int taskType) {
		// The delete and read phases only change the info text and have no list row.
		switch ( taskType ) {
			// 로컬 데이터 삭제
			case TASK_TYPE_DELETE_LOCAL_DATA:
				if ( null != gInfoText )
					gInfoText.setText(gSbUtil.getResourceData(R.string.sb_str_RemoveData_toastText));
				break;
				
			// 백업 파일 읽기
			case TASK_TYPE_READ_BACKUPFILE:
				if ( null != gInfoText )
					gInfoText.setText(gSbUtil.getResourceData(R.string.sb_str_RestoreProcess8));
				break;
		}
	}
	
	/**
	 * Shows a restore task's progress as a percentage in its own row, e.g. progress 42 becomes
	 * "42%"; progress from the delete and read phases is not shown, and the row index is the task
	 * type itself.
	 */
	@Override
	public void onProgressUpdate(int taskType, int progress) {
		switch ( taskType ) {
			case TASK_TYPE_RESTORE_CONTACT:
			case TASK_TYPE_RESTORE_CALLLOG:
			case TASK_TYPE_RESTORE_SMS:
			case TASK_TYPE_RESTORE_MEMO:
				if ( null != gBackupFactorArray && null != gBackupFactorAdapter ) {
					gBackupFactorArray.get(taskType).setFactorDetail(progress + "%");
					gBackupFactorAdapter.notifyDataSetChanged();
					break;
				}
		}
	}
	
	/**
	 * A successful delete switches the text to the reading message, and a successful read switches
	 * it to the restore message. A FAIL from either phase ends the run through
	 * refreshUIWhenRestoreFailed, and any other result leaves the screen as it is. Restore results
	 * map to three row texts: SUCCESS, FAIL, and anything else, including fRESTORE_EXCEPT.
	 */
	@Override
	public void onPostExecute(int taskType, int result) {
		switch ( taskType ) {
			// 로컬 데이터 삭제
			case TASK_TYPE_DELETE_LOCAL_DATA: {
				if ( result == fRESTORE_SUCCESS ) {
					gInfoText.setText(gSbUtil.getResourceData(R.string.sb_str_RestoreProcess8));
				}
				else if ( result == fRESTORE_FAIL ) {
					refreshUIWhenRestoreFailed();
				}
				break;
			}
			
			// 백업 파일 읽기
			case TASK_TYPE_READ_BACKUPFILE: {
				if ( result == fRESTORE_SUCCESS ) {
					gInfoText.setText(gSbUtil.getResourceData(R.string.sb_str_RestoreProcess3));
				}
				else if ( result == fRESTORE_FAIL ) {
					refreshUIWhenRestoreFailed();
				}
				break;
			}
		
			case TASK_TYPE_RESTORE_CONTACT:
			case TASK_TYPE_RESTORE_CALLLOG:
			case TASK_TYPE_RESTORE_SMS:
			case TASK_TYPE_RESTORE_MEMO:
				if ( null != gBackupFactorArray && null != gBackupFactorAdapter ) {
					if ( result == fRESTORE_SUCCESS ) {
						gBackupFactorArray.get(taskType).setFactorDetail(gSbUtil.getResourceData(R.string.sb_str_RestoreProcess5));
					}
					else if ( result == fRESTORE_FAIL ) {
						gBackupFactorArray.get(taskType).setFactorDetail(gSbUtil.getResourceData(R.string.sb_str_RestoreProcess10));
					}
					else {
						gBackupFactorArray.get(taskType).setFactorDetail(gSbUtil.getResourceData(R.string.sb_str_RestoreProcess6));
					}
					gBackupFactorAdapter.notifyDataSetChanged();
				}
				
				// 메모가 마지막 항목이므로 완료 처리
				if ( taskType == TASK_TYPE_RESTORE_MEMO ) {
					if ( null != gInfoText )
						gInfoText.setText(gSbUtil.getResourceData(R.string.sb_str_RestoreProcess9));
					// Completion depends on the memo result alone; results for the other rows
					// never end the run.
					gRestoreDone = true;
					sbOpenRestoreCompleteView();
				}
				break;
		}
	}
	
	// 백그라운드 상태에서의 설정 변경을 감지하는 브로드 캐스팅 리시버
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action acts only while paused, except that a configuration change always drops
            // pending animation frames; the indicator starts again only when initialize runs
            // again.
            String action = intent.getAction();
            
            //1. 화면 회전 
            if (Intent.ACTION_CONFIGURATION_CHANGED.equals(action)) {
                // 화면전환으로 인해 HANDLE_MESSAGE_PROGRESS_ANIMATION 메시지 제거
                if ( null != mHandler )
                    mHandler.removeMessages(HANDLE_MESSAGE_PROGRESS_ANIMATION);
                
                // Activity 백그라운드 확인
                if (gActivityPaused) {
                    Configuration configuration = gSbUtil.gResource.getConfiguration();
                    
                    Log.d(gTag, "ACTION_CONFIGURATION_CHANGED - init_font_scale : "
                            +init_font_scale+" configuration.fontScale : "+configuration.fontScale);
                    
                    // A plain rotation keeps the scale equal and is ignored; only a changed font
                    // scale flags a forced end, e.g. a captured 1.0 against a current 1.15 sets
                    // the flag.
                    if (init_font_scale != configuration.fontScale) {
                        gForceFinish = true;
                        gSbUtil.setRestoreControllerForceFinish(gForceFinish);
                    }
                }
            }
            
            //2. 폰트 변경
            else if (Constants.ACTION_CHANGE_FONT.equals(action)) {
                if (gActivityPaused) {
                    Log.d(gTag, "ACTION_CHANGE_FONT - onReceive :: gActivityPaused  : "+gActivityPaused);
                    gForceFinish = true;
                    // The persisted flag makes onCreate finish at once if this activity is created
                    // again for the new setting.
                    gSbUtil.setRestoreControllerForceFinish(gForceFinish);
                    
                    // 폰트 변경으로 인해 HANDLE_MESSAGE_PROGRESS_ANIMATION 메시지 제거
                    if (mHandler != null)
                        mHandler.removeMessages(HANDLE_MESSAGE_PROGRESS_ANIMATION);
                }
            } 
            
            //3.로케일 설정
            else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
                if (gActivityPaused) {
                    Log.d(gTag, "ACTION_LOCALE_CHANGED - onReceive :: gActivityPaused  : "+gActivityPaused);
                    gForceFinish = true;
                    gSbUtil.setRestoreControllerForceFinish(gForceFinish);
                    
                    // 로케일 변경으로 인해 HANDLE_MESSAGE_PROGRESS_ANIMATION 메시지 제거
                    if (mHandler != null)
                        mHandler.removeMessages(HANDLE_MESSAGE_PROGRESS_ANIMATION);
                }
            }
        }
    };

    /**
     * These setters store task references so that isDoingSomething and
     * releaseResourcesWhenFinishForcingly can check and cancel them; this class itself creates
     * only the delete and read tasks.
     */
    public void setReadBackupFileTask(ReadBackupFileTask readBackupFileTask) {
    	mReadBackupFileTask = readBackupFileTask;
    }
    
    public void setRestoreTaskForContact(RestoreTaskForContact restoreTaskForContact) {
    	mRestoreTaskForContact = restoreTaskForContact;
    }
    
    public void setRestoreTaskForCalllog(RestoreTaskForCalllog restoreTaskForCalllog) {
    	mRestoreTaskForCalllog = restoreTaskForCalllog;
    }
    
    public void setRestoreTaskForSMS(RestoreTaskForSMS restoreTaskForSMS) {
    	mRestoreTaskForSMS = restoreTaskForSMS;
    }
    
    public void setRestoreTaskForMemo(RestoreTaskForMemo restoreTaskForMemo) {
    	mRestoreTaskForMemo = restoreTaskForMemo;
    }
}
