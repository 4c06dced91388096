package com.ralderex.renrencupid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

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

/** A phone number gets a code; the code logs in to the main screen or to registration. */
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
		assertEquals(phone, AppTestSupport.text(vcode, R.id.tvPhone));
		Button resend = (Button) vcode.findViewById(R.id.btnResend);
		assertEquals("60秒后重发", resend.getText().toString());
		assertFalse(resend.isEnabled());
		assertTrue(AppTestSupport.waitUntil(() -> "59秒后重发".equals(resend.getText().toString())));

		String code = AppTestSupport.codeFor(phone);
		String wrong = (code.charAt(0) == '9' ? "0" : "9") + code.substring(1);
		((EditText) vcode.findViewById(R.id.txtVCode)).setText(wrong);
		vcode.findViewById(R.id.btnOK).performClick();
		String invalid = vcode.getString(R.string.msg_invalid_vcode);
		assertTrue(AppTestSupport.waitUntil(() -> invalid.equals(ShadowToast.getTextOfLatestToast())));
		assertNull(Shadows.shadowOf(vcode).getNextStartedActivity());

		Intent next = enterCode(vcode, code);
		assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("status", 0));
	}

	@Test
	public void expiredCodeShowsItsMessage() {
		System.setProperty("backend.codeTtl", "0");
		try {
			String phone = "13800000004";
			VCodeActivity vcode = askCode(phone);
			((EditText) vcode.findViewById(R.id.txtVCode)).setText(AppTestSupport.codeFor(phone));
			vcode.findViewById(R.id.btnOK).performClick();
			String expired = vcode.getString(R.string.msg_expired_vcode);
			assertTrue(AppTestSupport.waitUntil(() -> expired.equals(ShadowToast.getTextOfLatestToast())));
			assertNull(Shadows.shadowOf(vcode).getNextStartedActivity());
		} finally {
			System.clearProperty("backend.codeTtl");
		}
	}

	private static int codesSent(String phone) {
		return AppTestSupport.consoleText().split("code for " + phone + ":", -1).length - 1;
	}

	@Test
	public void resentCodesLeaveTheLatestOneToLogIn() {
		String phone = "13800000003";
		VCodeActivity vcode = askCode(phone);
		for (int i = 2; i <= 3; i++) {
			final int sent = i;
			// pressed again after the countdown; the request goes without a listener
			vcode.findViewById(R.id.btnResend).performClick();
			assertTrue(AppTestSupport.waitUntil(() -> codesSent(phone) == sent));
		}
		Intent next = enterCode(vcode, AppTestSupport.codeFor(phone));
		assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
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
			assertNull(Shadows.shadowOf(login).getNextStartedActivity());
			assertNull(AppTestSupport.codeFor(bad));
		}
	}
}
