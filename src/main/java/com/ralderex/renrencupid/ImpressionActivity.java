/*
 * Shows the impressions written about one friend in a list, loaded through FriendBiz and held as
 * JSON objects in FriendImpressionAdapter. The friend id and relation come from the launching
 * intent, and only relation 1 allows writing a new impression. A tap on an item opens
 * CommentsActivity, a long press on the current user's own item opens a menu, and a tap on an
 * item's up label toggles its vote. The text input, menu and comments screens answer through
 * onActivityResult under request codes 14, 20 and 33, and each answer either reloads the list or
 * edits the adapter's JSON items in place.
 */
package com.ralderex.renrencupid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralderex.net.OnVNetCallbackListener;
import com.ralderex.renrencupid.adapter.FriendImpressionAdapter;
import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.controller.FriendBiz;
import com.ralderex.renrencupid.controller.RrhnCallback;
import com.ralderex.renrencupid.utils.GZipUtils;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImpressionActivity extends Activity{

	private TextView btnImpression;
	private FriendImpressionAdapter adapter;
	private ListView lv;
	/**
	 * Loading view passed to every FriendBiz call that takes one.
	 */
	private View vLoading;
	
	/**
	 * Read from the "fid" extra, defaulting to 0, and sent with every load, vote, post and
	 * comments request.
	 */
	private int friendId;
	/**
	 * Read from the "rel" extra, defaulting to 3; only the value 1 keeps the command bar visible
	 * and lets the impression button open text input.
	 */
	private int relation;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_impression);
		
		initializeActionBar();
		initialize();
	}

	private void initializeActionBar(){
		
		// 中间是标题
		((TextView)findViewById(R.id.action_title)).setText(R.string.friend_recommend);
		
		// 左边是返回按钮-点击关闭
		View actionLeft = findViewById(R.id.action_left);
		actionLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeWindow();
			}
		});
		
		// 右边的按钮隐藏起来
		View actionRight = findViewById(R.id.action_right);
		actionRight.setVisibility(View.GONE);
	}
	
	private void initialize(){		
		Intent intent = getIntent();
		friendId = intent.getIntExtra("fid", 0);
		relation = intent.getIntExtra("rel", 3);
		
		vLoading = findViewById(R.id.layLoading);
				
		lv = (ListView)findViewById(R.id.lvImpressions);
		
		// 添加footer
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View footer = inflater.inflate(R.layout.item_self_info_footer, lv, false);
		// The footer row reports an item id of -1 through the list's wrapping adapter, so both
		// list listeners return early on negative ids.
		lv.addFooterView(footer);
		
		// lv的事件
		lv.setOnItemClickListener(onCommentItemClick);
		lv.setOnItemLongClickListener(onItemLongClick);
		
		// adapter及其点击事件
		adapter = new FriendImpressionAdapter(this, null);
		adapter.setOnFavItemClickListener(onFavItemClick);
		lv.setAdapter(adapter);
		
		btnImpression = (TextView) findViewById(R.id.item_recommend_de);
		btnImpression.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(relation==1){
					// 输入推荐语
					showTextInput();
				}
			}
		});
		// 自己的好友显示一下推荐按钮
		displayRelation();
		
		bindImpression();
	}
	
	private void closeWindow(){
		finish();
	}
	
	private View.OnClickListener onFavItemClick = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				JSONObject item = (JSONObject) v.getTag();
				doFavImpression(v, item);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	private AdapterView.OnItemClickListener onCommentItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			// A negative id means the footer row was tapped.
			if(id<0){
				return;
			}
			try{
				JSONObject item = (JSONObject)((Adapter)parent.getAdapter()).getItem(pos);
				// 安全检查
				if(item.isNull("is")){
					return;
				}
				goCommentsActivity((int)id, item);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	
	private void goCommentsActivity(int pos, JSONObject item){
		// 如果推荐内容里面包含有评论，则删除
		try{
			// Putting null removes the "rp" key, so replies are not serialized into the extra;
			// this also changes the item the adapter holds.
			item.put("rp", null);
		}catch(Exception ex){
		}
		
		Intent intent = new Intent(this, CommentsActivity.class);
		intent.putExtra("friendId", friendId);
		intent.putExtra("pos", pos);
		intent.putExtra("item", item.toString());
		// The comments screen returns "pos", "item" and "action", which onActivityResult passes to
		// updateImpressionItem.
		this.startActivityForResult(intent, 33);
	}
	
	private void displayRelation(){
		if(relation != 1){
			View layImpCmd = findViewById(R.id.layImpressionCommand);
			layImpCmd.setVisibility(View.GONE);
		}
	}
	
	private void bindImpression(){
		FriendBiz biz = new FriendBiz(this);

		// The call can return a response directly as well as calling back. A returned object is
		// shown at once, and the callback fills the list again when it runs. A missing "fi" is
		// skipped in the callback but throws JSONException in the direct path, where it is only
		// logged.
		JSONObject response = biz.getFriendImpression(friendId, new RrhnCallback(){
			@Override
			public void onSuccess(JSONObject jReturn){
				try {
					if(!jReturn.isNull("fi")){
						JSONArray jFris = jReturn.getJSONArray("fi");
						displayImpressionList(jFris);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFail(int error){
				String msg = getString(error);
				Toast.makeText(ImpressionActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		}, vLoading);
		
		if(response == null){
			return;
		}
		
		try{
			JSONArray jFris = response.getJSONArray("fi");
			if(jFris!=null)
				displayImpressionList(jFris);
		}catch(JSONException ex){
			ex.printStackTrace();
		}
	}
	
	private void displayImpressionList(JSONArray jFris){
		adapter.loadJSONArray(jFris);
		adapter.notifyDataSetChanged();
	}
	
	private AdapterView.OnItemLongClickListener onItemLongClick = new AdapterView.OnItemLongClickListener(){
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id){
			// Returning false for the footer leaves the long press unhandled.
			if(id < 0) return false;
			
			try{
				JSONObject ditem = (JSONObject) parent.getItemAtPosition(pos);
				if(!ditem.isNull("is")){
					JSONObject suser = ditem.getJSONObject("is");
					// Only items posted by the current user open the menu; the press is consumed
					// with true either way.
					if(suser.getInt("id") == AppContext.getCurrentUser().getUid()){
						showMenuImpressionDelete((int)id);
					}
				}
			} catch(Exception e) {
			}
			
			return true;
		}
	};

	private void showTextInput(){
		String title = getString(R.string.impression_friend);
		Intent intent = new Intent(this, TextInputActivity.class);
		intent.putExtra("title", title);
		this.startActivityForResult(intent, 14);
	}
	
	// 编辑推荐
	private void showMenuImpressionDelete(int pos) {
		Intent intent = new Intent(this, WidgetMenuComment.class);
		intent.putExtra("pos", pos);
		// 标示可以编辑
		intent.putExtra("editable", true);
		// The menu answers with the same "pos" and a "cmd"; cmd 3 deletes that impression.
		this.startActivityForResult(intent, 20);
		overridePendingTransition(R.anim.slide_in_menu_bottom, 0);
	}
	//------------------------------------------------------------------------------------------
	
	// 更新顶的显示
	private void updateUpView(View view){
		try{
			TextView lblUp = (TextView)view;
			// The label's text holds the current up count and its tag holds the item's JSON.
			int nUp = Integer.parseInt(lblUp.getText().toString());
			JSONObject impr = (JSONObject)lblUp.getTag();
			
			int sf = impr.getInt("sf");
			// 3 - sf swaps 1 and 2: sf 2 becomes 1 and a count of 4 goes to 5, then sf 1 becomes 2
			// and 5 drops back to 4. The stored "fc" and the label's selected state follow the new
			// value.
			sf = 3 - sf;
			impr.put("sf", sf);
			if(sf == 1){
				nUp++;
			} else{
				nUp--;
			}

			impr.put("fc", nUp);
			lblUp.setText(String.valueOf(nUp));
			
			// 判断是否顶过
			if(impr.getInt("sf")==1){
				lblUp.setSelected(true);
			}else{
				lblUp.setSelected(false);
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void updateImpressionItem(int pos, JSONObject imItem, int action){
		try{
			// 重新load
			if(-1 == action){
				bindImpression();
				return;
			}
			
			// 更新评论的数据
			if(0 == action) {
				// Copies the reply count, up count and sf from the comments screen so the row
				// matches what was changed there.
				JSONObject impr = (JSONObject)adapter.getItem(pos);
				impr.put("rc", imItem.getInt("rc"));
				impr.put("fc", imItem.getInt("fc"));
				impr.put("sf", imItem.getInt("sf"));
				
			// 直接删除
			} else if(1 == action){
				adapter.removeAt(pos);
			}
			
			// Any other action value only refreshes the list.
			adapter.notifyDataSetChanged();
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	// 顶/取消顶
	private void doFavImpression(View view, JSONObject item) throws JSONException {
		FriendBiz biz = new FriendBiz(this, new OnVNetCallbackListener(){
			// OnGetResponse parses the gzip body into json and OnUpdateView reads it, so the view
			// update depends on that parse; if parsing fails json stays null and the view is left
			// alone.
			private JSONObject json;
			@Override
			public void OnGetResponse(HttpEntity response){
				try {
					byte[] bdata = EntityUtils.toByteArray(response);
					String str = GZipUtils.decompress(bdata);
					json = new JSONObject(str);
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
			
			// update view
			@Override
			public void OnUpdateView(boolean cache, View view){
				try{
					if(json!=null){
						// 成功
						if(json.getInt("rc")==0){
							updateUpView(view);
							
						// 已经顶过
						} else if(25 == json.getInt("rc")){
							String msg = view.getResources().getString(R.string.msg_already_up);
							Toast.makeText(view.getContext(), msg, Toast.LENGTH_SHORT).show();
						}
					}
				} catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		// The same 3 - sf swap as updateUpView decides the request's action, sent with the item's
		// "id".
		int action = 3 - item.getInt("sf");
		biz.doUp(view, friendId, 0, item.getInt("id"), action);
	}
	
	private void postFriendImpression(String impression){
		try{
			// Null or blank text shows code_impression_empty and posts nothing; otherwise the
			// trimmed text is sent and the list is reloaded on success.
			if(impression==null || "".equals(impression.trim())){
				String msg = getResources().getString(R.string.code_impression_empty);
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
				return;
			}
			
			String imp = impression.trim();
			FriendBiz biz = new FriendBiz(this);
			biz.addFriendImpression(friendId, imp, new RrhnCallback(){
				@Override
				public void onSuccess(JSONObject jReturn){
					bindImpression();
				}
				@Override
				public void onFail(int error){
					String msg = getResources().getString(error);
					Toast.makeText(ImpressionActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			}, vLoading);
		
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	// 删除评论
	private void doDelImpression(int pos) throws JSONException {
		FriendBiz biz = new FriendBiz(this);
		JSONObject vImpr = (JSONObject)adapter.getItem(pos);
		
		// Deletes by the current user's uid and the item's "id"; on success the row at pos is
		// removed locally instead of reloading.
		biz.deleteImpression(AppContext.getCurrentUser().getUid(), vImpr.getLong("id"), new RrhnCallback(){
			@Override
			public void onSuccess(JSONObject jReturn){
				try{
					updateImpressionItem(pos, null, 1);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			@Override
			public void onFail(int error){
				String msg = getResources().getString(R.string.msg_fail_delete);
				Toast.makeText(ImpressionActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		}, vLoading);
	}

	//---------------------------------------------------------------------------------------
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// Cancelled results are ignored for every request code.
		if(Activity.RESULT_OK != resultCode) return;

		try {
			int pos;
			switch(requestCode){
			case 14:
				String text = data.getStringExtra("text");
				postFriendImpression(text);
				break;
			case 20:
				pos = data.getIntExtra("pos", -1);
				int cmd = data.getIntExtra("cmd", 0);
				// Only cmd 3 does anything.
				if(3 == cmd){
					doDelImpression(pos);
				}
				break;
			case 33:
				// Only this case checks for null data; cases 14 and 20 read it directly, inside
				// the catch below.
				if(data==null){
					return;
				}
				pos = data.getIntExtra("pos", -1);
				// A missing "pos" extra gives -1, which leaves the list unchanged.
				if(pos>=0){
					JSONObject imItem = new JSONObject(data.getStringExtra("item"));
					int action = data.getIntExtra("action", 0);
					updateImpressionItem(pos, imItem, action);
				}
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
