/*
 * Loads the backup settings from the default shared preferences into plain fields, starting from
 * defaults built from the sdcard path and the device type. The constructor calls load, and load
 * can be called again to refresh; each call first resets the paths and then overrides them from
 * preferences. getExternalPath picks a mount subfolder from getDeviceType, which checks
 * Build.MODEL and the SDK level. getThroughMimeTypes turns the skip flags into MIME prefixes.
 */
package jp.dravilia.relog.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import jp.dravilia.relog.isdbackup.R;
import jp.dravilia.relog.library.Util;

/**
 * アプリの設定項目を保持するクラス
 */
public class SettingData {

	/**
	 * Values stored in _autoBackupRepeat; the preference holds them as strings.
	 */
	public static final int NUM_AUTOBACKUP_REPEAT_DAILY = 0;
	public static final int NUM_AUTOBACKUP_REPEAT_SPECIFY_DAY = 1;
	
	/*
	 *  Backup の設定項目
	 */	
	private String _sourcePath = ""; // 元データのフォルダ
	public void setSourcePath(String sourcePath){ _sourcePath = sourcePath; } 
	public String getSourcePath(){ return _sourcePath; }
	
	private String _backupPath = ""; // バックアップデータのフォルダ
	public void setBackupPath(String backupPath){ _backupPath = backupPath; } 
	public String getBackupPath(){ return _backupPath; }

	private String _backupAppPath = ""; // バックアップAPKデータのフォルダ
	public void setBackupAppPath(String backupAppPath){ _backupAppPath = backupAppPath; } 
	public String getBackupAppPath(){ return _backupAppPath; }
	
	private boolean _isThroughImage = false; // 画像フォルダを無視する
	public void setIsThroughImage(boolean isThroughImage){ _isThroughImage = isThroughImage; } 
	public boolean isThroughImage(){ return _isThroughImage; }
	
	private boolean _isThroughAudio = false; // オーディオフォルダを無視する
	public void setIsThroughAudio(boolean isThroughAudio){ _isThroughAudio = isThroughAudio; } 
	public boolean isThroughAudio(){ return _isThroughAudio; }
	
	private boolean _isThroughMovie = false; // 動画フォルダを無視する
	public void setIsThroughMovie(boolean isThroughMovie){ _isThroughMovie = isThroughMovie; } 
	public boolean isThroughMovie(){ return _isThroughMovie; }
	
	private boolean _isThroughHidden = false; // 隠しフォルダ(.で始まるフォルダ)を無視する
	public void setIsThroughHidden(boolean isThroughHidden){ _isThroughHidden = isThroughHidden; } 
	public boolean isThroughHidden(){ return _isThroughHidden; }
	
	
	private boolean _isAutoBackupEnable = false; // 自動バックアップを有効にする
	public void setIsAutoBackupEnable(boolean isAutoBackupEnable){ _isAutoBackupEnable = isAutoBackupEnable; } 
	public boolean isAutoBackupEnable(){ return _isAutoBackupEnable; }
	
	private int _autoBackupRepeat = NUM_AUTOBACKUP_REPEAT_DAILY; // 0:毎日, 1:指定曜日
	public void setAutoBackupRepeat(int autoBackupRepeat){ _autoBackupRepeat = autoBackupRepeat; } 
	public int getAutoBackupRepeat(){ return _autoBackupRepeat; }

	private int _autoBackupTimeHour = 0; // 時
	public void setAutoBackupTimeHour(int autoBackupTimeHour){ _autoBackupTimeHour = autoBackupTimeHour; } 
	public int getAutoBackupTimeHour(){ return _autoBackupTimeHour; }

	private int _autoBackupTimeMinute = 0; // 分
	public void setAutoBackupTimeMinute(int autoBackupTimeMinute){ _autoBackupTimeMinute = autoBackupTimeMinute; } 
	public int getAutoBackupTimeMinute(){ return _autoBackupTimeMinute; }

	/**
	 * Indexed from Sunday at 0 to Saturday at 6.
	 */
	private boolean[] _isAutoBackupSpecifyDay = new boolean[]{true, false, false, false, false, false, false}; // 日, 月, 火, 水, 木, 金, 土
	/**
	 * Returns the field array itself, so writes by a caller change this object's setting; load
	 * fills it the same way.
	 */
	public boolean[] getIsAutoBackupSpecifyDay(){ return _isAutoBackupSpecifyDay; }

	
	private boolean _isAppBackup = false; // APK コピーをする
	public void setIsAppBackup(boolean isAppBackup){ _isAppBackup = isAppBackup; } 
	public boolean isAppBackup(){ return _isAppBackup; }

	
	private boolean _isAppListup = false; // APKのリストアップをする
	public void setIsAppListup(boolean isAppListup){ _isAppListup = isAppListup; } 
	public boolean isAppListup(){ return _isAppListup; }
	
	
	/**
	 * コンストラクタ設定の読み込みを実行
	 * @param context
	 */
	public SettingData(Context context){
		load(context);
	}

	/**
	 * preferenceからの設定の読み込みを実行。また、同時に変数の初期化を実行。
	 * @param context
	 */
	public void load(Context context){

		// 初期化処理
    	if(Util.getSdcardPath() == null){
    		// With no sdcard path, source and backup become null, and the app path keeps its
    		// earlier value.
    		setSourcePath(null);
    		setBackupPath(null);
    	} else {
    		setSourcePath(Util.getSdcardPath() + "/");
    		// Example: if the sdcard path is /sdcard on a device typed GalaxyS_22, the default
    		// backup path is /sdcard/external_sd/.iSdBackup/.
    		setBackupPath(getExternalPath() + "/" + STR_BACKUP_PATH + "/");
    		setBackupAppPath(getExternalPath() + "/" + STR_BACKUP_APP_PATH + "/");
    	}
		
		// 設定の読み込み
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    	
        // label:バックアップ ////////////////////////////////////////////////////////////////////
        String backupPath = pref.getString(context.getString(R.string.m8000_backup_path), "");
        // An empty stored value keeps the default path; a user path is normalized to end with
        // a trailing slash, for example /mnt/bk becomes /mnt/bk/.
        if(backupPath.length() != 0){
        	// A stored path replaces the default even when the sdcard path was null.
        	_backupPath = backupPath;
        	if(_backupPath.lastIndexOf("/") != _backupPath.length() - 1){
        		_backupPath += "/";
        	}
        }
        // Images are kept by default, while audio, movies and hidden folders are skipped by
        // default.
        setIsThroughImage(pref.getBoolean(context.getString(R.string.m8001_through_image), false));
        setIsThroughAudio(pref.getBoolean(context.getString(R.string.m8002_through_audio), true));
        setIsThroughMovie(pref.getBoolean(context.getString(R.string.m8003_through_movie), true));
        setIsThroughHidden(pref.getBoolean(context.getString(R.string.m8004_through_hidden), true));

        // label:自動バックアップ ////////////////////////////////////////////////////////////////
        setIsAutoBackupEnable(pref.getBoolean(context.getString(R.string.m8011_auto_backup_enable), false));

        // The repeat mode is stored as a string, so it is parsed here; the default "0" means
        // daily.
        setAutoBackupRepeat(Integer.valueOf(pref.getString(context.getString(R.string.m8012_auto_backup_repeat), "0"))); // 毎日 or 指定曜日
        
        // Hour and minute are stored as ints, so no parsing is needed.
        setAutoBackupTimeHour(pref.getInt(context.getString(R.string.m8013_auto_backup_time_hour), 0)); // 時
        setAutoBackupTimeMinute(pref.getInt(context.getString(R.string.m8013_auto_backup_time_minute), 0)); // 分

        getIsAutoBackupSpecifyDay()[0] = pref.getBoolean(context.getString(R.string.m8015_auto_backup_specify_day_sunday), true); // 日曜
        getIsAutoBackupSpecifyDay()[1] = pref.getBoolean(context.getString(R.string.m8016_auto_backup_specify_day_monday), false); // 月曜
        getIsAutoBackupSpecifyDay()[2] = pref.getBoolean(context.getString(R.string.m8017_auto_backup_specify_day_tuesday), false); // 火曜
        getIsAutoBackupSpecifyDay()[3] = pref.getBoolean(context.getString(R.string.m8018_auto_backup_specify_day_wednesday), false); // 水曜
        getIsAutoBackupSpecifyDay()[4] = pref.getBoolean(context.getString(R.string.m8019_auto_backup_specify_day_thursday), false); // 木曜
        getIsAutoBackupSpecifyDay()[5] = pref.getBoolean(context.getString(R.string.m8020_auto_backup_specify_day_friday), false); // 金曜
        getIsAutoBackupSpecifyDay()[6] = pref.getBoolean(context.getString(R.string.m8021_auto_backup_specify_day_saturday), false); // 土曜
        
        
        // label:アプリケーション ////////////////////////////////////////////////////////////////////
        setIsAppBackup(pref.getBoolean(context.getString(R.string.m8030_application), false));
        // Read by iSdBackup to decide whether a backup first launches the list-up activity.
        setIsAppListup(pref.getBoolean(context.getString(R.string.m8031_apklistupper), false));
	}
	
	// バックアップフォルダ直下のパス
	private static final String STR_BACKUP_PATH = ".iSdBackup";
	// バックアップAPKフォルダ直下のパス
	private static final String STR_BACKUP_APP_PATH = ".iSdBackupApp";
	
	/**
	 * 外部SDカードのマウントポイントを取得
	 * @return
	 */
	public String getExternalPath(){
    	// The mount subfolder is appended to the sdcard path plus a slash.
    	String path = Util.getSdcardPath() + "/";
		switch(getDeviceType()){
		case GalaxyS_21:
			path += STR_GALAXY_EXTERNAL_MOUNT_PATH_21; // 外部SDカード
			break;
		case GalaxyS_22:
			path += STR_GALAXY_EXTERNAL_MOUNT_PATH_22; // 外部SDカード
			break;
		case Optimus2X_222:
			path += STR_OPTIMUS_EXTERNAL_MOUNT_PATH_222; // 外部SDカード
			break;
		default:
			//例外
			path += STR_GALAXY_EXTERNAL_MOUNT_PATH_22; // 外部SDカード
			break;
		}

		return path;
	}
	

	// GalaxyS-2.1用の外部SDカードとして認識されるパス (普段のSDカードが[/sdcard/]の場合、内側のSDカードが[/sdcard/]、外側のSDカードが[/sdcard/sd/])
	private static final String STR_GALAXY_EXTERNAL_MOUNT_PATH_21 = "sd";
	// GalaxyS-2.2用の外部SDカードとして認識されるパス (普段のSDカードが[/sdcard/]の場合、内側のSDカードが[/sdcard/]、外側のSDカードが[/sdcard/external_sd/])
	private static final String STR_GALAXY_EXTERNAL_MOUNT_PATH_22 = "external_sd";
	
	// Optimus2X-2.2.2用の外部SDカードとして認識されるパス (普段のSDカードが[/sdcard/]の場合、内側のSDカードが[/sdcard/]、外側のSDカードが[/sdcard/_ExternalSD/])
	private static final String STR_OPTIMUS_EXTERNAL_MOUNT_PATH_222 = "_ExternalSD";
	/**
	 * Build.MODEL must equal this string exactly before the SDK check picks Optimus2X_222.
	 */
	private static final String STR_OPTIMUS_MODEL_222 = "LG-P990";
	

	/**
	 * イメージをスルーしてバックアップを行うための ContentProviderのMIMEに一致する判定文字列のリストを作成  
	 */
	public ArrayList<String> getThroughMimeTypes(){
		// Hidden folders produce no MIME prefix. Example: with the defaults, images kept and audio
		// and movies skipped, the list is audio/ then video/.
		ArrayList<String> mime_array = new ArrayList<String>();
		
		if (isThroughImage()) {
        	// ContentPrividerからパスを取得する際の対象を限定
        	mime_array.add("image/");	/* image/jpeg,image/png など */
        }  

		if (isThroughAudio()) {
        	// ContentPrividerからパスを取得する際の対象を限定
			mime_array.add("audio/");	/* audio/mp3,audio/mpegなど */
        }  

        if (isThroughMovie()) {
        	// ContentPrividerからパスを取得する際の対象を限定
        	mime_array.add("video/");	/* video/mp4,video/3gppなど */
        }  
		
		return mime_array;
	}

	
	/**
	 * デバイスのタイプを取得
	 */
	public DeviceType getDeviceType(){
		DeviceType ret_type = DeviceType.Other;
		
		// A device matching STR_OPTIMUS_MODEL_222 on any SDK other than 8 stays Other and never
		// reaches the SDK 7 or 8 branches below.
		if (Build.MODEL.compareTo(STR_OPTIMUS_MODEL_222) == 0) {
			if(Build.VERSION.SDK_INT == 8){ // = 2.2.2
				ret_type = DeviceType.Optimus2X_222;
			} else {
				// 例外処理
			}
		} else 	if(Build.VERSION.SDK_INT == 7){ // = 2.1
			ret_type = DeviceType.GalaxyS_21;
		} else if(Build.VERSION.SDK_INT == 8){ // = 2.2
			ret_type = DeviceType.GalaxyS_22;
		} else {
			// 例外処理
		}
		
		return ret_type;
	}
	
	/**
	 * デバイスのタイプ
	 */
	enum DeviceType {
		/**
		 * Result for every combination of model and SDK that is not matched above.
		 */
		Other,
		GalaxyS_21,
		GalaxyS_22,
		Optimus2X_222
	}
	
}
