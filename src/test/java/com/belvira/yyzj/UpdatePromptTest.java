/*
 * Tests the update prompt that MainActivity shows from a stored channel row. Confirming downloads
 * the apk under Tools.getSDPath() and starts the install view intent. Cancelling, a failed
 * download or an equal version start nothing. startWithChannel stores the row and then starts the
 * activity.
 */
package com.belvira.yyzj;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.belvira.yyzj.bean.ChannelBean;
import com.belvira.yyzj.sqlite.ChannelDBManager;
import com.selnelia.utils.Tools;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The update prompt, the apk download and the install intent. */
public class UpdatePromptTest extends AppTestSupport {

	private MainActivity startWithChannel(int version, String path) {
		ChannelBean bean = new ChannelBean();
		bean.setVersionCode(version);
		bean.setDownloadUrl(cms.getBaseUrl() + path);
		// A current inputtime keeps the start from refetching the channel, so this row decides
		// whether the prompt appears.
		bean.setInputtime(System.currentTimeMillis());
		new ChannelDBManager(RuntimeEnvironment.getApplication()).addSafity(bean);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void newerVersionConfirmedDownloadsApkAndStartsInstall() throws Exception {
		final MainActivity activity = startWithChannel(2, "files/update.apk");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检测到新版本,点击确定进行下载!", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The download runs off the main thread, so the install intent is polled for with peek and
		// only then taken.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		File apk = new File(Tools.getSDPath(), "update.apk");
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		assertEquals("file://" + apk.getAbsolutePath(), intent.getData().toString());
		// The saved file must hold exactly 64 KiB, 65536 bytes.
		assertEquals(64 * 1024, apk.length());
	}

	@Test
	public void cancelDownloadFailureAndSameVersionStartNothing() throws Exception {
		MainActivity activity = startWithChannel(2, "files/update.apk");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle(500);
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(new File(Tools.getSDPath(), "update.apk").exists());

		// A path the server does not serve must make the download fail with a toast and start no
		// intent.
		activity = startWithChannel(2, "missing.apk");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Cleared so the dialogs from the earlier starts are not seen. A channel at version 1 must
		// show no dialog.
		ShadowAlertDialog.reset();
		startWithChannel(1, "files/update.apk");
		settle(300);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
