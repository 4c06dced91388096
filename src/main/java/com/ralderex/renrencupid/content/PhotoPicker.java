package com.ralderex.renrencupid.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;

/**
 * Picks a photo from the gallery (request 1), crops it square (request 2) and captures one with
 * the camera (request 3). Captures and crops go to two fixed files in the external cache dir, which
 * the callers read back through getCachePhotoUri and getCacheRectPhotoUri.
 */
public final class PhotoPicker {
	private static final int REQUEST_PICK = 1;
	private static final int REQUEST_ZOOM = 2;
	private static final int REQUEST_CAPTURE = 3;

	private static final String CACHE_PHOTO = "photo.jpg";
	private static final String CACHE_RECT_PHOTO = "photo_rect.jpg";
	private static final int RECT_SIZE = 640;

	private PhotoPicker() {
	}

	/** 相机拍照的缓存文件 */
	public static Uri getCachePhotoUri(Context context) {
		return Uri.fromFile(new File(context.getExternalCacheDir(), CACHE_PHOTO));
	}

	/** 裁剪结果的缓存文件 */
	public static Uri getCacheRectPhotoUri(Context context) {
		return Uri.fromFile(new File(context.getExternalCacheDir(), CACHE_RECT_PHOTO));
	}

	public static void startPick(Activity activity) {
		activity.startActivityForResult(pickIntent(), REQUEST_PICK);
	}

	public static void startPick(Fragment fragment) {
		fragment.startActivityForResult(pickIntent(), REQUEST_PICK);
	}

	public static void startCapture(Activity activity) {
		startCapture(activity, getCachePhotoUri(activity));
	}

	/** 拍照并保存到 output */
	public static void startCapture(Activity activity, Uri output) {
		activity.startActivityForResult(captureIntent(output), REQUEST_CAPTURE);
	}

	public static void startCapture(Fragment fragment) {
		fragment.startActivityForResult(captureIntent(getCachePhotoUri(fragment.getActivity())), REQUEST_CAPTURE);
	}

	public static void startZoom(Activity activity, Uri uri) {
		activity.startActivityForResult(zoomIntent(activity, uri), REQUEST_ZOOM);
	}

	public static void startZoom(Fragment fragment, Uri uri) {
		fragment.startActivityForResult(zoomIntent(fragment.getActivity(), uri), REQUEST_ZOOM);
	}

	private static Intent pickIntent() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		return intent;
	}

	private static Intent captureIntent(Uri output) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		return intent;
	}

	/** 裁剪为正方形，结果写入 getCacheRectPhotoUri */
	private static Intent zoomIntent(Context context, Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", RECT_SIZE);
		intent.putExtra("outputY", RECT_SIZE);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getCacheRectPhotoUri(context));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		return intent;
	}
}
