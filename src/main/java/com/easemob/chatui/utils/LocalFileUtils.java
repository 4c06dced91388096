/*
 * Saves and loads bitmaps by bare name, either in a per-package folder on mounted external storage
 * (falling back to internal files storage) or in the cache directory. Name-based methods add
 * ".jpg" to names without an extension, so asking for "avatar" finds what was saved as "avatar".
 * Content URIs can be read as raw bytes or decoded to a sampled bitmap. Failures are printed and
 * swallowed: writers return nothing and readers return null.
 */
package com.easemob.chatui.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

public class LocalFileUtils {
	private static final String IMG_FORMAT=".jpg";
	/**
	 * Values for the loc parameters; any other value makes getImageFile return null, so callers do
	 * nothing.
	 */
	public static final int LOC_FILE=1;
	public static final int LOC_CACHE=2;
	
	/**
	 * Uses external storage only when it is mounted and the folder exists or can be created; if
	 * mkdirs fails it falls back to internal storage.
	 */
	private static File getImageFileDir(Context context){
		File dir=null;
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)){
			String dir_name =Environment.getExternalStorageDirectory().toString();
			dir = new File(dir_name+"/"+context.getPackageName());
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
		if(null==dir || !dir.exists()){
			dir=context.getFilesDir();
		}
		
		return dir;
	}
	
	private static File getImageFile(Context context,String filename,int loc){
		File file=null;
		String filenameWithFormat=filename;
		// A result below 1 means either no dot or only a leading one: "avatar" becomes
		// "avatar.jpg", ".tmp" becomes ".tmp.jpg", "a.png" is kept.
		if(filename.indexOf('.')<1){
			filenameWithFormat=filename+IMG_FORMAT;
		}
		if(LOC_FILE==loc){
			file=new File(getImageFileDir(context),filenameWithFormat);
		}
		else if(LOC_CACHE==loc){
			file=new File(context.getCacheDir(),filenameWithFormat);
		}
		
		return file;
	}
	
	/**
	 * Deletes every file in the tree, recursing into subfolders, but leaves the folders
	 * themselves, dir included.
	 */
	private static void deleteDir(File dir){
		if(dir.exists()){
			String[] children=dir.list();
			for(int i=0;i<children.length;i++){
				File file=new File(dir,children[i]);
				if(file.isDirectory()){
					deleteDir(file);
				}
				else if(file.isFile()){
					file.delete();
				}
			}
		}
	}
	
	/**
	 * Because of the fallback in getImageFileDir, this empties the internal files directory when
	 * external storage is not mounted.
	 */
	public static void cleanImageDir(Context context){
		File dir = getImageFileDir(context);
		deleteDir(dir);
	}
	
	public static void saveBitmap(Context context,String filename,Bitmap bmp){
		saveBitmap(context,filename,bmp,LOC_FILE);
	}

	public static void saveBitmap(Context context, String filename, Bitmap bmp,
			int loc) {
		File file = getImageFile(context, filename,loc);
		if (null != file) {
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(file);
				// Always JPEG at quality 100, whatever the extension; an existing file is
				// overwritten, and callers cannot tell if the write failed.
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				try {
					if (out != null) {
						out.close();
					}
				} catch (Exception ignore) {
				}
			}
		}
	}
	
	public static Bitmap getBitmap(Context context,String filename){
		return getBitmap(context,filename,1,LOC_FILE);
	}
	
	public static Bitmap getBitmap(Context context,String filename,int inSampleSize){
		return getBitmap(context,filename,inSampleSize,LOC_FILE);
	}
	
	/**
	 * inSampleSize 1 decodes at full size; 4 gives a quarter of the width and height. Null for an
	 * unknown loc, a missing file or undecodable data.
	 */
	public static Bitmap getBitmap(Context context,String filename,int inSampleSize,int loc){
		Bitmap bmp=null;
		File file=getImageFile(context,filename,loc);
		if(null!=file && file.exists()){
			BitmapFactory.Options opts=new BitmapFactory.Options(); 
			opts.inSampleSize=inSampleSize;
			bmp=BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
		}
		return bmp;
	}
	
	public static byte[] getFileData(Context context,Uri uri){
		byte[] data=null;
		try {
			ContentResolver contentResolver=context.getContentResolver();
			InputStream inputStream=contentResolver.openInputStream(uri);
			byte[] buf=new byte[4096];
			int len=0;
			ByteArrayOutputStream out=new ByteArrayOutputStream();
			// Copies 4 KB at a time until read returns -1; any exception, including one from
			// opening, leaves data null.
			while ((len = inputStream.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			data=out.toByteArray();
			inputStream.close();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return data;
	}
	
	public static Bitmap getImageBitmap(Context context,Uri uri,int inSampleSize){
		Bitmap bmp=null;
		InputStream inputStream=null;
		try {
			ContentResolver contentResolver=context.getContentResolver();
			inputStream=contentResolver.openInputStream(uri);
			
			BitmapFactory.Options opts=new BitmapFactory.Options(); 
			opts.inSampleSize=inSampleSize;
			bmp=BitmapFactory.decodeStream(inputStream, null, opts);
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (Exception ignore) {
			}
		}
		
		return bmp;
	}
	
	/**
	 * Same lookup as getBitmap with LOC_CACHE, but always at full size.
	 */
	public static Bitmap getCacheBitmap(Context context,String filename){
		File dir=context.getCacheDir();
		String filenameWithFormat=filename;
		if(filename.indexOf('.')<1){
			filenameWithFormat=filename+IMG_FORMAT;
		}
		File file=new File(dir,filenameWithFormat);
		Bitmap bmp=null;
		if(null!=file && file.exists()){
			bmp=BitmapFactory.decodeFile(file.getAbsolutePath());
		}
		
		return bmp;
	}
	
	public static void cacheImageFile(Context context,String filename,byte[] imageData){
		cacheImageFile(context,filename,imageData,Bitmap.CompressFormat.JPEG);
	}

	/**
	 * Decodes imageData and re-encodes it at quality 100, so the stored bytes differ from the
	 * input; ".jpg" is still added to bare names even for PNG. Undecodable data writes nothing.
	 */
	public static void cacheImageFile(Context context, String filename,
			byte[] imageData, Bitmap.CompressFormat format) {
		File dir = context.getCacheDir();
		String filenameWithFormat = filename;
		if (filename.indexOf('.') < 1) {
			filenameWithFormat = filename + IMG_FORMAT;
		}
		File file = new File(dir, filenameWithFormat);
		FileOutputStream out = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = 1;
			Bitmap bmp = BitmapFactory.decodeByteArray(imageData, 0,
					imageData.length, opts);
			if (bmp != null) {
				out = new FileOutputStream(file);
				bmp.compress(format, 100, out);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception ignore) {
			}
		}
	}
}
