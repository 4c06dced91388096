/*
 * Shows a bottom grid of share targets from UMUtils.getShareToItems and returns the chosen one to
 * the caller. Tapping an item puts its media code into a RESULT_OK intent, adding its SHARE_MEDIA
 * only when it has one. SettingsActivity reads that intent under request code 23. Cancel or
 * onMainClick finishes without setting a result.
 */
package com.ralderex.renrencupid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ralderex.renrencupid.adapter.ShareMediaAdapter;
import com.ralderex.renrencupid.data.ShareMedia;
import com.ralderex.renrencupid.utils.ExtLog;
import com.ralderex.renrencupid.utils.UMUtils;

import java.util.ArrayList;

public class ShareBarActivity extends Activity {
	private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_bar);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The grid is set up in onStart, so each restart rebuilds its adapter and listeners.
		GridView vShareTo = (GridView) findViewById(R.id.share_to);
		vShareTo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item is read only for a non-negative row id; the result is set before the
				// sheet closes, so the caller receives it.
				if (0 <= id) {
					ShareMedia smm = (ShareMedia) parent
							.getItemAtPosition(position);
					Intent intent = new Intent();
					intent.putExtra("media", smm.media);
					if (smm.shareMedia != null) {
						intent.putExtra("share_media", smm.shareMedia);
					}
					setResult(RESULT_OK, intent);
					onMainClick(view);
				}
			}
		});

		ArrayList<ShareMedia> medias = UMUtils.getShareToItems(this);
		// Columns are capped at three: five targets give 3 columns over two rows, while two
		// targets give 2 columns.
		if (3 < medias.size()) {
			vShareTo.setNumColumns(3);
		} else {
			vShareTo.setNumColumns(medias.size());
		}

		ShareMediaAdapter smmAdapter = new ShareMediaAdapter(this, medias);
		vShareTo.setAdapter(smmAdapter);

		View vCancel = findViewById(R.id.share_cancel);
		vCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onMainClick(arg0);
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void onMainClick(View view) {
		finish();
		// Slides out downward, with no enter animation for the screen beneath.
		overridePendingTransition(0, R.anim.slide_out_menu_bottom);
	}
}
