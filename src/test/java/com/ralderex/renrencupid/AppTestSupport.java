package com.ralderex.renrencupid;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.ralderex.net.OnVNetCallbackListener;
import com.ralderex.renrencupid.config.PlatformConfig;
import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.content.AppUser;
import com.ralderex.renrencupid.controller.AccountBiz;
import com.ralderex.renrencupid.controller.FriendBiz;
import com.ralderex.renrencupid.controller.RrhnCallback;
import com.ralderex.renrencupid.model.DcoEvent;
import com.ralderex.renrencupid.model.dpo.AppDpo;
import com.ralderex.renrencupid.model.dpo.DpoEvent;
import com.ralderex.renrencupid.utils.GZipUtils;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;
import de.greenrobot.event.EventBus;

/** Shared by the job tests: the backend stand-in on this machine, waiting, and signing up a user. */
public final class AppTestSupport {
	private static final ByteArrayOutputStream console = new ByteArrayOutputStream();
	private static PrintStream realOut;

	private AppTestSupport() {
	}

	/**
	 * Starts a backend with fresh state on a free local port, points the app at it, records what it prints,
	 * and clears the app data an earlier test left in this JVM.
	 */
	public static void startBackend() throws Exception {
		resetAppData();
		if (realOut == null) {
			realOut = System.out;
			System.setOut(new PrintStream(new TeeStream(realOut), true, "UTF-8"));
		}
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		BackendServer.start(port);
		PlatformConfig.baseUrl = "http://127.0.0.1:" + port;
	}

	public static void stopBackend() {
		BackendServer.stop();
	}

	/** The last verification code the backend printed for the phone. */
	public static String codeFor(String phone) {
		Matcher m = Pattern.compile("code for " + phone + ": (\\d+)").matcher(consoleText());
		String code = null;
		while (m.find()) {
			code = m.group(1);
		}
		return code;
	}

	public static synchronized String consoleText() {
		try {
			return console.toString("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs the main looper, with the background requests going on, until cond holds (30 s at most). */
	public static boolean waitUntil(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (cond.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return false;
	}

	/** The next screen the activity opens, waiting for it. */
	public static Intent nextStarted(Activity activity) {
		final Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The text of the activity's text view with that id. */
	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** All the text the view shows, for asserting what a user sees. */
	public static String textOf(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/**
	 * Signs up and signs in a new active user through the app's own AccountBiz calls, as the login and
	 * register screens do, and returns it.
	 */
	public static AppUser signUp(String phone, String name, int gender, int married) throws Exception {
		Activity none = null;
		JSONObject login = request(biz -> biz.doVerify(phone), null);
		if (login.getInt("rc") != 0) {
			throw new AssertionError("verify: " + login);
		}
		JSONObject rsp = request(biz -> biz.doLogin(phone, codeFor(phone)), none);
		AppUser user = new AppUser();
		user.setUid(rsp.getInt("id"));
		user.setName(name);
		user.setSid(rsp.getString("sid"));
		user.setMid(rsp.getString("mid"));
		user.setMpwd(rsp.getString("mpwd"));
		user.setGender(gender);
		user.setMarried(married);
		JSONObject bi = new JSONObject().put("nn", name).put("gd", gender).put("st", married)
				.put("ph", "head" + user.getUid()).put("age", 28).put("he", 170).put("ed", 3).put("rs", 1101);
		JSONObject edit = new JSONObject().put("id", user.getUid()).put("bi", bi);
		JSONObject done = request(biz -> biz.doModifyProfile(edit), none);
		if (done.getInt("rc") != 0) {
			throw new AssertionError("profile: " + done);
		}
		AppContext.signin(RuntimeEnvironment.getApplication(), user, true);
		return user;
	}

	/**
	 * Forgets what the app's in-memory model (AppDpo) and its event bus hold, as a new start of the
	 * app would. A fresh bus also drops an earlier test's main-thread delivery that the looper reset
	 * cut off, which would otherwise hold back every later one. The chat stand-in forgets its
	 * conversations too, since a fresh backend hands out the same mids again.
	 */
	public static void resetAppData() throws Exception {
		java.lang.reflect.Field f = AppDpo.class.getDeclaredField("sDpoSingleton");
		f.setAccessible(true);
		f.set(null, null);
		f = EventBus.class.getDeclaredField("defaultInstance");
		f.setAccessible(true);
		f.set(null, null);
		f = EMChatManager.class.getDeclaredField("store");
		f.setAccessible(true);
		((java.util.Map<?, ?>) f.get(EMChatManager.getInstance())).clear();
	}

	/** Runs an app command and waits for the DcoEvent (or DpoEvent) the app posts when the server has answered it. */
	public static void run(Enum<?> done, Runnable command) {
		Events events = new Events();
		EventBus.getDefault().register(events);
		try {
			command.run();
			if (!waitUntil(() -> events.got.contains(done))) {
				throw new AssertionError("no " + done);
			}
		} finally {
			EventBus.getDefault().unregister(events);
		}
	}

	public static final class Events {
		final List<Enum<?>> got = new CopyOnWriteArrayList<>();

		public void onEvent(DcoEvent e) {
			got.add(e.getEventType());
		}

		public void onEvent(DpoEvent e) {
			got.add(e.getEventType());
		}
	}

	/** The current user recommends the person with this phone, as RecommendActivity does; the two become friends. */
	public static void befriend(String phone) throws Exception {
		final JSONObject[] result = new JSONObject[1];
		JSONObject req = new JSONObject().put("id", AppContext.getCurrentUser().getUid()).put("pn", phone);
		new FriendBiz(RuntimeEnvironment.getApplication()).doRecommendNew(req, new RrhnCallback() {
			@Override
			public void onSuccess(JSONObject json) {
				result[0] = json;
			}

			@Override
			public void onFail(int res) {
				result[0] = new JSONObject();
			}
		}, null);
		if (!waitUntil(() -> result[0] != null) || result[0].optInt("rc", -1) != 0) {
			throw new AssertionError("recommend: " + result[0]);
		}
	}

	/** Another user on another phone: the app starts anew signed in as them. */
	public static void switchTo(AppUser user) throws Exception {
		AppContext.signin(RuntimeEnvironment.getApplication(), user, true);
		resetAppData();
	}

	/** The text of every row the list holds (past its header and footer), "" before it has an adapter. */
	public static String rows(ListView lv) {
		ListAdapter a = lv.getAdapter();
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			sb.append(textOf(a.getView(i, null, lv)));
		}
		return sb.toString();
	}

	/** Filters through WidgetFriendFilter as the user would: opens it, picks the option, saves. */
	public static void filter(Activity a, View open, int option) {
		open.performClick();
		ShadowActivity s = Shadows.shadowOf(a);
		Intent request = s.getNextStartedActivityForResult().intent;
		Activity w = Robolectric.buildActivity(WidgetFriendFilter.class, request).setup().get();
		w.findViewById(option).performClick();
		w.findViewById(R.id.btnSave).performClick();
		s.receiveResult(request, Shadows.shadowOf(w).getResultCode(), Shadows.shadowOf(w).getResultIntent());
	}

	/** Hands a result back to the request the activity (or one of its fragments) started last. */
	public static void answer(Activity a, int result, Intent data) {
		ShadowActivity s = Shadows.shadowOf(a);
		s.receiveResult(s.getNextStartedActivityForResult().intent, result, data);
	}

	/** Sends a profile edit ("bi", "di", "tabs") for the signed-in user through AccountBiz. */
	public static void editProfile(JSONObject edit) throws Exception {
		edit.put("id", AppContext.getCurrentUser().getUid());
		JSONObject done = request(biz -> biz.doModifyProfile(edit), null);
		if (done.getInt("rc") != 0) {
			throw new AssertionError("profile: " + done);
		}
	}

	private interface Call {
		void run(AccountBiz biz) throws Exception;
	}

	private static JSONObject request(Call call, Activity unused) throws Exception {
		final JSONObject[] result = new JSONObject[1];
		AccountBiz biz = new AccountBiz(RuntimeEnvironment.getApplication(), new OnVNetCallbackListener() {
			@Override
			public void OnGetResponse(HttpEntity entity) {
				try {
					result[0] = new JSONObject(GZipUtils.decompress(EntityUtils.toByteArray(entity)));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}

			@Override
			public void OnUpdateView(boolean ok, View v) {
			}
		});
		call.run(biz);
		if (!waitUntil(() -> result[0] != null)) {
			throw new AssertionError("no answer from the backend");
		}
		return result[0];
	}

	private static final class TeeStream extends java.io.OutputStream {
		private final PrintStream out;

		TeeStream(PrintStream out) {
			this.out = out;
		}

		@Override
		public void write(int b) {
			out.write(b);
			synchronized (AppTestSupport.class) {
				console.write(b);
			}
		}

		@Override
		public void write(byte[] b, int off, int len) {
			out.write(b, off, len);
			synchronized (AppTestSupport.class) {
				console.write(b, off, len);
			}
		}
	}
}
