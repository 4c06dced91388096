package com.ralderex.renrencupid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.ralderex.renrencupid.adapter.SysPhotoGridAdapter;
import com.ralderex.renrencupid.config.Constant;
import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.controller.ResourceBiz;
import com.ralderex.renrencupid.controller.RrhnCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 按 gender 选一个系统头像，以 RESULT_OK 返回头像名 ph。
 * 头像表：男 mspl、女 fspl，每组的 pl 是逗号分隔的头像名。
 */
public class PhotoSystemActivity extends Activity {
	private GridView mGridView;
	private SysPhotoGridAdapter mAdapter;
	private int mGender;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_system);

		mGender = getIntent().getIntExtra("gender", Constant.GENDER_MALE);
		mGridView = (GridView) findViewById(R.id.photo_system_grid);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mAdapter.selectPhoto(position);
				mAdapter.notifyDataSetChanged();
			}
		});

		findViewById(R.id.action_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.action_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String photo = (mAdapter != null) ? mAdapter.getSelectedPhoto() : null;
				if (photo != null) {
					Intent data = new Intent();
					data.putExtra("ph", photo);
					setResult(RESULT_OK, data);
				}
				finish();
			}
		});

		loadSysPhotos();
	}

	private void loadSysPhotos() {
		ResourceBiz biz = new ResourceBiz(this);
		biz.getSysPhotos(AppContext.getCurrentUser().getUid(), new RrhnCallback() {
			@Override
			public void onSuccess(JSONObject json) {
				try {
					if (json.getInt("rc") == 0) {
						showSysPhotos(json.optJSONArray(Constant.GENDER_FEMALE == mGender ? "fspl" : "mspl"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(int res) {
				Toast.makeText(PhotoSystemActivity.this, res, Toast.LENGTH_SHORT).show();
			}
		}, findViewById(R.id.layLoading));
	}

	private void showSysPhotos(JSONArray groups) throws Exception {
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; groups != null && i < groups.length(); i++) {
			JSONObject group = groups.getJSONObject(i);
			if (!group.isNull("pl")) {
				for (String name : group.getString("pl").split(",")) {
					if (name.trim().length() > 0) {
						names.add(name.trim());
					}
				}
			}
		}
		mAdapter = new SysPhotoGridAdapter(this, names.toArray(new String[names.size()]));
		mGridView.setAdapter(mAdapter);
	}
}
