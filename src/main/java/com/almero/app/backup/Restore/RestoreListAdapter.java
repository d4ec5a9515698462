/*
 * Renders the backup entries of a restore screen, where each row is a backup file or a "no file"
 * placeholder and may show a section header above it. getView sorts each row by comparing its
 * title and header text with three string resources through getTextId. In select mode a row shows
 * a checkbox; otherwise it shows a restore button. Changing a check updates the backing factor,
 * posts a message to the supplied handler and, if asked, calls the MultiCheckListener. The restore
 * button reads the row's file name from its title view and starts the restore-item activity for a
 * result.
 */
package com.almero.app.backup.Restore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almero.app.backup.Controller.sbBackupFileStruct;
import com.almero.app.backup.CustomUI.DataFactor.sbListViewWithDualTextFactor;
import com.almero.app.backup.R;
import com.almero.app.backup.Utils.sbUtils;

import java.util.ArrayList;

public class RestoreListAdapter extends ArrayAdapter<sbListViewWithDualTextFactor>
{
    //==================================================
    // CONSTANT VALUE
    //==================================================
    public static final String      gTag = RestoreListAdapter.class.getSimpleName();

    /**
     * Row kinds returned by getTextId; 1004 is the default for any text that matches none of the
     * three resource strings.
     */
    private static final int        ITEM_TEXT_BACKUP_MANUAL_HEADER = 1001;
    private static final int        ITEM_TEXT_BACKUP_AUTO_HEADER        = 1002;
    private static final int        ITEM_TEXT_BACKUP_NO_FILE            = 1003;
    private static final int        ITEM_TEXT_BACKUP_FILE               = 1004;    

    // DATA FACTOR
    private ArrayList<sbListViewWithDualTextFactor> gBackupFileArray = null;
    
    // STORAGE DATA FACTOR
    private ArrayList<sbBackupFileStruct> gBackupFileStructArray = null;
    
    // HANDLER 
    public Handler              gHandler = null;
    /**
     * Holds only the most recent message built by toggleItemByIndex and is replaced on every
     * toggle.
     */
    public Message              gHandlerMessage = null;

    // CONTENT CONTEXT
    private Context                 gContext = null;

    // ETC DATA FACTOR
    private int gViewResourceId = 0;
    /**
     * Read on every bind in getView, so a change made through setSelectListMode shows only when
     * rows are bound again.
     */
    private boolean                 gSelectMode = false;


    // TEXT RESOURCE ID FROM STRINGS.XML
    final int[]                     gNoButtonCheckResourceId = { R.string.sb_str_Restore_Textview1,
                                                                 R.string.sb_str_Restore_Textview2,
                                                                 R.string.sb_str_Restore_Textview3,
                                                               };

    /**
     * Stays null until setOnChangedCheckStateListener is called; while null, check changes send no
     * notification.
     */
    private MultiCheckListener	mCheckStateListener;


    //==================================================
    // VIEW HOLDER CLASS
    //==================================================
    class ViewHolder
    {
        /**
         * Cached row kind; getView recomputes it on every bind because a recycled view may have
         * shown a different kind of row.
         */
        int                        itemType;
        RelativeLayout             gHeaderLayout;
        TextView                   gHeaderText;
        FrameLayout                mCheckBoxArrangeBG;
        FrameLayout                gDelButtonBGLayout;
        RelativeLayout             gDelButtonLayout;
        CheckBox                   gDelButton;
        TextView                   gFileName;
        TextView                   gFileDetail; 
        
        LinearLayout               layoutBtnRestore;
        TextView                   btnRestore;
    }
    
    /**
     * The same list goes to super and into gBackupFileArray, so the base adapter's count and the
     * rows drawn here come from one list.
     */
    public RestoreListAdapter(Context pContext, 
                              Handler pHandler, 
                              int textViewResourceId, 
                              ArrayList<sbListViewWithDualTextFactor> pBackupFileArray,
                              ArrayList<sbBackupFileStruct> pBackupFileStructArray)
    {
        super(pContext, textViewResourceId, pBackupFileArray);

        gBackupFileArray = pBackupFileArray;
        gBackupFileStructArray = pBackupFileStructArray;
        gContext = pContext;
        gHandler = pHandler; 
        gViewResourceId = textViewResourceId;
        gSelectMode = false;
    }

    @Override
    public View getView(int pPosition, View pConvertView, ViewGroup pParentGroup)
    {
        View tView = pConvertView;

        ViewHolder tHolder = null;
        // No bounds check here; the position comes from the list view and indexes the shared list
        // directly.
        sbListViewWithDualTextFactor tFactor = gBackupFileArray.get(pPosition);
        
        if (tView == null)
        {
            LayoutInflater tLayoutInflater = (LayoutInflater) gContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            tView = tLayoutInflater.inflate(gViewResourceId, null);
            tHolder = new ViewHolder();

            // Set on inflation, but getView recomputes it below, so this value is immediately
            // overwritten for the same factor.
            tHolder.itemType = getTextId(tFactor.getFactorTitle());

            tHolder.gHeaderLayout = (RelativeLayout)tView.findViewById(R.id.sb_managebackuplist_header);
            tHolder.gHeaderText = (TextView)tView.findViewById(R.id.sb_managebackuplist_header_text);
            
            tHolder.mCheckBoxArrangeBG = (FrameLayout)tView.findViewById(R.id.checkbox_arrange_bg_layout);
            tHolder.gDelButtonBGLayout = (FrameLayout)tView.findViewById(R.id.sb_managebackuplist_checkbox_layout);
            tHolder.gDelButtonLayout = (RelativeLayout)tView.findViewById(R.id.sb_managebackuplist_list_item);
            tHolder.gDelButton = (CheckBox)tView.findViewById(R.id.sb_managebackuplist_checkbox);
            
            tHolder.layoutBtnRestore = (LinearLayout)tView.findViewById(R.id.layout_btn_restore);
            tHolder.btnRestore = (TextView)tView.findViewById(R.id.btn_restore);
            tHolder.gFileName = (TextView)tView.findViewById(R.id.sb_managebackuplist_title_text);
            tHolder.gFileDetail = (TextView)tView.findViewById(R.id.sb_managebackuplist_sub_text);
            
            // Attached once per inflated view and not bound to a position, so the click looks up
            // the file name from the view tree at click time; this keeps it right when the view is
            // recycled for another row.
            tHolder.btnRestore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The busy flag on sbRestore blocks a second launch while one is in progress;
					// other context types skip this guard.
					if(gContext instanceof sbRestore) {
						if( ((sbRestore)gContext).isNowDoingSomethig() ) return;
						((sbRestore)gContext).setNowDoingSomethig(true);
					}
					
					String fileName = getSelectedFileName(v);
					// When no intent is built, nothing is started.
					Intent intent = sbUtils.makeIntentForRestoreFactorActivity(gContext, gBackupFileStructArray, fileName);
		            if(intent != null) {
		            	((Activity)gContext).startActivityForResult(intent, sbRestore.REQ_CODE_CALL_RESTORE_ITEM_INFO);
		            }
				}
			});
            
            tView.setTag(tHolder);
        }
        else
        {
            tHolder = (ViewHolder)tView.getTag();
        }
        
        int itemType = getTextId(tFactor.getFactorTitle());
        if( tHolder.itemType != itemType) tHolder.itemType = itemType;
        
        // SET FILE NAME AND FILE DETAIL OF THE LIST
        if(ITEM_TEXT_BACKUP_FILE == tHolder.itemType) {
        	tHolder.gFileName.setText(tFactor.getFactorTitle());
            tHolder.gFileDetail.setText(tFactor.getFactorDetail());
            tHolder.gDelButton.setChecked(tFactor.getListFactorCheck());
            tHolder.gDelButton.setEnabled(true);
        } else if(ITEM_TEXT_BACKUP_NO_FILE == tHolder.itemType) {
        	tHolder.gFileName.setText(tFactor.getFactorTitle());
            tHolder.gFileDetail.setText("");
            tHolder.gDelButton.setEnabled(false);
        }
         
        // The header is sorted on its own text, apart from the title, so a file row can also carry
        // a header. For example, header text equal to resource Textview1 gives 1001, which shows
        // the header with that string; any other text gives 1004 and hides the header.
        int headerType = getTextId(tFactor.getFactorHeaderText());
        
        // SET HEADER TEXT
        if(ITEM_TEXT_BACKUP_MANUAL_HEADER == headerType) {
        	tHolder.gHeaderLayout.setVisibility(View.VISIBLE);
            tHolder.gHeaderText.setText(gContext.getResources().getString(gNoButtonCheckResourceId[0]));
        } else if(ITEM_TEXT_BACKUP_AUTO_HEADER == headerType) {
        	tHolder.gHeaderLayout.setVisibility(View.VISIBLE);
            tHolder.gHeaderText.setText(gContext.getResources().getString(gNoButtonCheckResourceId[1]));
        } else {
        	tHolder.gHeaderLayout.setVisibility(View.GONE);
        }
        
        // SELECT MODE (EDIT MODE)
        if (gSelectMode == true)
        {
            // Edit mode shows the checkbox and its two background layers and hides the restore
            // button; normal mode does the reverse, so the two controls never show together.
            tHolder.gDelButton.setVisibility(View.VISIBLE); 
            tHolder.gDelButtonBGLayout.setVisibility(View.VISIBLE);
            tHolder.mCheckBoxArrangeBG.setVisibility(View.VISIBLE);
            
            tHolder.layoutBtnRestore.setVisibility(View.GONE);
            tHolder.btnRestore.setVisibility(View.GONE);
        }
        else // NORMAL MODE
        {
            tHolder.gDelButton.setVisibility(View.GONE); 
            tHolder.gDelButtonBGLayout.setVisibility(View.GONE);
            tHolder.mCheckBoxArrangeBG.setVisibility(View.GONE);
            
            tHolder.layoutBtnRestore.setVisibility(View.VISIBLE);
            tHolder.btnRestore.setVisibility(View.VISIBLE);
        }
        // relayout the background of select mode
        relayout(tHolder);
        return tView;  
        
    }

    /**
     * Each call loads the three strings from resources again. The "no file" string is tested
     * first. A null itemText throws NullPointerException, so every factor needs a non-null title
     * and header text.
     */
    private int getTextId(String itemText) {
    	int retId = ITEM_TEXT_BACKUP_FILE;
    	
    	String manualBackup = gContext.getResources().getString(gNoButtonCheckResourceId[0]);
    	String autoBackup = gContext.getResources().getString(gNoButtonCheckResourceId[1]);
    	String noFile = gContext.getResources().getString(gNoButtonCheckResourceId[2]);
    	
    	if(itemText.equals(noFile)) retId = ITEM_TEXT_BACKUP_NO_FILE;
    	else if(itemText.equals(manualBackup)) retId = ITEM_TEXT_BACKUP_MANUAL_HEADER;
    	else if(itemText.equals(autoBackup)) retId = ITEM_TEXT_BACKUP_AUTO_HEADER;
    	     
    	return retId;
    }
    
    public void setSelectListMode(boolean bSelectMode) {
        gSelectMode = bSelectMode;
    }
    
    public boolean getSelectListMode() {
        return gSelectMode;
    }
    
    /**
     * Posts what=1, arg1=0, arg2=position. The handler given to the constructor must be non-null,
     * because sendMessage is called on it directly.
     */
    public void toggleItemByIndex(int position){
        gHandlerMessage = Message.obtain(gHandler, 1, 0, position);
        gHandler.sendMessage(gHandlerMessage);
    }
    
    /**
     * Flips the stored check and notifies the handler every time. Only a negative position is
     * rejected; a position at or past the list size throws IndexOutOfBoundsException.
     */
    public void setChecked(int position, boolean needNotify) { 
        if (gBackupFileArray != null && gBackupFileArray.size() > 0 && position > -1) {
            gBackupFileArray.get(position).setListFactorCheckToggle();
            toggleItemByIndex(position);
            if (needNotify && mCheckStateListener != null)
            	mCheckStateListener.onChangedCheckState(position, gBackupFileArray.get(position).getListFactorCheck());
        }
    }

    /**
     * Stores the given state and still sends the handler message and listener call even when the
     * state does not change.
     */
    public void setChecked(int position, boolean checkState, boolean needNotify)    { 
        if (gBackupFileArray != null && gBackupFileArray.size() > 0 && position > -1) {
            gBackupFileArray.get(position).setListFactorCheck(checkState);
            toggleItemByIndex(position);
            if (needNotify && mCheckStateListener != null)
            	mCheckStateListener.onChangedCheckState(position, gBackupFileArray.get(position).getListFactorCheck());
        }
    }
    
    /**
     * Returns false for a null or empty list; otherwise the position is not checked against the
     * size.
     */
    public boolean getCheckedState(int position)    {
        return (gBackupFileArray != null && gBackupFileArray.size() > 0) ? gBackupFileArray.get(position).getListFactorCheck():false;
    }
    
    public void setOnChangedCheckStateListener(MultiCheckListener l)    {
    	mCheckStateListener	= l;
    }
    
    /**
     * Stretches the checkbox background to the row's height when the row is taller, for example
     * row 120 px and background 80 px gives the background a height of 120. It only grows the
     * background and never shrinks it. Before the first layout pass both heights are 0, so a
     * freshly inflated view is left unchanged.
     */
    private void relayout(ViewHolder viewHolder)     {
        if (viewHolder != null && viewHolder.gDelButtonLayout != null && viewHolder.gDelButtonBGLayout != null)    {
            int listHeight = viewHolder.gDelButtonLayout.getHeight();
            int delButtonBGLayoutHeight = viewHolder.gDelButtonBGLayout.getHeight();
            
            if (listHeight > delButtonBGLayoutHeight)   {
                viewHolder.gDelButtonBGLayout.getLayoutParams().height = listHeight;
            }
        }
    }
    
    /**
     * Walks two levels up from the clicked button and casts that view to RelativeLayout. A row
     * layout nested any other way throws ClassCastException. Returns null when the view, either
     * parent or the title view is missing.
     */
    private String getSelectedFileName(View view) {
    	String ret = null;
    	
    	if(view == null) return ret;
    	if(view.getParent() == null) return ret;
    	if(view.getParent().getParent() == null) return ret;
    	
    	RelativeLayout layoutItem = (RelativeLayout)view.getParent().getParent();
    	TextView tvFileName = (TextView)layoutItem.findViewById(R.id.sb_managebackuplist_title_text);
    	if(tvFileName != null) {
    		ret = tvFileName.getText().toString();
    	}
    	
    	return ret;
    }
}
