/*
 * Shows a grid of share targets and returns the picked one to the caller, closing with an upward
 * slide. Tapping the mask or cancel closes the screen without setting a result.
 */
package com.ralderex.renrencupid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ralderex.renrencupid.adapter.ShareMediaAdapter;
import com.ralderex.renrencupid.data.ShareMedia;
import com.ralderex.renrencupid.utils.UMUtils;

import java.util.ArrayList;

public class AppShareWithActivity extends Activity {
	public void onClickViewMask(View view) {
		closeAppShareWith();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_share_with);
		
		View vCancelShareWith = (View) findViewById(R.id.cancel_app_share_with);
		vCancelShareWith.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				closeAppShareWith();
			}
		});
		
		GridView anyShareWith = (GridView) findViewById(R.id.app_share_with);
		ArrayList<ShareMedia> shareMediaList = UMUtils.getShareItems(this);
		// The grid has at most five columns; with fewer targets each gets its own column, so they
		// fill a single row.
		if (5 <= shareMediaList.size()) {
			anyShareWith.setNumColumns(5);
		} else {
			anyShareWith.setNumColumns(shareMediaList.size());
		}
		ShareMediaAdapter shareMediaAdapter = new ShareMediaAdapter(this, shareMediaList);
		anyShareWith.setAdapter(shareMediaAdapter);
		
		anyShareWith.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.v("kai - OnItemClick", "id = " + String.valueOf(id));
				
				// On a pick, the result carries the item's media under "media" and, when present,
				// its shareMedia under "share_media".
				if (0 <= id) {
					ShareMedia item = (ShareMedia) parent.getItemAtPosition(position);
					Intent data = new Intent();
					data.putExtra("media", item.media);
					if (null != item.shareMedia) {
						data.putExtra("share_media", item.shareMedia);
					}
					setResult(RESULT_OK, data);
					closeAppShareWith();
				}
			}
		});
	}
	
	private void closeAppShareWith() {
		// The exit animation follows finish so the panel slides out to the top.
		finish();
		overridePendingTransition(0, R.anim.slide_out_to_top);
	}

}
