package com.ralderex.renrencupid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;

import com.ralderex.renrencupid.controller.ResourceBiz;
import com.ralderex.renrencupid.data.FriendOverviewInfo;
import com.ralderex.renrencupid.model.dpo.AppDpo;
import com.ralderex.renrencupid.model.dpo.UserInfoHelper;
import com.ralderex.renrencupid.utils.JSONFormatter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.AbstractMap.SimpleEntry;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import kankan.wheel.widget.WheelView;

/** The Me tab shows the own profile; edits and album photos reach the server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	private MainTabActivity tabs;
	private int uid;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startBackend();
		uid = AppTestSupport.signUp("13700000001", "阿杰", 1, 1).getUid();
		AppTestSupport.editProfile(new JSONObject().put("bi", new JSONObject().put("so", "周末爱爬山"))
				.put("tabs", new JSONArray().put("幽默").put("靠谱")));
		tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		tabs.findViewById(R.id.main_tab_self).performClick();
		ShadowLooper.idleMainLooper();
	}

	@After
	public void tearDown() {
		AppTestSupport.stopBackend();
	}

	private String shown(int id) {
		return AppTestSupport.textOf(tabs.findViewById(id));
	}

	/** Starts the screen that was opened, with the intent it was opened with. */
	private <T extends Activity> T open(Class<T> type, Intent started) {
		assertEquals(type.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(type, started).setup().get();
	}

	private static void pickFromWheel(Activity caller, int item) {
		Intent started = AppTestSupport.nextStarted(caller);
		WidgetWheelHolo wheel = Robolectric.buildActivity(WidgetWheelHolo.class, started).setup().get();
		((WheelView) wheel.findViewById(R.id.wheel_holo)).setCurrentItem(item);
		wheel.findViewById(R.id.tvOK).performClick();
		Shadows.shadowOf(caller).receiveResult(started, Activity.RESULT_OK, Shadows.shadowOf(wheel).getResultIntent());
	}

	@Test
	public void meTabShowsTheProfileAndAnEditedHeight() {
		assertTrue(AppTestSupport.waitUntil(() -> shown(R.id.info_basic).contains("170cm")
				&& shown(R.id.info_user_tag).contains("靠谱") && shown(R.id.info_mood_message).contains("周末爱爬山")
				&& shown(R.id.info_album).contains("0张照片")));
		assertTrue(shown(R.id.info_basic).contains("阿杰"));
		assertTrue(shown(R.id.info_header).contains("北京 东城区"));
		assertTrue(shown(R.id.info_header).contains(tabs.getString(R.string.coin)));

		tabs.findViewById(R.id.info_basic).findViewById(R.id.basic_title_bar).findViewById(R.id.title_bar_extra).performClick();
		Intent started = AppTestSupport.nextStarted(tabs);
		assertEquals(1, started.getIntExtra("block", -1));
		SelfInfoDetailActivity detail = open(SelfInfoDetailActivity.class, started);
		assertTrue(AppTestSupport.waitUntil(() -> AppTestSupport.textOf(detail.findViewById(R.id.tvHeight)).contains("170")));
		detail.findViewById(R.id.tvHeight).performClick();
		pickFromWheel(detail, 25);
		detail.findViewById(R.id.action_right).performClick();
		assertTrue(AppTestSupport.waitUntil(detail::isFinishing));
		Shadows.shadowOf(tabs).receiveResult(started, Activity.RESULT_OK, Shadows.shadowOf(detail).getResultIntent());
		assertTrue(AppTestSupport.waitUntil(() -> shown(R.id.info_basic).contains("175cm")));
	}

	@Test
	public void aMarriedUsersDetailSavesThePickedGender() throws Exception {
		int wed = AppTestSupport.signUp("13700000002", "老周", 1, 2).getUid();
		Intent i = new Intent(tabs, SelfInfoDetailMarriedActivity.class).putExtra("fid", wed).putExtra("gender", 1);
		SelfInfoDetailMarriedActivity detail = Robolectric.buildActivity(SelfInfoDetailMarriedActivity.class, i).setup().get();
		assertTrue(AppTestSupport.waitUntil(() -> "男".equals(AppTestSupport.text(detail, R.id.tvGender))));
		detail.findViewById(R.id.tvGender).performClick();
		pickFromWheel(detail, 1);
		assertEquals("女", AppTestSupport.text(detail, R.id.tvGender));
		detail.findViewById(R.id.action_right).performClick();
		assertTrue(AppTestSupport.waitUntil(detail::isFinishing));
		assertEquals(2, new JSONObject(Shadows.shadowOf(detail).getResultIntent().getStringExtra("bi")).getInt("gd"));
	}

	@Test
	public void albumPhotosAreAddedAndOneDeleted() throws Exception {
		tabs.findViewById(R.id.btnPicAdd).performClick();
		Intent menuStarted = AppTestSupport.nextStarted(tabs);
		WidgetMenuPhoto menu = open(WidgetMenuPhoto.class, menuStarted);
		menu.onAlbumClick(null);
		Shadows.shadowOf(tabs).receiveResult(menuStarted, Activity.RESULT_OK, Shadows.shadowOf(menu).getResultIntent());

		Intent addStarted = AppTestSupport.nextStarted(tabs);
		PhotoAddActivity add = open(PhotoAddActivity.class, addStarted);
		for (int i = 0; i < 2; i++) {
			File f = new File(add.getCacheDir(), "p" + i + ".jpg");
			ImageIO.write(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB), "jpg", f);
			GridView grid = (GridView) add.findViewById(R.id.photo_add_grid);
			grid.getAdapter().getView(i, null, grid).findViewById(R.id.item_photo).performClick();
			Intent pick = AppTestSupport.nextStarted(add);
			Shadows.shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		}
		add.findViewById(R.id.action_right).performClick();
		Shadows.shadowOf(tabs).receiveResult(addStarted, Activity.RESULT_OK, Shadows.shadowOf(add).getResultIntent());
		assertTrue(AppTestSupport.waitUntil(() -> shown(R.id.info_album).contains("2张照片")));

		// the gallery opened from the album deletes the photo it shows
		tabs.findViewById(R.id.panPhotos).findViewWithTag(0).performClick();
		Intent galleryStarted = AppTestSupport.nextStarted(tabs);
		assertTrue(galleryStarted.getBooleanExtra("editable", false));
		PhotoGalleryActivity gallery = open(PhotoGalleryActivity.class, galleryStarted);
		gallery.findViewById(R.id.photo_gallery_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppTestSupport.waitUntil(() -> Shadows.shadowOf(gallery).getResultIntent() != null));
		Shadows.shadowOf(tabs).receiveResult(galleryStarted, Activity.RESULT_OK, Shadows.shadowOf(gallery).getResultIntent());
		assertTrue(shown(R.id.info_album).contains("1张照片"));

		// the server holds the one photo left
		AppDpo.getInstance().loadUserAlbum(tabs, uid);
		assertTrue(AppTestSupport.waitUntil(() -> AppDpo.getInstance().getUserAlbum(uid) != null
				&& AppDpo.getInstance().getUserAlbum(uid).getJsonPhotoNames().length() == 1));
	}

	@Test
	public void profileValuesAreLookedUpAndFormatted() throws Exception {
		// areas from res/raw/area.sql: the whole file is loaded, a sub-area comes with its parent
		ResourceBiz res = new ResourceBiz(tabs);
		List<SimpleEntry<String, String>> top = res.getResourceArea(0);
		assertEquals(34, top.size());
		assertEquals("北京", top.get(0).getValue());
		assertEquals("[8200=澳门, 8203=路环]", res.getResourceAreaItem(8203).toString());
		assertEquals(1, res.getResourceAreaItem(1100).size());
		// option lists from res/xml: a minimum keeps the higher keys only
		assertEquals("[3=本科, 4=硕士, 5=博士]", res.getResourceList(R.xml.degree, 3).toString());
		assertEquals("20000元以上", res.getResourceMap(R.xml.income).get(7));

		assertEquals("澳门 路环", UserInfoHelper.getResidence(tabs, 8203));
		assertEquals("北京", UserInfoHelper.getResidence(tabs, 1100));
		assertEquals("北京 东城区 本科 28岁 ", UserInfoHelper.getUserIntro(tabs, 1101, 3, 28, 0));
		assertEquals("25岁以上", UserInfoHelper.getSelectionSpouseAge(tabs, 25, 120));
		assertEquals("不限", UserInfoHelper.getSelectionSpouseHeight(tabs, 0, 0));
		assertEquals("3000元-10000元", UserInfoHelper.getSelectionSpouseSalary(tabs, 3, 5));

		// friend lists by phone: the first entry of a phone wins, one without a name is left out
		JSONArray list = new JSONArray()
				.put(new JSONObject("{id:1,st:1,nn:'甲',gd:1,pn:'13700000009'}"))
				.put(new JSONObject("{id:2,st:1,nn:'乙',gd:2,pn:'13700000009',re:1}"))
				.put(new JSONObject("{id:3,st:1,gd:2,pn:'13700000008'}"));
		Map<String, FriendOverviewInfo> byPhone = JSONFormatter.formatFriendOverviewInfoMap(list);
		assertEquals(1, byPhone.size());
		assertEquals("甲", byPhone.get("13700000009").getNickName());
		assertEquals(1, byPhone.get("13700000009").getUid());
	}
}
