package com.ralderex.renrencupid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import com.ralderex.net.OnVNetCallbackListener;
import com.ralderex.renrencupid.adapter.PhotoGalleryAdapter;
import com.ralderex.renrencupid.controller.FriendBiz;
import com.ralderex.renrencupid.utils.GZipUtils;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 全屏相册。extras：photos（照片名）、pos（起始页）、editable（可删除自己的照片）。
 * 删除后以 RESULT_OK 返回剩下的 photos。
 */
public class PhotoGalleryActivity extends Activity {
	private ViewPager mPager;
	private PhotoGalleryAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_gallery);

		Intent intent = getIntent();
		ArrayList<String> photos = intent.getStringArrayListExtra("photos");
		mPager = (ViewPager) findViewById(R.id.photo_gallery_pager);
		mAdapter = new PhotoGalleryAdapter(this, photos);
		mPager.setAdapter(mAdapter);
		mPager.setCurrentItem(intent.getIntExtra("pos", 0));

		if (intent.getBooleanExtra("editable", false)) {
			View vDelete = findViewById(R.id.photo_gallery_delete);
			vDelete.setVisibility(View.VISIBLE);
			vDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDelete();
				}
			});
		}
	}

	private void confirmDelete() {
		final int pos = mPager.getCurrentItem();
		new AlertDialog.Builder(this)
				.setMessage(R.string.photo_delete_confirm)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deletePhoto(pos);
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	private void deletePhoto(final int pos) {
		final String name = mAdapter.getPhotos().get(pos);
		FriendBiz biz = new FriendBiz(this, new OnVNetCallbackListener() {
			private JSONObject json;

			@Override
			public void OnGetResponse(HttpEntity response) {
				try {
					json = new JSONObject(GZipUtils.decompress(EntityUtils.toByteArray(response)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void OnUpdateView(boolean succeed, View view) {
				try {
					if (json != null && json.getInt("rc") == 0) {
						removePhoto(name);
					} else {
						Toast.makeText(PhotoGalleryActivity.this, R.string.msg_fail_delete, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		biz.deletePhoto(name);
	}

	/**
	 * 换一个新的 adapter：旧 adapter 的页面缓存与下标对应，原地删除会错位。
	 */
	private void removePhoto(String name) {
		ArrayList<String> rest = new ArrayList<String>(mAdapter.getPhotos());
		int pos = rest.indexOf(name);
		rest.remove(name);
		mAdapter = new PhotoGalleryAdapter(this, rest);
		mPager.setAdapter(mAdapter);
		mPager.setCurrentItem(Math.min(pos, rest.size() - 1));

		Intent data = new Intent();
		data.putStringArrayListExtra("photos", rest);
		setResult(RESULT_OK, data);
		if (rest.isEmpty()) {
			finish();
		}
	}
}
