/*
 * Shows friend JSON objects in a list, unwrapping "useroverinfo" where it is present. Calling
 * sortFriends orders them by the first pinyin letter of "nn" and records where each letter group
 * starts. getView then shows that letter above the first row of each group. Each row shows a
 * photo, a mask chosen by "gd" and "st", the name, and an intro built from the degree, age, height
 * and area values. getHeaders exposes the letter-to-index map through IContactsAdapter.
 */
package com.ralderex.renrencupid.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderex.renrencupid.R;
import com.ralderex.renrencupid.config.PlatformConfig;
import com.ralderex.renrencupid.controller.ResourceBiz;
import com.ralderex.renrencupid.utils.Hz2PinYin;
import com.ralderex.renrencupid.utils.ImageNameFormater;
import com.ralderex.renrencupid.utils.ImageUtils;
import com.ralderex.renrencupid.utils.LocalFileUtils;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendsAdapter extends BaseAdapter implements IContactsAdapter {
    private Context context;
    private ArrayList<JSONObject> list;
    /**
     * Maps a lowercase letter to the index of the first item with that letter. It is filled only
     * by sortFriends.
     */
    private SparseIntArray headers;
    /**
     * Maps an index to the uppercase letter shown above that row.
     */
    private SparseIntArray reverseHeaders;
    /**
     * Until sortFriends runs, getView never touches item_header.
     */
    private boolean sortFriends;
    /**
     * Loaded once from R.xml.degree and used to turn an "ed" code into text.
     */
    private SparseArray<String> degreeMap;
    
    public FriendsAdapter(Context context, JSONArray arr) {
        this.context = context;
        list = new ArrayList<JSONObject>();
        degreeMap = new ResourceBiz(context).getResourceMap(R.xml.degree);
        loadFriendList(arr);
    }

    /**
     * Creates new empty header maps. An element that fails to parse is skipped without a message.
     */
    private void loadFriendList(JSONArray arr) {
        headers = new SparseIntArray();
        reverseHeaders = new SparseIntArray();
        
        if (null != arr) {
            for (int i = 0; i < arr.length(); i++) {
                try {
                    JSONObject item = arr.getJSONObject(i);
                    
                    if (false == item.isNull("useroverinfo"))
                        item = item.getJSONObject("useroverinfo");

                    list.add(item);
                } catch (Exception e) {
                }
            }
        }
    }
    
    /**
     * Sorts by the lowercased first letter Hz2PinYin gives for "nn". Names with the same letter
     * compare equal, and Collections.sort is stable, so their earlier order is kept. An item
     * without "nn" sorts after all named items.
     */
    public void sortFriends() {
        sortFriends = true;
        headers.clear();
        reverseHeaders.clear();
        
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject arg0, JSONObject arg1) {
                int ret = 0;

                char c0 = sortKey(arg0);
                char c1 = sortKey(arg1);

                if (c0 > c1)
                    ret = 1;
                else if (c0 < c1)
                    ret = -1;

                return ret;
            }
        });

        // After sorting, items with the same letter sit together, so the first index seen for a
        // letter starts its group. For example, sorted letters a, a, b give headers {a:0, b:2} and
        // reverseHeaders {0:'A', 2:'B'}. An item without "nn" throws here and gets no header.
        for (int i = 0; i < list.size(); i++) {
            try {
                final String hz = list.get(i).getString("nn");
                char c = Hz2PinYin.getFirstLetter(hz);
                c = Character.toLowerCase(c);
                
                // -1 is the default returned when the letter is not yet in the map.
                if (-1 == headers.get(c, -1)) {
                    headers.append(c, i);
                    reverseHeaders.append(i, Character.toUpperCase(c));
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns Character.MAX_VALUE when "nn" cannot be read, so such an item sorts last.
     */
    private static char sortKey(JSONObject obj) {
        try {
            return Character.toLowerCase(Hz2PinYin.getFirstLetter(obj.getString("nn")));
        } catch (Exception e) {
            return Character.MAX_VALUE;
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position is caught, and null is returned.
        JSONObject ret = null;
        try {
            ret = list.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            if (convertView == null)
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_friend2, parent, false);
            
            if (sortFriends) {
                final TextView tvHeader = (TextView)convertView.findViewById(R.id.item_header);
                // '#' serves as the default, so any position not in reverseHeaders hides the
                // header; for example, position 1 in the a, a, b case.
                char c = (char)reverseHeaders.get(position, '#');
                
                if ('#' != c) {
                    tvHeader.setText(String.valueOf(c));
                    tvHeader.setVisibility(View.VISIBLE);
                } else {
                    tvHeader.setVisibility(View.GONE);
                }
            }

            final ImageView iv = (ImageView)convertView.findViewById(R.id.item_photo);
            final ImageView photoMask = (ImageView) convertView.findViewById(R.id.item_mask);
            final TextView tvName = (TextView)convertView.findViewById(R.id.item_name);
            final TextView tvIntro = (TextView)convertView.findViewById(R.id.item_intro);
            final JSONObject obj = list.get(position);

            // "ph" is required. The default photo is set before the async "small" load so a
            // recycled row does not show an earlier photo while the new one loads.
            String ph = obj.getString("ph");
            String fname = ImageNameFormater.format(1, ph);
            String url = PlatformConfig.getHeadPicUrl("small", ph);
            Bitmap bm = LocalFileUtils.getBitmap(context, fname);

            if (null != bm) {
                iv.setImageBitmap(bm);
            } else {
                iv.setImageResource(R.drawable.default_photo);
                ImageUtils.loadImageAsync(iv, url, fname, 1, 1);
            }

            // optInt gives 0 for a missing key, so a missing "gd" or "st" takes the else branches.
            int gd = obj.optInt("gd");
            int st = obj.optInt("st");

            if (gd == 1) {// male 男
                if (st == 1) {// 已婚
                    photoMask.setImageResource(R.drawable.head_boy);
                } else {// 未婚
                    photoMask.setImageResource(R.drawable.head_male);
                }
            } else {
                if (st == 1) {
                    photoMask.setImageResource(R.drawable.head_girl);
                } else {
                    photoMask.setImageResource(R.drawable.head_female);
                }
            }

            tvName.setText(obj.getString("nn"));

            // Degree, age and height are joined with spaces, and a full-width comma follows only
            // if any of them is present. For example, ed text D, age 25 and height 170 give "D
            // <age> <height>，" followed by current and hometown.
            String desc = "";
            final ResourceBiz biz = new ResourceBiz(context);

            if (false == obj.isNull("ed")) {
                String arg = "";
                int ed = obj.getInt("ed");
                // An unknown "ed" code adds only a space, which trim later removes.
                arg = degreeMap.get(ed, "");
                desc += arg + " ";
            }

            if (false == obj.isNull("age")) {
                String arg = obj.getString("age");
                arg = String.format(context.getResources().getString(R.string.age_format), arg);
                desc += arg + " ";
            }

            if (false == obj.isNull("he")) {
                String arg = obj.getString("he");
                arg = String.format(context.getResources().getString(R.string.height_format), arg);
                desc += arg + " ";
            }

            desc = desc.trim();
            if (0 != desc.length())
                desc += "，";

            String current = "";
            String hometown = "";

            // Hometown is set only when the area list has exactly two entries. When "rs" is
            // missing or 0, both parts are the not_set string, so it appears twice.
            if (!obj.isNull("rs") && 0 != obj.getInt("rs")) {
                List<AbstractMap.SimpleEntry<String, String>> list = null;

                list = biz.getResourceAreaItem(obj.getInt("rs"));
                if (null != list && !list.isEmpty())
                    current = list.get(0).getValue();
                if (null != list && 2 == list.size())
                    hometown = list.get(1).getValue();
            } else {
                current = hometown = context.getResources().getString(R.string.not_set);
            }

            desc += current + " " + hometown;
            tvIntro.setText(desc);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    @Override
    public SparseIntArray getHeaders() {
        return headers;
    }
}
