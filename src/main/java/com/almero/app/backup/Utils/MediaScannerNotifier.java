/*
 * Asks the media scanner to index a saved backup file and its companion file. The constructor
 * opens the connection, onMediaScannerConnected queues both scans, and onScanCompleted
 * disconnects.
 */
package com.almero.app.backup.Utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

public class MediaScannerNotifier implements MediaScannerConnection.MediaScannerConnectionClient{
    final String TAG = "sky_backup";
    
    private Context mContext;
    private MediaScannerConnection mConnection;
    private String mSavedFileName;
    
    public MediaScannerNotifier(Context context, String savedFileName){
        mContext = context;
        mSavedFileName = savedFileName;
        mConnection = new MediaScannerConnection(mContext, this);
        mConnection.connect();
        
    }
    
    // scanFile
    public void onMediaScannerConnected() {
        // Every "sbf" in the name becomes "sbm", so "a.sbf" gives "a.sbm"; both files are looked
        // up in the backup directory on the primary external storage.
        String strSbm = mSavedFileName.replace("sbf", "sbm");
        String path = Environment.getExternalStorageDirectory().getPath() + "/Almero/backup/data/" + mSavedFileName;
        mConnection.scanFile(path, null);
        
        path = Environment.getExternalStorageDirectory().getPath() + "/Almero/backup/data/" + strSbm;
        mConnection.scanFile(path, null);
        
    }

    public void onScanCompleted(String path, Uri uri) {
        mConnection.disconnect();        
    }
}
