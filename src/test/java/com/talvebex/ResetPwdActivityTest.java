/*
 * Tests the password-reset screen with Robolectric and the shared AppTestSupport helpers. The
 * first test registers a user and reaches the reset screen through the login screen's
 * forgot-password link. It then asks for an SMS code, resets the password, and checks that the old
 * password fails and the new one logs in. The second test walks the form's checks in order and
 * confirms that a wrong code leaves the old password working.
 */
package com.talvebex;

import static com.talvebex.AppTestSupport.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ResetPwdActivityTest {

	@Test
	public void resetWithASmsCodeThenTheNewPasswordLogsIn() throws IOException {
		configured();
		register("13900000820", "old820");
		LoginAcitity login = Robolectric.buildActivity(LoginAcitity.class).setup().get();
		login.findViewById(R.id.tv_forget_pwd).performClick();
		ResetPwdActivity a = open(login, ResetPwdActivity.class, 10000).get();
		type(a, R.id.edit_username, "13900000820");
		assertEquals("验证码已发送", toastAfter(a, R.id.btn_sms_code));
		// The code is read back from the stub server, so this line must follow the click that asks
		// the server to send one.
		type(a, R.id.edit_sms_code, stub().codeFor("13900000820"));
		type(a, R.id.edit_pwd, "new820");
		type(a, R.id.edit_confirm_pwd, "new820");
		assertEquals("密码已重置", toastAfter(a, R.id.btn_reset));
		assertTrue(a.isFinishing());
		assertEquals("密码错误", login("13900000820", "old820"));
		assertEquals("登录成功", login("13900000820", "new820"));
	}

	@Test
	public void eachCheckRefusesAndTheServerRefusesAWrongCode() throws IOException {
		configured();
		register("13900000821", "old821");
		ResetPwdActivity a = Robolectric.buildActivity(ResetPwdActivity.class).setup().get();
		// Ten digits, one short of the number, fail the phone check on both buttons before any
		// other field is looked at.
		type(a, R.id.edit_username, "1390000082");
		assertEquals(a.getString(R.string.hint_input_correct_phone), toastAfter(a, R.id.btn_sms_code));
		assertEquals(a.getString(R.string.hint_input_correct_phone), toastAfter(a, R.id.btn_reset));
		type(a, R.id.edit_username, "13900000821");
		type(a, R.id.edit_pwd, "new82");
		// Five characters are refused here while the six-character passwords pass, and this check
		// comes before the confirm and code checks.
		assertEquals(a.getString(R.string.hint_input_correct_pwd), toastAfter(a, R.id.btn_reset));
		type(a, R.id.edit_pwd, "new821");
		type(a, R.id.edit_confirm_pwd, "new822");
		assertEquals(a.getString(R.string.hint_input_pwd_differ), toastAfter(a, R.id.btn_reset));
		type(a, R.id.edit_confirm_pwd, "new821");
		assertEquals(a.getString(R.string.hint_sms_code), toastAfter(a, R.id.btn_reset));
		// This code passes every local check, so the refusal toast comes from the server, and the
		// screen stays open.
		type(a, R.id.edit_sms_code, "0000000");
		assertEquals("验证码错误", toastAfter(a, R.id.btn_reset));
		assertFalse(a.isFinishing());
		assertEquals("登录成功", login("13900000821", "old821"));
	}
}
