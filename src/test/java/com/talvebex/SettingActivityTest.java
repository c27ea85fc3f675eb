/*
 * Tests the settings screen: the label showing the size of Glide's disk cache folder, clearing
 * that folder with the button, and whether the config row is visible for the saved login and user
 * level. The test first clears Glide's static instances by reflection. It then writes a 2048-byte
 * file into the cache folder so the size label has a known value.
 */
package com.talvebex;

import static com.talvebex.AppTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	@Test
	public void cacheSizeClearingAndConfigRowFromLevel3() throws Exception {
		// Glide 3.7 keeps its instance and disk cache (folder) once per JVM: let this test's folder be the one
		for (Field f : new Field[] { Glide.class.getDeclaredField("glide"),
				DiskLruCacheWrapper.class.getDeclaredField("wrapper") }) {
			// Both fields are private and static, so they must be made accessible before set(null,
			// null) clears them for the whole class.
			f.setAccessible(true);
			f.set(null, null);
		}
		savedConfig();
		File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "image_manager_disk_cache");
		cache.mkdirs();
		// 2048 bytes / 1024 = 2.0 KB, the size the label is expected to show.
		Files.write(new File(cache, "image.0").toPath(), new byte[2048]);
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		final TextView size = (TextView) setting.findViewById(R.id.tv_cache_size);
		assertEquals("2.0KB", size.getText().toString());
		// Before any login the config row is hidden.
		assertEquals(View.GONE, setting.findViewById(R.id.ll_setting).getVisibility());
		setting.findViewById(R.id.btn_login).performClick();
		// The label is polled with idleUntil rather than checked straight after the click.
		idleUntil("the cleared cache", 10000, () -> "0.0KB".contentEquals(size.getText()));
		assertEquals("缓存清除成功", ShadowToast.getTextOfLatestToast());

		assertEquals("登录成功", login("13800000000", "123456"));
		// A new activity is built so that the login saved since the previous one is read when it
		// is created.
		setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(View.VISIBLE, setting.findViewById(R.id.ll_setting).getVisibility());
		assertEquals("香港站", configName(setting));
		setting.spUtil.putString("SP_USER_LEVEL", "1"); // as a level-1 user's login saves it
		// After the level is lowered to "1", the next created screen hides the row again, while
		// the level saved by the login left it visible.
		setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(View.GONE, setting.findViewById(R.id.ll_setting).getVisibility());
	}

	/**
	 * Reads the text of the first child of the setting container, where the name of the selected
	 * config is shown.
	 */
	static String configName(SettingActivity setting) {
		return ((TextView) ((ViewGroup) setting.findViewById(R.id.setting)).getChildAt(0)).getText().toString();
	}
}
