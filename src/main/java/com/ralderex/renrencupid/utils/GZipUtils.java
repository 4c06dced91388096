package com.ralderex.renrencupid.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** 与服务器交换的 JSON 文本按 UTF-8 做 gzip 压缩和解压 */
public class GZipUtils {

	public static byte[] compress(String text) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		gzip.write(text.getBytes("UTF-8"));
		gzip.close();
		return out.toByteArray();
	}

	public static String decompress(byte[] data) throws IOException {
		GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = gzip.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		gzip.close();
		return out.toString("UTF-8");
	}
}
