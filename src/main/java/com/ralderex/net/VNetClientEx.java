/*
 * Runs one HTTP request on its own thread; execute stores the URL and starts it, so each instance
 * serves one request. It sends a GET without a body, otherwise a POST with the body and its type,
 * plus headers queued by appendHeader. OnGetResponse runs on the worker thread, and the outcome is
 * posted through a Handler so OnUpdateView runs on the thread that registered the listener. All
 * instances share one lazily built HttpClient.
 */
package com.ralderex.net;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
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

public final class VNetClientEx extends Thread {
	private static final int SO_TIMEOUT = 20000;
	private static final int CONN_TIMEOUT = 10000;
	
	private static HttpClient _client=null;
	private View _view=null;
	private HttpEntity _entity=null;
	private String _contentType;
	private OnVNetCallbackListener _callback=null;
	private Handler uiHandler;
	private String uri;
	/**
	 * Added after User-Agent; one value per key, in no set order.
	 */
	private HashMap<String,String> headers;
	/**
	 * Kept in a field so abort, called from another thread, can reach the request in flight.
	 */
	private HttpUriRequest _req;
	
	private VNetClientEx(){}
	
	public static VNetClientEx NewInstance(){
		VNetClientEx net=new VNetClientEx();
		net.headers=new HashMap<String,String>();
		return net;
	}
	
	/**
	 * Synchronized so threads starting together build only one client.
	 */
	private static synchronized void EnsureHttpClient(){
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
	
	public void appendHeader(String key,String value){
		headers.put(key, value);
	}
	
	/**
	 * A Thread starts only once, so a second execute on one instance throws
	 * IllegalThreadStateException.
	 */
	public void execute(String url){
		uri = url;
		start();
	}
	
	@Override
	public void run(){
		int ret=-1;
		EnsureHttpClient();
		if(_entity==null){
			HttpGet get=new HttpGet(uri);
			_req=get;
		}
		else{
			HttpPost post=new HttpPost(uri);
			post.addHeader("Content-Type", _contentType);
			post.setEntity(_entity);
			_req=post;
			_entity=null;
		}
		// addHeader appends, so a User-Agent key in headers gives two User-Agent headers.
		_req.addHeader("User-Agent", "Android rrhn/1.0");
		Iterator<String> iterator = headers.keySet().iterator();
		while(iterator.hasNext()){
			String key=iterator.next();
			_req.addHeader(key, headers.get(key));
		}
		
		try{
			HttpResponse rsp=_client.execute(_req);
			HttpEntity entity=rsp.getEntity();
			if(_callback != null){
				_callback.OnGetResponse(entity);
			}
			// an unread body keeps its pooled connection (2 per host) taken for good
			if(entity != null) entity.consumeContent();
			ret=0;
			_req=null;
		} catch (ClientProtocolException e) {
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
		// msg.what is 0 on success, -1 on failure; with no handler OnUpdateView is never called.
		if(uiHandler != null){
			Message msg=uiHandler.obtainMessage();
			msg.what=ret;
			uiHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Does nothing before run builds the request or after success nulls it; exceptions from
	 * aborting are ignored.
	 */
	public void abort(){
		try{
			if(_req != null){
				_req.abort();
			}
		}
		catch(Exception e){}
	}

	public void attachView(View view){
		_view=view;
	}
	
	public void addNetCallbackListener(final OnVNetCallbackListener callback){
		_callback=callback;
		// A Handler built with no Looper binds to the calling thread's looper, so call this from a
		// thread that has one, normally the UI thread, before execute.
		uiHandler=new Handler(){
			@Override
			public void handleMessage(Message msg){
				if(_callback != null){
					_callback.OnUpdateView(msg.what==0, _view);
				}
			}
		};
	}
	
	/**
	 * With dispachUIThread false no handler is made, so only OnGetResponse arrives, on the worker
	 * thread.
	 */
	public void addNetCallbackListener(final OnVNetCallbackListener callback,boolean dispachUIThread){
		_callback=callback;
		if(dispachUIThread){
			uiHandler=new Handler(){
				@Override
				public void handleMessage(Message msg){
					if(_callback != null){
						_callback.OnUpdateView(msg.what==0, _view);
					}
				}
			};
		}
	}
	
	public void putEntity(HttpEntity entity,String contentType){
		_entity=entity;
		_contentType=contentType;
	}
	
	public void putString(String str) throws UnsupportedEncodingException{
		_entity=new StringEntity(str,"UTF-8");
		_contentType="text/plain";
	}
	
	/**
	 * UTF-8 form body; pairs a=1 and b="x y" give a=1&b=x+y.
	 */
	public void putUrlEncodedFormList(List<NameValuePair> list)throws UnsupportedEncodingException{
		_entity=new UrlEncodedFormEntity(list,"UTF-8");
		_contentType="application/x-www-form-urlencoded";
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
	
	public void setContentType(String contentType){
		_contentType=contentType;
	}
	
	/**
	 * Since run consumes the entity once OnGetResponse returns, these readers work only inside it.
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
