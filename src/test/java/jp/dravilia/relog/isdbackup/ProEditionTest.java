/*
 * Robolectric tests for paid-edition features, run after the application's free flag is cleared:
 * the auto-backup monitor service, the auto-backup intent handled by the main screen, and the APK
 * copy. startMonitor writes a complete schedule into the default preferences and starts a monitor
 * with start_code 0. startedActivities drains every activity start the application recorded. The
 * tests check when monitors launch the screen and that the screen backs up and closes. They also
 * check that a repeated or free-edition intent is ignored and which APKs get copied.
 */
package jp.dravilia.relog.isdbackup;

import static jp.dravilia.relog.isdbackup.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The scheduled backup and the APK copy, tried behind the edition check. */
@RunWith(RobolectricTestRunner.class)
public class ProEditionTest {

	private File sd;
	private Application app;

	@Before
	public void setUp() throws Exception {
		sd = mountSdcard();
		app = RuntimeEnvironment.getApplication();
		write(new File(sd, "a.txt"), "a");
	}

	private ActivityController<iSdBackup> startProScreen() {
		ActivityController<iSdBackup> controller = Robolectric.buildActivity(iSdBackup.class).setup();
		((iSdBackupApplication) app).setIsFreeApp(false);
		return controller;
	}

	private AutoBackupMonitorService startMonitor(boolean enable, String repeat, int hour, int minute, int chosenDay) {
		// Exactly one weekday flag is true, the one equal to chosenDay. Each call overwrites the
		// same keys, so the test expects each monitor to keep the schedule it read when it
		// started.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(app.getString(R.string.m8011_auto_backup_enable), enable)
				.putString(app.getString(R.string.m8012_auto_backup_repeat), repeat)
				.putInt(app.getString(R.string.m8013_auto_backup_time_hour), hour)
				.putInt(app.getString(R.string.m8013_auto_backup_time_minute), minute)
				.putBoolean(app.getString(R.string.m8015_auto_backup_specify_day_sunday), chosenDay == Calendar.SUNDAY)
				.putBoolean(app.getString(R.string.m8016_auto_backup_specify_day_monday), chosenDay == Calendar.MONDAY)
				.putBoolean(app.getString(R.string.m8017_auto_backup_specify_day_tuesday), chosenDay == Calendar.TUESDAY)
				.putBoolean(app.getString(R.string.m8018_auto_backup_specify_day_wednesday), chosenDay == Calendar.WEDNESDAY)
				.putBoolean(app.getString(R.string.m8019_auto_backup_specify_day_thursday), chosenDay == Calendar.THURSDAY)
				.putBoolean(app.getString(R.string.m8020_auto_backup_specify_day_friday), chosenDay == Calendar.FRIDAY)
				.putBoolean(app.getString(R.string.m8021_auto_backup_specify_day_saturday), chosenDay == Calendar.SATURDAY)
				.commit();
		Intent start = new Intent(app, AutoBackupMonitorService.class).putExtra("start_code", 0);
		// create and startCommand run onCreate and then onStartCommand with flags 0 and start id
		// 1. The service is returned so a test can call it again.
		return Robolectric.buildService(AutoBackupMonitorService.class, start).create().startCommand(0, 1).get();
	}

	private List<Intent> startedActivities() {
		List<Intent> started = new ArrayList<>();
		// Each call removes one recorded start, so the loop empties the queue and a later call
		// sees only newer starts.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
			started.add(i);
		}
		return started;
	}

	@Test
	public void monitorStartsTheScreenAtTheSetTimeWhileChargingAndTheScreenBacksUp() throws Exception {
		ActivityController<iSdBackup> controller = startProScreen();
		// Waiting out seconds 55 to 59 leaves at least five seconds before the next whole minute,
		// so the target minute below is still ahead when the monitors start.
		while (Calendar.getInstance().get(Calendar.SECOND) >= 55) {
			Thread.sleep(500);
		}
		Calendar at = Calendar.getInstance();
		at.add(Calendar.MINUTE, 1);
		at.set(Calendar.SECOND, 0);
		int hour = at.get(Calendar.HOUR_OF_DAY);
		int minute = at.get(Calendar.MINUTE);
		int today = at.get(Calendar.DAY_OF_WEEK);
		// today % 7 + 1 gives the next weekday with wrap-around. Saturday (7) becomes Sunday (1),
		// and Tuesday (3) becomes Wednesday (4).
		int otherDay = today % 7 + 1;
		startMonitor(true, "0", hour, minute, otherDay);
		startMonitor(false, "0", hour, minute, today);
		startMonitor(true, "1", hour, minute, otherDay);
		// The system restarts a killed monitor with no intent; it keeps its schedule.
		startMonitor(true, "1", hour, minute, today).onStartCommand(null, 0, 2);
		// (hour + 2) % 24 keeps the hour valid across midnight, so 23 becomes 1. This monitor has
		// the right day but the wrong time.
		startMonitor(true, "0", (hour + 2) % 24, minute, today);
		// Sleeps until 200 ms past the target minute, so the next time tick finds the set time
		// reached.
		while (Calendar.getInstance().getTimeInMillis() < at.getTimeInMillis() + 200) {
			Thread.sleep(200);
		}

		// The first tick comes before any charging status, so no monitor may start the screen yet.
		// The second tick follows a charging broadcast.
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		idle();
		assertTrue(startedActivities().isEmpty());
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		idle();
		List<Intent> started = startedActivities();
		// Two starts are expected: the daily monitor whose only day flag is another day, and the
		// restarted specified-day monitor for today. The disabled, wrong-day and wrong-hour
		// monitors stay silent.
		assertEquals(2, started.size());

		Intent intent = started.get(0);
		assertEquals("jp.dravilia.relog.isdbackuppro.ACTION_AUTO_BACKUP", intent.getAction());
		// getFlags is compared as a whole, so no flag beyond these two may be set.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
		assertEquals(iSdBackup.class.getName(),
				app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		iSdBackup activity = controller.get();
		// Switching to restore mode first shows that the auto-backup intent still runs a backup.
		click(activity, R.id.ModeChange_Button);
		controller.newIntent(intent);
		waitForTask(activity);
		assertEquals("a", read(new File(backupDir(sd), "a.txt")));
		// RESULT_FIRST_USER together with isFinishing shows the screen reports the automatic run
		// and closes itself after the backup.
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void autoBackupIntentIgnoredWhenTimestampRepeatsOrEditionIsFree() throws Exception {
		// The same timestamp 1234 is sent three times. The free screen must ignore it, and the
		// first paid screen must back up and finish. The second paid screen must treat it as a
		// repeat and stay ready.
		Intent intent = new Intent("jp.dravilia.relog.isdbackuppro.ACTION_AUTO_BACKUP")
				.putExtra(AutoBackupMonitorService.STR_AUTO_BACKUP_FLAG, true)
				.putExtra(AutoBackupMonitorService.STR_AUTO_BACKUP_TIMESTAMP, 1234L);
		ActivityController<iSdBackup> free = Robolectric.buildActivity(iSdBackup.class).setup();
		free.newIntent(intent);
		assertFalse(free.get().isFinishing());

		ActivityController<iSdBackup> first = startProScreen();
		first.newIntent(intent);
		waitForTask(first.get());
		assertTrue(first.get().isFinishing());

		ActivityController<iSdBackup> second = startProScreen();
		second.newIntent(intent);
		idle();
		assertEquals(second.get().getString(R.string.m0300_ready), text(second.get(), R.id.ProgressMessage_TextView));
		assertFalse(second.get().isFinishing());
	}

	@Test
	public void backupCopiesOtherApksThroughRootShell() throws Exception {
		// The test needs real files under /data/app on the host file system. It creates only the
		// folders that are missing, and finally removes its files and any folder it made.
		File data = new File("/data");
		boolean madeData = !data.exists();
		File dataApp = new File(data, "app");
		boolean madeApp = dataApp.mkdirs();
		// Three APKs: one named after the app's own package, which must not be copied, and one
		// with no backup, which must be copied. The third already has a backup copy, which must be
		// left as it is.
		File own = write(new File(dataApp, "jp.dravilia.relog.isdbackup-1.apk"), "own");
		File other = write(new File(dataApp, "zz.isdbackup.test.other-1.apk"), "other");
		File copied = write(new File(dataApp, "zz.isdbackup.test.copied-1.apk"), "new");
		try {
			File apps = new File(sd, "external_sd/.iSdBackupApp");
			write(new File(apps, copied.getName()), "old");
			setPref(R.string.m8030_application, true);
			iSdBackup activity = startProScreen().get();
			click(activity, R.id.Start_Button);
			waitForTask(activity);

			assertEquals("other", read(new File(apps, other.getName())));
			assertEquals("old", read(new File(apps, copied.getName())));
			assertFalse(new File(apps, own.getName()).exists());
			assertEquals("a", read(new File(backupDir(sd), "a.txt")));
		} finally {
			own.delete();
			other.delete();
			copied.delete();
			if (madeApp) dataApp.delete();
			if (madeData) data.delete();
		}
	}
}
