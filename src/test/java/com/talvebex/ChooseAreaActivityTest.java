/*
 * Drives the area choice from the settings screen: after a saved config and a login, the chooser
 * lists two areas. Tapping the second area closes the chooser and rewrites livecfge.txt so that,
 * of the two entries, only that one is marked default. The settings screen then shows that area by
 * name.
 */
package com.talvebex;

import static com.talvebex.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvebex.entity.CnfEntity;
import com.talvebex.utils.FileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChooseAreaActivityTest {

	@Test
	public void choiceBecomesTheOnlyDefault() {
		savedConfig();
		assertEquals("登录成功", login("13800000000", "123456"));
		ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
		SettingActivity setting = controller.get();
		setting.findViewById(R.id.setting).performClick();
		ChooseAreaActivity choose = open(setting, ChooseAreaActivity.class).get();
		ListView list = (ListView) choose.findViewById(R.id.listview);
		assertEquals(2, list.getCount());
		assertEquals("澳门站", ((CnfEntity) list.getItemAtPosition(1)).cnf_name);
		shadowOf(list).performItemClick(1);
		assertTrue(choose.isFinishing());
		// The file holds the whole list as JSON, so the flags are read back by index: index 0 must
		// have lost its default flag and index 1 must have gained it.
		List<CnfEntity> saved = new Gson().fromJson(new FileHelper(choose).read("livecfge.txt"),
				new TypeToken<List<CnfEntity>>() {
				}.getType());
		assertEquals(false, saved.get(0).isDefault());
		assertEquals(true, saved.get(1).isDefault());
		assertEquals("澳门站", SettingActivityTest.configName(setting));
		destroy(controller);
	}
}
