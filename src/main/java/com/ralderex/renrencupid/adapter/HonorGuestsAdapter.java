/*
 * Shows UserCard entries as rows with an image and a title. Each image is cached under the hex MD5
 * of its full URL. A row uses the cached bitmap when one exists and otherwise loads the image from
 * the URL asynchronously.
 */
package com.ralderex.renrencupid.adapter;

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
import com.ralderex.renrencupid.model.dpo.UserCard;
import com.ralderex.renrencupid.utils.BitConverter;
import com.ralderex.renrencupid.utils.ImageUtils;
import com.ralderex.renrencupid.utils.LocalFileUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class HonorGuestsAdapter extends BaseAdapter {
    private Context context;
    /**
     * Holds the very list passed to the constructor, not a copy.
     */
    public final ArrayList<UserCard> CARDS;

    public HonorGuestsAdapter(Context context, ArrayList<UserCard> cards) {
        this.context = context;
        this.CARDS = cards;
    }

    /**
     * The same URL always hashes to the same name, so an image saved under it is found again on
     * later binds. url.getBytes uses the platform default charset.
     */
    private String getUrlHashString(String url) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        byte[] in = url.getBytes();
        digest.update(in);
        byte[] out = digest.digest();
        String fname = BitConverter.toHexString(out, 0, out.length);

        return fname;
    }

    @Override
    public int getCount() {
        return CARDS.size();
    }

    @Override
    public Object getItem(int position) {
        return CARDS.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any exception, including NoSuchAlgorithmException from hashing, is printed, and the view
        // is returned as it stands.
        try {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_honor, parent, false);
            }

            UserCard card = CARDS.get(position);

            ImageView vphoto = (ImageView) convertView.findViewById(R.id.item_photo);
            String url = PlatformConfig.getFullUrl(card.mImageUrl);
            String fname = getUrlHashString(url);

            Bitmap bm = LocalFileUtils.getBitmap(context, fname, 1, 2);
            if (null != bm) {
                vphoto.setImageBitmap(bm);
            } else {
                ImageUtils.loadImageAsync(vphoto, url, fname, 2, 1);
            }

            TextView tvTitle = (TextView) convertView.findViewById(R.id.item_title);
            tvTitle.setText(card.mCardNote);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }
}
