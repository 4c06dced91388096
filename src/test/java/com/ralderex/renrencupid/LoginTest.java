package com.ralderex.renrencupid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralderex.renrencupid.content.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** J1: a phone number gets a code; the code logs in to the main screen or to registration. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startBackend();
		AppContext.signout(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		AppTestSupport.stopBackend();
	}

	/** Types the phone on the login screen, asks for a code and opens the code screen it goes to. */
	private VCodeActivity askCode(String phone) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.txtPhone)).setText(phone);
		login.findViewById(R.id.btnLogin).performClick();
		Intent next = AppTestSupport.nextStarted(login);
		assertEquals(VCodeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(AppTestSupport.waitUntil(() -> AppTestSupport.codeFor(phone) != null));
		return Robolectric.buildActivity(VCodeActivity.class, next).setup().get();
	}

	private Intent enterCode(VCodeActivity vcode, String code) {
		((EditText) vcode.findViewById(R.id.txtVCode)).setText(code);
		vcode.findViewById(R.id.btnOK).performClick();
		return AppTestSupport.nextStarted(vcode);
	}

	@Test
	public void newNumberGetsCodeAndRightCodeGoesToRegistration() {
		String phone = "13800000001";
		VCodeActivity vcode = askCode(phone);
		assertEquals(phone, ((TextView) vcode.findViewById(R.id.tvPhone)).getText().toString());
		Button resend = (Button) vcode.findViewById(R.id.btnResend);
		assertEquals("60秒后重发", resend.getText().toString());
		assertFalse(resend.isEnabled());

		String code = AppTestSupport.codeFor(phone);
		String wrong = (code.charAt(0) == '9' ? "0" : "9") + code.substring(1);
		assertNull(enterCode(vcode, wrong));
		assertEquals(vcode.getString(R.string.msg_invalid_vcode), ShadowToast.getTextOfLatestToast());

		Intent next = enterCode(vcode, code);
		assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("status", 0));
	}

	@Test
	public void activeAccountLogsInToMainScreen() throws Exception {
		String phone = "13800000002";
		int uid = AppTestSupport.signUp(phone, "小林", 1, 1).getUid();
		AppContext.signout(RuntimeEnvironment.getApplication());

		VCodeActivity vcode = askCode(phone);
		Intent next = enterCode(vcode, AppTestSupport.codeFor(phone));
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("first", false));
		assertEquals(uid, AppContext.getCurrentUser().getUid());
		assertEquals("小林", AppContext.getCurrentUser().getName());
	}

	@Test
	public void shortOrForeignNumberIsRefusedBeforeAnyRequest() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText phone = (EditText) login.findViewById(R.id.txtPhone);
		for (String bad : new String[] { "1380000000", "23800000000" }) {
			phone.setText(bad);
			assertFalse(login.findViewById(R.id.btnLogin).isEnabled());
			login.onLoginClick(null);
			assertEquals(login.getString(R.string.code_invalid_phone_number), ShadowToast.getTextOfLatestToast());
		}
		assertNull(Shadows.shadowOf(login).getNextStartedActivity());
		assertFalse(AppTestSupport.consoleText().contains("code for 1380000000"));
	}
}
