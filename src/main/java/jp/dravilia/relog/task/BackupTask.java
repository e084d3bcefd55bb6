/*
 * Asynchronous copy of every file under the source path into the backup path, with an optional APK
 * copy through a root shell in the paid backup case. doInBackground first scans the source tree
 * recursively into the shared file list, skipping the backup folder and filtered files. BackupCopy
 * then walks that list and copies only files whose copy is missing or older. Progress is published
 * as 0 to 10000 and divided by 100 before it reaches the listener. A volatile stop flag set from
 * another thread ends the scan or the copy, and each outcome is written to the log.
 */
package jp.dravilia.relog.task;

import android.content.Context;
import android.os.AsyncTask;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.dravilia.relog.customlibrary.DoSuCommand;
import jp.dravilia.relog.isdbackup.iSdBackupApplication;
import jp.dravilia.relog.library.LogManager;
import jp.dravilia.relog.library.Util;
import jp.dravilia.relog.setting.SettingData;

//バックアップ処理（非同期）

public class BackupTask extends AsyncTask<Boolean, Integer, Integer> {

	// onBackupTask系リスナー
	public interface onBackupTaskListner{
		void onPreExecute();
		void onPostExecute(int result);
		/**
		 * Receives the published value divided by 100, so about 0.0 to 100.0.
		 */
		void onProgressUpdate(double progress);
	}

	//Context
	private Context _context = null;
	//アプリケーションdata
	private iSdBackupApplication _app = null;
	// 停止指示の実行状態
	private volatile boolean _isStop = false;
	/**
	 * The flag is volatile, so a stop set on the UI thread is seen by the background loops, which
	 * poll isStop after each entry.
	 */
	public void setIsStop(boolean isStop){
		_isStop = isStop;
	}
	public boolean isStop(){
		return _isStop;
	}
	// 設定データ
	protected SettingData _settingData = null;
	// 親クラスのリスナー
	private onBackupTaskListner _parentListner = null;
	// バックアップファイルリスト
	private ArrayList<File> _backupFileList = null;
	/**
	 * Created on first use; SearchFile appends to it and BackupCopy reads it by index.
	 */
	public ArrayList<File> getBackupFileList(){
		if(_backupFileList == null){
			_backupFileList = new ArrayList<File>();
		}
		return _backupFileList;
	}
	//結果
	//成功
	public static final int RESULT_CODE_SUCCESS = 0;
	//エラー発生
	public static final int RESULT_CODE_ERROR = 1;
	//中断
	public static final int RESULT_CODE_BREAK = 2;

	//Constracta
	public BackupTask(final Context context, 
			final iSdBackupApplication app, final SettingData setting, 
			final onBackupTaskListner listner) {
		_context = context;
		_app = app;
		//設定読み込み
		_settingData = setting;
		_parentListner = listner;
	}
		
	//バックグランドでの事前処理
	@Override
	protected void onPreExecute(){
		if(_parentListner != null){
			_parentListner.onPreExecute();
		}
	}
	
	//バックグランドでの処理
	@Override
	protected Integer doInBackground(Boolean... params) {
		// For RestoreTask the constructor has swapped the paths, so this is the backup folder.
		final File source_path = new File(_settingData.getSourcePath());

		// appCopy実行
		if(_app.isFreeApp()){	
			// 無料版対応は何もしない	
		}else if(this.getClass() != BackupTask.class){
			// バックアップではない	何もしない		
		}else if( ! _settingData.isAppBackup()){
			//一応、設定のチェック			
		}else{
			// Same three conditions as appCopy; here the root shell is only initialised and
			// released, with no command written.
			DoSuCommand su = new DoSuCommand();
			su.init();
			su.deinit();
		}
		
		SearchFile(source_path);
		// A stop during the scan ends the task before anything is copied.
		if(isStop()){
			outputLog(RESULT_CODE_BREAK);
			return RESULT_CODE_BREAK;
		}
		// Progress is reset to zero before copying starts.
		publishProgress(0);

		return BackupCopy();
	}

	//バックグランドから画面への処理変更
	@Override
	protected void onProgressUpdate(final Integer... progress) {
		if(_parentListner != null){
			_parentListner.onProgressUpdate((double)(progress[0])/100);
		}
	}
	
	//バックグランドでの処理終了時
	@Override
	protected void onPostExecute(final Integer result) {
		if(_parentListner != null){
			_parentListner.onPostExecute(result);
		}
	}

	//コピー対象ファイルの特定
	protected boolean SearchFile(final File path) {
		boolean is_success = false;
		if(path == null)return is_success;
		if(_settingData == null)return is_success;
		
		// listFiles gives null for a non-directory or an unreadable folder; then nothing is added.
		File[] file_list = path.listFiles();
		if(file_list == null){
			return is_success;
		}
		
		for(File file:file_list){
			//バックアップ先のフォルダを無視
			if( ! isBackupDestFolder(file) && ! isThrough(file)){
				//フォルダの場合は再帰処理
				if(file.isDirectory()){
					// A stop inside the nested call returns there, and the isStop check below then
					// ends this level too, so the whole scan unwinds.
					SearchFile(file);
				}else{
					//ファイルリストへの追加
					getBackupFileList().add(file);
				}
			}
			//ボタンによる停止
			Util.Sleep(0);
			if(isStop()){
				return is_success;
			}
		}

		return is_success;
	}

	//実際のバックアップ処理
	protected Integer BackupCopy() {
		// Stays ERROR when no file is processed: an empty source gives total_size 0, the loop
		// never runs, and "error" is logged.
		Integer ret = RESULT_CODE_ERROR;
		int total_size = getBackupFileList().size();

		// <エラー対策用>
		long error_count = 0;

		// APP分のバックアップサイズ
		int app_copy_offset = appCopy(total_size);
		// appCopy gives -1 when the root shell cannot be opened; clamping keeps the progress
		// formula on the file count alone.
		if(app_copy_offset < 0){
			app_copy_offset = 0;			
		}

		//コピー処理
		for(int i=0; i<total_size; i++) {
			//コピー元ファイル取得
			File src_file = getBackupFileList().get(i);
			
			//コピーが必要か
			if(doneBackup(src_file)){
				// A file whose copy is already current counts as a success.
				ret = RESULT_CODE_SUCCESS;
			}else{
				//コピー処理
				if(Util.CopyFile(src_file, getBackupFile(src_file))){
					ret = RESULT_CODE_SUCCESS;
				}else{
					// エラーの場合は件数をインクリメント
					error_count++;
				}
			}
			
			//停止の場合。break;
			publishProgress((i + app_copy_offset)*10000/(total_size + app_copy_offset));
		    // Progress above is (i+offset)*10000/(total+offset): with 50 files and 10 APKs, i=0
		    // gives 1666 and i=49 gives 9833.
		    if(isStop()){
		    	ret = RESULT_CODE_BREAK;
		    	break;
		    }
			// 10 ms pause after each file.
			Util.Sleep(10);
		}
		
		// エラーが発生している場合で、かつbreakが出ていない場合はエラー
		if(error_count > 0 && ret != RESULT_CODE_BREAK){
			// Any failed copy turns the result into ERROR unless the run was interrupted.
			ret = RESULT_CODE_ERROR;
		}
		
		//ログ出力
		outputLog(ret);
		
		return ret;
	}

	// バックアップ先フォルダであればtrueを返却
	protected boolean isBackupDestFolder(File src){
		boolean ret = false;
		if(src == null)return ret;
		// The appended slash makes the match stop at a folder boundary: /sdcard/bk matches
		// /sdcard/bk/a but not /sdcard/bk2.
		if((src.getPath()+ "/").indexOf(
				_settingData.getExternalPath() + "/") == 0){
			ret = true;
		}
		return ret;
	}

	// スルー対象であればtrue
	protected boolean isThrough(File src){
		boolean ret = false;
		if(src == null)return ret;
		// Hidden entries, folders as well as files, are skipped when the hide setting is on.
		if(src.isHidden() && _settingData.isThroughHidden()){
			ret = true;
		}else if( ! src.isDirectory() ){
			// mimetypeの取得
			MimeTypeMap mime_type_map = MimeTypeMap.getSingleton();
			int period_index = src.getAbsolutePath().lastIndexOf('.');
			// No dot, or a dot as the last character, means no extension, so the file is not
			// filtered by MIME type.
			if(period_index < 0 || period_index >= src.getAbsolutePath().length() - 1){
				// ファイル名にピリオドが無い場合はスループロセスに任せる
			}else{
				String extension = src.getAbsolutePath().substring(period_index + 1).toLowerCase();
				String mime = mime_type_map.getMimeTypeFromExtension(extension);
				ArrayList<String> through_list = _settingData.getThroughMimeTypes();
				// mimetypeの判定
				if(mime != null && mime.length() != 0){
					for(String through:through_list){
						// An entry matches when the MIME type starts with it, e.g. image matches
						// image/png.
						if(mime.indexOf(through) == 0){
							ret = true;
							break;
						}
					}
				}
			}
		}
		return ret;
	}

	// すでにバックアップされているか
	// ファイルのバックアップが不要であればtrueを返却
	protected boolean doneBackup(File src){
		boolean ret = false;
		if(src == null)return ret;
		File dest = getBackupFile(src);
		if((dest != null) && dest.exists()){
			// An equal timestamp also counts as done, so the file is not copied again.
			if(dest.lastModified() >= src.lastModified()){
				ret = true;
			}
		}
		return ret;
	}

	// バックアップ先のファイルクラスを取得
	protected File getBackupFile(File src){
		File ret = null;
		if(src == null)return ret;
		// quote and quoteReplacement keep '.' or '$' in the paths literal: source /sdcard with
		// backup /ext/bk maps /sdcard/a.txt to /ext/bk/a.txt.
		if(_settingData != null){
			// Only the first occurrence of the source path, the leading one, is substituted.
			String new_path = 
					src.getAbsolutePath().replaceFirst(
							Pattern.quote(_settingData.getSourcePath()), 
							Matcher.quoteReplacement(_settingData.getBackupPath()));
			ret = new File(new_path);
		}
		return ret;
	}
		
	// ログ出力
	private void outputLog(int result_code){
		// ログ出力
		if(_context != null){
			LogManager log = new LogManager(_context);
			String message = "";
			// The label follows the exact runtime class, so RestoreTask logs "Restore ".
			if(this.getClass() == BackupTask.class){
				message = "Backup ";
			}else{
				message = "Restore ";
			}
			switch(result_code){
			case RESULT_CODE_SUCCESS:
				message += "success";
				break;
			case RESULT_CODE_ERROR:
				message += "error";
				break;
			case RESULT_CODE_BREAK:
				message += "interruption";
				break;
			default:
				break;
			}
			log.save(message);
		}
	}
	
	// バックアップ実行（アプリ系のコピー処理）
	private int appCopy(int total_size){
		// -1 remains only when the root shell fails to open.
		int ret = -1;

		if(_app.isFreeApp()){	
			// 無料版対応は何もしない	
			ret = 0;
		}else if(this.getClass() != BackupTask.class){
			// バックアップではない	何もしない
			ret = 0;
		}else if(!_settingData.isAppBackup()){
			//一応、設定のチェック
			ret = 0;
		}else{
			// root権限を取得
			File out = new File(_settingData.getBackupAppPath());
			// The APK folder is created before the listing is read.
			out.mkdirs();
			DoSuCommand su = new DoSuCommand();
			if(su.init()){
				String package_name = _context.getPackageName();
				//apkファイルの取得
				su.write("cd /data/app\n");
				su.write("ls\n");
				String[] ls_result_list = su.read().split("\n");
				// Every listed line is counted, including the skipped own package, and this count
				// becomes the progress offset in BackupCopy.
				int apk_count = ls_result_list.length;
				int apk_done = 0;

				for(String file_name:ls_result_list){
					File dest = new File(out.getAbsoluteFile() + "/" + file_name);

					// 自分のAPKはコピーしない
					// 既にコピー済みのものはコピーしない
					if(file_name.indexOf(package_name) < 0 && ! dest.exists()){
						su.write("cp /data/app/" +
								file_name + 
								" " + out.getAbsolutePath() + "/\n");
					}

					// Reports the APKs done so far as a share of total progress, apk_done /
					// (total_size + apk_count), after each APK.
					publishProgress(++apk_done*10000/(total_size + apk_count));
				}
				ret = apk_count;
			}
			// The shell is released whether or not init succeeded.
			su.deinit();
		}
		return ret;
	}
}
