/*
 * Runs one HTTP request on its own Thread: a GET, or a POST when a body was put, with any extra
 * headers added. Callers take an instance from NewInstance and set headers, body and listener.
 * They then call execute with the URL, and run reads those fields on the new thread. OnGetResponse
 * is called on the worker thread. The result code is then sent as a Message to a Handler made at
 * listener registration, which calls OnUpdateView on the registering thread.
 */
package com.easemob.chatui;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class VNetClientEx extends Thread {
	/**
	 * Read timeout in ms; CONN_TIMEOUT bounds connection setup.
	 */
	private static final int SO_TIMEOUT = 20000;
	// Timeout 设置
	private static final int CONN_TIMEOUT = 10000;
	// Apache HTTP Client Object
	private static HttpClient _client;
	private HttpEntity _entity;
	private String _contentType;
	// 事件通知监听
	private OnVNetCallbackListener _callback;
	private View _view;
	/**
	 * Made with the listener; while null, OnUpdateView is never called.
	 */
	private Handler uiHandler;
	private String uri;
	/**
	 * Extra headers: one value per name, added in HashMap order after User-Agent.
	 */
	private HashMap<String, String> headers;

	private VNetClientEx() {
	};

	public static VNetClientEx NewInstance() {
		VNetClientEx net = new VNetClientEx();
		net.headers = new HashMap<String, String>();
		return net;
	}

	/**
	 * Synchronized, so threads from several instances starting together build only one client; its
	 * settings match VNetClient's.
	 */
	private static synchronized void EnsureHttpClient() {
		if (_client == null) {
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setUseExpectContinue(params, true);
			// Timeout 设置
			HttpConnectionParams.setConnectionTimeout(params, CONN_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
			SchemeRegistry schreg = new SchemeRegistry();
			schreg.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schreg.register(new Scheme("https", SSLSocketFactory
					.getSocketFactory(), 443));
			ThreadSafeClientConnManager connManager = new ThreadSafeClientConnManager(
					params, schreg);
			_client = new DefaultHttpClient(connManager, params);
		}
	}

	/**
	 * 添加额外的Header
	 * @param key
	 * @param value
	 */
	public void appendHeader(String key, String value) {
		// A repeated key replaces the earlier value.
		headers.put(key, value);
	}

	/**
	 * 开始运行HTTP方法
	 * @param url
	 */
	public void execute(String url) {
		// Each instance runs once; a second execute makes Thread.start throw
		// IllegalThreadStateException.
		this.uri = url;
		this.start();
	}

	@Override
	public void run() {
		// Set to 0 once _client.execute returns, before the listener runs, so a response of any
		// HTTP status counts as success.
		int ret = -1;

		EnsureHttpClient();
		HttpUriRequest req;
		if (_entity == null) {
			HttpGet get = new HttpGet(uri);
			req = get;
		} else {
			HttpPost post = new HttpPost(uri);
			post.addHeader("Content-Type", _contentType);
			post.setEntity(_entity);
			req = post;
			_entity = null;
		}
		// A header appended under the name User-Agent is added as a second header, not a
		// replacement.
		req.addHeader("User-Agent", VNetClient.UA);
		for (String key : headers.keySet()) {
			req.addHeader(key, headers.get(key));
		}
		try {
			HttpResponse rsp = _client.execute(req);
			ret = 0;
			// Without a listener the content is consumed so the connection returns to the pooled
			// manager.
			if (_callback != null) {
				HttpEntity entity = rsp.getEntity();
				_callback.OnGetResponse(entity);

			} else if (rsp.getEntity() != null) {
				rsp.getEntity().consumeContent();
			}
		} catch (ClientProtocolException e) {
			// Only ClientProtocolException and IOException are caught; either leaves ret at -1.
			Log.e("VNetClient", "error:" + e.toString());
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("VNetClient", "error:" + e.toString());
			e.printStackTrace();
		}

		// 如果存在Handler，将会通知_callback在UI线程中执行
		if (uiHandler != null) {
			// msg.what carries ret: 0 for success, -1 for failure.
			Message msg = uiHandler.obtainMessage();
			msg.what = ret;
			uiHandler.sendMessage(msg);
		}
	}

	public void attachView(View view) {
		_view = view;
	}

	/**
	 * 设置事件回调接口，api与原AsyncTask相同，会默认在调用线程中执行
	 * @param callback 设置回调事件处理接口
	 */
	public void addNetCallbackListener(OnVNetCallbackListener callback) {
		// new Handler() binds to the calling thread's Looper, so register from the UI thread
		// before execute; on a thread without a Looper it throws.
		_callback = callback;
		uiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (_callback != null) {
					// Runs on the registering thread; e.g. a failed request sends what -1 and
					// calls OnUpdateView(false, view).
					_callback.OnUpdateView(msg.what == 0, _view);
				}
			}
		};
	}

	/**
	 * 添加事件回调接口
	 * @param callback 设置回调事件处理接口
	 * @param dispachUIThread 是否将调用在UI线程中执行
	 */
	public void addNetCallbackListener(OnVNetCallbackListener callback,
			boolean dispachUIThread) {
		_callback = callback;
		// With false no Handler is made, so on a fresh instance only OnGetResponse is ever called.
		if (dispachUIThread) {
			uiHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (_callback != null) {
						_callback.OnUpdateView(msg.what == 0, _view);
					}
				}
			};
		}
	}

	/**
	 * contentType becomes the POST Content-Type header.
	 */
	public void putEntity(HttpEntity entity, String contentType) {
		_entity = entity;
		_contentType = contentType;
	}

	/**
	 * 添加字符串作为body
	 * @param str 内容对象
	 * @throws UnsupportedEncodingException 异常说明
	 */
	public void putString(String str) throws UnsupportedEncodingException {
		_entity = new StringEntity(str, "UTF-8");
		_contentType = "text/plain";
	}

	/**
	 * 添加URL FORM ENCODED作为body
	 * @param list 键值对
	 * @throws UnsupportedEncodingException 异常说明
	 */
	public void putUrlEncodedFormList(List<NameValuePair> list)
			throws UnsupportedEncodingException {
		// Encodes the pairs as UTF-8 form data; e.g. the pair (a, "b c") becomes a=b+c.
		_entity = new UrlEncodedFormEntity(list, "UTF-8");
		_contentType = "application/x-www-form-urlencoded";
	}

	/**
	 * 添加JsonObject作为body
	 * @param jsonObj 对象
	 * @throws UnsupportedEncodingException 异常说明
	 */
	public void putJsonObject(JSONObject jsonObj)
			throws UnsupportedEncodingException {
		String str = jsonObj.toString();
		_entity = new StringEntity(str, "UTF-8");
		_contentType = "application/json";
	}

	/**
	 * 添加custom内容作为body
	 * @param data
	 */
	public void putBytes(byte[] data) {
		_entity = new ByteArrayEntity(data);
		_contentType = "application/octet-stream";
	}

	/**
	 * Call this after any put*, since each put* sets its own content type.
	 */
	public void setContentType(String contentType) {
		_contentType = contentType;
	}

	/**
	 * HttpEntity帮助方法，获取字符串内容
	 * @param entity 实体对象
	 * @return 字符串
	 * @throws ParseException 异常说明
	 * @throws IOException 异常说明
	 */
	public String getString(HttpEntity entity) throws ParseException,
			IOException {
		// A streamed response body can be read only once, so use one of these helpers per
		// response.
		return EntityUtils.toString(entity);
	}

	/**
	 * HttpEntity帮助方法，获取JsonObject
	 * @param entity 实体对象
	 * @return Json对象
	 * @throws ParseException 异常说明
	 * @throws IOException 异常说明
	 * @throws JSONException 异常说明
	 */
	public JSONObject GetJsonObject(HttpEntity entity) throws ParseException,
			IOException, JSONException {
		String str = EntityUtils.toString(entity);
		JSONObject jsonObj = new JSONObject(str);
		return jsonObj;
	}

	/**
	 * HttpEntity帮助方法，获取内容内容
	 * @param entity 实体对象
	 * @return 字节流
	 * @throws IOException 异常说明
	 */
	public byte[] GetBytes(HttpEntity entity) throws IOException {
		return EntityUtils.toByteArray(entity);
	}

	/**
	 * HttpEntity帮助方法，获取内容流
	 * @param entity 实体对象
	 * @return 流
	 * @throws IllegalStateException 异常说明
	 * @throws IOException 异常说明
	 */
	public InputStream GetStream(HttpEntity entity)
			throws IllegalStateException, IOException {
		// The caller reads and closes the stream, which frees the connection.
		return entity.getContent();
	}
}
