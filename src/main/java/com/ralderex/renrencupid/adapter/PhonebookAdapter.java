/*
 * Lists phone contacts who are not already friends, grouped under letter headers taken from each
 * contact's sort key, and narrows them with a pinyin-style search. The constructor collects the
 * friends' phone numbers from the JSON array, drops matching contacts from the given list, and
 * then builds the headers. setFilter either rebuilds filterContacts from contacts or narrows the
 * previous result when the new query extends the old one, and recomputes the headers each time, so
 * getView and getHeaders follow the current filter. Each row shows a contact photo read from the
 * system contacts provider, or a default picture.
 */
package com.ralderex.renrencupid.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderex.renrencupid.R;
import com.ralderex.renrencupid.data.ContactInfo;
import com.ralderex.renrencupid.data.FriendOverviewInfo;
import com.ralderex.renrencupid.utils.ExtLog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhonebookAdapter extends BaseAdapter implements IContactsAdapter {
	private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);
	
	private Context context;
	private HashMap<String, FriendOverviewInfo> friends;
	/**
	 * filterContacts starts as the same list object as contacts. setFilter detects that identity
	 * and gives filterContacts its own list on the first search.
	 */
	private ArrayList<ContactInfo> filterContacts;
	private ArrayList<ContactInfo> contacts;
	/**
	 * headers maps a lower-case header letter to the first row index that has it. reverseHeaders
	 * maps that row index to the upper-case letter shown above the row.
	 */
	private SparseIntArray headers, reverseHeaders;
	private String filter;
	
	private static class ViewHolder {
		public TextView ivHeader;
        public ImageView ivPhoto;
        public TextView tvName;
        public TextView tvPhone;
    }

	public PhonebookAdapter(Context context, List<ContactInfo> contacts, JSONArray myFriends) {
		this.context = context;
		// The cast requires the caller to pass an ArrayList. The friend filtering below removes
		// entries from that same list object, so the caller's list changes too.
		this.contacts = (ArrayList<ContactInfo>) contacts;
		this.filterContacts = this.contacts;
		
		this.filter = "";
		
		try{
			Set<String> phone = new HashSet<String>();
			if (myFriends != null) {
				for (int j = 0; j < myFriends.length(); j++) {
					// An entry wrapped in useroverinfo is unwrapped, as in the friend lists, and one
					// without a phone number matches no contact.
					JSONObject overInfo = myFriends.getJSONObject(j);
					if (!overInfo.isNull("useroverinfo")) {
						overInfo = overInfo.getJSONObject("useroverinfo");
					}
					String phoneNumber = overInfo.optString("pn", null);
					if (phoneNumber != null && !phone.contains(phoneNumber)) {
						phone.add(phoneNumber);
					}
				}
			}
			
			// Walking backwards keeps the indices of entries not yet visited valid while entries
			// are removed.
			for (int j = contacts.size() - 1; j >= 0; j--) {// 移除已在我的好友中的联系人
				ContactInfo contact = contacts.get(j);
				if (phone.contains(contact.getPhoneNumber())) {
					contacts.remove(j);
				}
			}
			
			// 初始化分类标注
			getContactsHeaders();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取联系人分类标注
	 */
	private void getContactsHeaders() {
		headers = new SparseIntArray();
		reverseHeaders = new SparseIntArray();

		for (int i = 0; i < filterContacts.size(); i++) {
			ContactInfo contact = filterContacts.get(i);
			String key = contact.getSortKey();
			// Contacts with a null or empty sort key fall under '#'.
			char header = '#';
			if (key != null && key.length() > 0) {
				header = Character.toLowerCase(key.charAt(0));
			}
			// Only the first row of each letter is recorded. Example: sort keys an, bo, bai give
			// headers a→0 and b→1, and reverseHeaders 0→A and 1→B, so row 2 gets no header.
			if (-1 == headers.get(header, -1)) {
				headers.append(header, i);
				reverseHeaders.append(i, Character.toUpperCase(header));
			}
		}
	}
	
	public String getFilter() {
		return filter;
	}
	
	@Override
	public SparseIntArray getHeaders() {
		return this.headers;
	}

	/**
	 * 获取好友的概述信息
	 */
	public FriendOverviewInfo getFriendInfo(String phone){
		if(friends != null && friends.containsKey(phone))
			return friends.get(phone);
		
		return null;
	}

	/**
	 * 判断联系人的排序拼音是否匹配key字符串
	 */
	private boolean containsKey(ContactInfo contact, String key) {
		// 遍历所有拼音集合中的对象去匹配key
		boolean isContains = false;
		int position = 0;
		if (null == contact.getSortKey()) {
			return isContains;
		}
		// A segment that does not match at the current
		// position is skipped, so a key may begin at any syllable. With zhang zhi hua, zhangzh
		// matches zhang and then the prefix of zhi, and hua alone also matches. An empty key
		// matches any contact.
		String[] arr = contact.getSortKey().replaceAll("   ", "").split(" "); // 根据人名中的空格分割
		for (String s : arr) {
			if (s != null && s.length() != 0) {
				if (key.startsWith(s, position)) { // 例如拼音是 zhang zhi hua,key以zhang开头,则逐段分开比较
					position += s.length(); // 它的用意是,刚开始position是0,它会去掉已经匹配的字符串长度，然后开始进行下一轮的匹配
				} else if (s.startsWith(key.substring(position))) { // 正好相反，例如zh,但联系人拼音是zhang,则也算包括
					isContains = true;
					break;
				}
				
				// Reaching the end of the key right after a whole segment matched counts as a
				// match. Example: key zhangzhi against zhang zhi hua reaches position 5, then 8,
				// which equals the key length.
				if (position == key.length()) {
				    isContains = true;
				    break;
				}
			}
		}
		
		return isContains;
	}
	
	public void setFilter(String filterStr) {
		// The query is lower-cased with the device locale, and startsWith is case-sensitive, so
		// sort-key syllables match only where they are lower-case too.
		filterStr = filterStr.toLowerCase(Locale.getDefault());
		if (null != contacts) {
			boolean nowResort = false;
			if (filterContacts == contacts) { // 首次过滤时为filterContacts创建独立的容器
				filterContacts = new ArrayList<ContactInfo>();
				nowResort = true;
			}
			
			// When the new query extends the previous one, only the contacts left from the last
			// search are re-tested. An empty, shorter or different query rescans all contacts.
			if (nowResort || null == filterStr || "".equals(filterStr) || !filterStr.startsWith(filter)) { // 首次过滤、搜索为空或者当前不是增加搜索，而是重新搜索
				filterContacts.clear();
				for (int i = contacts.size() - 1; i >= 0; i--) { // 从后往前遍历并插入到开头,保持原有顺序
					ContactInfo contact = contacts.get(i);
					if (containsKey(contact, filterStr)) { // 包含关键字的联系人就记录下来
						filterContacts.add(0, contact);
					}
				}
			} else { // 在上次结果的基础上进行检索
				for (int i = filterContacts.size() - 1; i >= 0; i--) {
					ContactInfo contact = filterContacts.get(i);
					if (!containsKey(contact, filterStr)) {
						filterContacts.remove(i);
					}
				}
			}
		}
		
		// The headers are rebuilt from the filtered list, so header positions refer to rows of the
		// current result.
		filter = filterStr;
		getContactsHeaders();
	}
	
	@Override
	public int getCount() {
		return filterContacts == null ? 0 : filterContacts.size();
	}

	@Override
	public Object getItem(int position) {
		return filterContacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_phonebook, parent, false);
			holder = new ViewHolder();
			holder.ivHeader = (TextView) convertView.findViewById(R.id.item_header);
			holder.ivPhoto = (ImageView) convertView.findViewById(R.id.item_photo);
			holder.tvName = (TextView) convertView.findViewById(R.id.item_name);
			holder.tvPhone = (TextView) convertView.findViewById(R.id.item_phone);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Rows that are not the first of their letter get '#' from the default value, which hides
		// the header. The first row of the '#' group stays hidden as well, because its stored
		// header is '#'.
		char header = (char) reverseHeaders.get(position, '#');
		if ('#' != header) {
			holder.ivHeader.setText(String.valueOf(header));
			holder.ivHeader.setVisibility(View.VISIBLE);
		} else {
			holder.ivHeader.setVisibility(View.GONE);
		}
		
		ContactInfo contact = filterContacts.get(position);

		// The photo is read synchronously on every getView from the contacts provider by contact
		// id. It is decoded at a quarter of its width and height (inSampleSize 4) to save memory.
		Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact.getId());
		InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), uri);
		if (input != null){
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = 4;   
			Bitmap bm = BitmapFactory.decodeStream(input, null, opts);
			holder.ivPhoto.setImageBitmap(bm);
			try{
				input.close();
			}catch(Exception e){
				e.printStackTrace();
			}
		} else{
			// The default picture is set explicitly because a recycled row would otherwise keep
			// another contact's photo.
			holder.ivPhoto.setImageResource(R.drawable.default_photo);
		}

		holder.tvName.setText(contact.getName());
		holder.tvPhone.setText(contact.getPhoneNumber());

		return convertView;
	}

	
}
