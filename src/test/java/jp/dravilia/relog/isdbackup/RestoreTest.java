/*
 * Tests restore mode. setUp puts a backup tree with a plain file and a hidden audio file next to a
 * different current file on the SD card, and switches the main screen into restore mode. A restore
 * needs two confirmation dialogs to be accepted. Accepting both must copy the whole backup tree
 * over the source. Cancelling either one must leave the SD card as it was and re-enable the
 * buttons.
 */
package jp.dravilia.relog.isdbackup;

import static jp.dravilia.relog.isdbackup.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Restore after the two caution dialogs. */
@RunWith(RobolectricTestRunner.class)
public class RestoreTest {

	private File sd;
	private iSdBackup activity;

	@Before
	public void setUp() throws Exception {
		sd = mountSdcard();
		write(new File(backupDir(sd), "a.txt"), "backup a");
		write(new File(backupDir(sd), ".hidden/c.mp3"), "backup c");
		write(new File(sd, "a.txt"), "current a");
		activity = Robolectric.setupActivity(iSdBackup.class);
		click(activity, R.id.ModeChange_Button);
		assertEquals(activity.getString(R.string.m0100_start_restore), text(activity, R.id.Start_Button));
	}

	@Test
	public void restoreCopiesTheBackupTreeOverTheSource() throws Exception {
		click(activity, R.id.Start_Button);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		waitForTask(activity);

		assertEquals(activity.getString(R.string.m0301_finish), text(activity, R.id.ProgressMessage_TextView));
		assertEquals("backup a", read(new File(sd, "a.txt")));
		// A default backup skips both hidden entries and .mp3 files (see BackupTest). Its arrival
		// here shows restore copies the backup tree back without those filters.
		assertEquals("backup c", read(new File(sd, ".hidden/c.mp3")));
		assertTrue(lastLog(activity).endsWith("Restore success"));
	}

	@Test
	public void cancelOnEitherCautionRestoresNothing() throws Exception {
		click(activity, R.id.Start_Button);
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		click(activity, R.id.Start_Button);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		// The sleep and looper run give any task a cancel might have started time to act, so the
		// unchanged file shows none did.
		Thread.sleep(300);
		idle();

		assertEquals("current a", read(new File(sd, "a.txt")));
		assertFalse(new File(sd, ".hidden").exists());
		assertTrue(activity.findViewById(R.id.Setting_Button).isEnabled());
	}
}
