/*
 * Shared steps for the Robolectric tests. They provide a simulated mounted SD card with its
 * external_sd folder, UTF-8 file writes and reads, boolean preferences, view text, clicks and
 * waits. Each click and dialog click runs the main looper afterwards, so posted work and listeners
 * take effect before a test reads state. waitForTask treats the Setting button becoming enabled as
 * the sign that background work has ended. lastLog reads the newest entry that LogManager saved.
 */
package jp.dravilia.relog.isdbackup;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import jp.dravilia.relog.library.LogManager;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Shared steps of the tests: a mounted SD card with its external mount, files, the screen. */
public class TestSupport {

	/** Mounts the SD card, makes its external mount folder and returns the SD card's folder. */
	static File mountSdcard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File sd = Environment.getExternalStorageDirectory();
		new File(sd, "external_sd").mkdirs();
		return sd;
	}

	static File backupDir(File sd) {
		return new File(sd, "external_sd/.iSdBackup");
	}

	static File write(File file, String text) throws IOException {
		// Makes missing parent folders, so tests can write nested paths such as sub/b.txt in one
		// call. The file is returned so callers can keep a handle to it.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	static void setPref(int keyId, boolean value) {
		// commit writes at once, so an activity created right after sees the value.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(RuntimeEnvironment.getApplication().getString(keyId), value).commit();
	}

	static String text(iSdBackup activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void idle() {
		// Runs every task now queued on the main looper, which is where background results and
		// view updates are applied.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(iSdBackup activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	static void clickDialog(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		idle();
	}

	/** Runs the main looper until the running task has reported back and the buttons are enabled. */
	static void waitForTask(iSdBackup activity) throws InterruptedException {
		// Allows 30 s, counted as 30 000 000 000 ns, before failing. Each pass sleeps 20 ms so the
		// background thread can work, then runs the main looper.
		long end = System.nanoTime() + 30_000_000_000L;
		while (!activity.findViewById(R.id.Setting_Button).isEnabled()) {
			assertTrue("task did not end", System.nanoTime() < end);
			Thread.sleep(20);
			idle();
		}
	}

	static String lastLog(iSdBackup activity) {
		List<String> log = new LogManager(activity).getLogData();
		// Entries come oldest first, so the last one is the newest. An empty log gives "", so an
		// endsWith check fails instead of throwing.
		return log.isEmpty() ? "" : log.get(log.size() - 1);
	}
}
