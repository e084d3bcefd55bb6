/*
 * Robolectric tests of the settings screen opened from the main screen, the run log shown in it,
 * and the companion list-up app that a backup can launch first. openSettingsRequest clicks the
 * Setting button and takes the recorded start-for-result request. openSettings builds the settings
 * activity from that request's intent, and pref finds a preference by its string-resource key.
 * receiveResult hands results back to the main screen. The tests then check when it prompts to
 * install the companion app and when it opens the companion's store page.
 */
package jp.dravilia.relog.isdbackup;

import static jp.dravilia.relog.isdbackup.TestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import java.io.File;

import jp.dravilia.relog.library.LogManager;
import jp.dravilia.relog.setting.SettingData;
import jp.dravilia.relog.setting.SettingView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen, the log view and the APK list-up before a backup. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private File sd;
	private iSdBackup main;

	@Before
	public void setUp() {
		sd = mountSdcard();
		main = Robolectric.setupActivity(iSdBackup.class);
	}

	private IntentForResult openSettingsRequest() {
		click(main, R.id.Setting_Button);
		return shadowOf(main).getNextStartedActivityForResult();
	}

	private SettingView openSettings() {
		return Robolectric.buildActivity(SettingView.class, openSettingsRequest().intent).setup().get();
	}

	private Preference pref(SettingView view, int keyId) {
		return view.findPreference(view.getString(keyId));
	}

	@Test
	public void settingsShowRepeatSummaryAndAChangeOffersTheListUpperStorePage() {
		// The menu item and the Setting button must both open the settings screen for a result;
		// the request code is checked on the button's request.
		shadowOf(main).clickMenuItem(R.id.Setting_Item);
		assertEquals(SettingView.class.getName(),
				shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
		IntentForResult request = openSettingsRequest();
		assertEquals(iSdBackup.REQUEST_CODE_SETTING, request.requestCode);
		SettingView view = Robolectric.buildActivity(SettingView.class, request.intent).setup().get();

		// With the edition left unchanged, as here, the auto-backup and application items are
		// disabled.
		assertFalse(pref(view, R.string.m8010_auto_backup).isEnabled());
		assertFalse(pref(view, R.string.m8030_application).isEnabled());
		ListPreference repeat = (ListPreference) pref(view, R.string.m8012_auto_backup_repeat);
		// The repeat summary shows the display name of the stored value. The default reads
		// "Daily", and setting "1" must refresh it to "Specified days".
		assertEquals("Daily", repeat.getSummary().toString());
		repeat.setValue("1");
		assertEquals("Specified days", repeat.getSummary().toString());
		((CheckBoxPreference) pref(view, R.string.m8031_apklistupper)).setChecked(true);
		// Any preference change sets RESULT_OK, which is then handed to the main screen as the
		// settings result.
		assertEquals(Activity.RESULT_OK, shadowOf(view).getResultCode());

		// Passing the request's intent ties the result to the settings request. The list-up
		// setting is on and the companion package is not installed, so an install prompt is
		// expected.
		shadowOf(main).receiveResult(request.intent, shadowOf(view).getResultCode(), null);
		idle();
		assertEquals(main.getString(R.string.m0500_apk_unknown_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(main).getNextStartedActivity();
		// The positive button must open the store details page for the companion package.
		assertEquals("market://details?id=jp.dravilia.relog.apklistupper", store.getDataString());
	}

	@Test
	public void listUpperPromptOnlyWhenSettingOnAndPackageMissing() {
		IntentForResult request = openSettingsRequest();
		// With the setting off, RESULT_OK brings no prompt. With the setting on and the companion
		// package installed, it brings none either.
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
		idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		setPref(R.string.m8031_apklistupper, true);
		PackageInfo info = new PackageInfo();
		info.packageName = "jp.dravilia.relog.apklistupper";
		shadowOf(main.getPackageManager()).installPackage(info);
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
		idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void timePreferenceStoresHourAndMinuteThatSettingsLoad() {
		((iSdBackupApplication) main.getApplication()).setIsFreeApp(false);
		ActivityController<SettingView> controller =
				Robolectric.buildActivity(SettingView.class, openSettingsRequest().intent).setup();
		SettingView view = controller.get();
		// performClick opens the time item's dialog. find searches the dialog's view tree for the
		// TimePicker it built.
		pref(view, R.string.m8013_auto_backup_time).performClick(view.getPreferenceScreen());
		TimePicker picker = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TimePicker.class);
		picker.setCurrentHour(7);
		picker.setCurrentMinute(45);
		clickDialog(DialogInterface.BUTTON_POSITIVE);

		// SettingData reads back the hour and minute the dialog stored, so 7 and 45 come back.
		SettingData data = new SettingData(view);
		assertEquals(7, data.getAutoBackupTimeHour());
		assertEquals(45, data.getAutoBackupTimeMinute());
		assertEquals(Activity.RESULT_OK, shadowOf(view).getResultCode());
		// Pausing the settings screen is expected to start the monitor service with start_code 1.
		controller.pause();
		Intent monitor = shadowOf(view).getNextStartedService();
		assertEquals(AutoBackupMonitorService.class.getName(), monitor.getComponent().getClassName());
		assertEquals(1, monitor.getIntExtra("start_code", 0));
	}

	/**
	 * Depth-first search, root first, that returns the first view of the given type or null when
	 * there is none.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) return type.cast(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}

	@Test
	public void logItemListsRunsNewestFirstOrNoData() {
		SettingView view = openSettings();
		Preference log = pref(view, R.string.m8020_log);
		log.performClick(view.getPreferenceScreen());
		// With no saved log, the dialog lists a single "No data" item.
		assertArrayEquals(new CharSequence[] {"No data"}, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());

		// The later save is listed first. Each item has a real line break between its date and its
		// message.
		new LogManager(view).save("Backup success");
		new LogManager(view).save("Restore success");
		log.performClick(view.getPreferenceScreen());
		CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
		assertEquals(2, items.length);
		// The first item must be exactly a yyyy/MM/dd HH:mm:ss timestamp, a newline and the
		// message.
		assertTrue(items[0].toString().matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d\nRestore success"));
		assertTrue(items[1].toString().endsWith("\nBackup success"));
	}

	@Test
	public void listUpRunsBeforeBackupAndMissingCompanionShowsToast() throws Exception {
		write(new File(sd, "a.txt"), "a");
		setPref(R.string.m8031_apklistupper, true);
		main = Robolectric.setupActivity(iSdBackup.class);
		// checkActivities(true) makes a start that no activity can resolve throw. The missing
		// companion must then show the error toast, no backup may begin, and the Setting button
		// stays enabled.
		shadowOf(main.getApplication()).checkActivities(true);
		click(main, R.id.Start_Button);
		assertEquals(main.getString(R.string.m0502_apk_unknown_error), ShadowToast.getTextOfLatestToast());
		assertTrue(main.findViewById(R.id.Setting_Button).isEnabled());

		// With the check off, the start is only recorded. The backup waits for the companion's
		// result, so nothing is copied until RESULT_OK is handed back.
		shadowOf(main.getApplication()).checkActivities(false);
		click(main, R.id.Start_Button);
		IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("jp.dravilia.relog.apklistupper.ACTION_AUTO_START", request.intent.getAction());
		assertEquals(iSdBackup.REQUEST_CODE_APPLISTUPPER, request.requestCode);
		assertTrue(request.intent.getBooleanExtra(iSdBackup.STR_APK_AUTO_START_FLAG, false));
		assertTrue(request.intent.getBooleanExtra(iSdBackup.STR_APK_FORCE_FLAG, false));
		assertFalse(new File(backupDir(sd), "a.txt").exists());

		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
		waitForTask(main);
		assertEquals("a", read(new File(backupDir(sd), "a.txt")));
	}
}
