/*
 * Main screen that starts, stops and shows the progress of a backup or restore, and receives the
 * task's callbacks through the listener interface it implements. Taps go through doBackup, which
 * either asks the running task to stop, asks for two confirmations before a restore, first
 * launches an external list-up activity, or starts the task directly. When the list-up activity
 * returns, onActivityResult starts the backup. _isDoingBackup gates the settings button, the mode
 * switch and new starts until onPostExecute clears it. In the pro package, an intent flagged by
 * the monitor service starts an unattended backup, skipped if its timestamp repeats, and the
 * activity finishes when that backup ends.
 */
package jp.dravilia.relog.isdbackup;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.util.List;

import jp.dravilia.relog.library.Util;
import jp.dravilia.relog.setting.SettingData;
import jp.dravilia.relog.setting.SettingView;
import jp.dravilia.relog.task.BackupTask;
import jp.dravilia.relog.task.RestoreTask;

/**
 * iSdBackupアプリのMainアクティビティ
 */
public class iSdBackup extends Activity implements BackupTask.onBackupTaskListner {

	/**
	 * REQUEST_CODE : 設定画面の呼び出し
	 */
	public final static int REQUEST_CODE_SETTING = 1;
	
	/**
	 * REQUEST_CODE : iSdAppListUpperの呼び出し
	 */
	public final static int REQUEST_CODE_APPLISTUPPER = 2;
	
	/**
	 * APKリストアップ起動時のBoolean-EXTRAのキー名 (自動起動フラグ)
	 */
	public static final String STR_APK_AUTO_START_FLAG = "AUTO_START_FLAG";
	
	/**
	 * APKリストアップ起動時のBoolean-EXTRAのキー名 (強制有効フラグ)
	 */
	public static final String STR_APK_FORCE_FLAG = "FORCE_FLAG"; // 強制有効フラグ
	
	/**
	 * Cached application object, filled on first use by getApp.
	 */
	private iSdBackupApplication _app = null;
	/**
	 * Set when a task or the list-up activity is launched and cleared only in onPostExecute; while
	 * set, start taps become stop requests and the settings and mode controls are disabled.
	 */
	private boolean _isDoingBackup = false; 
	/**
	 * Cached settings used for display and start checks; each task is given its own freshly loaded
	 * SettingData instead.
	 */
	private SettingData _settingData = null;
	/**
	 * Running task, kept so a stop tap can flag it; set back to null in onPostExecute.
	 */
	private BackupTask _backupTask = null;
	/**
	 * Set only by doAutoBackup while idle; tells onPostExecute to finish the activity, and is
	 * reset there after every run.
	 */
	private boolean _isAutoBackup = false;

	private iSdBackupApplication getApp(){
		if(_app == null){
			_app = (iSdBackupApplication)getApplication();
		}
		return _app;
	}
	private SettingData getSettingData(){
		if(_settingData == null){
			_settingData = new SettingData(this);
		}
		return _settingData;
	}
	
	/**
	 * Called when the activity is first created.
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        // FreeEdition か ProEdition かを判定
        if(getPackageName().compareTo("jp.dravilia.relog.isdbackuppro") != 0){
        	getApp().setIsFreeApp(true);

            Util.outputDebugLog("iSdBackup FreeEdition");
        } else {
        	getApp().setIsFreeApp(false);
            
            Util.outputDebugLog("iSdBackup ProEdition");
            
            // ProEdition のみの動作 ///////////////////////////////////////////////
            // 起動チェックのためのサービスの起動
            Intent intent = new Intent(this, AutoBackupMonitorService.class);
            intent.putExtra(AutoBackupMonitorService.STR_START_CODE, AutoBackupMonitorService.NUM_START_CODE_NORMAL);
            // The monitor service is started with the normal start code on every creation of this
            // activity.
            startService(intent);
            // 自動起動の場合の処理
            if(checkStartOfAutoBackup(getIntent())){
				Util.outputDebugLog("Auto backup(onCreate)");
            	doAutoBackup();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent){
    	super.onNewIntent(intent);

	    if(!getApp().isFreeApp()){ // !Free-editionであれば、
        	// 自動起動の場合の処理
        	if(checkStartOfAutoBackup(intent)){
				Util.outputDebugLog("Auto backup(onNewIntent)");
            	doAutoBackup();
        	}
        }
    }
    
    
    @Override
    public void onResume() {
    	super.onResume();
    	
    	// パスの表示名の設定
    	getSettingData().load(this);
    	TextView view = findViewById(R.id.SourcePath_TextView);
    	if(view != null){
    		if(getSettingData().getSourcePath() == null){
    			view.setText(getString(R.string.m0103_not_found));
    		} else {
    			view.setText(getSettingData().getSourcePath());
    		}
    	}
    	// The backup label checks whether the external mount directory exists, not the backup
    	// folder itself, so a missing mount shows the not-found text.
    	File external_file = new File(getSettingData().getExternalPath());
    	Util.outputDebugLog("external path : " + external_file.getAbsolutePath());
    	view = findViewById(R.id.BackupPath_TextView);
    	if(view != null){
    		if(external_file.exists() == false){
    			view.setText(getString(R.string.m0103_not_found));
    		} else {
    			view.setText(getSettingData().getBackupPath());
    		}
    	}
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    }

    @Override 
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.main, menu);
        
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		// Only the settings item is handled; true is returned for every item.
		switch (item.getItemId()) {
			case R.id.Setting_Item:
				onClickSettingButton(null);
				break;
		}
        
        return true;
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	switch(requestCode){
    	case REQUEST_CODE_SETTING:
	    	// A cancelled settings screen leaves the cached settings untouched.
	    	if(resultCode == RESULT_OK) {
	            // 設定の再読み込み
	            getSettingData().load(this);
	            
	            // APK-Listup ライブラリ検知
	            checkIsInstallApkListUpper();
	    	}
    		break;
    	case REQUEST_CODE_APPLISTUPPER:
    		// The backup starts whatever result code the list-up activity returns; _isDoingBackup
    		// was already set when it was launched.
    		startBackup(false); // リストアップを検知し、バックアップ開始
    		break;
    	}
    }
    
    /////////////////////////////////////////////////////////////////////
    // Button Evnets

    /**
     * ボタンクリックイベント
     * @param view
     */
    public void onClickStartButton(View view) {
    	// true marks a user tap, so a tap during a running task becomes a stop request.
    	doBackup(true);
    }
    
    
    /**
     * ボタンクリックイベント
     * @param view
     */
    public void onClickModeChangeButton(View view) {
    	// The toggle has already changed its own checked state, so only the start button label is
    	// refreshed to match the new mode.
    	if(view != null){
    		if(_isDoingBackup){
    			Util.showToast(this, getString(R.string.m0400_cannot_operate)); 
    		} else {
		    	setStartButtonTextByState(true);
    		}
    	}
    }
    
    
    /**
     * ボタンクリックイベント
     * @param view
     */
    public void onClickSettingButton(View view) {
    	if(_isDoingBackup){
    		Util.showToast(this, getString(R.string.m0400_cannot_operate)); 
    	} else {
    		Intent intent = new Intent(this, SettingView.class);
    		startActivityForResult(intent, REQUEST_CODE_SETTING);
    	}
    }

    
    /////////////////////////////////////////////////////////////////////
    // Logic

    
 	/**
 	 * アプリをリストアップするライブラリを起動
 	 */
     private void startApkListUpper(){
    	// Implicit intent with both flags true.
    	Intent intent = new Intent();
     	intent.setAction("jp.dravilia.relog.apklistupper.ACTION_AUTO_START"); // APKリストアップ起動のインテント指定
     	intent.putExtra(STR_APK_AUTO_START_FLAG, true);
     	intent.putExtra(STR_APK_FORCE_FLAG, true);

     	// If the list-up activity is missing, only a toast is shown and the screen stays ready.
     	try {
    		startActivityForResult(intent, REQUEST_CODE_APPLISTUPPER);
    	} catch (ActivityNotFoundException e) {
    		Util.showToast(this, getString(R.string.m0502_apk_unknown_error)); 
    		return;
    	}
 		
        // The running state is entered only after the launch succeeded, so a failed launch leaves
        // all buttons enabled.
        setStartButtonTextByState(false);
        _isDoingBackup = true;
        setButtonEnable();
     }

     
	 /**
	  * バックアップまたはリストアタスクを開始
	  * @param is_restore
	  */
     private void startBackup(boolean is_restore){
    	 
         setStartButtonTextByState(false);
    	 _isDoingBackup = true;
    	 
    	 if(is_restore){
    		 // The task reads a new SettingData loaded at this moment and reports back to this
    		 // activity as its listener.
    		 _backupTask = new RestoreTask(this, getApp(), new SettingData(this), this);
    	 } else {
    		 _backupTask = new BackupTask(this, getApp(), new SettingData(this), this);
    	 }
    	 _backupTask.execute(true);

    	 setButtonEnable();
    }
 
     
	
	////////////////////////////////////////////////////////////////////////////
	// Backup-Task Event
	
	/**
	 * バックアップタスク実行前の画面表示設定
	 */
	public void onPreExecute() {
		setProgressMessage(getString(R.string.m0304_search_file));
		setProgressBar(0);    	    	
		setProgressInfo("");    	    	
	}
	
	
	/**
	 * バックアップタスクの進捗率の画面表示設定
	 * @param value
	 */
	public void onProgressUpdate(double value) {
		// Example: a value of 42.567 shows the copy text followed by 42.57% and sets the bar to
		// 42, because the cast truncates.
		setProgressMessage(String.format("%s %.2f%%", getString(R.string.m0305_copy_file), value));
		setProgressBar((int)value);    	    	
	}
	
	
	/**
	 * バックアップタスクの終了時の画面表示設定
	 * @param result
	 */
	public void onPostExecute(int result) {
   		// Success shows finished, error shows error, any other code is treated as interrupted.
   		switch(result){
   		case BackupTask.RESULT_CODE_SUCCESS:
   			setProgressMessage(getString(R.string.m0301_finish));
    		// Only success forces the bar to 100; error and interrupted results leave it where the
    		// last update put it.
    		setProgressBar(100);    	    	
   			break;
   		case BackupTask.RESULT_CODE_ERROR:
   			setProgressMessage(getString(R.string.m0302_error));
   			break;
   		default:
   			setProgressMessage(getString(R.string.m0303_break));
   			break;
   		}

   		
        _isDoingBackup = false;
        _backupTask = null;
        setStartButtonTextByState(true);
        setButtonEnable();

        // 自動起動バックアップの場合は終了とする。
        if(_isAutoBackup){
        	// An unattended run returns RESULT_FIRST_USER and closes the screen instead of waiting
        	// for the user.
        	setResult(RESULT_FIRST_USER);
        	finish();
        }
        _isAutoBackup = false; // フラグ初期化
	}

	
	///////////////////////////////////////////////////////////////////////////////
    // Logics One
    
    private void setProgressBar(int progress){
        // Unlike the button helpers, these three progress helpers do not check for a missing view.
        ProgressBar bar = findViewById(R.id.Backup_Progress);
        bar.setProgress(progress);
    }
    
    private void setProgressMessage(String message){
        TextView text = findViewById(R.id.ProgressMessage_TextView);
        text.setText(message);
    }
    
    private void setProgressInfo(String message){
        TextView text = findViewById(R.id.BackupInfo_TextView);
        text.setText(message);
    }    

    private void setStartButtonText(String text){
    	Button button = findViewById(R.id.Start_Button);
    	if(button != null){
    		button.setText(text);
    	}
    }

    
    /**
     * true shows the start label for the current mode (restore or backup), false shows the stop
     * label.
     */
    private void setStartButtonTextByState(boolean state_start){
        if(state_start){
        	if(isRestore()){
            	setStartButtonText(getString(R.string.m0100_start_restore));
        	} else {
            	setStartButtonText(getString(R.string.m0100_start_backup));
        	}
        } else {
        	setStartButtonText(getString(R.string.m0100_stop));
        }
    }
    
    
    /**
     * The settings button and the mode toggle stay disabled for as long as _isDoingBackup is true.
     */
    private void setButtonEnable(){
    	Button button = findViewById(R.id.Setting_Button);
    	if(button != null){
    		button.setEnabled(!_isDoingBackup);
    	}
    	
    	ToggleButton togglebutton = findViewById(R.id.ModeChange_Button);
    	if(togglebutton != null){
    		togglebutton.setEnabled(!_isDoingBackup);
    	}
    }


    /**
     * Returns false when the toggle is absent, so backup is the fallback mode.
     */
    private boolean isRestore(){
    	boolean ret = false;
    	ToggleButton togglebutton = findViewById(R.id.ModeChange_Button);
    	if(togglebutton != null){
    		ret = togglebutton.isChecked();
    	}
    	
    	return ret;
    }
    
    // サービスからの呼び出しであるか判定
    private boolean checkStartOfAutoBackup(Intent intent){
    	// Returns true only for a flagged intent whose timestamp differs from the last accepted
    	// one, which is kept in the application object so it outlives this activity. Example: a
    	// flagged intent without a timestamp reads 0, which equals the stored start value 0, so it
    	// is rejected.
    	boolean ret = false;
        if(intent != null){
            if(intent.getBooleanExtra(AutoBackupMonitorService.STR_AUTO_BACKUP_FLAG, false)){
            	
            	long timestamp = intent.getLongExtra(AutoBackupMonitorService.STR_AUTO_BACKUP_TIMESTAMP, 0);
            	
            	// 前回の起動タイムスタンプと被らないかを調べる
            	if(getApp().getPrevAutoBackupTimestamp() == timestamp){
            		Util.outputDebugLog("intent same on prev");
            	} else {
        			getApp().setPrevAutoBackupTimestamp(timestamp);
        			
                	ret = true;
            	}
            }
        }
        return ret;
    }
    
    
    // 自動バックアップの実行
    private void doAutoBackup(){
    	// The flag must be set before doBackup so onPostExecute knows to finish the activity. It is
    	// not set while a backup already runs, because doBackup then starts nothing.
    	if(!_isDoingBackup){
    		_isAutoBackup = true;	// 自動起動フラグ
    	}

    	// バックアップモードに切替
        ToggleButton button = findViewById(R.id.ModeChange_Button);
        if(button != null){
        	button.setChecked(false);
        }

        // バックアップを実行
    	doBackup(false);
    }
    
	// バックアップ実行
    private void doBackup(boolean is_toggle){
    	if(_isDoingBackup){
    		// ストップ処理
    		if(is_toggle){
    			if(_backupTask != null){
    				_backupTask.setIsStop(true);
    			}
	    		// The label reverts at once, but _isDoingBackup stays true until the task reports
	    		// its end.
	    		setStartButtonTextByState(true);
    		}
    	} else {
    		// バックアップ開始
        	if(getSettingData().getBackupPath() != null && getSettingData().getSourcePath() != null){
        		
        		// リストアモードか判定
            	if(isRestore()){
            		// A restore needs two confirmations; only the second dialog's listener starts
            		// it.
            		Util.showDialog(this, getString(R.string.m0401_caution), getString(R.string.m0410_restore_caution1), 
            				new DialogInterface.OnClickListener(){
    							@Override
    							public void onClick(DialogInterface dialog, int which) {
    								Util.showDialog(iSdBackup.this, getString(R.string.m0401_caution), getString(R.string.m0411_restore_caution2), 
    		            				new DialogInterface.OnClickListener(){
    										@Override
    										public void onClick(DialogInterface dialog, int which) {
    							    	    	 startBackup(true);
    										}
    		            				});
    							}
            				});
            	} else {
		            if(getSettingData().isAppListup()){
		            	startApkListUpper(); // APKリストアップを実行し進行
		            } else {
		            	startBackup(false); // バックアップ開始
		            }            		
            	}
            	
        	}
    	}
    }

    
	 /**
	  * iSdAppListUpper ライブラリのインストール状況を調べ、インストールされていなければ、呼び出しをGoogle Maketへと促す。
	  */
     private void checkIsInstallApkListUpper(){
    	boolean exists = false;
    	// Scans the installed non-system packages for the list-up package name.
    	List<PackageInfo> package_list = getPackageManager().getInstalledPackages(0);
    	for (PackageInfo info : package_list) {
    		if(info.applicationInfo != null){
    			if((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
    		    	if(info.packageName.compareTo("jp.dravilia.relog.apklistupper") == 0){
    			    	exists = true;
    		    	}
    			}
    		}
    	}
    	
    	// Alert
    	if(exists == false){
            // The dialog appears only when listing is enabled; its listener opens the list-up
            // package's details page through a market URI.
            if(getSettingData().isAppListup()){
        		Util.showDialog(iSdBackup.this, getString(R.string.m0500_apk_unknown_title), getString(R.string.m0501_apk_unknown_message), 
        				new DialogInterface.OnClickListener(){								
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=jp.dravilia.relog.apklistupper"));
								startActivity(intent);
							}
				});
            }
    	}
    }	
 
}
