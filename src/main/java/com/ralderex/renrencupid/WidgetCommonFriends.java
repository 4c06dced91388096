/*
 * Shows a popup that lists common friends, placed next to an anchor on screen. The launching
 * intent supplies the friends as a JSON array, a name for the title, and the anchor's x and its
 * top and bottom y values. initialize reads these extras and finds the views. showCommonFriends
 * then sets the title, puts the panel below or above the anchor band with a matching arrow at the
 * anchor's x, and fills the horizontal list. Tapping a friend returns that friend's fields as
 * RESULT_OK and finishes; onMainClick finishes without a result.
 */
package com.ralderex.renrencupid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;
import com.ralderex.renrencupid.adapter.TransitionFriendsAdapter;
import com.ralderex.renrencupid.utils.SysUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class WidgetCommonFriends extends Activity {

	private View layFriends;
	private View vUp;
	private View vDown;
	private TextView tvTitle;
	private HorizontalListView hListView;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_common_friends);
		
		initialize();
	}
	
	private void initialize() {
		try {
			Intent intent = getIntent();
			int midX = intent.getIntExtra("x", 0); 
			int midY0 = intent.getIntExtra("y0", 0);
			int midY1 = intent.getIntExtra("y1", 0);
			String name = intent.getStringExtra("name");
			String arrJson = intent.getStringExtra("arr");
			
			layFriends = findViewById(R.id.layFriends);
			vUp = findViewById(R.id.ivUp);
			vDown = findViewById(R.id.ivDown);
			tvTitle = (TextView) findViewById(R.id.tvTitle);
			hListView = (HorizontalListView)findViewById(R.id.hListView);
			hListView.setOnItemClickListener(onFriendItemClick);
			// If "arr" is missing or is not a JSON array, this throws into the empty catch, so
			// showCommonFriends never runs and the popup keeps its layout defaults.
			JSONArray arr = new JSONArray(arrJson);
			showCommonFriends(name, arr, midX, midY0, midY1);
		} catch (Exception ex) {
			
		}
	}
	
	private void closeWindow() {
		finish();
	}
	
	public void onMainClick(View view) {
		closeWindow();
	}
	
	private void showCommonFriends(String name, JSONArray friends, int anchorX, int y0, int y1) {
		int len = friends.length();
		String title = getString(R.string.common_friends_title_format, len, name);
		tvTitle.setText(title);
		
		Rect rcWindow = SysUtils.getWindowRect(this);
		int statusHeight = SysUtils.getStatusBarHeight(this);
		// Passing 0 for both specs means UNSPECIFIED, so the panel reports its natural height
		// before it is laid out; that height decides whether it fits below the anchor.
		layFriends.measure(0, 0);
		int height = layFriends.getMeasuredHeight();
		
		// Both anchor edges are shifted up by the status bar height so they match topMargin inside
		// the window. Example: window height 1920, status bar 60, y1 1700 gives bottom 1640 and
		// 1920-60-1640 = 220 px free below; a 300 px panel does not fit, so top becomes y0-60-300.
		int top = y0; 
		top -= statusHeight;
		int bottom = y1;
		bottom -= statusHeight;
		// Place the panel above the anchor when it does not fit below it
		if ( rcWindow.height() - statusHeight -bottom < height ) {
			top = top - height;
			vUp.setVisibility(View.GONE);
			vDown.setVisibility(View.VISIBLE);
			vDown.setTranslationX(anchorX);
		} else {
			top = bottom;
			vUp.setVisibility(View.VISIBLE);
			vDown.setVisibility(View.GONE);
			vUp.setTranslationX(anchorX);
		}
		
		
		RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) layFriends.getLayoutParams(); 
		llp.topMargin = top;
		layFriends.setLayoutParams(llp);
		
		TransitionFriendsAdapter adapter = new TransitionFriendsAdapter(this, friends);
		hListView.setAdapter(adapter);
	}
	
	private AdapterView.OnItemClickListener onFriendItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Only rows with a non-negative id are handled; the row's JSON object supplies the
			// result, and its "st" field is returned under "married".
			if ( id >= 0 ) {
				try {
					
					JSONObject jobj = (JSONObject)((Adapter)parent.getAdapter()).getItem(position);
					int uid = jobj.getInt("id");
					int st = jobj.getInt("st");
					int gender = jobj.getInt("gd");
					String name = jobj.getString("nn");
					
					Intent i = new Intent();
					i.putExtra("uid", uid);
					i.putExtra("married", st);
					i.putExtra("gd", gender);
					i.putExtra("nn", name);
					setResult(Activity.RESULT_OK, i);
					
					closeWindow();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		
	};
}
