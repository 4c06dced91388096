package com.ralderex.renrencupid.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.ralderex.renrencupid.config.PlatformConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片工具：异步下载图片到 ImageView（经 LocalFileUtils 本地缓存），以及上传前的缩放与编码。
 */
public class ImageUtils {
	private static final ExecutorService LOADER = Executors.newFixedThreadPool(3);
	private static final Handler UI = new Handler(Looper.getMainLooper());
	/** 每个 ImageView 最后请求的 url，列表复用时丢弃过期结果 */
	private static final Map<ImageView, String> PENDING = new WeakHashMap<ImageView, String>();

	/** 只下载显示，不缓存 */
	public static void loadImageAsync(ImageView iv, String url) {
		loadImageAsync(iv, url, null, LocalFileUtils.LOC_FILE, 1, null);
	}

	public static void loadImageAsync(ImageView iv, String url, String fileName, int loc, int inSampleSize) {
		loadImageAsync(iv, url, fileName, loc, inSampleSize, null);
	}

	/**
	 * 后台线程下载 url，存为 loc（LOC_FILE/LOC_CACHE）下的 fileName，按 inSampleSize 解码后在 UI 线程显示。
	 */
	public static void loadImageAsync(final ImageView iv, final String url, final String fileName,
			final int loc, final int inSampleSize, final ILoadImageCallback callback) {
		final Context context = iv.getContext().getApplicationContext();
		synchronized (PENDING) {
			PENDING.put(iv, url);
		}
		LOADER.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bmp = null;
				try {
					byte[] data = download(url);
					bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
					if (bmp != null && fileName != null)
						LocalFileUtils.saveBitmap(context, fileName, bmp, loc);
					if (bmp != null && inSampleSize > 1) {
						BitmapFactory.Options opt = new BitmapFactory.Options();
						opt.inSampleSize = inSampleSize;
						bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opt);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Bitmap result = bmp;
				UI.post(new Runnable() {
					@Override
					public void run() {
						synchronized (PENDING) {
							if (!url.equals(PENDING.get(iv)))
								return;
							PENDING.remove(iv);
						}
						if (result != null) {
							iv.setImageBitmap(result);
							if (callback != null)
								callback.onSuccess(iv, result);
						} else if (callback != null) {
							callback.onFail(iv);
						}
					}
				});
			}
		});
	}

	/** 服务器给的图片地址，以地址的 MD5 为名缓存在 cache 目录 */
	public static void loadImageAsyncByCache(ImageView iv, String url) {
		if (url == null || url.length() == 0)
			return;
		String fullUrl = PlatformConfig.getFullUrl(url);
		String fname = md5(fullUrl);
		Bitmap bm = LocalFileUtils.getBitmap(iv.getContext(), fname, 1, LocalFileUtils.LOC_CACHE);
		if (bm != null) {
			iv.setImageBitmap(bm);
		} else {
			loadImageAsync(iv, fullUrl, fname, LocalFileUtils.LOC_CACHE, 1);
		}
	}

	/** 头像名对应的中图，本地有则直接显示 */
	public static void loadAvatarMediumAsyncByCache(ImageView iv, String avatarName) {
		if (avatarName == null || avatarName.length() == 0)
			return;
		String fname = ImageNameFormater.format(2, avatarName);
		Bitmap bm = LocalFileUtils.getBitmap(iv.getContext(), fname);
		if (bm != null) {
			iv.setImageBitmap(bm);
		} else {
			loadImageAsync(iv, PlatformConfig.getHeadPicUrl("middle", avatarName), fname,
					LocalFileUtils.LOC_FILE, 1);
		}
	}

	public static Bitmap getBitmapFromUri(Context context, Uri uri, int inSampleSize) {
		return LocalFileUtils.getImageBitmap(context, uri, inSampleSize);
	}

	/**
	 * 读取 uri 的图片并等比缩小到 maxWidth x maxHeight 以内（不放大），失败返回 null。
	 */
	public static Bitmap getSuitableBitmap(Context context, Uri uri, int maxWidth, int maxHeight) {
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			InputStream ins = context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(ins, null, opt);
			ins.close();
			int w = opt.outWidth, h = opt.outHeight;
			if (w <= 0 || h <= 0)
				return null;
			int sample = 1;
			while (w / (sample * 2) >= maxWidth && h / (sample * 2) >= maxHeight)
				sample *= 2;
			Bitmap bmp = LocalFileUtils.getImageBitmap(context, uri, sample);
			if (bmp == null)
				return null;
			float scale = Math.min((float) maxWidth / bmp.getWidth(), (float) maxHeight / bmp.getHeight());
			if (scale < 1) {
				bmp = Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * scale)),
						Math.max(1, Math.round(bmp.getHeight() * scale)), true);
			}
			return bmp;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 上传用的 JPEG 数据 */
	public static byte[] bitmap2Bytes(Bitmap bmp) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	private static byte[] download(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		try {
			InputStream ins = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int len;
			while ((len = ins.read(b)) > 0)
				out.write(b, 0, len);
			ins.close();
			return out.toByteArray();
		} finally {
			conn.disconnect();
		}
	}

	private static String md5(String s) {
		try {
			byte[] out = MessageDigest.getInstance("MD5").digest(s.getBytes());
			return BitConverter.toHexString(out, 0, out.length);
		} catch (Exception e) {
			return String.valueOf(s.hashCode());
		}
	}
}
