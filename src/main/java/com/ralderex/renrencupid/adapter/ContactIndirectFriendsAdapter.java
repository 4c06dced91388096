/*
 * Shows a list of indirect contacts from a JSON array, filtered by "gd" and "st". Entries are
 * unwrapped from "useroverinfo" when present and used directly otherwise. The source array is
 * kept, so setFilter can rebuild the list with new filter values. sortFriends orders entries by
 * "vd" and turns on a "new" marker for rows whose "vd" is 2. getView builds each row's photo,
 * mask, name, an intro line from degree, age, height and area, and a chat button enabled only when
 * "pst" is 1.
 */
package com.ralderex.renrencupid.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderex.renrencupid.R;
import com.ralderex.renrencupid.config.PlatformConfig;
import com.ralderex.renrencupid.controller.ResourceBiz;
import com.ralderex.renrencupid.utils.ImageNameFormater;
import com.ralderex.renrencupid.utils.ImageUtils;
import com.ralderex.renrencupid.utils.IntentUtils;
import com.ralderex.renrencupid.utils.LocalFileUtils;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactIndirectFriendsAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<JSONObject> list;
    private JSONArray json;
    /**
     * Loaded once from R.xml.degree through ResourceBiz. It maps an "ed" value to its label, and
     * an unknown value falls back to "".
     */
    private SparseArray<String> degreeMap;
    private int genderFilter, marriedFilter;
    /**
     * Set by sortFriends and never cleared. While true, getView looks up and toggles the item_new
     * view.
     */
    private boolean sortFriends;

    public ContactIndirectFriendsAdapter(Context context, JSONArray fl) {
        this(context, fl, 0, 0);
    }

    public ContactIndirectFriendsAdapter(Context context, JSONArray fl, int genderFilter, int marriedFilter) {
        this.context = context;
        this.genderFilter = genderFilter;
        this.marriedFilter = marriedFilter;
        list = new ArrayList<JSONObject>();
        degreeMap = (new ResourceBiz(context)).getResourceMap(R.xml.degree);
        // Kept so setFilter can reload from the same array.
        json = fl;
        loadFriendList(fl);
    }

    /**
     * Reloads the list from the stored array in array order. Any earlier vd sort is not reapplied
     * here.
     */
    public void setFilter(int genderFilter, int marriedFilter) {
        this.genderFilter = genderFilter;
        this.marriedFilter = marriedFilter;
        loadFriendList(json);
    }

    public void sortFriends() {
        // Marks the adapter as sorted before sorting, which makes getView show item_new for rows
        // with vd 2.
        sortFriends = true;
        // Descending by "vd", so entries with vd 2 come before those with vd 1. Entries missing
        // "vd" count as 1.
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject arg0, JSONObject arg1) {
                int res = 0;
                try {
                    int a = arg0.optInt("vd", 1);
                    int b = arg1.optInt("vd", 1);
                    if (a > b) {
                        res = -1;
                    } else if (a < b) {
                        res = 1;
                    }
                } catch (Exception e) {
                }
                return res;
            }
        });
    }

    /**
     * The list is cleared only when an array is given, so a null array leaves the current rows.
     * Here "st" is required: an entry without it throws and is skipped, unlike the friends
     * adapter, which defaults it to 1. A filter value of 0 disables that check.
     */
    private void loadFriendList(JSONArray fl) {
        if (fl != null) {
            list.clear();
            for (int i = 0; i < fl.length(); i++) {
                try {
                    JSONObject obj = fl.getJSONObject(i);
                    if (!obj.isNull("useroverinfo")) {
                        obj = obj.getJSONObject("useroverinfo");
                    }
                    int gender = obj.getInt("gd");
                    int married = obj.getInt("st");
                    if ((genderFilter == 0 || gender == genderFilter)
                            && (marriedFilter == 0 || married == marriedFilter)) {
                        list.add(obj);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        Object item = null;
        try {
            item = list.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_friend3, parent, false);
            }

            final JSONObject item = list.get(position);
            String imgName = item.getString("ph");
            String fname = ImageNameFormater.format(2, imgName);
            String imgUrl = PlatformConfig.getHeadPicUrl("middle", imgName);
            ImageView iv = (ImageView) convertView.findViewById(R.id.item_photo);
            ImageView tvMail = (ImageView) convertView.findViewById(R.id.item_mail);
            // vNew stays null unless sortFriends ran, and it is only used under the same flag
            // further down.
            View vNew = null;
            if (sortFriends) {
                vNew = convertView.findViewById(R.id.item_new);
            }
            // The local cached bitmap is used if present. Otherwise the default photo shows until
            // the async load from imgUrl fills the view.
            Bitmap bitmap = LocalFileUtils.getBitmap(context, fname);
            if (null != bitmap) {
                iv.setImageBitmap(bitmap);
            } else {
                iv.setImageResource(R.drawable.default_photo);
                ImageUtils.loadImageAsync(iv, imgUrl, fname, 1, 1);
            }

            final String mid = item.getString("mid");
            final int gender = item.getInt("gd");
            // A missing "st" or "pst" throws here, and the catch below blanks the name and
            // disables mail for this row.
            final int married = item.getInt("st");
            final int pst = item.getInt("pst");
            final String name = item.getString("nn");
            int fid = item.getInt("id");
            // debugging leftover for a single user id; the bytes are never used
            if (209 == fid) {
                byte[] bytes3 = name.getBytes();
                bytes3 = new String("张三").getBytes();
            }
            ImageView photoMask = (ImageView) convertView.findViewById(R.id.item_mask);
            // Same eight-way mask choice as in the friends list: "gd" 1 or other, "st" 1 or other,
            // "pst" 1 or the "_0" variant.
            if (gender == 1) {
                if (married == 1) {
                    if (1 == pst) {
                        photoMask.setImageResource(R.drawable.head_boy);
                    } else {
                        photoMask.setImageResource(R.drawable.head_boy_0);
                    }
                } else {
                    if (1 == pst) {
                        photoMask.setImageResource(R.drawable.head_male);
                    } else {
                        photoMask.setImageResource(R.drawable.head_male_0);
                    }
                }
            } else {
                if (married == 1) {
                    if (1 == pst) {
                        photoMask.setImageResource(R.drawable.head_girl);
                    } else {
                        photoMask.setImageResource(R.drawable.head_girl_0);
                    }
                } else {
                    if (1 == pst) {
                        photoMask.setImageResource(R.drawable.head_female);
                    } else {
                        photoMask.setImageResource(R.drawable.head_female_0);
                    }
                }
            }

            TextView tvName = (TextView) convertView.findViewById(R.id.item_name);
            tvName.setText(name);
            String intro = "";
            // Defaults to 1 when "vd" is absent, so such a row never shows the new marker.
            int visited = 1;
            if (!item.isNull("vd")) {
                visited = item.getInt("vd");
            }
            ResourceBiz biz = new ResourceBiz(context);
            // Degree, age and height are each appended with a trailing space when present.
            // Example: ed and age present, he absent, rs 0 gives "<degree> <age>", then a
            // full-width comma, then the not_set text twice separated by a space.
            if (!item.isNull("ed")) {
                int edValue = item.getInt("ed");
                String degree = degreeMap.get(edValue, "");
                intro += degree + " ";
            }
            if (!item.isNull("age")) {
                String age = String.format(context.getResources().getString(R.string.age_format), item.getString("age"));
                intro += age + " ";
            }
            if (!item.isNull("he")) {
                String height = String.format(context.getResources().getString(R.string.height_format),
                        item.getString("he"));
                intro += height + " ";
            }

            String ph = "", pr = "";

            // Trimming drops the last trailing space. The comma is added only when at least one of
            // the three parts was present.
            intro = intro.trim();
            if (intro.length() != 0) {
                intro += "，";
            }
            // A nonzero "rs" is looked up through ResourceBiz. The first entry's value becomes ph,
            // and pr is filled only when exactly two entries come back. A missing or zero "rs"
            // puts the not_set string in both.
            if (!item.isNull("rs") && 0 != item.getInt("rs")) {
                List<AbstractMap.SimpleEntry<String, String>> entries = biz.getResourceAreaItem(item.getInt("rs"));
                ph = entries.get(0).getValue();
                if (2 == entries.size()) {
                    pr = entries.get(1).getValue();
                }
            } else {
                ph = pr = context.getResources().getString(R.string.not_set);
            }
            intro += ph + " " + pr;

            TextView tvIntro = (TextView) convertView.findViewById(R.id.item_intro);
            tvIntro.setText(intro);

            // Both cases show message_yellow. When "pst" is not 1, the listener is removed and the
            // view disabled, so a recycled row cannot open the previous contact's chat. When "pst"
            // is 1, it is re-enabled and opens a chat with this contact.
            if (1 != pst) {
                tvMail.setImageResource(R.drawable.message_yellow);
                tvMail.setOnClickListener(null);
                tvMail.setEnabled(false);
            } else {
                tvMail.setEnabled(true);
                tvMail.setImageResource(R.drawable.message_yellow);
                tvMail.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        IntentUtils.goChatActivity((Activity) context, mid, married, gender, name);
                    }
                });
            }

            if (sortFriends) {
                if (2 == visited) {
                    vNew.setVisibility(View.VISIBLE);
                } else {
                    vNew.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // After a failure the row may hold a recycled contact's data. Clearing the name and
            // disabling mail stops it from showing or chatting with the wrong person.
            if (convertView != null) {
                View mail = convertView.findViewById(R.id.item_mail);
                mail.setOnClickListener(null);
                mail.setEnabled(false);
                ((TextView) convertView.findViewById(R.id.item_name)).setText("");
            }
        }
        return convertView;
    }

}
