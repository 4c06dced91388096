/*
 * Uploads a list of photo URIs one ResourceBiz call each, gathers the returned resource ids, and
 * once every upload has succeeded adds them all to the user's album through FriendBiz.addPhoto.
 * The outcome goes to the handler as a message with what 0 when the album add succeeds and -1 when
 * any upload or the album add fails.
 */
package com.ralderex.renrencupid.controller;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.ralderex.net.OnVNetCallbackListener;
import com.ralderex.renrencupid.utils.GZipUtils;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class AlbumUploader {
	private Handler handler;
	private ArrayList<Uri> photos;
	/**
	 * Resource ids returned by successful uploads, appended in the order the responses arrive,
	 * which need not match the order of photos.
	 */
	private ArrayList<String> arr;
	/**
	 * Number of uploads still pending; it starts at photos.size() and the album add happens when
	 * it reaches 0, so an empty list never sends anything.
	 */
	private int count;
	
	public AlbumUploader(Handler handler, ArrayList<Uri> photos) {
		this.handler = handler;
		this.photos = photos;
		this.arr = new ArrayList<String>();
		this.count = photos.size();
	}
	
	public ArrayList<String> getPhotoArr() {
		return this.arr;
	}
	
	//Add photos to current user's album
	private void addPhotosToAlbum() {
		FriendBiz friendBiz = new FriendBiz(null, new OnVNetCallbackListener() {
			private JSONObject json;
			
			@Override
			public void OnGetResponse(HttpEntity responseEntity) {
				try {
					byte[] buff = EntityUtils.toByteArray(responseEntity);
					
					// The album-add reply is GZip-compressed, unlike the upload replies, which are
					// read as plain text.
					String jsonStr = GZipUtils.decompress(buff);
					json = new JSONObject(jsonStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void OnUpdateView(boolean hasNetwork, View bindView) {
				try {
					if (json != null && json.getInt("rc") == 0) {
						Message msg = handler.obtainMessage();
						msg.what = 0x0;
						handler.sendMessage(msg);
					} else {
						Message msg = handler.obtainMessage();
						msg.what = -1;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}					
		});
	
		friendBiz.addPhoto(arr);
	}
	
	/**
	 * Start uploading photos
	 */
	public void startToUpload(Context context) {
		for (Uri uri : photos) {
			ResourceBiz resourceBiz = new ResourceBiz(context, new OnVNetCallbackListener() {
				private JSONObject json;
				
				@Override
				public void OnGetResponse(HttpEntity responseEntity) {
					try {
						String jsonStr = EntityUtils.toString(responseEntity);
						json = new JSONObject(jsonStr);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void OnUpdateView(boolean hasNetwork, View bindView) {
					try {
						if (json != null && json.getInt("rc") == 0) {
							// Only successful uploads decrement count, so after any failure it
							// never reaches 0 and the album add is not sent, though the -1 message
							// is still posted.
							arr.add(json.getString("id"));
							
							count--;
							if (count == 0) {
								addPhotosToAlbum();
							}
						} else {
							Message msg = handler.obtainMessage();
							msg.what = -1;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}					
			});
		
			resourceBiz.uploadImage(uri);
		}
	}
	
	/**
	 * Resume current upload task
	 */
	public void resumeUpload() {
		
	}
	
	/**
	 * Cancel current upload task
	 */
	public void cancel() {
		
	}
}
