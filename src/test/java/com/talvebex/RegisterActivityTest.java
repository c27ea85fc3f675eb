/*
 * Robolectric tests of registration. One test follows the agreement link, requests a code and
 * watches the resend countdown run out, then registers with the stub's code and signs in on the
 * login screen that registration opens. The other test triggers each refusal in turn, then a wrong
 * code that the server rejects.
 */
package com.talvebex;

import static com.talvebex.AppTestSupport.*;
import static org.junit.Assert.*;

import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	private static final String PHONE = "13900000800";

	@Test
	public void registerWithASmsCodeOpensLogin() {
		configured();
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// The agreement link starts the web screen with the agreement page as INTENT_URL.
		a.findViewById(R.id.tv_agreement).performClick();
		assertEquals("http://cfg-server.example/data/page/agreement.html",
				started(a, MyWebviewActivity.class).getStringExtra("INTENT_URL"));

		type(a, R.id.edit_username, PHONE);
		assertEquals("验证码已发送", toastAfter(a, R.id.btn_sms_code));
		// Once a code is sent, the button is disabled and shows a countdown. Three seconds later
		// the text has changed, and after 60 more seconds the button is enabled with its original
		// label.
		assertFalse(a.findViewById(R.id.btn_sms_code).isEnabled());
		String count = text(a, R.id.btn_sms_code);
		assertTrue(count, count.endsWith("秒后重新获取"));
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertNotEquals(count, text(a, R.id.btn_sms_code));
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		assertTrue(a.findViewById(R.id.btn_sms_code).isEnabled());
		assertEquals("获取验证码", text(a, R.id.btn_sms_code));

		type(a, R.id.edit_sms_code, stub().codeFor(PHONE));
		type(a, R.id.edit_pwd, "pwd800");
		type(a, R.id.edit_confirm_pwd, "pwd800");
		((CheckBox) a.findViewById(R.id.cb_greement)).setChecked(true);
		assertEquals("注册成功", toastAfter(a, R.id.btn_register));
		assertTrue(a.isFinishing());
		// The finishing registration screen starts login, which open waits for.
		LoginAcitity login = open(a, LoginAcitity.class, 10000).get();
		type(login, R.id.edit_username, PHONE);
		type(login, R.id.edit_pwd, "pwd800");
		assertEquals("登录成功", toastAfter(login, R.id.btn_login));
	}

	@Test
	public void eachCheckRefusesAndTheServerRefusesAWrongCode() {
		configured();
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Ten digits starting with 2: the same phone hint stops both the code request and the
		// registration.
		type(a, R.id.edit_username, "2390000080");
		assertEquals(a.getString(R.string.hint_input_correct_phone), toastAfter(a, R.id.btn_sms_code));
		assertEquals(a.getString(R.string.hint_input_correct_phone), toastAfter(a, R.id.btn_register));
		type(a, R.id.edit_username, "13900000801");
		// Five characters is refused as a password, while six passes.
		type(a, R.id.edit_pwd, "12345");
		assertEquals(a.getString(R.string.hint_input_correct_pwd), toastAfter(a, R.id.btn_register));
		type(a, R.id.edit_pwd, "123456");
		type(a, R.id.edit_confirm_pwd, "123457");
		assertEquals(a.getString(R.string.hint_input_pwd_differ), toastAfter(a, R.id.btn_register));
		type(a, R.id.edit_confirm_pwd, "123456");
		assertEquals(a.getString(R.string.hint_sms_code), toastAfter(a, R.id.btn_register));
		// Any non-empty code passes the local checks. Only the unchecked agreement box stops it,
		// and once the box is ticked the server rejects the code.
		type(a, R.id.edit_sms_code, "0000000");
		assertEquals(a.getString(R.string.hint_member_protocol), toastAfter(a, R.id.btn_register));
		((CheckBox) a.findViewById(R.id.cb_greement)).setChecked(true);
		assertEquals("验证码错误", toastAfter(a, R.id.btn_register));
		assertFalse(a.isFinishing());
	}
}
