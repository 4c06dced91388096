/*
 * Displays a confirmation card for a chat message that carries a person's profile, then reports
 * the caller's list position back if the user confirms. initialize reads the "pos" and "message"
 * extras, wires cancel and OK, and bindMessage fills the name, photo, age and height line and area
 * text from the message attributes. OK returns RESULT_OK with the same pos; cancel finishes
 * without setting a result.
 */
package com.ralderex.renrencupid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.ralderex.renrencupid.config.PlatformConfig;
import com.ralderex.renrencupid.controller.ResourceBiz;
import com.ralderex.renrencupid.utils.ImageNameFormater;
import com.ralderex.renrencupid.utils.ImageUtils;
import com.ralderex.renrencupid.utils.LocalFileUtils;

import java.util.AbstractMap;
import java.util.List;

public class SharePreviewActivity extends Activity {
	private ImageView ivPhoto;
	private TextView tvName;
	private TextView tvIntro;
	private TextView tvMemo;
	
	/**
	 * Position supplied by the caller, -1 when absent, echoed back unchanged on OK.
	 */
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_preview);

		initialize();
	}

	private void initialize() {
		Intent intent = getIntent();
		position = intent.getIntExtra("pos", -1);
		EMMessage msg = intent.getParcelableExtra("message");

		ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
		tvName = (TextView) findViewById(R.id.tvName);
		tvIntro = (TextView) findViewById(R.id.tvIntro);
		tvMemo = (TextView) findViewById(R.id.tvMemo);

		View btnCancel = findViewById(R.id.tvCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				closeWindow();
			}
		});

		View btnOK = findViewById(R.id.tvOK);
		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("pos", position);
				setResult(RESULT_OK, intent);
				
				closeWindow();
			}
		});
		
		bindMessage(msg);
	}

	private void closeWindow() {
		finish();
	}

	private void bindMessage(EMMessage message) {
		// Each attribute falls back to an empty string or 0 when missing, and a 0 is treated as
		// unknown below.
		String nickname = message.getStringAttribute("nn", "");
		String photo = message.getStringAttribute("ph", "");
		int age = message.getIntAttribute("age", 0);
		int height = message.getIntAttribute("he", 0);
		int rs = message.getIntAttribute("rs", 0);
		
		tvName.setText(nickname);
		
		String size = "middle";
		String filename = photo;
		// The photo is first looked up in local storage under the name formatted with type 2. Only
		// on a miss is the middle-size URL loaded asynchronously, with that same name passed
		// along.
		String fname = ImageNameFormater.format(2, filename);
		String imageUrl = PlatformConfig.getHeadPicUrl(size, filename);
		Bitmap bm = LocalFileUtils.getBitmap(this, fname);
		if (bm != null) {
			ivPhoto.setImageBitmap(bm);
		} else {
			ImageUtils.loadImageAsync(ivPhoto, imageUrl, fname, 1, 1);
		}
		
		StringBuffer buf = new StringBuffer();
		// A zero age or height is left out; with age 28 and height 0 the line holds the age text
		// followed by a trailing space.
		if (age != 0) {
			buf.append(getResources().getString(R.string.age_format, age));
			buf.append(" ");
		}
		if (height != 0) {
			buf.append(getResources().getString(R.string.height_format, height));
		}
		tvIntro.setText(buf.toString());

		String province = "";
		String city = "";
		// rs is looked up through getResourceAreaItem. The first entry gives the province, and a
		// second entry gives the city only when the list has exactly two entries. With rs 0 the
		// memo shows just a single space.
		if (rs != 0) {
			ResourceBiz biz = new ResourceBiz(this);
			List<AbstractMap.SimpleEntry<String, String>> list = biz.getResourceAreaItem(rs);
			province = list.get(0).getValue();
			if (2 == list.size()) {
				city = list.get(1).getValue();
			}
		}

		tvMemo.setText(province+" "+city);

	}
}
