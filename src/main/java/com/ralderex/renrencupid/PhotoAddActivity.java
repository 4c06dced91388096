package com.ralderex.renrencupid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.ralderex.renrencupid.adapter.PhotoGridAdapter;

/**
 * 选几张本机照片加入相册。网格末格“+”从图库选一张（PhotoPicker，请求 1），最多 9 张；
 * 完成时以 RESULT_OK 返回 photos（ArrayList&lt;Uri&gt;），上传由调用方做。
 */
public class PhotoAddActivity extends Activity {
	private PhotoGridAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_add);

		mAdapter = new PhotoGridAdapter(this, null);
		((GridView) findViewById(R.id.photo_add_grid)).setAdapter(mAdapter);

		findViewById(R.id.action_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.action_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putParcelableArrayListExtra("photos", mAdapter.getPhotos());
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode && 1 == requestCode && data != null) {
			mAdapter.addPhoto(data.getData());
			mAdapter.notifyDataSetChanged();
		}
	}
}
