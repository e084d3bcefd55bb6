/*
 * Restore reuses the backup pipeline in reverse: the constructor swaps the source and backup paths
 * on the SettingData it is given, so the scan reads the backup folder and copies into the source
 * folder. All filters are turned off, so every file found is copied regardless of timestamps.
 * Because the parent checks the exact class, the APK step is skipped and the log says "Restore".
 */
package jp.dravilia.relog.task;

import android.content.Context;

import java.io.File;

import jp.dravilia.relog.isdbackup.iSdBackupApplication;
import jp.dravilia.relog.setting.SettingData;

//リストア処理（非同期）

public class RestoreTask extends BackupTask {

	//Constracta
	public RestoreTask(Context context, 
			iSdBackupApplication app, SettingData setting, 
			onBackupTaskListner listner) {
		super(context, app, setting, listner);
		// The swap changes the paths on the object passed in, not on a copy.
		if(setting != null){
			String temp_path = setting.getBackupPath();
			setting.setBackupPath(setting.getSourcePath());
			setting.setSourcePath(temp_path);
		}
	}
	
	// リストア時はオーバーライド
	@Override
	// バックアップ先フォルダであればtrueを返却
	protected boolean isBackupDestFolder(File src){
		// The backup folder is not excluded.
		return false;
	}
	
	// リストア時はオーバーライド
	@Override
	// スルー対象であればtrue
	protected boolean isThrough(File src){
		// Hidden-file and MIME filters are off.
		return false;
	}
	
	// リストア時はオーバーライド
	@Override
	// すでにバックアップされているか
	// ファイルのバックアップが不要であればtrueを返却
	protected boolean doneBackup(File src){
		// Existing files are always overwritten.
		return false;
	}
	
}
