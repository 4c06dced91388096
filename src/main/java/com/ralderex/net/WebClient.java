/*
 * Performs two blocking HTTP operations: a multipart POST that uploads one image and returns the
 * raw response body, and a download into external storage that reports progress through an Android
 * Handler. Each call opens its own connection, and the two share only the timeout constant.
 * progressCallback is how downloadFile reports progress to its caller: it sends what=1 with a
 * float fraction, while a failed download sends an empty what=-1 instead.
 */
package com.ralderex.net;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class WebClient {
	private static final int CONN_TIME_OUT = 10000;
	/**
	 * The fraction is stored under "value" in the message Bundle, so the receiving Handler reads
	 * it with getData().getFloat("value").
	 */
	private static void progressCallback(Handler progressHanlder, float fPercent) {
		Message msg = progressHanlder.obtainMessage();
		msg.what = 1;
		Bundle bdl = new Bundle();
		bdl.putFloat("value", fPercent);
		msg.setData(bdl);
		progressHanlder.sendMessage(msg);
	}
	
	public static byte[] uploadPhoto(String sUrl, String sMark, byte[] picBytes) throws IOException {
		URL url;
		HttpURLConnection connection;
		url = new URL(sUrl);
		connection = (HttpURLConnection) url.openConnection();
		connection.setDoOutput(true);      //允许输出
		connection.setUseCaches(false);  //不允许使用缓存
		connection.setInstanceFollowRedirects(true); //设置通信协议中的Location自动处理
		connection.setConnectTimeout(CONN_TIME_OUT); //设置连接超时
		connection.setRequestMethod("POST");  //设置请求方式
		connection.addRequestProperty("User-Agent", "Android rrhn/1.0");//设置User-Agent
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=FoeeWxM0WaLNKwsc5Tj6_W7O5Fd9n7"); //设置请求正文类型
		connection.connect();  //实现连接
		
		// 写入正文
		DataOutputStream ds = new DataOutputStream(connection.getOutputStream());
		// The body must use the same boundary token as the Content-Type header, and the closing
		// delimiter adds two trailing hyphens.
		ds.writeBytes("--FoeeWxM0WaLNKwsc5Tj6_W7O5Fd9n7\r\n");
		// sMark serves as both the form field name and the stem of the file name, so a mark "x" is
		// sent as filename x.jpg.
		ds.writeBytes("Content-Disposition: form-data; name=\"" + sMark + "\"; filename=\"" + sMark + ".jpg\"\r\n");
		ds.writeBytes("Content-Type: application/octet-stream\r\n");
		ds.writeBytes("\r\n");
		ds.write(picBytes);
		ds.writeBytes("\r\n");
		ds.writeBytes("--FoeeWxM0WaLNKwsc5Tj6_W7O5Fd9n7--");
		ds.writeBytes("\r\n");
		ds.writeBytes("\r\n");
		
		// 获得返回值
		InputStream is = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			is = connection.getInputStream();
			byte[] buff = new byte[8192];
			int count;
			while ((count = is.read(buff)) > 0) {
				bos.write(buff, 0, count);
			}
		} finally {
			// The nested finally makes disconnect run even when closing the stream throws.
			try {
				if (is != null) {
					is.close();
				}
			} finally {
				connection.disconnect();
			}
		}
		
		return bos.toByteArray();
	}
	
	/**
	 * Saves the download as storageFile under the external storage root and reports progress after
	 * every chunk. A failed download removes the file and sends what=-1.
	 */
	public static void downloadFile(Context context, String url, String storageFile, Handler progressHandler) {
		InputStream bis = null;
		FileOutputStream fos = null;
		  
		try{
			URL fileUrl = new URL(url);
			URLConnection uc = fileUrl.openConnection();
			bis = uc.getInputStream();
			// This is -1 when the server sends no length, and in that case no progress messages
			// are sent.
			int nTotal = uc.getContentLength();
			int nRead = 0;
			int nReaded;
			  
			File fileStorage = new File(Environment.getExternalStorageDirectory(),storageFile);
			fileStorage.createNewFile();
			fos = new FileOutputStream(fileStorage);
			int bufferSize = 8 * 1024;
			byte[] buff = new byte[bufferSize];
			while (true) {
				if ((nReaded = bis.read(buff)) != -1) {
					fos.write(buff, 0, nReaded);
					nRead += nReaded;
					// This is the running fraction of bytes written: 8192 of 32768 bytes gives
					// 0.25. It is sent only when the total is positive.
					float fProgress = (float) nRead * 1.0f / (float) nTotal;
					
					if (nTotal > 0) {
						progressCallback(progressHandler, fProgress);
					}
				} else {
					break;
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			// Any failure, even one before the file exists, removes the target path and signals
			// what=-1 rather than throwing to the caller.
			new File(Environment.getExternalStorageDirectory(), storageFile).delete();
			progressHandler.sendEmptyMessage(-1);
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
