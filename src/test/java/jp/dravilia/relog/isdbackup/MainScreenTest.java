/*
 * Checks the two path labels on the main screen. With the SD card mounted, the source label is the
 * SD folder with a trailing slash and the backup label is its external_sd/.iSdBackup folder. Once
 * the storage state is set to removed, a newly set-up activity shows the not-found text in both
 * labels. A new activity is used so its labels are built from the removed state.
 */
package jp.dravilia.relog.isdbackup;

import static jp.dravilia.relog.isdbackup.TestSupport.*;
import static org.junit.Assert.assertEquals;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The main screen shows the source and backup paths, or "not found". */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Test
	public void showsPathsWhenMountedAndNotFoundWhenRemoved() {
		String sd = mountSdcard().getPath();
		iSdBackup activity = Robolectric.setupActivity(iSdBackup.class);
		assertEquals(sd + "/", text(activity, R.id.SourcePath_TextView));
		assertEquals(sd + "/external_sd/.iSdBackup/", text(activity, R.id.BackupPath_TextView));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		activity = Robolectric.setupActivity(iSdBackup.class);
		String notFound = activity.getString(R.string.m0103_not_found);
		assertEquals(notFound, text(activity, R.id.SourcePath_TextView));
		assertEquals(notFound, text(activity, R.id.BackupPath_TextView));
	}
}
