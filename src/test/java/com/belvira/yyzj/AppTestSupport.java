package com.belvira.yyzj;

import android.os.Environment;
import android.os.Looper;

import com.belvira.yyzj.sqlite.DatabaseHelper;
import com.selnelia.cms.Constant;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import cms.CmsServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the CMS stand-in on this machine, a fresh database and an external
 * storage root ending in storage/emulated/0, as on a device.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
	protected CmsServer cms;

	/** The catname the stand-in lists first. */
	protected String firstCategory() {
		return "视频";
	}

	@Before
	public void startCms() throws Exception {
		setStatic(DatabaseHelper.class, "mInstance", null);
		cms = CmsServer.start(firstCategory());
		Constant.CMS_URL = cms.getBaseUrl();
		File root = new File(RuntimeEnvironment.getTempDirectory().create("sd").toFile(),
				"storage/emulated/0");
		root.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(root.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Lets the app's background threads end, so that nothing they post reaches the next test. */
	@After
	public void stopCms() throws Exception {
		cms.stop();
		long end = System.currentTimeMillis() + 10000;
		while (appThreadsRunning() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static boolean appThreadsRunning() {
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			if (e.getKey() == Thread.currentThread() || e.getKey().getName().equals("VideoProxyAccept")) {
				continue;
			}
			for (StackTraceElement frame : e.getValue()) {
				String c = frame.getClassName();
				if (c.startsWith("com.belvira.") || c.startsWith("com.selnelia.") || c.startsWith("com.shuyu.")
						|| c.startsWith("com.bumptech.glide.load.engine.EngineRunnable")) {
					return true;
				}
			}
		}
		return false;
	}

	/** Runs the main looper until the condition holds (background threads post to it). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Boolean ok;
			try {
				ok = condition.call();
			} catch (RuntimeException e) {
				ok = false;
			}
			if (Boolean.TRUE.equals(ok)) {
				return;
			}
			Thread.sleep(20);
		}
		fail("condition not reached in 15 s");
	}

	/** Lets pending background work post to the main looper, then runs it. */
	public static void settle(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static Object getField(Object target, String name) throws Exception {
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}

	public static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}
}
