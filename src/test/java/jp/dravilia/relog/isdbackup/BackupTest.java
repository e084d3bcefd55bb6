/*
 * Robolectric tests that run a full backup from the main screen's Start button against a simulated
 * SD card. They check which files end up in the backup folder. setUp writes files of several
 * kinds, and runBackup starts the activity, clicks Start and waits for the task to end. The tests
 * cover the default skip rules, the skip settings, copying only newer files on a second run, a
 * failed copy, and stopping a running backup with a second click. They also check the status text
 * and the newest log entry.
 */
package jp.dravilia.relog.isdbackup;

import static jp.dravilia.relog.isdbackup.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ProgressBar;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Backup from the Start button, and stopping it; the rules the scan and copy follow. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

	private File sd;
	private File backup;

	@Before
	public void setUp() throws Exception {
		sd = mountSdcard();
		backup = backupDir(sd);
		// One file of each kind the checks below tell apart: plain, nested, image, audio, video,
		// inside a hidden folder, hidden itself, and under external_sd, which holds the backup
		// folder.
		for (String name : new String[] {"a.txt", "sub/b.txt", "pic.jpg", "song.mp3", "clip.mp4",
				".hidden/c.txt", ".d.txt", "external_sd/other.txt"}) {
			write(new File(sd, name), "source " + name);
		}
	}

	private iSdBackup runBackup() throws Exception {
		iSdBackup activity = Robolectric.setupActivity(iSdBackup.class);
		click(activity, R.id.Start_Button);
		waitForTask(activity);
		return activity;
	}

	@Test
	public void backupCopiesFilesButSkipsBackupFolderHiddenAudioAndVideo() throws Exception {
		iSdBackup activity = runBackup();

		assertEquals(activity.getString(R.string.m0301_finish), text(activity, R.id.ProgressMessage_TextView));
		assertEquals(100, ((ProgressBar) activity.findViewById(R.id.Backup_Progress)).getProgress());
		assertEquals("source a.txt", read(new File(backup, "a.txt")));
		assertEquals("source sub/b.txt", read(new File(backup, "sub/b.txt")));
		assertTrue(new File(backup, "pic.jpg").exists());
		// external_sd contains the backup folder itself (see backupDir), so nothing under it may
		// be mirrored into the backup.
		for (String skipped : new String[] {"song.mp3", "clip.mp4", ".hidden/c.txt", ".d.txt", "external_sd"}) {
			assertFalse(skipped, new File(backup, skipped).exists());
		}
		assertTrue(lastLog(activity).endsWith("Backup success"));
	}

	@Test
	public void skippedKindsFollowTheSettings() throws Exception {
		// With the image skip on and the audio, video and hidden skips off, only pic.jpg and
		// external_sd are left out. external_sd stays excluded whatever these settings are.
		setPref(R.string.m8001_through_image, true);
		setPref(R.string.m8002_through_audio, false);
		setPref(R.string.m8003_through_movie, false);
		setPref(R.string.m8004_through_hidden, false);
		runBackup();

		assertFalse(new File(backup, "pic.jpg").exists());
		assertTrue(new File(backup, "song.mp3").exists());
		assertTrue(new File(backup, "clip.mp4").exists());
		assertTrue(new File(backup, ".hidden/c.txt").exists());
		assertFalse(new File(backup, "external_sd").exists());
	}

	@Test
	public void secondRunCopiesOnlyNewerFiles() throws Exception {
		runBackup();
		// The backup copy of a.txt is overwritten while its source stays older, so "kept"
		// surviving shows unchanged files are not copied again. sub/b.txt is moved an hour ahead
		// (3 600 000 ms), so it counts as newer and is copied again.
		write(new File(backup, "a.txt"), "kept");
		write(new File(sd, "sub/b.txt"), "changed");
		new File(sd, "sub/b.txt").setLastModified(System.currentTimeMillis() + 3_600_000L);
		runBackup();

		assertEquals("kept", read(new File(backup, "a.txt")));
		assertEquals("changed", read(new File(backup, "sub/b.txt")));
	}

	@Test
	public void failedCopyEndsOnErrorAndLogsIt() throws Exception {
		// A folder at the backup path of a.txt makes its copy fail. The source is set an hour
		// ahead so it counts as newer and a copy is tried. The run is expected to go on to
		// sub/b.txt but end with the error status.
		new File(backup, "a.txt").mkdirs();
		new File(sd, "a.txt").setLastModified(System.currentTimeMillis() + 3_600_000L);
		iSdBackup activity = runBackup();

		assertEquals(activity.getString(R.string.m0302_error), text(activity, R.id.ProgressMessage_TextView));
		assertTrue(new File(backup, "sub/b.txt").exists());
		assertTrue(lastLog(activity).endsWith("Backup error"));
	}

	@Test
	public void startPressedAgainStopsTheBackup() throws Exception {
		// 300 extra files give the backup enough work that the second click comes while it is
		// still copying.
		for (int i = 0; i < 300; i++) {
			write(new File(sd, "many/f" + i + ".txt"), "x");
		}
		iSdBackup activity = Robolectric.setupActivity(iSdBackup.class);
		click(activity, R.id.Start_Button);
		assertEquals(activity.getString(R.string.m0100_stop), text(activity, R.id.Start_Button));
		String copying = activity.getString(R.string.m0305_copy_file);
		// Polls up to 3000 times at 10 ms, about 30 s, until the status shows a file being copied.
		// It runs the main looper on each pass so progress posted by the task reaches the view.
		for (int i = 0; i < 3000 && !text(activity, R.id.ProgressMessage_TextView).startsWith(copying); i++) {
			Thread.sleep(10);
			idle();
		}
		click(activity, R.id.Start_Button);
		waitForTask(activity);

		assertEquals(activity.getString(R.string.m0303_break), text(activity, R.id.ProgressMessage_TextView));
		assertEquals(activity.getString(R.string.m0100_start_backup), text(activity, R.id.Start_Button));
		// Fewer than 300 copied files shows the stop took effect during the run, not after the
		// whole folder was done.
		assertTrue(new File(backup, "many").list().length < 300);
		assertTrue(lastLog(activity).endsWith("Backup interruption"));
	}
}
