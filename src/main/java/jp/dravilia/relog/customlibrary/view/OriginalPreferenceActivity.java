/*
 * A PreferenceActivity base that watches the default shared preferences while it is in the
 * foreground. On any change it sets its result to RESULT_OK and passes the changed key to an
 * overridable hook for refreshing summaries. The listener is added in onResume and removed in
 * onPause, so changes made while paused are not reported. Static helpers find preferences by
 * string-resource keys and give each one found a click listener or an enabled state.
 * setListPreferenceSummary maps a stored value to its display entry by position in two parallel
 * resource arrays.
 */
package jp.dravilia.relog.customlibrary.view;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * 設定変更を検知する PreferenceActivity (変更があれば RESULT_OK を返す)
 */
public class OriginalPreferenceActivity extends PreferenceActivity
	implements SharedPreferences.OnSharedPreferenceChangeListener {

	@Override
	protected void onResume(){
		super.onResume();
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause(){
		super.onPause();
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key){
		setResult(RESULT_OK);
		updateSettingSummary(sharedPreferences, key);
	}

	/**
	 * 設定変更時の表示更新 (継承先で実装)
	 */
	protected void updateSettingSummary(SharedPreferences sharedPreferences, String key){
	}

	/**
	 * キー(文字列リソースID)で指定した設定項目にクリックリスナーを設定
	 */
	public static void setOnPreferenceClickListener(PreferenceActivity activity, int[] keyIds,
			Preference.OnPreferenceClickListener listener){
		for(int id : keyIds){
			Preference pref = activity.findPreference(activity.getString(id));
			// A key that has no preference on this screen is skipped instead of causing an error.
			if(pref != null){
				pref.setOnPreferenceClickListener(listener);
			}
		}
	}

	/**
	 * キー(文字列リソースID)で指定した設定項目の有効/無効を設定
	 */
	public static void setPreferenceEnabled(PreferenceActivity activity, int[] keyIds, boolean enabled){
		for(int id : keyIds){
			Preference pref = activity.findPreference(activity.getString(id));
			if(pref != null){
				pref.setEnabled(enabled);
			}
		}
	}

	/**
	 * ListPreference のサマリーに value に対応する表示名を設定
	 */
	public void setListPreferenceSummary(Preference pref, int valuesArrayId, int entriesArrayId, String value){
		String[] values = getResources().getStringArray(valuesArrayId);
		String[] entries = getResources().getStringArray(entriesArrayId);
		// values and entries are paired by index, and the loop stops at the shorter array. If no
		// value matches, the summary keeps its earlier text.
		for(int i = 0; i < values.length && i < entries.length; i++){
			if(values[i].equals(value)){
				pref.setSummary(entries[i]);
			}
		}
	}
}
