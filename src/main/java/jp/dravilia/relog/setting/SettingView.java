/*
 * Settings screen built from a preference XML resource. On creation it disables some entries when
 * the application reports free mode, hooks the log entry to a click handler and fills the
 * auto-backup repeat summary. Each summary refresh reloads SettingData so the summary shows the
 * stored value. Leaving the screen in the paid version restarts the monitor service with the
 * setting start code. Clicking the log entry shows the stored log lines, last one first, in a list
 * dialog.
 */
package jp.dravilia.relog.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;

import jp.dravilia.relog.customlibrary.view.OriginalPreferenceActivity;
import jp.dravilia.relog.isdbackup.AutoBackupMonitorService;
import jp.dravilia.relog.isdbackup.R;
import jp.dravilia.relog.isdbackup.iSdBackupApplication;
import jp.dravilia.relog.library.LogManager;
import jp.dravilia.relog.library.Util;

//設定画面

public class SettingView
	extends OriginalPreferenceActivity implements Preference.OnPreferenceClickListener {

	// 無料版で無効にするID
	int[] _disableIdInFreeApp = new int[]{
		R.string.m8010_auto_backup,
		R.string.m8030_application,
	};

	//設定データ
	SettingData _settingData = null;
	/**
	 * Creates SettingData on the first call, so every later caller shares the one instance bound
	 * to this activity.
	 */
	public SettingData getSettingData(){
		if(_settingData == null){
			_settingData = new SettingData(this);
		}
		return _settingData;
	}

	//onCreate
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		// The preference hierarchy is loaded first, because the calls below act on its entries by
		// resource id.
		addPreferencesFromResource(R.xml.setting_pref);

		setFreeAppMode();	// 無料版時はUI変更
		
		// ClickListner系セットアップ
		int[] ids = new int[]{ 
				R.string.m8020_log, 
		 };
		setOnPreferenceClickListener(this, ids, this);
		
		// Initial fill of the summary; updateSettingSummary ignores both arguments, so null and an
		// empty key are enough.
		updateSettingSummary(null, "");
	}

	@Override
	// 画面を離れる時のイベント
	protected void onPause(){
		super.onPause();

		// 自動監視の再スタート
		iSdBackupApplication app = (iSdBackupApplication) getApplication();
		// In the paid version the monitor service is started again with the setting start code every time
		// this screen is left.
		if( ! app.isFreeApp() ){
			Intent intent_service = new Intent(this, AutoBackupMonitorService.class);
			intent_service.putExtra(AutoBackupMonitorService.STR_START_CODE, AutoBackupMonitorService.NUM_START_CODE_SETTING);
			startService(intent_service);	
		}
	}

	@Override
	protected void updateSettingSummary(SharedPreferences sharedPreferences, String key) {
		//設定再読み込み
		getSettingData().load(this);

		//繰り返し自動バックアップ
		Preference pref = findPreference(getString(R.string.m8012_auto_backup_repeat));
		// The stored repeat value is passed as a string, together with the values array and the
		// labels array.
		setListPreferenceSummary(pref, R.array.list_repeat_values, R.array.list_repeat, 
				String.valueOf(getSettingData().getAutoBackupRepeat()));
	}

	// フリーモード変更
	private void setFreeAppMode(){
		iSdBackupApplication app = (iSdBackupApplication) getApplication();
		if( app.isFreeApp() ){
			// Only the entries listed in _disableIdInFreeApp are disabled; the rest of the screen
			// stays usable.
			setPreferenceEnabled(this, _disableIdInFreeApp, false);
		}
	}

	//ボタンクリック時
	public boolean onPreferenceClick(Preference preference) {
		// ログ閲覧
		if(preference != null && preference.getKey().compareTo(getString(R.string.m8020_log)) == 0){
			LogManager log = new LogManager(this);
			// The size is taken once and the list is read through getLogData again for each row.
			int size = log.getLogData().size();
			
			String title = getString(R.string.m1005_log);
			
			if(size != 0){
				// log_dataの取得
				String[] listdata = new String[size];
				for(int i = 0; i < size; i++){
					// Reads from the end, so the last saved entry comes first: with 3 entries, i=0
					// reads index 2 and i=2 reads index 0. Literal backslash-n pairs become real
					// line breaks.
					listdata[i] = log.getLogData().get(size - i - 1).replace("\\n", "\n");
				}

				// ダイアログの構築
				Util.showListDialog(this, title, listdata, null);
			}else{
				// ダイアログの構築
				String[] listdata = {"No data"};
				// An empty log still opens the dialog, with a single "No data" row.
				Util.showListDialog(this, title, listdata, null);
			}	
		}
		// Returns false for every click, including the log entry.
		return false;
	}

}
