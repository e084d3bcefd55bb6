/*
 * Process-wide state shared by activities: whether the running package is the free edition, and
 * the timestamp of the last accepted auto-backup intent, which starts at zero.
 */
package jp.dravilia.relog.isdbackup;

import android.app.Application;

/**
 * アプリ固有の情報を保持するクラス
 */
public class iSdBackupApplication extends Application {
	private boolean _isFreeApp = false;
	
	private long _prevAutoBackupTimestamp = 0; // 前回起動時のタイムスタンプ

	public void setIsFreeApp(boolean is_free_app){ _isFreeApp = is_free_app; } 
	public boolean isFreeApp(){ return _isFreeApp; }
	
	public void setPrevAutoBackupTimestamp(long timestamp){ _prevAutoBackupTimestamp = timestamp; } 
	public long getPrevAutoBackupTimestamp(){ return _prevAutoBackupTimestamp; }
	
	
}
