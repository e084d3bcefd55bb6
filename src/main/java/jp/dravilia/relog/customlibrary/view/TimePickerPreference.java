/*
 * A dialog preference that shows a TimePicker preset from two int preferences, stored under the
 * key with "_hour" and "_minute" appended; each is 0 when absent. Both are written back only when
 * the dialog is confirmed. The picker is built anew with each dialog view and kept in a field so
 * onDialogClosed can read it.
 */
package jp.dravilia.relog.customlibrary.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

/**
 * 時刻を選択する設定項目 (キー + "_hour", キー + "_minute" に int で保存)
 */
public class TimePickerPreference extends DialogPreference {

	private TimePicker _timePicker = null;

	public TimePickerPreference(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder){
		super.onPrepareDialogBuilder(builder);
		builder.setMessage(getDialogMessage());
	}

	@Override
	protected View onCreateDialogView(){
		SharedPreferences pref = getSharedPreferences();
		_timePicker = new TimePicker(getContext());
		_timePicker.setCurrentHour(pref.getInt(getKey() + "_hour", 0));
		_timePicker.setCurrentMinute(pref.getInt(getKey() + "_minute", 0));
		return _timePicker;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult){
		super.onDialogClosed(positiveResult);
		if(positiveResult){
			// Clearing focus makes the picker take in a value still being typed into one of its
			// fields before the hour and minute are read.
			_timePicker.clearFocus();
			getSharedPreferences().edit()
				.putInt(getKey() + "_hour", _timePicker.getCurrentHour())
				.putInt(getKey() + "_minute", _timePicker.getCurrentMinute())
				.commit();
		}
	}
}
