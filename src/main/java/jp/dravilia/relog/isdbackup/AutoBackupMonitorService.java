/*
 * Runs as a background service that starts a backup activity at a configured time of day, but only
 * while the device is charging and auto backup is enabled. A broadcast receiver keeps _isCharging
 * current from battery and power broadcasts, and on each minute tick it posts _runWatchThread to
 * the handler. The runnable calls autoBackupTimeCheck, which compares the clock against _nextTime
 * (built by getNextTime from the stored hour and minute) and, on a hit, launches the activity
 * through an implicit action intent. onStart recomputes _nextTime, reloading SettingData first
 * when started with the setting code.
 */
package jp.dravilia.relog.isdbackup;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.IBinder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jp.dravilia.relog.library.Util;
import jp.dravilia.relog.setting.SettingData;

public class AutoBackupMonitorService extends Service {
    
    /**
     * Extra keys put on the launch intent in _runWatchThread: a true flag and the launch time in
     * epoch milliseconds.
     */
    public static final String STR_AUTO_BACKUP_FLAG = "AUTO BACKUP FLAG";
    public static final String STR_AUTO_BACKUP_TIMESTAMP = "AUTO BACKUP TIMESTAMP";
    
    public static final long NUM_AUTO_BACKUP_TIMESTAMP_BORDER = 10000; // milli sec

    static final int NUM_1DAY_MSEC = 24 * 60 * 60 * 1000;
    static final int NUM_WATCH_INTERVAL = 1 * 60 * 1000; // milli sec
    static final int NUM_HIT_BORDER = 3 * 60 * 1000; // milli sec
    
    /**
     * Extra key read in onStart; a value of NUM_START_CODE_SETTING makes the service reload its
     * settings before rescheduling.
     */
    public static final String STR_START_CODE = "start_code";
    public static final int NUM_START_CODE_NORMAL = 0;
    public static final int NUM_START_CODE_SETTING = 1;

    /**
     * Created on first use, so it binds to the looper of the thread that first calls
     * getHandlerWatch; the receiver and onDestroy both run on the main thread.
     */
    private Handler _handlerWatch = null;    
    /**
     * Written only by the receiver and starts false, so minute ticks do nothing until a battery or
     * power broadcast reports charging.
     */
    private boolean _isCharging = false;
    private SettingData _settingData = null;
    /**
     * Epoch milliseconds of the next scheduled backup; 0 means not yet computed, and
     * autoBackupTimeCheck computes it on demand in that case.
     */
    private long _nextTime = 0;
    
	/**
	 * Lazily built once; onCreate forces creation, and a setting start reloads this same instance
	 * in place rather than replacing it.
	 */
	public SettingData getSettingData(){
		if (_settingData == null){
			_settingData = new SettingData(this);
		}
		return _settingData;
	}
    public Handler getHandlerWatch(){
		if (_handlerWatch == null) _handlerWatch = new Handler(); 
		return _handlerWatch;
    }
    
    @Override
	public void onCreate(){
    	super.onCreate();
    	Util.outputDebugLog("onCreate");
    	
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        // ACTION_TIME_TICK is only delivered to receivers registered at runtime, which is why this
        // service must stay alive to drive the schedule.
        registerReceiver(batteryReceiver, filter);
        
        getSettingData(); // for initialize
	}
  	@Override
    public void onDestroy(){
    	super.onDestroy();
    	Util.outputDebugLog("onDestroy");
  		unregisterReceiver(batteryReceiver);
  		// Removes any queued check so the runnable cannot fire after the service is gone.
  		getHandlerWatch().removeCallbacks(_runWatchThread);
  	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
    @Override
    public void onStart(Intent intent, int startId){
    	super.onStart(intent, startId);
    	// A start with no intent (a restart by the system) or no start_code extra is treated as a
    	// normal start. Only the setting code reloads SettingData before the next time is recomputed.
    	int start_code = (intent == null) ? NUM_START_CODE_NORMAL : intent.getIntExtra(STR_START_CODE, NUM_START_CODE_NORMAL);
    	Util.outputDebugLog("onStart:" + start_code + "," + startId);
    	
    	switch(start_code){
    	case NUM_START_CODE_SETTING:
    		getSettingData().load(this);
    		break;
    	case NUM_START_CODE_NORMAL:
    	default:
    		break;
    	}    	
    	
    	_nextTime = getNextTime();
    }
    
    /**
     * Returns today's occurrence of the configured hour:minute if it is still ahead, otherwise
     * tomorrow's. For example, with 03:00 configured and the time now 03:00:30, the hours match
     * and minute 0 <= 0, so tomorrow is chosen; at 02:59 today's 03:00 is returned.
     */
    private long getNextTime(){
    	long ret = 0;
    	
    	int hour = getSettingData().getAutoBackupTimeHour();
    	int minute = getSettingData().getAutoBackupTimeMinute();

    	Calendar calendar = Calendar.getInstance();
    	boolean is_tomorrow = false;
    	if (hour <= calendar.get(Calendar.HOUR_OF_DAY)){
    		if (hour < calendar.get(Calendar.HOUR_OF_DAY)){
    			is_tomorrow = true;
    		}
    		else{
        		if (minute  <= calendar.get(Calendar.MINUTE)){
        			is_tomorrow = true;
        		}    			
    		}    			
    	}
    	if (is_tomorrow){
        	// Shifts a full day before the fields are set, so the date rolls over correctly across
        	// month and year ends.
        	calendar.setTimeInMillis(calendar.getTimeInMillis() + NUM_1DAY_MSEC);
    	}
    	calendar.set(Calendar.HOUR_OF_DAY, hour);
    	calendar.set(Calendar.MINUTE, minute);
    	calendar.set(Calendar.SECOND, 0);
    	calendar.set(Calendar.MILLISECOND, 0);
    	
    	ret = calendar.getTimeInMillis();
    	
	    Date date = new Date();
	    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss SSS");
	    Util.outputDebugLog("Now  : " + simpleDateFormat.format(date));
	    date = new Date(ret);
	    Util.outputDebugLog("Next : " + simpleDateFormat.format(date));
	    
    	return ret;
    }

    /**
     * Returns true only when _nextTime has been reached and the repeat mode allows today. Whenever
     * the time is reached, _nextTime is moved to the next occurrence whether or not a backup is
     * due, so a weekday that is not selected is skipped until the next day's slot.
     */
    private boolean autoBackupTimeCheck(){
    	boolean ret = false;
    	
    	int repeat = getSettingData().getAutoBackupRepeat();
    	boolean[] specify = getSettingData().getIsAutoBackupSpecifyDay();

    	Calendar calendar = Calendar.getInstance();
    	long now = calendar.getTimeInMillis();

    	Util.outputDebugLog(" now - next: " + now + " - " + _nextTime + " = " + (now - _nextTime));
    	
    	Date date_now = new Date(now);
    	Date date_next = new Date(_nextTime);
	    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss SSS");
	    Util.outputDebugLog(" now - next: " + simpleDateFormat.format(date_now) + " - " + simpleDateFormat.format(date_next));

	    if(_nextTime == 0){
	    	_nextTime = getNextTime();
	    }
	    
    	if(_nextTime <= now){
    		switch (repeat){
    		default:
    	    	Util.outputDebugLog("Hit unkown setting");
    	    	// unknown setting is treated as daily
    		case SettingData.NUM_AUTOBACKUP_REPEAT_DAILY:
    	    	Util.outputDebugLog("Hit daily");
    			ret = true;
    			break;
    		case SettingData.NUM_AUTOBACKUP_REPEAT_SPECIFY_DAY:
            	// Maps Sunday through Saturday to indexes 0 through 6, which is DAY_OF_WEEK minus
            	// one; the specify array must hold at least seven entries.
            	int day_in_week = calendar.get(Calendar.DAY_OF_WEEK); // 1:Sun, 2:Mon .. 
            	int specify_index = 0;
            	switch(day_in_week){
            	case Calendar.SUNDAY:
            		specify_index = 0;
            		break;
            	case Calendar.MONDAY:
            		specify_index = 1;
            		break;
            	case Calendar.TUESDAY:
            		specify_index = 2;
            		break;
            	case Calendar.WEDNESDAY:
            		specify_index = 3;
            		break;
            	case Calendar.THURSDAY:
            		specify_index = 4;
            		break;
            	case Calendar.FRIDAY:
            		specify_index = 5;
            		break;
            	case Calendar.SATURDAY:
            		specify_index = 6;
            		break;
            	}
            	if (specify[specify_index]){
	    	    	Util.outputDebugLog("Hit specify day");
	    	    	ret = true;
            	}
            	break;
    		}
	    	// Reschedules only after a hit, so until then the condition stays true and the hit is
	    	// retried on every charging tick.
	    	_nextTime = getNextTime();
    	}
    		
    	return ret;
    }
    
    /**
     * Runs on the main-thread handler each time a qualifying tick posts it. FLAG_ACTIVITY_NEW_TASK
     * is needed because the activity is started from a service context rather than from an
     * activity.
     */
    private final Runnable _runWatchThread = new Runnable(){
    	@Override
        public void run(){
    		
    		if (!autoBackupTimeCheck()){
    			Util.outputDebugLog(" not time");
	    		return;
    		}
    		
	    	Util.outputDebugLog("Start Activity Intent");
	    	
	    	Intent intent = new Intent();
	    	intent.setAction("jp.dravilia.relog.isdbackuppro.ACTION_AUTO_BACKUP");
	    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
	    	intent.putExtra(STR_AUTO_BACKUP_FLAG, true);
	    	intent.putExtra(STR_AUTO_BACKUP_TIMESTAMP, System.currentTimeMillis());
	    	startActivity(intent);
		}
    };
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent){
            String strAction = intent.getAction();

            // Posts the check only while charging and enabled. Because _nextTime is not advanced
            // while unplugged, a time that passed during that period fires on the first tick after
            // charging resumes, unless onStart recomputes _nextTime first.
            if (strAction.equals(Intent.ACTION_TIME_TICK)) {
            	Util.outputDebugLog("ACTION_TIME_TICK");
        		if (!_isCharging){
        			Util.outputDebugLog(" Uncharge");
        		}
        		else if (!getSettingData().isAutoBackupEnable()){
        			Util.outputDebugLog(" Backup disable");
        		}
        		else {
        			Util.outputDebugLog(" Start thread");
            		getHandlerWatch().postDelayed(_runWatchThread, 0);        			
        		}        		
            }
            else if (strAction.equals(Intent.ACTION_BATTERY_CHANGED)){                    
                // A missing status reads as 0, which falls to the default branch and counts as not
                // charging.
                int nStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
                String strStatus = "";
                switch (nStatus) {
                case BatteryManager.BATTERY_STATUS_CHARGING: // 充電状態
                    strStatus = "BATTERY_STATUS_CHARGING";
                    _isCharging = true;
                    break;
                case BatteryManager.BATTERY_STATUS_DISCHARGING: // 放電状態
                    strStatus = "BATTERY_STATUS_DISCHARGING";
                    _isCharging = false;
                    break;
                case BatteryManager.BATTERY_STATUS_NOT_CHARGING: //   充電していない
                    strStatus = "BATTERY_STATUS_NOT_CHARGING";
                    _isCharging = false;
                    break;
                // A full battery counts as charging, so a device left on the charger at full still
                // triggers backups.
                case BatteryManager.BATTERY_STATUS_FULL: // 満充電
                    strStatus = "BATTERY_STATUS_FULL";
                    _isCharging = true;
                    break;
                case BatteryManager.BATTERY_STATUS_UNKNOWN: // 不明
                default:
                    strStatus = "BATTERY_STATUS_UNKNOWN";
                    _isCharging = false;
                    break;
                }
        
                String strPlug = "";
                    
                Util.outputDebugLog("charge state:" + strStatus + " , " + strPlug + "," + _isCharging);
            }
            else if (Intent.ACTION_POWER_CONNECTED.equals(strAction)){
                _isCharging = true;
                Util.outputDebugLog("power connect : " + strAction);
            }
            else if (Intent.ACTION_POWER_DISCONNECTED.equals(strAction)){
            	_isCharging = false;
            	Util.outputDebugLog("power disconnect : " + strAction);
            }
        }
    };
}
