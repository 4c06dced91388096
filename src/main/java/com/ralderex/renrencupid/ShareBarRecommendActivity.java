/*
 * Presents a share menu for recommending a person whose name arrives in the "name" extra. It shows
 * a line built from view_friend_format with the name colored, lists the targets from
 * UMUtils.getShareItems, and on a tap returns the media code and optional SHARE_MEDIA as RESULT_OK
 * before closing. The cancel button and onMainClick close it without a result.
 */
package com.ralderex.renrencupid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.ralderex.renrencupid.adapter.ShareMediaAdapter;
import com.ralderex.renrencupid.data.ShareMedia;
import com.ralderex.renrencupid.utils.UMUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;

public class ShareBarRecommendActivity extends Activity {
	private GridView lv;

	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_bar_recommend);

		initialize();
	}

	private void initialize() {
		// Any failure during setup, such as a missing name extra making name.length() throw, is
		// only printed; the steps after it, including binding the list, do not run.
		try {
			Intent intent = getIntent();
			name = intent.getStringExtra("name");

			lv = (GridView) findViewById(R.id.lvShare);
			lv.setOnItemClickListener(onShareItemClick);

			TextView tvInfo = (TextView) findViewById(R.id.tvInfo);
			int tongue = this.getResources().getColor(R.color.color_female);
			String txt = getResources().getString(R.string.view_friend_format);
			// highlight the name inserted at the format placeholder
			int pos = txt.indexOf('%');
			// The formatted name begins where the first '%' stood, so the span runs from there for
			// the name's length. For a format "Meet %s now" and the name "Amy", '%' is at index 5
			// and the span covers 5 to 8, exactly "Amy".
			int start = pos;
			int end = start + name.length();
			SpannableStringBuilder sp = new SpannableStringBuilder(
					String.format(txt, name));
			sp.setSpan(new ForegroundColorSpan(tongue), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvInfo.setText(sp);

			// This button closes the menu without setting any result.
			View btnOK = findViewById(R.id.btnCancel);
			btnOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					closeMenu();
				}
			});

			bindListView();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void closeMenu() {
		finish();
		overridePendingTransition(0, R.anim.slide_out_menu_bottom);
	}

	public void onMainClick(View view) {
		closeMenu();
	}

	private void selectShareMedia(int media, SHARE_MEDIA shareMedia) {
		Intent intent = new Intent();
		intent.putExtra("media", media);
		if (shareMedia != null) {
			intent.putExtra("share_media", shareMedia);
		}
		// The caller always gets "media"; "share_media" is added only for targets that carry one.
		setResult(RESULT_OK, intent);
		closeMenu();
	}

	private void bindListView() {
		ArrayList<ShareMedia> data = UMUtils.getShareItems(this);
		ShareMediaAdapter adapter = new ShareMediaAdapter(this, data);

		lv.setAdapter(adapter);
	}

	private AdapterView.OnItemClickListener onShareItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Only rows with a non-negative id are taken, and each one is read back as its
			// ShareMedia before returning.
			if (0 <= id) {
				ShareMedia smm = (ShareMedia) parent
						.getItemAtPosition(position);
				selectShareMedia(smm.media, smm.shareMedia);
			}
		}
	};
}
