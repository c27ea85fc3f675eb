/*
 * Robolectric tests of the profile-editing screen for a user who has just registered and signed
 * in. One test saves a nickname, an invitation code and a new password, then reopens the screen to
 * check that they stuck, that the invitation row is gone and that only the new password signs in.
 * The other test walks through each local password check, the server's refusal of a wrong old
 * password, and the refusal of an expired token when the screen loads.
 */
package com.talvebex;

import static com.talvebex.AppTestSupport.*;
import static org.junit.Assert.*;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ModifyInfoActivityTest {

	/**
	 * Waits until the phone field shows the given number, the sign that the user info has arrived,
	 * before any field is read or typed into.
	 */
	private static ModifyInfoActivity open(String phone) {
		ModifyInfoActivity a = Robolectric.buildActivity(ModifyInfoActivity.class).setup().get();
		idleUntil("the user info", 15000, () -> phone.equals(text(a, R.id.tv_phone)));
		return a;
	}

	@Test
	public void savesNicknameInvitationCodeAndPassword() throws IOException {
		configured();
		register("13900000830", "old830");
		assertEquals("登录成功", login("13900000830", "old830"));
		ModifyInfoActivity a = open("13900000830");
		assertEquals("", text(a, R.id.edit_nickname));
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_invitation_code).getVisibility());
		// The space, & and + in the nickname must come back unchanged on reopening.
		type(a, R.id.edit_nickname, "小明 8&3+0");
		type(a, R.id.edit_invitation_code, "INV830");
		type(a, R.id.edit_old_pwd, "old830");
		type(a, R.id.edit_new_pwd, "new830");
		type(a, R.id.edit_confirm_pwd, "new830");
		assertEquals("修改成功", toastAfter(a, R.id.btn_modify));
		assertTrue(a.isFinishing());

		a = open("13900000830");
		assertEquals("小明 8&3+0", text(a, R.id.edit_nickname));
		// Once an invitation code has been saved, its row is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.ll_invitation_code).getVisibility());
		assertEquals("密码错误", login("13900000830", "old830"));
		assertEquals("登录成功", login("13900000830", "new830"));
	}

	@Test
	public void passwordChecksRefuse() throws IOException {
		configured();
		register("13900000831", "old831");
		login("13900000831", "old831");
		ModifyInfoActivity a = open("13900000831");
		// The checks fire in order: the old password first, then the new password's length (five
		// characters is refused), then the confirmation match. The server's refusal of a wrong old
		// password comes last.
		type(a, R.id.edit_new_pwd, "new831");
		assertEquals(a.getString(R.string.hint_old_pwd), toastAfter(a, R.id.btn_modify));
		type(a, R.id.edit_old_pwd, "old831");
		type(a, R.id.edit_new_pwd, "new83");
		assertEquals(a.getString(R.string.hint_input_correct_new_pwd), toastAfter(a, R.id.btn_modify));
		type(a, R.id.edit_new_pwd, "new831");
		type(a, R.id.edit_confirm_pwd, "new832");
		assertEquals(a.getString(R.string.hint_input_pwd_differ), toastAfter(a, R.id.btn_modify));
		type(a, R.id.edit_old_pwd, "bad831");
		type(a, R.id.edit_confirm_pwd, "new831");
		assertEquals("原密码错误", toastAfter(a, R.id.btn_modify));
		assertFalse(a.isFinishing());
		// The refused attempts left the old password valid.
		assertEquals("登录成功", login("13900000831", "old831"));

		// A saved token that the server does not accept makes the next screen's load fail with the
		// session-expired toast.
		a.spUtil.putString("SP_TOKEN", "expired");
		Robolectric.buildActivity(ModifyInfoActivity.class).setup();
		until("the refusal", () -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
	}
}
