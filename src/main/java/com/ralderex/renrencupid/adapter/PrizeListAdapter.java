/*
 * Binds a list of Prize records to a two-column grid of mall_prize cells. getCount pads the list
 * so the last row is complete. getItem and getView treat positions past the real list as padding
 * cells. getView either fills a cell through applyDto or hides the cell's widgets.
 */
package com.ralderex.renrencupid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderex.renrencupid.R;
import com.ralderex.renrencupid.model.dpo.Prize;
import com.ralderex.renrencupid.utils.ExtLog;
import com.ralderex.renrencupid.utils.ImageUtils;

import java.util.ArrayList;

public class PrizeListAdapter  extends BaseAdapter {
	private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);

	private final ArrayList<Prize> mPrizes;
	private final Context mContext;
	private final int GRID_NUM_COLUMNS = 2;

	public PrizeListAdapter(Context context, ArrayList<Prize> prizes) {
		mContext = context;
		mPrizes = prizes;
	}

	@Override
	public int getCount() {
		// Pads the count to a full row of two: 5 prizes give 5 + 5 % 2 = 6 cells, while 4 prizes
		// give 4.
		return mPrizes.size()%GRID_NUM_COLUMNS!=0 ?
			mPrizes.size() +  mPrizes.size()%GRID_NUM_COLUMNS : mPrizes.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the real list size are padding cells and return null.
		return position < mPrizes.size() ? mPrizes.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.mall_prize, parent, false);
		}
			// Content is bound on every call, for new and recycled views alike.
			if (position < mPrizes.size()) {
				applyDto(convertView, mPrizes.get(position));
			}
			else {
				// A recycled view may still show an earlier prize, so all three widgets are
				// hidden. INVISIBLE rather than GONE keeps the empty cell the same size as its
				// neighbours.
				ImageView vImage = (ImageView) convertView.findViewById(R.id.mall_prize_image);
				vImage.setVisibility(View.INVISIBLE);
				TextView vTitle = (TextView) convertView.findViewById(R.id.mall_prize_title);
				vTitle.setVisibility(View.INVISIBLE);
				TextView vScore = (TextView) convertView.findViewById(R.id.mall_prize_score);
				vScore.setVisibility(View.INVISIBLE);
			}
		return convertView;
	}

	/**
	 * Makes the three widgets visible again, undoing any earlier hiding as a padding cell. Then it
	 * starts a cached async image load and sets the title and the score text. Returns -1 if either
	 * argument is null and 0 otherwise; getView ignores the result.
	 */
	private int applyDto(View view, Prize prize){
		int ret = 0;
		elog.assertNotNull(view, "para view");
		elog.assertNotNull(prize, "para record");
		if(view == null || prize == null){
			ret = -1;
		}
		else {
			ImageView vImage = (ImageView) view.findViewById(R.id.mall_prize_image);
			vImage.setVisibility(View.VISIBLE);
			ImageUtils.loadImageAsyncByCache(vImage, prize.mImageUrl);
			TextView vTitle = (TextView) view.findViewById(R.id.mall_prize_title);
			vTitle.setVisibility(View.VISIBLE);
			vTitle.setText(prize.mTitle);
			TextView vScore = (TextView) view.findViewById(R.id.mall_prize_score);
			vScore.setVisibility(View.VISIBLE);
			vScore.setText(String.valueOf(prize.mScore));
		}
		return ret;
	}

}
