/*
 * Checks Tools' saved settings and helpers under Robolectric. Unset settings read as 0 or false,
 * and each setter's value comes back from its getter. The helpers format seconds, classify paths
 * and digits, and read the sleep interval and the SD path.
 */
package com.selnelia.utils;

import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Tools' settings in MySharedPreferences and its helpers. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

	@Test
	public void settingsRoundTripAndUnsavedKeysGiveZeroOrFalse() {
		Context c = RuntimeEnvironment.getApplication();
		assertFalse(Tools.getIS3G(c));
		assertFalse(Tools.getISLisDown(c));
		assertEquals(0, Tools.downfileSave(c) + Tools.getSO(c) + Tools.getSO1(c) + Tools.getLocSong(c)
				+ Tools.getKeyValue(c, "k") + Tools.getSongNum(c, 7));

		Tools.open3G(c);
		Tools.openLisDown(c);
		assertTrue(Tools.getIS3G(c));
		assertTrue(Tools.getISLisDown(c));
		Tools.close3G(c);
		Tools.closeLisDown(c);
		assertFalse(Tools.getIS3G(c));
		assertFalse(Tools.getISLisDown(c));

		// Setters take strings and getters give ints, so "3" reads back as 3.
		Tools.downfileSaveNum(c, "3");
		Tools.setSO(c, "4");
		Tools.setSO1(c, "5");
		Tools.setLocSong(c, "6");
		Tools.setKeyValue(c, 8, "k");
		// setSongNum stores 9 under key 7; key 8 stays unset and reads 0.
		Tools.setSongNum(c, 9, 7);
		assertEquals(3, Tools.downfileSave(c));
		assertEquals(4, Tools.getSO(c));
		assertEquals(5, Tools.getSO1(c));
		assertEquals(6, Tools.getLocSong(c));
		assertEquals(8, Tools.getKeyValue(c, "k"));
		assertEquals(9, Tools.getSongNum(c, 7));
		assertEquals(0, Tools.getSongNum(c, 8));
	}

	@Test
	public void helpersGiveTheirResults() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// 125 seconds is 2 minutes 5 and is written 2:05: seconds get two digits, minutes no
		// padding.
		assertEquals("2:05", Tools.secondsToString(125));
		assertEquals("10:00", Tools.secondsToString(600));
		// Paths holding sdcard or SdCard count as a card; /storage/emulated/0 does not.
		assertTrue(Tools.isCard("/mnt/sdcard/a") && Tools.isCard("/mnt/extSdCard") && Tools.isCard("/SdCard"));
		assertFalse(Tools.isCard("/storage/emulated/0"));
		assertTrue(Tools.isNumeric("0123"));
		// Only plain digits count; a letter or a minus sign fails.
		assertFalse(Tools.isNumeric("12a") || Tools.isNumeric("-1"));
		// Unset DISTANCT_SLEEP gives 1800. A string stored in the default preferences is read as a
		// number.
		assertEquals(1800, Tools.distanctSleep(c));
		PreferenceManager.getDefaultSharedPreferences(c).edit().putString("DISTANCT_SLEEP", "600").commit();
		assertEquals(600, Tools.distanctSleep(c));

		File root = RuntimeEnvironment.getTempDirectory().create("sd").toFile();
		ShadowEnvironment.setExternalStorageDirectory(root.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Mounted storage gives its root path; removed storage gives an empty string.
		assertEquals(root.toString(), Tools.getSDPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals("", Tools.getSDPath());
	}
}
