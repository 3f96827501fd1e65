/*
 * Drives MainActivity by hand. Each pass of the wait loop runs the main looper's queued work and
 * then sleeps so background loads can post more. The screen is drawn only after the loop ends, and
 * printTexts then walks the drawn view tree.
 */
package com.belvira.yyzj;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selnelia.cms.Constant;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import cms.CmsServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on its host here, Robolectric: starts the CMS stand-in, points the CMS address at
 * it, launches MainActivity, lets its first screen load, writes target/start/screen.png and prints
 * the texts that the screen shows. -Dmode=article starts it with 文章 as the first category.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		// Any mode other than article, or no mode, puts 视频 first.
		String first = "article".equals(System.getProperty("mode")) ? "文章" : "视频";
		CmsServer cms = CmsServer.start(first);
		Constant.CMS_URL = cms.getBaseUrl();
		// 外部存储的根目录, 与设备上一样以 storage/emulated/0 结尾
		File root = new File("target/start/storage/emulated/0").getAbsoluteFile();
		root.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(root.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View decor = activity.getWindow().getDecorView();
		// The loop ends 3 s after the list first has rows, or after 30 s in all. The screen is
		// saved either way, even with an empty list.
		long end = System.currentTimeMillis() + 30000;
		long settled = 0;
		while (System.currentTimeMillis() < end) {
			// Results posted by background loads reach the views only when the main looper is
			// idled here.
			shadowOf(Looper.getMainLooper()).idle();
			ListView list = (ListView) decor.findViewById(R.id.newsListView);
			boolean loaded = list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
			if (loaded && settled == 0) {
				// 列表到了以后再等缩略图
				settled = System.currentTimeMillis() + 3000;
			}
			if (settled != 0 && System.currentTimeMillis() > settled) {
				break;
			}
			Thread.sleep(50);
		}
		// Measuring and laying out again at the window's own size makes the drawing match views
		// changed by late loads. With NATIVE graphics, draw yields real pixels.
		decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, decor.getWidth(), decor.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/start/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== screen: " + png.getAbsolutePath());
		printTexts(decor);
		cms.stop();
	}

	/**
	 * Walks depth first in child order. A view that is not shown is skipped with all its children,
	 * and only non-empty TextView texts are printed.
	 */
	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
