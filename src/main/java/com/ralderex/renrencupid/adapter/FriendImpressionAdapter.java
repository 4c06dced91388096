/*
 * Shows a list of JSON items as rows, each with a photo, a name, a time, a text and comment and
 * fav counts. loadJSONArray fills the list from a JSONArray and drops each item whose "ac" is 1,
 * and maxNum can cap how many rows are shown. getView binds each row through a ViewHolder kept in
 * the row's tag. Profile fields come from the nested "is" object. Tapping the photo opens the
 * friend info screen with that object's fields, and tapping the fav count calls the listener set
 * through setOnFavItemClickListener, which reads the item from the view's tag.
 */
package com.ralderex.renrencupid.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderex.renrencupid.R;
import com.ralderex.renrencupid.config.PlatformConfig;
import com.ralderex.renrencupid.utils.DateUtils;
import com.ralderex.renrencupid.utils.ImageNameFormater;
import com.ralderex.renrencupid.utils.ImageUtils;
import com.ralderex.renrencupid.utils.IntentUtils;
import com.ralderex.renrencupid.utils.LocalFileUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendImpressionAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Attached only to the fav count of rows whose item has "fc". It stays null until
     * setOnFavItemClickListener is called, and rows bound before that keep a null listener until
     * they are bound again.
     */
    private View.OnClickListener onFavItemClick;

    private ArrayList<JSONObject> arr;
    /**
     * -1 means no cap; otherwise getCount returns at most this many. For example, 10 items with
     * maxNum 3 gives 3 rows.
     */
    private int maxNum;

    public FriendImpressionAdapter(final Context context, final JSONArray arr) {
        this(context, arr, -1);
    }
    
    public FriendImpressionAdapter(final Context context, final JSONArray arr, final int maxNum) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.arr = new ArrayList<JSONObject>();
        this.maxNum = maxNum;

        loadJSONArray(arr);
    }

    /**
     * A null array leaves the current list untouched. An exception part-way through, such as an
     * element that is not an object, ends the loop and keeps the items added so far.
     */
    public void loadJSONArray(final JSONArray arr) {
        if (null != arr) {
            try {
                this.arr.clear();

                for (int i = 0; i < arr.length(); i++) {
                    final JSONObject item = arr.getJSONObject(i);
                    // {"ac":1} is dropped, while {"ac":0} and an item with no "ac" are kept.
                    if (item.isNull("ac") || 1 != item.getInt("ac"))
                        this.arr.add(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Returns the adapter's own list, so changes made through it change what the adapter shows.
     */
    public ArrayList<JSONObject> getList() {
        return arr;
    }

    /**
     * Linear search over the loaded list. An item without a readable "id" is compared as 0.
     * Returns -1 when nothing matches.
     */
    public int getItemIndex(final long id) {
        for (int i = 0; i < arr.size(); i++) {
            final JSONObject item = arr.get(i);
            long _id = 0;

            try {
                _id = item.getLong("id");
            } catch (Exception e) {
            }

            if (_id == id)
                return i;
        }

        return -1;
    }

    /**
     * Needs "id", "st", "gd" and "nn". A missing key, or a context that is not an Activity,
     * throws, and the exception is printed, so no navigation happens.
     */
    private void goFriendInfoActivity(final JSONObject is) {
        try {
            int id = is.getInt("id");
            int st = is.getInt("st");
            int gender = is.getInt("gd");
            String name = is.getString("nn");
            IntentUtils.goFriendInfoActivity((Activity)context, id, st, gender, name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void setOnFavItemClickListener(final View.OnClickListener onClickListener) {
        this.onFavItemClick = onClickListener;
    }
    
    /**
     * pos is an index into the full list; rows show its first entries, so a row's position is the
     * same index.
     */
    public void removeAt(final int pos) {
        this.arr.remove(pos);
    }

    @Override
    public int getCount() {
        return -1 == maxNum ? this.arr.size() : Math.min(this.arr.size(), this.maxNum);
    }

    @Override
    public Object getItem(int position) {
        return this.arr.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id.
        return position;
    }

    /**
     * A gd of 1 gives color_male; any other value, including 0, gives color_female.
     */
    private void setSexyDisplay(final TextView vName, int gd) {
        if (1 == gd)
            vName.setTextColor(vName.getResources().getColor(R.color.color_male));
        else
            vName.setTextColor(vName.getResources().getColor(R.color.color_female));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Keys are read in order, so an exception part-way through leaves the later views showing
        // what the recycled row showed before.
        try {
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.list_item_impression, parent, false);

                holder = new ViewHolder();
                holder.ivPhoto = (ImageView)convertView.findViewById(R.id.item_photo);
                holder.ivMask = (ImageView) convertView.findViewById(R.id.item_mask);
                holder.tvName = (TextView)convertView.findViewById(R.id.item_name);
                holder.tvDate = (TextView)convertView.findViewById(R.id.item_date);
                holder.tvImpression = (TextView) convertView.findViewById(R.id.item_mpression);
                holder.tvNumComment = (TextView) convertView.findViewById(R.id.item_num_comment);
                holder.tvNumFav = (TextView)convertView.findViewById(R.id.item_num_love);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            final JSONObject item = arr.get(position);

            if (false == item.isNull("is")) {
                final JSONObject is = item.getJSONObject("is");

                // The current object is stored on the view, so the one click listener reads the
                // data of whatever row the view now shows.
                holder.ivPhoto.setTag(is);

                // When "ph" is null the photo is not reset, so a recycled view keeps its earlier
                // image.
                if (false == is.isNull("ph")) {
                    final String ph = is.getString("ph");
                    final String fname = ImageNameFormater.format(2, ph);
                    final String url = PlatformConfig.getHeadPicUrl("middle", ph);
                    // The cached file is tried first; otherwise loadImageAsync fetches the
                    // "middle" URL under the same file name.
                    final Bitmap bm = LocalFileUtils.getBitmap(this.context, fname);

                    if (null != bm) {
                        holder.ivPhoto.setImageBitmap(bm);
                    } else {
                        ImageUtils.loadImageAsync(holder.ivPhoto, url, fname, 1, 1);
                    }
                }

                final int gender = is.getInt("gd");
                final int st = is.getInt("st");

                // gd 1 with st 1 gives head_boy, gd 1 with any other st gives head_male, other gd
                // with st 1 gives head_girl, and otherwise head_female.
                if (gender == 1) {// male 男
                    if (st == 1) {// 已婚
                        holder.ivMask.setImageResource(R.drawable.head_boy);
                    } else {// 未婚
                        holder.ivMask.setImageResource(R.drawable.head_male);
                    }
                } else {
                    if (st == 1) {
                        holder.ivMask.setImageResource(R.drawable.head_girl);
                    } else {
                        holder.ivMask.setImageResource(R.drawable.head_female);
                    }
                }

                holder.tvName.setText(is.getString("nn"));
                setSexyDisplay(holder.tvName, gender);

                holder.ivPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Object obj = v.getTag();
                        if (null != obj) {
                            goFriendInfoActivity((JSONObject)obj);
                        }
                    }
                });
            } else {
                // Clearing the tag and the listener stops a recycled row from opening the profile
                // of an item it showed earlier.
                holder.ivPhoto.setImageResource(R.drawable.default_photo);
                holder.tvName.setText("");

                holder.ivPhoto.setTag(null);
                holder.ivPhoto.setOnClickListener(null);
            }

            // "mt" and "co" are required; if either is missing, the counts below are not updated.
            final long mt = item.getLong("mt");
            holder.tvDate.setText(DateUtils.toFriendlyTime(mt));
            holder.tvImpression.setText(item.getString("co"));

            if (!item.isNull("rc")) {
                holder.tvNumComment.setText(item.getString("rc"));
            } else {
                holder.tvNumComment.setText("0");
            }

            // The item is set as the tag so the shared onFavItemClick can tell which item was
            // tapped.
            holder.tvNumFav.setTag(item);

            if (!item.isNull("fc")) {
                holder.tvNumFav.setText(item.getString("fc"));
                holder.tvNumFav.setOnClickListener(this.onFavItemClick);
                
                // "sf" is read only when "fc" exists. If it is missing, the text and listener are
                // already set but the selected state keeps its old value.
                final int isFav = item.getInt("sf");
                if (1 == isFav)
                    holder.tvNumFav.setSelected(true);
                else
                    holder.tvNumFav.setSelected(false);
            } else {
                // Without "fc" the count is reset, so a recycled view drops the earlier listener
                // and selection.
                holder.tvNumFav.setText("0");
                holder.tvNumFav.setOnClickListener(null);
                holder.tvNumFav.setSelected(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Holds the views found once when the row is inflated.
     */
    private static class ViewHolder {
        public ImageView ivPhoto;
        public ImageView ivMask;
        public TextView tvName;
        public TextView tvDate;
        public TextView tvImpression;
        public TextView tvNumComment;
        public TextView tvNumFav;
    }
}
