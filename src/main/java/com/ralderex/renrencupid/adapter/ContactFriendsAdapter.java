/*
 * Shows a list of friend profiles taken from a JSON array, keeping only entries that have a
 * "useroverinfo" object and whose "gd" and "st" pass the optional filters. sortFriends orders the
 * kept profiles by the first letter of their "nn" name and records where each letter group starts,
 * in two maps: letter to position for getHeaders, and position to uppercase letter for the row
 * headers. getView fills each row with a header, a photo (local file or async download), a mask
 * picked from gender, status and "pst", the name, and a phonebook line. After showMail it also
 * shows a mail button. Headers stay empty until sortFriends has run.
 */
package com.ralderex.renrencupid.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderex.renrencupid.R;
import com.ralderex.renrencupid.ShareBarActivity;
import com.ralderex.renrencupid.UserInfoActivity;
import com.ralderex.renrencupid.config.PlatformConfig;
import com.ralderex.renrencupid.utils.Hz2PinYin;
import com.ralderex.renrencupid.utils.ImageNameFormater;
import com.ralderex.renrencupid.utils.ImageUtils;
import com.ralderex.renrencupid.utils.IntentUtils;
import com.ralderex.renrencupid.utils.LocalFileUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactFriendsAdapter extends BaseAdapter implements IContactsAdapter {
    private Context context;
    private ArrayList<JSONObject> list;
    private boolean showMail;
    /**
     * A filter of 0 lets every value through. Any other value keeps only entries whose "gd" or
     * "st" equals it exactly.
     */
    private int genderFilter, marriedFilter;
    /**
     * Maps the lowercase first letter's char code to the list position where that letter's group
     * begins. Filled only by sortFriends.
     */
    private SparseIntArray headers;
    /**
     * Reverse of headers: maps a group's first position to its uppercase letter, so getView can
     * tell which rows carry a header.
     */
    private SparseIntArray reverseHeaders;

    public ContactFriendsAdapter(Context context, JSONArray fl) {
        this(context, fl, 0, 0);
    }

    public ContactFriendsAdapter(Context context, JSONArray fl, int genderFilter, int marriedFilter) {
        this.context = context;
        this.genderFilter = genderFilter;
        this.marriedFilter = marriedFilter;
        list = new ArrayList<JSONObject>();
        loadFriendList(fl);
    }

    /**
     * Resets both header maps, then appends the matching "useroverinfo" objects to list, not the
     * wrapping entries. A failing entry is skipped silently, for example one missing "gd". For
     * example, with genderFilter 2 and marriedFilter 0, only entries with gd 2 are kept, whatever
     * their st.
     */
    private void loadFriendList(JSONArray fl) {
        headers = new SparseIntArray();
        reverseHeaders = new SparseIntArray();
        if (fl != null) {
            for (int i = 0; i < fl.length(); i++) {
                try {
                    JSONObject obj = fl.getJSONObject(i);
                    if (!obj.isNull("useroverinfo")) {
                        obj = obj.getJSONObject("useroverinfo");
                        int gender = obj.getInt("gd"), married = 1;
                        if (!obj.isNull("st")) {
                            // A missing or null "st" leaves married at 1, so such an entry passes
                            // a marriedFilter of 1.
                            married = obj.getInt("st");
                        }
                        if ((genderFilter == 0 || gender == genderFilter)
                                && (marriedFilter == 0 || married == marriedFilter)) {
                            list.add(obj);
                        }
                    }

                } catch (Exception e) {
                }
            }
        }
    }

    public void showMail() {
        showMail = true;
    }

    public void sortFriends() {
        // Compares only the lowercased first letter of each name, so names sharing a letter
        // compare equal. Collections.sort is stable, so they keep their loading order. A name that
        // cannot be read also compares as equal.
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject arg0, JSONObject arg1) {
                int res = 0;
                try {
                    String name0 = arg0.getString("nn");
                    String name1 = arg1.getString("nn");
                    char a = Character.toLowerCase(Hz2PinYin.getFirstLetter(name0));
                    char b = Character.toLowerCase(Hz2PinYin.getFirstLetter(name1));
                    if (a > b) {
                        res = 1;
                    } else if (a < b) {
                        res = -1;
                    }
                } catch (Exception e) {
                }
                return res;
            }
        });
        // Walks the sorted list and records only the first position of each letter, because
        // headers.get returns -1 only for an unseen letter. Example: first letters a, a, b give
        // headers {a:0, b:2} and reverseHeaders {0:'A', 2:'B'}.
        for (int i = 0; i < list.size(); i++) {
            try {
                JSONObject obj = list.get(i);
                String name = obj.getString("nn");
                char ch = Hz2PinYin.getFirstLetter(name);
                ch = Character.toLowerCase(ch);
                if (-1 == headers.get(ch, -1)) {
                    headers.append(ch, i);
                    reverseHeaders.append(i, Character.toUpperCase(ch));
                }
            } catch (Exception e) {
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
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_friend, parent, false);
            }

            TextView tvHeader = (TextView) convertView.findViewById(R.id.item_header);
            // Positions that do not start a group get the '?' default, and their header view is
            // hidden.
            char header = (char) reverseHeaders.get(position, (char) '?');
            if ((char) '?' != header) {
                tvHeader.setText(String.valueOf(header));
                tvHeader.setVisibility(View.VISIBLE);
            } else {
                tvHeader.setVisibility(View.GONE);
            }

            final JSONObject item = list.get(position);
            String imgName = item.getString("ph");
            // fname names the locally cached image. If that bitmap exists it is shown directly.
            // Otherwise the default photo is shown until loadImageAsync fills the view from
            // imgUrl.
            String fname = ImageNameFormater.format(2, imgName);
            String imgUrl = PlatformConfig.getHeadPicUrl("middle", imgName);
            ImageView iv = (ImageView) convertView.findViewById(R.id.item_photo);
            Bitmap bitmap = LocalFileUtils.getBitmap(context, fname);
            if (null != bitmap) {
                iv.setImageBitmap(bitmap);
            } else {
                iv.setImageResource(R.drawable.default_photo);
                ImageUtils.loadImageAsync(iv, imgUrl, fname, 1, 1);
            }
            // Tapping the photo opens UserInfoActivity with the friend's id, gender, status
            // (default 1) and nickname. context must be an Activity for the cast to succeed.
            iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(context, UserInfoActivity.class);
                        intent.putExtra("user_id", item.getInt("id"));
                        intent.putExtra("user_gender", item.getInt("gd"));
                        intent.putExtra("user_marital_status", item.optInt("st", 1));
                        intent.putExtra("user_nick_name", item.getString("nn"));
                        ((Activity) context).startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            final String mid = item.getString("mid");
            final String name = item.getString("nn");
            final int gender = item.getInt("gd");
            // As in loading, a missing "st" counts as 1, but "pst" is required here. A missing key
            // throws into the catch below, and the remaining views of this row keep what they
            // already showed.
            final int married = item.optInt("st", 1);
            final int pst = item.getInt("pst");
            ImageView photoMask = (ImageView) convertView.findViewById(R.id.item_mask);
            // Picks one of eight masks. "gd" 1 versus any other value selects boy/male or
            // girl/female. "st" 1 versus other selects head_boy/head_girl or
            // head_male/head_female. A "pst" other than 1 selects the "_0" variant.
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
            // intro is reset on every call, so a recycled row without "phn" shows empty text
            // instead of the previous friend's phonebook line.
            String intro = "";
            if (!item.isNull("phn")) {
                intro = String.format(context.getResources().getString(R.string.phonebook_contacts_format),
                        item.getString("phn"));
            }

            TextView tvIntro = (TextView) convertView.findViewById(R.id.item_intro);
            tvIntro.setText(intro);

            // The mail container is only ever made visible here. Without showMail its visibility
            // stays as the layout or the recycled row left it.
            if (showMail) {
                View v = convertView.findViewById(R.id.container_mail);
                v.setVisibility(View.VISIBLE);

                ImageView tvMail = (ImageView) v.findViewById(R.id.item_mail);
                // When "pst" is not 1, the button shows ask_active and opens ShareBarActivity for
                // result with request code 23, sliding in from the bottom. When "pst" is 1, it
                // shows message_yellow and opens a chat with this friend's mid, status, gender and
                // name.
                if (1 != pst) {
                    tvMail.setImageResource(R.drawable.ask_active);
                    tvMail.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Activity activity = (Activity) context;
                            Intent intent = new Intent(activity, ShareBarActivity.class);
                            intent.putExtra("active_friend", true);
                            activity.startActivityForResult(intent, 23);
                            activity.overridePendingTransition(R.anim.slide_in_menu_bottom, 0);
                        }
                    });
                } else {
                    tvMail.setImageResource(R.drawable.message_yellow);
                    tvMail.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            IntentUtils.goChatActivity((Activity) context, mid, married, gender, name);
                        }
                    });
                }

            }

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
