/*
 * Exercises the Mine screen reached with tab(main, 4). The first test covers the logged-in and
 * logged-out panels, the masked phone and level after a login, and the confirm dialog in front of
 * logout. The second test covers the rows that open web pages from the config. It swaps the served
 * /cnf/base.json for an edited copy, and its finally restores it so later tests get the data file
 * again.
 */
package com.talvebex.fragment;

import static com.talvebex.AppTestSupport.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.talvebex.LoginAcitity;
import com.talvebex.MainActivity;
import com.talvebex.MyWebviewActivity;
import com.talvebex.R;
import com.talvebex.RegisterActivity;
import com.talvebex.view.CustomAlertDialog;
import com.talvebex.view.DividerLeft;
import com.talvebex.view.SettingItemLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

	/**
	 * The base URL of the config's page entries; each row click must start MyWebviewActivity with
	 * PAGE plus a file name as INTENT_URL.
	 */
	private static final String PAGE = "http://cfg-server.example/data/page/";

	/**
	 * The two panels must flip together: only the logged-in panel shows when in is true, and only
	 * the other panel when it is false.
	 */
	private static void loggedIn(View mine, boolean in) {
		assertEquals(in, mine.findViewById(R.id.ll_login).isShown());
		assertEquals(!in, mine.findViewById(R.id.ll_not_login).isShown());
	}

	@Test
	public void loginShowsThePhoneAndLevelAndLogoutAsksFirst() throws IOException {
		register("13900000840", "pwd840");
		ActivityController<MainActivity> c = startApp();
		try {
			MainActivity main = c.get();
			View mine = tab(main, 4);
			loggedIn(mine, false);
			mine.findViewById(R.id.tv_register).performClick();
			started(main, RegisterActivity.class);
			mine.findViewById(R.id.tv_login).performClick();
			LoginAcitity login = open(main, LoginAcitity.class, 10000).get();
			type(login, R.id.edit_username, "13900000840");
			type(login, R.id.edit_pwd, "pwd840");
			assertEquals("登录成功", toastAfter(login, R.id.btn_login));
			loggedIn(mine, true);
			// The phone 13900000840 must appear with only its first three and last four digits, as
			// 139****0840. Level "1" is what the stub's register.php gives every account it
			// creates.
			assertEquals("139****0840", text(mine, R.id.tv_tel));
			assertEquals("1", text(mine, R.id.tv_member_type));

			mine.findViewById(R.id.tv_logout).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog instanceof CustomAlertDialog);
			// Cancelling must keep the stored user id; only 确定 logs out.
			click(dialog, "取消");
			assertFalse(sp("SP_USER_ID").isEmpty());
			loggedIn(mine, true);
			mine.findViewById(R.id.tv_logout).performClick();
			click(ShadowDialog.getLatestDialog(), "确定");
			assertEquals("", sp("SP_USER_ID"));
			loggedIn(mine, false);
		} finally {
			destroy(c);
		}
	}

	@Test
	public void rowsOpenTheirPages() throws IOException {
		// a config with two extra Mine rows (entry 5)
		String icon = "|http://cfg-server.example/img/icon.png", v133 = "\", \"v133\": \"" + PAGE + "help.html";
		String base = new String(Files.readAllBytes(Paths.get("stubs/server/data/cnf/base.json")), UTF_8);
		stub().setFile("/cnf/base.json", base.replace("帮助" + icon + v133,
				"帮助" + icon + ",反馈" + icon + v133 + "," + PAGE + "feedback.html"));
		ActivityController<MainActivity> c = null;
		try {
			c = startApp();
			MainActivity main = c.get();
			View mine = tab(main, 4);
			int[] ids = { R.id.setting_about_us, R.id.setting_disclaimer, R.id.setting_suggestion_and_feedback };
			String[] pages = { "about.html", "disclaimer.html", "feedback.html" };
			for (int i = 0; i < ids.length; i++) {
				mine.findViewById(ids[i]).performClick();
				assertEquals(PAGE + pages[i], started(main, MyWebviewActivity.class).getStringExtra("INTENT_URL"));
			}
			LinearLayout content = (LinearLayout) mine.findViewById(R.id.ll_content);
			// Child 0 is the help row (its click opens help.html below), child 1 is a divider, and
			// child 2 is the 反馈 row added by the edited config.
			assertEquals(3, content.getChildCount());
			assertTrue(content.getChildAt(0) instanceof SettingItemLayout);
			assertTrue(content.getChildAt(1) instanceof DividerLeft);
			ArrayList<View> found = new ArrayList<>();
			content.getChildAt(2).findViewsWithText(found, "反馈", View.FIND_VIEWS_WITH_TEXT);
			assertEquals(1, found.size());
			content.getChildAt(2).performClick();
			Intent page = started(main, MyWebviewActivity.class);
			assertEquals(PAGE + "feedback.html", page.getStringExtra("INTENT_URL"));
			// The default 0 is returned only when the extra is absent, so this fails if the row
			// puts no type at all.
			assertEquals(1, page.getIntExtra("INTENT_TYPE", 0));
			content.getChildAt(0).performClick();
			assertEquals(PAGE + "help.html", started(main, MyWebviewActivity.class).getStringExtra("INTENT_URL"));
		} finally {
			stub().setFile("/cnf/base.json", null);
			if (c != null)
				destroy(c);
		}
	}
}
