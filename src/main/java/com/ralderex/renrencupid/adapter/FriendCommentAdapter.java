/*
 * Shows the comments from a JSONArray in list_item_comment rows. The constructor keeps only the
 * entries whose ac key is absent or not 1. Each row shows the issuer's avatar and mask, the name
 * colored by gd, the time, the comment text, an optional reply target and a favorite counter.
 * Tapping the avatar opens a profile through goFriendInfoActivity, and tapping the counter goes to
 * the listener set by setOnFavItemClickListener. getDataSource, getItemIndex and removeAt let
 * callers find and drop comments by id, and callers must refresh the list themselves afterwards.
 */
package com.ralderex.renrencupid.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderex.renrencupid.FriendInfoActivity;
import com.ralderex.renrencupid.R;
import com.ralderex.renrencupid.SelfInfoActivity;
import com.ralderex.renrencupid.SelfInfoMarriedActivity;
import com.ralderex.renrencupid.config.PlatformConfig;
import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.content.AppUser;
import com.ralderex.renrencupid.utils.DateUtils;
import com.ralderex.renrencupid.utils.ImageNameFormater;
import com.ralderex.renrencupid.utils.ImageUtils;
import com.ralderex.renrencupid.utils.IntentUtils;
import com.ralderex.renrencupid.utils.LocalFileUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendCommentAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private View.OnClickListener onFavItemClick;

	/**
	 * Holds only the comments that passed the ac filter, so adapter positions index this list, not
	 * the original array.
	 */
	private List<JSONObject> list;
	
	public FriendCommentAdapter(Context context, JSONArray arr) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		list = new ArrayList<JSONObject>();
		
		try{
			// For ac values absent, 1 and 0, the first and third entries are kept. A parse error
			// stops the loop but keeps the entries added so far, and a null array leaves the list
			// empty.
			for(int i=0;i<arr.length();i++){
				JSONObject item = arr.getJSONObject(i);
				if(item.isNull("ac")){
					list.add(item);
				}else if(1 != item.getInt("ac")){
					list.add(item);
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public List<JSONObject> getDataSource(){
		return list;
	}
	
	/**
	 * Rows bound before this call keep a null listener. The listener receives the counter view,
	 * whose tag is the row's comment JSONObject.
	 */
	public void setOnFavItemClickListener(View.OnClickListener listener){
		onFavItemClick = listener;
	}

	/**
	 * This is a linear search that returns the first position whose id matches, or -1 if none
	 * does. An item without a readable id counts as id 0, so a search for 0 can match it.
	 */
	public int getItemIndex(long commendId){
		for(int i=0;i<list.size();i++){
			JSONObject item = list.get(i);
			long id = 0;
			try{
				id = item.getLong("id");
			}catch(Exception e){
			}
			if(id == commendId) return i;
		}
		return -1;
	}
	
	/**
	 * A married value of 1 opens SelfInfoActivity, and any other value opens
	 * SelfInfoMarriedActivity.
	 */
	private void goSelfInfoActivity() {
		AppUser user = AppContext.getCurrentUser();
		if (user.getMarried() == 1) {
			Intent intent = new Intent(context, SelfInfoActivity.class);
			context.startActivity(intent);
		} else {
			Intent intent = new Intent(context, SelfInfoMarriedActivity.class);
			context.startActivity(intent);
		}
	}
	
	/**
	 * An issuer id equal to the current user's uid opens the self screen. An st of 2 calls
	 * showMarriedActivity with ph. Any other value opens FriendInfoActivity with the fid, gender
	 * and name extras. Missing keys, or a context that is not an Activity, are caught and printed.
	 */
	private void goFriendInfoActivity(JSONObject issuer) {
		try {
	         int fid = issuer.getInt("id");
			 if(fid == AppContext.getCurrentUser().getUid()){
					goSelfInfoActivity();
			 }else{				
				int married = issuer.getInt("st");				
				if(2 == married){
					IntentUtils.showMarriedActivity((Activity)context, issuer.getString("ph"));
				}else{
		             Intent intent = new Intent(context, FriendInfoActivity.class);
			         intent.putExtra("fid", fid);
			         intent.putExtra("gender", issuer.getInt("gd"));
			         intent.putExtra("name", issuer.getString("nn"));
			         context.startActivity(intent);
				}
			 }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes by list position without refreshing the list, so the caller calls
	 * notifyDataSetChanged next. An invalid position throws.
	 */
	public void removeAt(int pos){
		list.remove(pos);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		Object item = null;
		try{
			item = list.get(position);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * A gender of 1 uses color_male, and every other value uses color_female.
	 */
	private void setSexyDisplay(TextView tv, int gender){
		if (1 == gender) {
			tv.setTextColor(tv.getResources().getColor(R.color.color_male));
		} else {
			tv.setTextColor(tv.getResources().getColor(R.color.color_female));
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_comment, parent,
					false);
		}

		try {
			JSONObject item = list.get(position);
			JSONObject issuer = item.getJSONObject("is");
			ImageView iv = (ImageView) convertView
					.findViewById(R.id.item_photo);
			 TextView tvReply =(TextView)convertView.findViewById(R.id.item_reply);
			if (!issuer.isNull("ph")) {
				String imgName = issuer.getString("ph");
				String fname = ImageNameFormater.format(2,imgName);
				String imgUrl = PlatformConfig.getHeadPicUrl("middle",imgName);
				Bitmap bm = LocalFileUtils.getBitmap(context, fname);
				// The issuer is stored in the tag so that the click listener reads the row's
				// current issuer when clicked, not one captured at bind time.
				iv.setTag(issuer);
				if (bm != null) {
					iv.setImageBitmap(bm);
				} else {
					// The image is cleared before the async load, so a recycled row does not show
					// the previous avatar while the new one loads.
					iv.setImageDrawable(null);
					ImageUtils.loadImageAsync(iv, imgUrl, fname, 1, 1);
				}
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					    Object obj = v.getTag();
					    
						if (obj != null) {
							goFriendInfoActivity((JSONObject)obj);
						}
					}
				});
			} else {
			    // Without ph, the tag, the click listener and the image are all reset, so tapping
			    // the avatar does nothing.
			    iv.setTag(null);
				iv.setOnClickListener(null);
				iv.setImageDrawable(null);
			}
			
			int gender  = issuer.getInt("gd");
			int married = issuer.getInt("st");

			ImageView photoMask = (ImageView) convertView.findViewById(R.id.item_mask);
			if(gender == 1){
				if(married == 1){
					photoMask.setImageResource(R.drawable.head_boy);
				}else{
					photoMask.setImageResource(R.drawable.head_male);
				}
			}else{
				if(married == 1){
					photoMask.setImageResource(R.drawable.head_girl);
				}else{
					photoMask.setImageResource(R.drawable.head_female);
				}
			}
			
			TextView tvName = (TextView) convertView.findViewById(R.id.item_name);
			tvName.setText(issuer.getString("nn"));
			setSexyDisplay(tvName, gender);
			
			TextView tvDate = (TextView) convertView.findViewById(R.id.item_date);
			tvDate.setText(DateUtils.toFriendlyTime(item.getLong("it")));
			
			TextView tvComment = (TextView) convertView.findViewById(R.id.item_comment);
			tvComment.setText(item.getString("co"));
			
			// The reply line is filled from reply_format with the nn of oi. It is set to empty
			// otherwise, so a recycled row loses its old reply text.
			if(!item.isNull("oi")){
    			JSONObject oi = item.getJSONObject("oi");		
				String replyText = context.getResources().getString(R.string.reply_format,oi.getString("nn"));	
				tvReply.setText(replyText);
			}else{
				tvReply.setText("");
			}
			
            // When fc is present, the counter shows it, carries the comment as its tag for the fav
            // listener and is selected when sf is 1. When fc is absent, all of these are reset.
            if(!item.isNull("fc")){
                TextView tvNumFav = (TextView)convertView.findViewById(R.id.item_num_love);
                tvNumFav.setText(item.getString("fc"));
                tvNumFav.setTag(item);
                tvNumFav.setOnClickListener(onFavItemClick);
                if(item.getInt("sf") == 1){
                    tvNumFav.setSelected(true);
                }else{
                    tvNumFav.setSelected(false);
                }
            }else{
                TextView tvNumFav = (TextView)convertView.findViewById(R.id.item_num_love);
                tvNumFav.setText("");
                tvNumFav.setTag(null);
                tvNumFav.setOnClickListener(null);
                tvNumFav.setSelected(false);
            }
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}
}
