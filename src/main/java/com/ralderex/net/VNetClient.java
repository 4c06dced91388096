/*
 * Runs one HTTP request as an AsyncTask: a GET when no body was set, otherwise a POST carrying the
 * body with its content type. All instances share one lazily built HttpClient. OnGetResponse gets
 * the response body on the background thread, and the body is consumed as soon as it returns;
 * OnUpdateView then runs on the UI thread with a success flag and the attached view. Set the view,
 * listener and body before calling execute with the URL.
 */
package com.ralderex.net;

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
import org.apache.http.conn.ClientConnectionManager;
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
	 * Read timeout 20 s and connect timeout 10 s, in milliseconds.
	 */
	private static final int SO_TIMEOUT = 20000;
	private static final int CONN_TIMEOUT = 10000;
	
	private static HttpClient _client=null;
	private View _view=null;
	private HttpEntity _entity=null;
	private String _contentType;
	private OnVNetCallbackListener _callback=null;
	
	public static final String UA="Android rrhn/1.0";
	
	private VNetClient(){}
	
	public static VNetClient NewInstance(){
		VNetClient net=new VNetClient();
		Log.d("VNetClient", "NewInstance");
		return net;
	}
	
	/**
	 * Built once with HTTP/1.1, Expect: 100-continue, both timeouts, and http on 80 and https on
	 * 443 behind a thread-safe connection manager so several tasks can share it.
	 */
	private static void EnsureHttpClient(){
		if(_client==null){
			HttpParams params=new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setUseExpectContinue(params, true);
			
			HttpConnectionParams.setConnectionTimeout(params, CONN_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
			
			SchemeRegistry schreg = new SchemeRegistry();
		    schreg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		    schreg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		    ClientConnectionManager cm=new ThreadSafeClientConnManager(params,schreg);
		    
		    _client=new DefaultHttpClient(cm,params);
		}
	}
	
	
	@Override
	protected Integer doInBackground(String... params) {
		int ret=-1;
		// Only the first execute argument is used.
		String uri=params[0];
		EnsureHttpClient();
		HttpUriRequest req=null;
		if(_entity==null){
			HttpGet get=new HttpGet(uri);
			req=get;
		}
		else{
			HttpPost post=new HttpPost(uri);
			// The type comes from the last put* or setContentType call.
			post.addHeader("Content-Type", _contentType);
			post.setEntity(_entity);
			req=post;
			_entity=null;
		}
		req.addHeader("User-Agent", UA);
		try{
			HttpResponse rsp=_client.execute(req);
			HttpEntity entity=rsp.getEntity();
			// The body is drained in finally even if the listener throws, which frees its
			// connection; the entity can therefore only be read inside OnGetResponse.
			try{
				if(_callback != null){
					_callback.OnGetResponse(entity);
				}
			}
			finally{
				if(entity != null){
					entity.consumeContent();
				}
			}
			// Reached only when the request and the listener both finished without throwing; any
			// exception leaves -1.
			ret=0;
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if(_callback != null){
			// Runs on the UI thread; 0 from doInBackground means success.
			_callback.OnUpdateView(result==0, _view);
		}
	}

	public void attachView(View view){
		_view=view;
	}
	
	public void addNetCallbackListener(OnVNetCallbackListener callback){
		_callback=callback;
	}
	
	public void putString(String str) throws UnsupportedEncodingException{
		_entity=new StringEntity(str,"UTF-8");
		_contentType="text/plain";
	}
	
	public void putJsonObject(JSONObject jsonObj) throws UnsupportedEncodingException{
		String str=jsonObj.toString();
		_entity=new StringEntity(str,"UTF-8");
		_contentType="application/json";
	}
	
	public void putBytes(byte[] data){
		_entity=new ByteArrayEntity(data);
		_contentType="application/octet-stream";
	}
	
	/**
	 * Overrides the type set by a put* call, so call it afterwards.
	 */
	public void setContentType(String contentType){
		_contentType=contentType;
	}
	
	/**
	 * These readers need an unconsumed entity, so use them inside OnGetResponse.
	 */
	public String getString(HttpEntity entity) throws ParseException, IOException{
		return EntityUtils.toString(entity);
	}
	
	public JSONObject GetJsonObject(HttpEntity entity) throws ParseException, IOException, JSONException{
		String str=EntityUtils.toString(entity);
		JSONObject jsonObj=new JSONObject(str);
		return jsonObj;
	}
	
	public byte[] GetBytes(HttpEntity entity) throws IOException{
		return EntityUtils.toByteArray(entity);
	}
	
	public InputStream GetStream(HttpEntity entity) throws IllegalStateException, IOException{
		return entity.getContent();
	}
}
