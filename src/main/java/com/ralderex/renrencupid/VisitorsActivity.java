/*
 * Lists the people who visited the current user's profile, read once when the screen is created
 * from the stored record for that user id. Showing the list records the first entry's visit time
 * and resets the new-visitor counter in app settings. Tapping a row opens that visitor's profile.
 * The action bar's left view closes the screen, and the menu icon returns to the main tabs.
 */
package com.ralderex.renrencupid;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralderex.renrencupid.adapter.VisitorsAdapter;
import com.ralderex.renrencupid.config.AppConfig;
import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.dataaccess.Visitors;
import com.ralderex.renrencupid.utils.IntentUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisitorsActivity extends ActionBarActivity {
	private ImageView menuMain;
	private ListView lv;
	private VisitorsAdapter adapter;
	private View vLoading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visitors);
		initializeActionBar();
		initialize();
	}
	
	private void initializeActionBar() {
        TextView actionMidView = (TextView)findViewById(R.id.action_title);
        actionMidView.setText(R.string.friend_visitor);
        
        View actionLeftView = findViewById(R.id.action_left);
        actionLeftView.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
                closeWindow();
            }
        });
        
        View actionRightView = findViewById(R.id.action_right);
        actionRightView.setVisibility(View.INVISIBLE);
	}
	
	private void initialize() {
		vLoading = findViewById(R.id.layLoading);
		
		// menu: main
		menuMain = (ImageView)findViewById(R.id.menuMain);
		menuMain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goMainWindow();
			}
		});
		
		// handle list view
		lv = (ListView)findViewById(R.id.lvFriends);
		lv.setOnItemClickListener(new ListView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if( id >= 0){
					try {
						// Each row is a JSONObject whose id, st, gd and nn values are required. A
						// row missing any of them throws into the catch, and nothing is opened.
						JSONObject friend = (JSONObject) ((Adapter)parent.getAdapter()).getItem(position);
						int st = friend.getInt("st");
						IntentUtils.goFriendInfoActivity(	VisitorsActivity.this, 
															friend.getInt("id"),
															st, friend.getInt("gd"),
															friend.getString("nn"));
					} catch(Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		});
		
		bindListView();
	}

	private void closeWindow() {
		finish();
	}

	private void goMainWindow() {
		Intent intent;
        intent = new Intent(this, MainTabActivity.class);
        // With CLEAR_TOP plus SINGLE_TOP, an existing MainTabActivity is brought forward and
        // receives this intent instead of being recreated, and everything above it is closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        
        // No enter animation is used; this screen slides out toward the bottom.
        overridePendingTransition(0, R.anim.slide_out_bottom);
	}
	
	private void bindListView() {
    	try
    	{
    		Visitors dao = new Visitors();
    		// Reads the stored visitor record for the signed-in user. A null result leaves the
    		// list unbound, and a record without "vml" throws into the catch below.
    		JSONObject json = dao.query(this, AppContext.getCurrentUser().getUid());
    		if(json != null){
    			JSONArray vml = json.getJSONArray("vml");
    			displayVisitors(vml);
    		}
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    }
    
    private void displayVisitors(JSONArray vml) throws JSONException {
    	// update last visitor date
    	if(vml != null && vml.length() != 0) {
    		JSONObject visitor = vml.getJSONObject(0);
    		long lastBrowse = visitor.getLong("lvt");
    		AppConfig.setAppSettingLong(this, "last_visitor", lastBrowse);
    	}
    	
    	// reset new visitor count
		AppConfig.setAppSettingInt(this, "new_visitors", 0);	
    				
    	// The adapter is built once and later given new data, so the ListView keeps the same
    	// adapter across reloads.
    	if(adapter == null) {
    		adapter = new VisitorsAdapter(this, vml);
    		lv.setAdapter(adapter);
    	} else {
			adapter.loadFriendList(vml);
			adapter.notifyDataSetChanged();
		}
    }
}
