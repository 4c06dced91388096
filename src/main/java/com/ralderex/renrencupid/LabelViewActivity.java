/*
 * Read-only screen that shows the labels from the JSON array in the intent extra "arr". It places
 * them in wrapped rows inside a RelativeLayout, using the same row arithmetic as
 * LabelSheetFragment, and marks every label selected. The left action button closes the screen,
 * and the right one is hidden.
 */
package com.ralderex.renrencupid;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralderex.renrencupid.adapter.LabelAdapter;
import com.ralderex.renrencupid.utils.SysUtils;
import com.ralderex.renrencupid.utils.TextUtils;

import org.json.JSONArray;

public class LabelViewActivity extends Activity {

	private RelativeLayout container;
	private int lines;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_label_view);

		initializeActionBar();
		initialize();
	}

	private void initializeActionBar() {
		TextView tvTitle = (TextView) findViewById(R.id.action_title);
		tvTitle.setText(R.string.friend_recommend);

		View v = findViewById(R.id.action_left);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeWindow();
			}
		});

		v = findViewById(R.id.action_right);
		v.setVisibility(View.GONE);
	}

	private void initialize() {
		try {
			container = (RelativeLayout) findViewById(R.id.container);
			String labelJSON = getIntent().getStringExtra("arr");
			// A missing or empty extra leaves the container empty, and a parse error is printed
			// while the screen stays blank.
			if (!TextUtils.isEmpty(labelJSON)) {
				JSONArray labelArr = new JSONArray(labelJSON);
				displayLabels(labelArr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void closeWindow() {
		finish();
	}

	public void removeAllLabels() {
		container.removeAllViews();
		LinearLayout.LayoutParams params;
		// The container's layout params are cast to LinearLayout params, so the container must sit
		// inside a LinearLayout. Its height is reset to wrap content so it fits whatever rows
		// follow.
		params = (LinearLayout.LayoutParams) container.getLayoutParams();
		params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		container.setLayoutParams(params);
	}

	private void displayLabels(JSONArray labelArr) {
		try {
			removeAllLabels();
			LabelAdapter adapter = new LabelAdapter(this, labelArr);
			if (adapter.getCount() > 0) {
				int padding3 = getResources().getDimensionPixelSize(
						R.dimen.padding3);
				int padding4 = getResources().getDimensionPixelSize(
						R.dimen.padding4);
				int width = SysUtils.getWindowRect(this).width();
				int left = padding3;
				int top = padding4;
				int w;
				View v;
				RelativeLayout.LayoutParams params;

				int count = adapter.getCount();
				// The row height is measured from the first label that wraps and then reused for
				// every later row.
				int lineHeight = 0;
				for (int i = 0; i < count; i++) {
					v = adapter.getView(i, null, container);
					params = (RelativeLayout.LayoutParams) v.getLayoutParams();
					params.leftMargin = left;
					params.topMargin = top;
					v.measure(0, 0);
					w = v.getMeasuredWidth();
					left += w;
					// A label whose right edge would pass the window width moves to a new row at
					// padding3. The next position then becomes padding3 plus its width plus
					// padding3.
					if (left > width) {
						lines++;
						left = padding3;
						if (0 == lineHeight) {
							lineHeight = v.getMeasuredHeight() + padding4;
						}
						top += lineHeight;
						params.leftMargin = left;
						params.topMargin = top;
						left += (w + padding3);
					} else {
						left += padding3;
					}

					v.setLayoutParams(params);
					v.setSelected(true);
					container.addView(v);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
