/*
 * Runs one HTTP request as an Android AsyncTask: a GET when no body was put, a POST otherwise,
 * through one lazily built client shared by all instances. Callers take an instance from
 * NewInstance, optionally attach a view, listener and body, then execute it with the URL. On the
 * worker thread the response entity goes to OnGetResponse or is drained, and onPostExecute then
 * reports result 0 as success to OnUpdateView on the UI thread.
 */
package com.easemob.chatui;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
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

public final class VNetClient extends AsyncTask<String, Integer, Integer> {
	/**
	 * Milliseconds to wait for response data; CONN_TIMEOUT bounds connection setup.
	 */
	private static final int SO_TIMEOUT = 20000;
	// Timeout 设置
	private static final int CONN_TIMEOUT = 10000;
	// 客户端描述定义
	public static final String UA = "Android rrhn/1.0";
	// Apache HTTP Client Object
	private static HttpClient _client;
	
	/**
	 * Pending request body; non-null makes the request a POST.
	 */
	private HttpEntity _entity;
	private String _contentType;
	// 事件通知监听
	private OnVNetCallbackListener _callback;
	/**
	 * Returned in OnUpdateView so the listener can tell which view the result is for.
	 */
	private View _view;

	private VNetClient() {
	};

	public static VNetClient NewInstance() {
		VNetClient net = new VNetClient();
		Log.d("VNetClient", "NewInstance");
		return net;
	}

	/**
	 * Builds the static client on first use: HTTP/1.1 with Expect: 100-continue, 10 s connect and
	 * 20 s read timeouts, plain sockets on port 80, SSL on 443, and a thread-safe connection
	 * manager so concurrent tasks can share it.
	 */
	private static void EnsureHttpClient() {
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
	 * Returns 0 when the request and OnGetResponse finish without throwing, and -1 on any
	 * exception; only params[0], the URL, is read.
	 */
	@Override
	protected Integer doInBackground(String... params) {
		int ret = 0;
		String uri = params[0];
		EnsureHttpClient();
		HttpUriRequest req;
		if (_entity == null) {
			HttpGet get = new HttpGet(uri);
			req = get;
		} else {
			HttpPost post = new HttpPost(uri);
			// The content type comes from the last put* or setContentType call.
			post.addHeader("Content-Type", _contentType);
			post.setEntity(_entity);
			req = post;
			_entity = null;
		}
		req.addHeader("User-Agent", VNetClient.UA);
		try {
			HttpResponse rsp = _client.execute(req);
			// OnGetResponse runs here on the worker thread; with no listener the body is consumed
			// so the connection returns to the shared manager.
			if (_callback != null) {
				HttpEntity entity = rsp.getEntity();
				_callback.OnGetResponse(entity);
			} else {
				HttpEntity entity = rsp.getEntity();
				if (entity != null) {
					entity.consumeContent();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = -1;
		}
		return ret;
	}

	/**
	 * Runs on the UI thread after doInBackground; e.g. result -1 calls OnUpdateView(false, view).
	 */
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if (_callback != null) {
			_callback.OnUpdateView(result == 0, _view);
		}
	}

	/**
	 * 将参与者与指定View关联，View会在NetCallbackLisener中回传给使用者
	 * @param view 关联View
	 */
	public void attachView(View view){
		_view = view;
	}
	
	/**
	 * 设置事件回调接口，注意，调用此方法后，控制住在子线程，如果要使用UI线程，需要使用Handler或runonuithread
	 * @param callback 设置回调事件处理接口
	 */
	public void addNetCallbackListener(OnVNetCallbackListener callback) {
		_callback = callback;
	}

	/**
	 * 添加字符串作为body
	 * @param str 内容对象
	 * @throws UnsupportedEncodingException
	 */
	public void putString(String str) throws UnsupportedEncodingException {
		// Sends the text as UTF-8 bytes with Content-Type text/plain.
		_entity = new StringEntity(str, "UTF-8");
		_contentType = "text/plain";
	}

	public void putJsonObject(JSONObject jsonObj)
			throws UnsupportedEncodingException {
		String str = jsonObj.toString();
		_entity = new StringEntity(str, "UTF-8");
		_contentType = "application/json";
	}

	public void putBytes(byte[] data) {
		_entity = new ByteArrayEntity(data);
		_contentType = "application/octet-stream";
	}

	/**
	 * Call this after any put*, since each put* overwrites the content type.
	 */
	public void setContentType(String contentType) {
		_contentType = contentType;
	}

	/**
	 * HttpEntity帮助方法，获取字符串内容
	 * @param entity
	 * @return
	 * @throws ParseException
	 * @throws IOException
	 */
	public String getString(HttpEntity entity) throws ParseException,
			IOException {
		// A streamed response body can be read only once, so use one of these helpers per
		// response.
		return EntityUtils.toString(entity);
	}

	/**
	 * HttpEntity帮助方法，获取JsonObject
	 * @param entity
	 * @return
	 * @throws ParseException
	 * @throws IOException
	 * @throws JSONException
	 */
	public JSONObject GetJsonObject(HttpEntity entity) throws ParseException,
			IOException, JSONException {
		// Malformed body text throws JSONException.
		String str = EntityUtils.toString(entity);
		JSONObject jsonObj = new JSONObject(str);
		return jsonObj;
	}

	/**
	 * HttpEntity帮助方法，获取内容内容
	 * @param entity
	 * @return
	 * @throws IOException
	 */
	public byte[] GetBytes(HttpEntity entity) throws IOException {
		return EntityUtils.toByteArray(entity);
	}

	/**
	 * HttpEntity帮助方法，获取内容流
	 * @param entity
	 * @return
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public InputStream GetStream(HttpEntity entity)
			throws IllegalStateException, IOException {
		// Returns the open stream; the caller reads and closes it, which frees the connection.
		return entity.getContent();
	}
}
