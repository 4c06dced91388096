package com.ralderex.renrencupid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.controller.AccountBiz;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import kankan.wheel.widget.WheelView;

/** A new account walks the register steps and ends on the main screen with its profile stored. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	private static final String PHONE = "13900000001";
	private RegisterActivity register;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startBackend();
		AppContext.signout(RuntimeEnvironment.getApplication());
		// a new number logs in on the code screen, which sends it on to registration
		new AccountBiz(RuntimeEnvironment.getApplication()).doVerify(PHONE);
		assertTrue(AppTestSupport.waitUntil(() -> AppTestSupport.codeFor(PHONE) != null));
		VCodeActivity vcode = Robolectric.buildActivity(VCodeActivity.class,
				new Intent().putExtra("phone", PHONE)).setup().get();
		((EditText) vcode.findViewById(R.id.txtVCode)).setText(AppTestSupport.codeFor(PHONE));
		vcode.findViewById(R.id.btnOK).performClick();
		register = Robolectric.buildActivity(RegisterActivity.class, AppTestSupport.nextStarted(vcode)).setup().get();
	}

	@After
	public void tearDown() {
		AppTestSupport.stopBackend();
	}

	/** Runs the screen the register activity opened for a result and hands its result back. */
	private void pick(Class<? extends Activity> widget, int item) {
		Intent started = AppTestSupport.nextStarted(register);
		assertEquals(widget.getName(), started.getComponent().getClassName());
		Activity w = Robolectric.buildActivity(widget, started).setup().get();
		if (item >= 0) {
			((WheelView) w.findViewById(R.id.wheel_holo)).setCurrentItem(item);
		}
		w.findViewById(R.id.tvOK).performClick();
		Shadows.shadowOf(register).receiveResult(started, Activity.RESULT_OK, Shadows.shadowOf(w).getResultIntent());
	}

	private void forward() {
		register.getSupportActionBar().getCustomView().findViewById(R.id.action_forward).performClick();
		ShadowLooper.idleMainLooper();
	}

	private void click(int id) {
		register.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void stepsEndOnMainScreenWithTheProfileOnTheServer() throws Exception {
		click(R.id.btnSingle);
		click(R.id.btn_female);

		forward();
		assertEquals(register.getString(R.string.code_name_empty), ShadowToast.getTextOfLatestToast());
		((EditText) register.findViewById(R.id.txtNickName)).setText("小雨");
		forward();
		assertEquals(register.getString(R.string.code_photo_empty), ShadowToast.getTextOfLatestToast());

		// avatar: menu → album → crop
		click(R.id.imgPhoto);
		Intent menuStarted = AppTestSupport.nextStarted(register);
		WidgetMenuPhoto menu = Robolectric.buildActivity(WidgetMenuPhoto.class, menuStarted).setup().get();
		menu.onAlbumClick(null);
		Shadows.shadowOf(register).receiveResult(menuStarted, Activity.RESULT_OK, Shadows.shadowOf(menu).getResultIntent());
		File picked = new File(register.getCacheDir(), "picked.png");
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", picked);
		Intent pickStarted = AppTestSupport.nextStarted(register);
		assertEquals(Intent.ACTION_PICK, pickStarted.getAction());
		Shadows.shadowOf(register).receiveResult(pickStarted, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// the crop app gets the picked image and writes the square one where it is told to
		Intent crop = AppTestSupport.nextStarted(register);
		assertEquals(Uri.fromFile(picked), crop.getData());
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		ImageIO.write(new BufferedImage(320, 320, BufferedImage.TYPE_INT_RGB), "jpg", new File(out.getPath()));
		Shadows.shadowOf(register).receiveResult(crop, Activity.RESULT_OK, new Intent());
		assertNotNull(register.findViewById(R.id.imgPhoto).getBackground());

		click(R.id.tvCurrentAddress);
		pick(WidgetWheelArea.class, -1);
		assertEquals("北京 东城区", AppTestSupport.text(register, R.id.tvCurrentAddress));
		click(R.id.tvDegree);
		pick(WidgetWheelHolo.class, 2);
		assertEquals("本科", AppTestSupport.text(register, R.id.tvDegree));
		click(R.id.tvAge);
		pick(WidgetWheelHolo.class, 10);
		assertEquals("28岁", AppTestSupport.text(register, R.id.tvAge));
		click(R.id.tvHeight);
		pick(WidgetWheelHolo.class, 15);
		assertEquals("165cm", AppTestSupport.text(register, R.id.tvHeight));

		forward();
		Intent main = AppTestSupport.nextStarted(register);
		assertEquals(MainTabActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("小雨", AppContext.getCurrentUser().getName());

		// the Me tab shows what the server now holds
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, main).setup().get();
		tabs.findViewById(R.id.main_tab_self).performClick();
		ShadowLooper.idleMainLooper();
		View basic = tabs.findViewById(R.id.info_basic);
		assertTrue(AppTestSupport.waitUntil(() -> AppTestSupport.textOf(basic).contains("小雨")));
		String shown = AppTestSupport.textOf(basic);
		for (String v : new String[] { "28岁", "165cm", "本科", "北京 东城区" }) {
			assertTrue(v, shown.contains(v));
		}
		assertTrue(AppContext.getCurrentUser().getPhoto().startsWith("p"));
	}
}
