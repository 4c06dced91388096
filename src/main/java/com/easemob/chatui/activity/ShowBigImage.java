package com.easemob.chatui.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.easemob.chatui.OnVNetCallbackListener;
import com.easemob.chatui.VNetClient;
import com.easemob.chatui.utils.LocalFileUtils;
import com.ralderex.renrencupid.R;

import org.apache.http.HttpEntity;

/**
 * 查看大图。extras: name（本地已存的图片名），可选 remotepath（原图地址）和 fname（原图下载后保存的名字）。
 * 先显示本地图片，有 remotepath 时在后台下载原图并替换。点击关闭。
 */
public class ShowBigImage extends Activity {
	private ImageView image;
	private View loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_show_big_image);
		image = (ImageView) findViewById(R.id.chat_big_image);
		loading = findViewById(R.id.chat_big_loading);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		String name = getIntent().getStringExtra("name");
		if (name != null) {
			Bitmap bm = LocalFileUtils.getBitmap(this, name);
			if (bm != null) {
				image.setImageBitmap(bm);
			}
		}
		String remotepath = getIntent().getStringExtra("remotepath");
		if (remotepath != null) {
			loadRemote(remotepath, getIntent().getStringExtra("fname"));
		}
	}

	private void loadRemote(String url, final String fname) {
		loading.setVisibility(View.VISIBLE);
		final VNetClient net = VNetClient.NewInstance();
		net.addNetCallbackListener(new OnVNetCallbackListener() {
			private Bitmap bmp;

			@Override
			public void OnGetResponse(HttpEntity entity) {
				try {
					byte[] data = net.GetBytes(entity);
					bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
					if (bmp != null && fname != null) {
						LocalFileUtils.saveBitmap(ShowBigImage.this, fname, bmp);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void OnUpdateView(boolean succ, View v) {
				loading.setVisibility(View.GONE);
				if (bmp != null) {
					image.setImageBitmap(bmp);
				} else {
					Toast.makeText(ShowBigImage.this, R.string.msg_fail_load_image, Toast.LENGTH_SHORT).show();
				}
			}
		});
		net.execute(url);
	}
}
