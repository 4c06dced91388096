package com.ralderex.renrencupid;

import static com.ralderex.renrencupid.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.EditText;
import android.widget.ListView;

import com.ralderex.renrencupid.adapter.PhonebookAdapter;
import com.ralderex.renrencupid.content.AppUser;
import com.ralderex.renrencupid.controller.FriendBiz;
import com.ralderex.renrencupid.controller.RrhnCallback;
import com.ralderex.renrencupid.data.ContactInfo;
import com.ralderex.renrencupid.dataaccess.Phonebook;
import com.ralderex.renrencupid.utils.Hz2PinYin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The device contacts are stored, uploaded, and listed (not yet friends) under letters, with search. */
@RunWith(RobolectricTestRunner.class)
public class PhonebookTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** The device's address book (Robolectric has no contacts provider): one row per phone number. */
	public static class Contacts extends ContentProvider {
		private final List<ContentValues> rows = new ArrayList<ContentValues>();

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			if (!Phone.CONTENT_URI.equals(uri)) {
				return null;
			}
			MatrixCursor c = new MatrixCursor(projection);
			for (ContentValues row : rows) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					values[i] = row.get(projection[i]);
				}
				c.addRow(values);
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		startBackend();
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	}

	@After
	public void tearDown() {
		stopBackend();
	}

	private void contact(int id, String name, String number, String sortKey) {
		ContentValues v = new ContentValues();
		v.put(Phone.CONTACT_ID, id);
		v.put(Phone.DISPLAY_NAME, name);
		v.put(Phone.NUMBER, number);
		v.put(Phone.SORT_KEY_PRIMARY, sortKey);
		app.getContentResolver().insert(Phone.CONTENT_URI, v);
	}

	/** The user's friends as the server lists them, read through the app's FriendBiz. */
	private String friendsOnServer(int uid) {
		JSONObject[] r = new JSONObject[1];
		new FriendBiz(app).getMyFriends(uid, new RrhnCallback() {
			public void onSuccess(JSONObject json) {
				r[0] = json;
			}

			public void onFail(int code) {
				r[0] = new JSONObject();
			}
		}, null);
		waitUntil(() -> r[0] != null);
		return String.valueOf(r[0].opt("mfl"));
	}

	@Test
	public void contactsAreStoredUploadedAndTheNonFriendsListedUnderLettersWithSearch() throws Exception {
		signUp("13833330001", "李雷", 1, 1);
		AppUser wei = signUp("13833330002", "张伟", 1, 1);
		// sort keys as Android gives them for a Chinese locale
		contact(1, "李雷", "138 3333 0001", "LI 李 LEI 雷");
		contact(2, "张三", "+86 139-3333-0003", "ZHANG 张 SAN 三");
		contact(3, "Tom", "13933330004", "Tom");
		contact(4, "赵六", "13933330005", "ZHAO 赵 LIU 六");
		Robolectric.buildActivity(MainTabActivity.class).setup();
		assertTrue(waitUntil(() -> new Phonebook().count(app) == 4));
		// the server knows the contacts: 李雷, a user, is now a friend
		assertTrue(waitUntil(() -> friendsOnServer(wei.getUid()).contains("李雷")));

		PhonebookActivity book = Robolectric.buildActivity(PhonebookActivity.class).setup().get();
		ListView lv = (ListView) book.findViewById(R.id.lvPhoneBook);
		assertTrue(waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3));
		String rows = textOf(lv);
		assertFalse(rows.contains("李雷"));
		assertTrue(rows, rows.startsWith("T\nTom\n13933330004\nZ\n张三\n+8613933330003\n赵六\n"));

		EditText search = (EditText) book.findViewById(R.id.txtSearchBox);
		search.setText("zhangs");
		assertEquals(1, lv.getAdapter().getCount());
		search.setText("赵");
		assertEquals(1, lv.getAdapter().getCount());
		lv.performItemClick(lv.getChildAt(0), 0, lv.getItemIdAtPosition(0));
		IntentForResult next = shadowOf(book).getNextStartedActivityForResult();
		assertEquals(RecommendActivity.class.getName(), next.intent.getComponent().getClassName());
		assertEquals("13933330005", next.intent.getStringExtra("phone"));
	}

	@Test
	public void aFriendListedWithoutAPhoneNumberHidesNoContact() throws Exception {
		ContactInfo tom = new ContactInfo();
		tom.setName("Tom");
		tom.setPhoneNumber("13933330004");
		tom.setSortKey("Tom");
		List<ContactInfo> contacts = new ArrayList<ContactInfo>();
		contacts.add(tom);
		ListView lv = new ListView(Robolectric.buildActivity(Activity.class).setup().get());
		lv.setAdapter(new PhonebookAdapter(lv.getContext(), contacts, new JSONArray("[{\"id\":5,\"nn\":\"李雷\"}]")));
		assertEquals("T\nTom\n13933330004\n", textOf(lv.getAdapter().getView(0, null, lv)));
	}

	@Test
	public void firstLettersOfChineseLatinAndOtherNames() {
		assertEquals('z', Hz2PinYin.getFirstLetter("张三"));
		assertEquals('l', Hz2PinYin.getFirstLetter("吕布"));
		assertEquals('T', Hz2PinYin.getFirstLetter("Tom"));
		assertEquals('a', Hz2PinYin.getFirstLetter("amy"));
		assertEquals('#', Hz2PinYin.getFirstLetter("007"));
		assertEquals('#', Hz2PinYin.getFirstLetter("★星"));
		assertEquals('#', Hz2PinYin.getFirstLetter(""));
		assertEquals('#', Hz2PinYin.getFirstLetter(null));
	}
}
