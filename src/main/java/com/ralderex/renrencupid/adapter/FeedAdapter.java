/*
 * Binds a list of JSON feed entries to list rows, picking one of four row layouts from each
 * entry's integer "type": shared photos, recommendation/impression cards, ads and honor banners.
 * getItemViewType and getView read the same "type" field, so each recycled row is only handed back
 * to a matching layout and its cached ViewHolder. Header rendering (avatar, gender mask, name,
 * relation memo, marker icon) is split into helpers that getView calls in a fixed order for each
 * bind. Click handlers read the bound JSONObject or URL from the view tag rather than capturing
 * it, so a recycled row always opens the entry it currently shows. Photo taps reach the gallery
 * through a "photoIndex-rowPosition" tag string.
 */
package com.ralderex.renrencupid.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralderex.renrencupid.PhotoGalleryActivity;
import com.ralderex.renrencupid.R;
import com.ralderex.renrencupid.WebViewActivity;
import com.ralderex.renrencupid.config.PlatformConfig;
import com.ralderex.renrencupid.controller.ResourceBiz;
import com.ralderex.renrencupid.utils.BitConverter;
import com.ralderex.renrencupid.utils.ExtLog;
import com.ralderex.renrencupid.utils.ImageNameFormater;
import com.ralderex.renrencupid.utils.ImageUtils;
import com.ralderex.renrencupid.utils.IntentUtils;
import com.ralderex.renrencupid.utils.LocalFileUtils;
import com.ralderex.renrencupid.utils.TextUtils;
import com.umeng.socialize.controller.UMSocialService;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedAdapter extends BaseAdapter {

	/**
	 * Shared by all instances; the constructor arguments are passed straight into ExtLog.
	 */
	private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);
	private LayoutInflater inflater = null;
	private Context context = null;
	/**
	 * Backing rows in feed order; positions used by getView, getItem and the photo tags index into
	 * this list.
	 */
	private List<JSONObject> list = null;
	/**
	 * Lookup from "ed" codes to display text, loaded once from R.xml.degree; codes missing from it
	 * show as an empty string.
	 */
	private SparseArray<String> degreeMap = null;

	/**
	 * Attached only to memo views whose entry has "re" == 2; it receives the entry through the
	 * view tag.
	 */
	private View.OnTouchListener onCommonFriendsTouch = null;

	/**
	 * Row recycling keys; they must stay within 0..getViewTypeCount()-1, and unknown feeds fall
	 * back to 0.
	 */
	private static final int VIEW_TYPE_UNKNOWN = 0;
	private static final int VIEW_TYPE_SHARE_PHOTO = 1;
	private static final int VIEW_TYPE_IMPRESSION = 2;
	private static final int VIEW_TYPE_AD = 3;
	private static final int VIEW_TYPE_HONOR = 4;

	/**
	 * Raw values of an entry's "type" field; recommend (4) and impression (5) share one layout and
	 * one view type.
	 */
	private static final int FEED_TYPE_SHARE_PHOTO = 3;
	private static final int FEED_TYPE_RECOMMEND = 4;
	private static final int FEED_TYPE_IMPRESSION = 5;
	private static final int FEED_TYPE_AD = 7;
	private static final int FEED_TYPE_HONOR = 8;

	/**
	 * Cache of child views found once per inflated row. The share-photo layout fills the header
	 * fields and vgContainer; the impression layout fills the header and the card fields. Fields a
	 * layout lacks stay null.
	 */
	private class ViewHolder {
		// header
		public ImageView ivPhoto;
		public ImageView ivMask;
		public TextView tvName;
		public TextView tvInfo;
		public TextView tvMemo;
		public ImageView ivIcon;
		// photos
		public LinearLayout vgContainer;
		// recommendation impression
		public View vCard;
		public TextView tvImpression;
		// impression
		public ImageView ivPhotoIt;
		public TextView tvNameIt;
		public TextView tvIntroIt;
		public TextView tvAddressIt;
		public TextView tvRelIt;
	}

	/**
	 * The degree map is loaded before the first feed list so it is ready when rows bind.
	 */
	public FeedAdapter(Context context, UMSocialService controller,
			JSONArray feedList) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = new ArrayList<JSONObject>();

		ResourceBiz biz = new ResourceBiz(context);
		degreeMap = biz.getResourceMap(R.xml.degree);

		loadFeedList(feedList);
	}

	/**
	 * Appends to the existing rows rather than replacing them and does not call
	 * notifyDataSetChanged itself. If an element is not an object, the loop stops there; earlier
	 * elements stay added and later ones are dropped.
	 */
	public void loadFeedList(JSONArray feedList) {
		if (feedList == null) {
			elog.w("feedLis is null");
			return;
		}
		try {
			int len = feedList.length();
			for (int i = 0; i < len; i++) {
				list.add(feedList.getJSONObject(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setOnCommonFriendsTouchListener(View.OnTouchListener onCommonFriendsTouch) {
		this.onCommonFriendsTouch = onCommonFriendsTouch;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rebuilds the full photo list of the tapped row from its "pl" array. For a tag of "2-5", the
	 * gallery opens at photo 2 of the entry at list position 5. A malformed tag or a missing "pl"
	 * array only prints a stack trace.
	 */
	private void goPhotoGalleryActivity(View v) {
		try {
			// string format: <pos which photo is clicked>-<which item clicked>
			String[] pair = v.getTag().toString().split("-");
			int pos = Integer.parseInt(pair[0]);
			JSONObject item = list.get(Integer.parseInt(pair[1]));
			JSONArray arr = item.getJSONArray("pl");
			ArrayList<String> photos = new ArrayList<String>();
			int count = arr.length();
			for (int i = 0; i < count; i++) {
				photos.add(arr.getString(i));
			}
			Intent intent = new Intent(context, PhotoGalleryActivity.class);
			intent.putStringArrayListExtra("photos", photos);
			intent.putExtra("pos", pos);
			intent.putExtra("editable", false);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void goWebViewActivity(String uri) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("uri", uri);
		intent.putExtra("markSelf", true);
		// The title is passed as a string resource id (an int extra), not as resolved text.
		intent.putExtra("title", R.string.activities);
		context.startActivity(intent);
	}

	/**
	 * Returns BitConverter.toHexString applied to the MD5 digest of the name's bytes, which gives
	 * a fixed-length key for the same input.
	 */
	private String getUrlHashString(String imgName)
			throws NoSuchAlgorithmException {
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.update(imgName.getBytes());
		byte[] bytes = md5.digest();
		String fname = BitConverter.toHexString(bytes, 0, bytes.length);
		return fname;
	}
	
	/**
	 * Builds the memo line from either a "phn" value or the common-friends list "fl"; "phn" wins
	 * when both are present. isHead selects the header formats. In the header the subject is a
	 * gendered pronoun ("gd" == 2 picks she); otherwise it is the entry's "nn". Any JSON error
	 * returns "" or whatever was built before the failure.
	 */
	private String formatFriendInfo(JSONObject item, boolean isHead) {
		String memoText = "";
		try {
			// friend info is protected
			if (!item.isNull("phn")) {
				if (isHead) {
					memoText = String.format(context.getString(R.string.contact_format), item.getString("phn"));
				} else {
					memoText = String.format(context.getString(R.string.contact_format_2), item.getString("nn"), item.getString("phn"));
				}
			}
			// common friends
			else if (!item.isNull("fl")) {
				String itName;
				if (isHead) {
					if (2 == item.getInt("gd")) {
						itName = context.getResources().getString(R.string.she);
					} else {
						itName = context.getResources().getString(R.string.he);
					}
				} else {
					itName = item.getString("nn");
				}

				int count = item.getJSONArray("fl").length();
				if (1 == count) {
					JSONObject fi = item.getJSONArray("fl").getJSONObject(0);
					String friendName;
					// A friend is shown by "phn" when it is present and non-empty, otherwise by
					// "nn".
					if (fi.isNull("phn") || "".equals(fi.getString("phn"))) {
						friendName = fi.getString("nn");
					} else {
						friendName = fi.getString("phn");
					}

					// cutText writes a length into textLen; outside the header the subject's
					// budget is 36 minus that value. For example, if the friend's name reports 10,
					// itName is cut at 26.
					int[] textLen = new int[1];
					if (isHead) {
						friendName = TextUtils.cutText(friendName, 32, true, textLen);
					} else {
						friendName = TextUtils.cutText(friendName, 18, true, textLen);
						itName = TextUtils.cutText(itName, 36 - textLen[0], true);
					}
					memoText = String.format(
							context.getResources().getString(R.string.common_friend_format), friendName, itName);
				} else {
					JSONObject fi0 = item.getJSONArray("fl").getJSONObject(0);
					JSONObject fi1 = item.getJSONArray("fl").getJSONObject(1);
					String friendName0;
					if (fi0.isNull("phn") || "".equals(fi0.getString("phn"))) {
						friendName0 = fi0.getString("nn");
					} else {
						friendName0 = fi0.getString("phn");
					}
					String friendName1;
					if (fi1.isNull("phn") || "".equals(fi1.getString("phn"))) {
						friendName1 = fi1.getString("nn");
					} else {
						friendName1 = fi1.getString("phn");
					}

					// Both names write into the same slot, so only friendName1's length reduces
					// itName's budget.
					int[] textLen = new int[1];
					if (isHead) {
						friendName0 = TextUtils.cutText(friendName0, 18, true, textLen);
						friendName1 = TextUtils.cutText(friendName1, 18, true, textLen);
					} else {
						friendName0 = TextUtils.cutText(friendName0, 12, true, textLen);
						friendName1 = TextUtils.cutText(friendName1, 12, true, textLen);
						itName = TextUtils.cutText(itName, 36 - textLen[0], true);
					}

					// Any count other than 1 takes this branch and reads two entries; three or
					// more also show the total count.
					if (2 == count) {
						memoText = String.format(
							context.getResources().getString(R.string.common_friend_double_format), 
							friendName0, friendName1, itName);
					} else {
						memoText = String.format(
							context.getResources().getString(R.string.common_friends_format), 
							friendName0, friendName1, count, itName);
					}
				}
			}
		} catch (Exception e) {
		}
		return memoText;
	}

	/**
	 * Clears the tag and touch listener first because rows are recycled; otherwise a reused memo
	 * view would keep the previous entry's common-friends handler. Relation 1 shows "phn" in
	 * full-width parentheses when present, and relation 4 shows friend_lov. Relation 2 also binds
	 * the entry for onCommonFriendsTouch. Any other value, or a JSON error, leaves the text empty.
	 */
	private void formatFriendRelation(TextView tv, JSONObject item) {
		// reset impression card or friend info
		String memo = "";
		tv.setTag(null);
		tv.setOnTouchListener(null);
		try {
			int relation = item.getInt("re");
			if (1 == relation) {
				if (!item.isNull("phn")) {
					memo = "\uff08" + item.getString("phn") + "\uff09";
				}
			} else if (4 == relation) {
				memo = "\uff08" + context.getString(R.string.friend_lov) + "\uff09";
			} else if (2 == relation) {
				// indirect friend
				memo = "\uff08" + context.getString(R.string.friend_indirect_0)
						+ "\ufe40\uff09";
				tv.setTag(item);
				tv.setOnTouchListener(onCommonFriendsTouch);
			}
		} catch (Exception e) {
		}
		tv.setText(memo);
	}

	/**
	 * Header name for recommendation rows: it shows the nested "rcd" object, and its click opens
	 * that person using its "id" and "st" values.
	 */
	private void displayHeaderInfoReverse(ViewHolder holder, JSONObject item,
			JSONObject it) throws JSONException, ParseException {
		String name = it.getString("nn");
		final TextView tvName = holder.tvName;
		holder.tvName.setText(name);
		holder.tvName.setTag(it);
		holder.tvName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					JSONObject item = (JSONObject) arg0.getTag();
					int married = item.getInt("st");
					IntentUtils.goFriendInfoActivity((Activity) context,
							item.getInt("id"), married, item.getInt("gd"),
							item.getString("nn"));
				} catch (Exception e) {
				}
			}
		});
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.tvName
				.getLayoutParams();
		// use wrap content for names less 16 chars
		if (TextUtils.getLen(name) < 16) {
			params.weight = 0;
			params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			holder.tvName.setLayoutParams(params);
		} else {
			params.weight = 1;
			params.width = 0;
			holder.tvName.setLayoutParams(params);
			// check whether ellipsis is applied
			holder.tvName.post(new Runnable() {
				@Override
				public void run() {
					if (tvName.getLayout().getEllipsisCount(0) == 0) {
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tvName.getLayoutParams();
						params.weight = 0;
						params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
						tvName.setLayoutParams(params);
					}
				}
			});
		}
		formatFriendRelation(holder.tvMemo, it);
	}

	/**
	 * Header for recommendation and impression rows, built from the nested "rcd" object. The
	 * avatar comes from the local file when one exists; otherwise it loads asynchronously into the
	 * same file name. The mask depends on both "gd" and "st".
	 */
	private void displayNormalHeaderReverse(ViewHolder holder, JSONObject item,
			JSONObject it) throws JSONException, ParseException {
		String imgName = it.getString("ph");
		String fname = ImageNameFormater.format(2, imgName);
		String imgUrl = PlatformConfig.getHeadPicUrl(
				"middle", imgName);
		// The click handler reads the person from this tag, so the listener does not capture a
		// stale entry when the row is recycled.
		holder.ivPhoto.setTag(it);
		Bitmap bm = LocalFileUtils.getBitmap(context, fname);
		if (null != bm) {
			holder.ivPhoto.setImageBitmap(bm);
		} else {
			ImageUtils.loadImageAsync(holder.ivPhoto, imgUrl, fname,
					1, 1);
		}
		holder.ivPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					JSONObject item = (JSONObject) arg0.getTag();
					int married = item.getInt("st");
					IntentUtils.goFriendInfoActivity((Activity) context,
							item.getInt("id"), married, item.getInt("gd"),
							item.getString("nn"));
				} catch (Exception e) {
				}
			}
		});

		int married = it
				.getInt("st");
		// gd 1 picks the male-style masks; st 1 picks head_boy/head_girl over
		// head_male/head_female.
		if (1 == it.getInt("gd")) {
			if (married == 1) {
				holder.ivMask.setImageResource(R.drawable.head_boy);
			} else {
				holder.ivMask.setImageResource(R.drawable.head_male);
			}
		} else {
			if (married == 1) {
				holder.ivMask.setImageResource(R.drawable.head_girl);
			} else {
				holder.ivMask.setImageResource(R.drawable.head_female);
			}
		}

		// name
		displayHeaderInfoReverse(holder, item, it);
		displayMarker(holder, item);
	}

	/**
	 * Only gender 1 gets the male color; every other value, including unknown ones, gets the
	 * female color.
	 */
	private void setSexyDisplay(TextView textView, int gender) {
		if (1 == gender) {
			textView.setTextColor(context.getResources().getColor(
					R.color.color_male));
		} else {
			textView.setTextColor(context.getResources().getColor(
					R.color.color_female));
		}
	}
	
	/**
	 * Fills the card under a recommendation header. The info line is checked in order: self
	 * recommendation when "rcd".re is 0, then "re" == 1 on the outer entry, then its gender. The
	 * card itself always shows the outer entry, and its clicks use "uid".
	 */
	private void displayImpressionItem(ViewHolder holder, JSONObject item, JSONObject it)
			throws JSONException {
		
		if (it.getInt("re") == 0) { //self recommend
			holder.tvInfo.setText(R.string.self_recommend);
		} else if (1 == item.getInt("re"))  {
			holder.tvInfo.setText(R.string.recommend_my_friend);
		} else if (1 == item.getInt("gd")) {
			holder.tvInfo.setText(R.string.impression_male);
		} else {
			holder.tvInfo.setText(R.string.impression_female);
		}
		
		String imgName = item.getString("ph");
		String fname = ImageNameFormater.format(2, imgName);
		String imgUrl = PlatformConfig.getHeadPicUrl("middle", imgName);
		
		// The card fields are filled only when the inflated layout provides the card photo view.
		if (null != holder.ivPhotoIt) {
			Bitmap bm = LocalFileUtils.getBitmap(context, fname);
			if (null != bm) {
				holder.ivPhotoIt.setImageBitmap(bm);
			} else {
				ImageUtils.loadImageAsync(holder.ivPhotoIt, imgUrl, fname, 
						1, 1);
			}

			// Parts are skipped when absent, and age or height also when 0. For example, ed, age
			// 25 and he 0 give the degree text, a space, the formatted age and a trailing space.
			String intro = "";
			if (!item.isNull("ed")) {
				int edValue = item.getInt("ed");
				String degree = degreeMap.get(edValue, "");
				intro += degree + " ";
			}
			if (!item.isNull("age") && item.getInt("age") != 0) {
				String age = String.format(context.getResources().getString(R.string.age_format), item.getString("age"));
				intro += age + " ";
			}
			if (!item.isNull("he") && item.getInt("he") != 0) {
				String height = String.format(context.getResources().getString(R.string.height_format), item.getString("he"));
				intro += height;
			}
			holder.tvIntroIt.setText(intro);

			String place, city;
			ResourceBiz biz = new ResourceBiz(context);
			// A null or 0 "rs" shows not_set for both place and city. Otherwise the first area
			// entry is the place, and the second becomes the city only when exactly two entries
			// come back.
			if (item.isNull("rs") || item.getInt("rs") == 0) {
				place = city = context.getString(R.string.not_set);
			} else {
				List<AbstractMap.SimpleEntry<String, String>> list = biz.getResourceAreaItem(item.getInt("rs"));
				place = list.get(0).getValue();
				if (2 == list.size()) {
					city = list.get(1).getValue();
				} else {
					city = "";
				}
			}
			String addressText = String.format(context.getString(R.string.address_format), place, city);
			holder.tvAddressIt.setText(addressText);
			
			holder.vCard.setTag(item);
			holder.vCard.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						JSONObject item = (JSONObject)arg0.getTag();
						IntentUtils.goFriendInfoActivity((Activity) context, item.getInt("uid"), 1, item.getInt("gd"), item.getString("nn"));
					} catch (Exception e) {
					}
				}
			});
			
			holder.tvNameIt.setText(item.getString("nn"));
			setSexyDisplay(holder.tvNameIt, item.getInt("gd"));
			
			SpannableStringBuilder builder = new SpannableStringBuilder();
			String prefix = context.getString(R.string.impression_prefixt);
			builder.append(prefix);
			// The color covers only the prefix characters. SPAN_EXCLUSIVE_EXCLUSIVE keeps the
			// appended "fi" text from taking it on.
			builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.summary)), 0, prefix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (!item.isNull("fi")) {
				builder.append(item.getString("fi"));
			}
			holder.tvImpression.setText(builder);
			holder.tvImpression.setTag(item);
			holder.tvImpression.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						JSONObject item = (JSONObject)arg0.getTag();
						IntentUtils.goFriendInfoActivity((Activity) context, item.getInt("uid"), 1, item.getInt("gd"), item.getString("nn"));
					} catch (Exception e) {
					}
					
				}
			});
			
			formatFriendRelation(holder.tvRelIt, item);
		}
	}
	
	/**
	 * Marker icon from "rt": 1 shows recomm and 2 shows hot. Anything else clears the image, which
	 * a recycled row needs so it does not keep the previous icon.
	 */
	private void displayMarker(ViewHolder holder, JSONObject item) throws JSONException {
		if (!item.isNull("rt")) {
			int iconType = item.getInt("rt");
			if (1 == iconType) {
				holder.ivIcon.setImageResource(R.drawable.recomm);
			} else if (2 == iconType) {
				holder.ivIcon.setImageResource(R.drawable.hot);
			} else {
				holder.ivIcon.setImageBitmap(null);
			}
		} else {
			holder.ivIcon.setImageBitmap(null);
		}		
	}
	
	/**
	 * Header name for share-photo rows. It shows the entry itself, and its click opens the person
	 * by "uid", always passing 1 for the married argument.
	 */
	private void displayHeaderInfo(ViewHolder holder, JSONObject item) throws JSONException, ParseException {
		String name = item.getString("nn");
		final TextView tvName = holder.tvName;
		holder.tvName.setText(name);
		holder.tvName.setTag(item);
		holder.tvName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					JSONObject item = (JSONObject) arg0.getTag();
					int married = 1;
					IntentUtils.goFriendInfoActivity((Activity) context,
							item.getInt("uid"), married, item.getInt("gd"),
							item.getString("nn"));
				} catch (Exception e) {
				}
			}
		});
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.tvName
				.getLayoutParams();
		// use wrap content for names less 16 chars
		if (TextUtils.getLen(name) < 16) {
			params.weight = 0;
			params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			holder.tvName.setLayoutParams(params);
		} else {
			params.weight = 1;
			params.width = 0;
			holder.tvName.setLayoutParams(params);
			// check whether ellipsis is applied
			holder.tvName.post(new Runnable() {
				@Override
				public void run() {
					if (tvName.getLayout().getEllipsisCount(0) == 0) {
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tvName.getLayoutParams();
						params.weight = 0;
						params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
						tvName.setLayoutParams(params);
					}
				}
			});
		}
		
		formatFriendRelation(holder.tvMemo, item);
	}

	/**
	 * Header for share-photo rows. It loads the avatar the same way as the recommendation header,
	 * but the mask depends only on "gd" and is decoded from resources on every bind.
	 */
	private void displayNormalHeader(ViewHolder holder, JSONObject item)
			throws JSONException, ParseException {
		String imgName = item.getString("ph");
		String fname = ImageNameFormater.format(2, imgName);
		String imgUrl = PlatformConfig.getHeadPicUrl(
				"middle", imgName);
		holder.ivPhoto.setTag(item);
		Bitmap bm = LocalFileUtils.getBitmap(context, fname);
		if (null != bm) {
			holder.ivPhoto.setImageBitmap(bm);
		} else {
			ImageUtils.loadImageAsync(holder.ivPhoto, imgUrl, fname,
					1, 1);
		}
		holder.ivPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					JSONObject item = (JSONObject) arg0.getTag();
					int married = 1;
					IntentUtils.goFriendInfoActivity((Activity) context,
							item.getInt("uid"), married, item.getInt("gd"),
							item.getString("nn"));
				} catch (Exception e) {
				}
			}
		});

		Bitmap bmMask;
		if (1 == item.getInt("gd")) {
			bmMask = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.head_boy);
		} else {
			bmMask = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.head_girl);
		}
		holder.ivMask.setImageBitmap(bmMask);

		// name
		displayHeaderInfo(holder, item);
		displayMarker(holder, item);
	}

	/**
	 * Binds the "pl" array into vgContainer, reusing child views already there and adding more
	 * only when needed. With 4 existing children and 2 photos, children 0–1 are rebound and 2–3
	 * are hidden. With 6 photos, 4 are rebound and 2 are added. Click listeners and left margins
	 * are set only when a child is created, so reused children keep theirs.
	 */
	private void displaySharePhotos(ViewHolder holder, JSONArray arr, int pos) {
		// info
		String title = String.format(context.getResources().getString(
				R.string.update_photo_format), arr.length());
		holder.tvInfo.setText(title);

		PhotoListAdapter photoAdapter = new PhotoListAdapter(context, arr);
		// The photo size is set before any getView call so every cell uses it.
		photoAdapter.setPicSize(2);

		View v;
		// reuse existing child views, add new ones when needed
		int viewCount = holder.vgContainer.getChildCount();
		int count = photoAdapter.getCount();
		final int padding = context.getResources().getDimensionPixelSize(
				R.dimen.padding3);
		for (int i = 0; i < count; i++) {
			if (i < viewCount) {
				View iv = holder.vgContainer.getChildAt(i);
				iv.setVisibility(View.VISIBLE);
				v = photoAdapter.getView(i, iv, holder.vgContainer);
			} else {
				v = photoAdapter.getView(i, null, holder.vgContainer);
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						goPhotoGalleryActivity(v);
					}
				});
				holder.vgContainer.addView(v);
				// no left margin for the first photo
				if (0 != i) {
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v
							.getLayoutParams();
					params.leftMargin = padding;
					v.setLayoutParams(params);
				}
			}

			// string format: <pos which photo is clicked>-<which item on top
			// level is clicked>
			v.setTag(String.format("%1$s-%2$s", i, pos));
		}
		for (int i = count; i < viewCount; i++) {
			View iv = holder.vgContainer.getChildAt(i);
			iv.setVisibility(View.GONE);
		}
	}

	/**
	 * Must agree with getView's branches. Recommend and impression map to one type because both
	 * inflate list_item_feed_impression with the same holder. An unreadable "type" gives
	 * VIEW_TYPE_UNKNOWN.
	 */
	@Override
	public int getItemViewType(int position) {
		int viewType = 0;
		try {
			int feedType = list.get(position).getInt("type");
			if (FEED_TYPE_SHARE_PHOTO == feedType) {
				viewType = VIEW_TYPE_SHARE_PHOTO;
			} else if (FEED_TYPE_IMPRESSION == feedType
					|| FEED_TYPE_RECOMMEND == feedType) {
				viewType = VIEW_TYPE_IMPRESSION;
			} else if (FEED_TYPE_AD == feedType) {
				viewType = VIEW_TYPE_AD;
			} else if (FEED_TYPE_HONOR == feedType) {
				viewType = VIEW_TYPE_HONOR;
			}
		} catch (Exception e) {
			// may occur if there is no such element or
			// it's not viable to be parsed to int
			e.printStackTrace();
		}
		return viewType;
	}

	@Override
	public int getViewTypeCount() {
		// Covers view types 0 to 4; BaseAdapter requires every getItemViewType result to be below
		// this count.
		return 5;
	}

	/**
	 * Reuses convertView when given. The view-type split guarantees that the view came from the
	 * same layout, so the holder cast and findViewById calls match. Any exception is only printed,
	 * and the partly bound or null view is returned as it stands.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (null != convertView) {
			view = convertView;
		}

		try {
			final JSONObject item = list.get(position);
			int type = item.getInt("type");

			if (FEED_TYPE_SHARE_PHOTO == type) {
				ViewHolder holder;
				if (null == view) {
					view = inflater.inflate(
							R.layout.list_item_feed_update_photo, parent, false);
					holder = new ViewHolder();
					holder.ivIcon = (ImageView) view
							.findViewById(R.id.item_icon);
					holder.ivPhoto = (ImageView) view
							.findViewById(R.id.item_photo);
					holder.ivMask = (ImageView) view
							.findViewById(R.id.item_photo_mask);
					holder.tvName = (TextView) view.findViewById(R.id.item_name);
					holder.tvInfo = (TextView) view.findViewById(R.id.item_info);
					holder.tvMemo = (TextView) view.findViewById(R.id.item_memo);
					holder.vgContainer = (LinearLayout) view.findViewById(R.id.item_photos);
					view.setTag(holder);
				} else {
					holder = (ViewHolder) view.getTag();
				}
				displayNormalHeader(holder, item);
				displaySharePhotos(holder, item.getJSONArray("pl"), position);
			} else if (FEED_TYPE_RECOMMEND == type) {
				ViewHolder holder;
				if (null == view) {
					view = inflater.inflate(
							R.layout.list_item_feed_impression, parent, false);
					holder = new ViewHolder();
					holder.ivPhoto = (ImageView) view
							.findViewById(R.id.item_photo);
					holder.ivMask = (ImageView) view
							.findViewById(R.id.item_photo_mask);
					holder.tvName = (TextView) view.findViewById(R.id.item_name);
					holder.tvInfo = (TextView) view.findViewById(R.id.item_info);
					holder.tvMemo = (TextView) view.findViewById(R.id.item_memo);
					holder.ivIcon = (ImageView) view
							.findViewById(R.id.item_icon);
					holder.vCard = view.findViewById(R.id.item_card);
					holder.tvImpression = (TextView) holder.vCard.findViewById(R.id.item_impression);
					holder.ivPhotoIt = (ImageView) holder.vCard.findViewById(R.id.item_photo_it);
					holder.tvNameIt = (TextView) holder.vCard.findViewById(R.id.item_name_it);
					holder.tvIntroIt = (TextView) holder.vCard.findViewById(R.id.item_intro_it);
					holder.tvAddressIt = (TextView) holder.vCard.findViewById(R.id.item_address_it);
					holder.tvRelIt = (TextView) holder.vCard.findViewById(R.id.item_rel_it);
					view.setTag(holder);
				} else {
					holder = (ViewHolder) view.getTag();
				}

				// Both recommendation branches require a nested "rcd" object; the header and card
				// are bound from it together with the outer entry.
				JSONObject impressionItem = item.getJSONObject("rcd");
				displayNormalHeaderReverse(holder, item, impressionItem);
				displayImpressionItem(holder, item, impressionItem);
			} else if (FEED_TYPE_IMPRESSION == type) {
				ViewHolder holder;
				if (null == view) {
					view = inflater.inflate(
							R.layout.list_item_feed_impression, parent, false);
					holder = new ViewHolder();
					holder.ivPhoto = (ImageView) view
							.findViewById(R.id.item_photo);
					holder.ivMask = (ImageView) view
							.findViewById(R.id.item_photo_mask);
					holder.tvName = (TextView) view.findViewById(R.id.item_name);
					holder.tvInfo = (TextView) view.findViewById(R.id.item_info);
					holder.tvMemo = (TextView) view.findViewById(R.id.item_memo);
					holder.ivIcon = (ImageView) view
							.findViewById(R.id.item_icon);
					holder.vCard = view.findViewById(R.id.item_card);
					holder.tvImpression = (TextView) holder.vCard.findViewById(R.id.item_impression);
					holder.ivPhotoIt = (ImageView) holder.vCard.findViewById(R.id.item_photo_it);
					holder.tvNameIt = (TextView) holder.vCard.findViewById(R.id.item_name_it);
					holder.tvIntroIt = (TextView) holder.vCard.findViewById(R.id.item_intro_it);
					holder.tvAddressIt = (TextView) holder.vCard.findViewById(R.id.item_address_it);
					holder.tvRelIt = (TextView) holder.vCard.findViewById(R.id.item_rel_it);
					view.setTag(holder);
				} else {
					holder = (ViewHolder) view.getTag();
				}

				JSONObject impressionItem = item.getJSONObject("rcd");
				displayNormalHeaderReverse(holder, item, impressionItem);
				displayImpressionItem(holder, item, impressionItem);
			} else if (FEED_TYPE_AD == type) {
				// Ad and honor rows keep no holder, so their views are looked up again on every
				// bind.
				if (null == view) {
					view = inflater.inflate(R.layout.list_item_feed_ad,
							parent, false);
				}
				ImageView iv = (ImageView) view.findViewById(R.id.imgAd);
				String imgUrl = PlatformConfig.getFullUrl(item
						.getString("timg"));
				String url = PlatformConfig.getFullUrl(item
						.getString("turl"));
				// The ad image is always fetched asynchronously with no local file check, and the
				// tap target is the full URL from "turl".
				ImageUtils.loadImageAsync(iv, imgUrl);
				iv.setTag(url);
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						goWebViewActivity(v.getTag().toString());
					}
				});
			} else if (FEED_TYPE_HONOR == type) {
				if (null == view) {
					view = inflater
							.inflate(R.layout.list_item_honor, parent, false);
				}
				ImageView ivPhoto = (ImageView) view
						.findViewById(R.id.item_photo);
				String imgUrl = PlatformConfig.getFullUrl(item
						.getString("timg"));
				// The cache file name is derived from the full image URL, so the same banner maps
				// to the same local file across binds.
				String fname = getUrlHashString(imgUrl);
				Bitmap bm = LocalFileUtils.getBitmap(context, fname,
						1, 2);
				if (null != bm) {
					ivPhoto.setImageBitmap(bm);
				} else {
					ImageUtils.loadImageAsync(ivPhoto, imgUrl, fname,
							2, 1);
				}
				TextView tvTitle = (TextView) view.findViewById(R.id.item_title);
				tvTitle.setText(item.getString("note"));

				// Unlike the ad row, the honor link is passed on as the raw "turl" value.
				String url = item.getString("turl");
				ivPhoto.setTag(url);
				ivPhoto.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						goWebViewActivity(v.getTag().toString());
					}
				});
			} else {
				elog.w("feed type(%d) is not support!", type);
				// prevent exception
				view = new View(context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		elog.assertNotNull(view, "return view");

		return view;
	}

}
