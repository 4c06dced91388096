/*
 * Feeds a list of offline parties into an Android list view, one row per party built from the
 * item_offline_party layout. Rows are recycled through a view holder kept in each row's tag. Each
 * row shows the party's image, a finished marker, the title, the time, a formatted location and
 * the person text. On notifyDataSetChanged the list given to the constructor is replaced by the
 * one held in the shared AppDpo store, so the shown data follows that store rather than the
 * caller's list.
 */
package com.ralderex.renrencupid.adapter;

import android.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderex.renrencupid.R;
import com.ralderex.renrencupid.model.dpo.AppDpo;
import com.ralderex.renrencupid.model.dpo.OfflineParty;
import com.ralderex.renrencupid.model.dpo.OfflinePartyList;
import com.ralderex.renrencupid.utils.ExtLog;
import com.ralderex.renrencupid.utils.ImageUtils;

import java.util.List;

public class OfflinePartyListAdapter extends BaseAdapter {
	private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);
	
	/**
	 * The fragment supplies the activity used to inflate rows and the string resource used to
	 * format the location text.
	 */
	private final Fragment FRAGMENT;
	/**
	 * Set to null when the shared list is empty, which getCount turns into zero rows.
	 */
	private List<OfflineParty> mParties = null;
	
	public OfflinePartyListAdapter(Fragment fragment, List<OfflineParty> parties) {
		FRAGMENT = fragment;
		mParties = parties;
	}
	
	@Override
	public int getCount() {
		return null == mParties ? 0 : mParties.size();
	}

	@Override
	public Object getItem(int position) {
		return (position < 0 || null == mParties || mParties.size() <= 0) ? null : mParties.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position < 0 ? 0 : position;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Reloads from the shared AppDpo store before refreshing the view. When the store has no
		// list object at all, the old data is kept and no refresh is signalled.
		OfflinePartyList partyList = AppDpo.getInstance().getOfflinePartyList();
		if (null != partyList) {
			if (partyList.size() > 0) {
				mParties = partyList.getList();
			} else {
				mParties = null;
			}
			
			super.notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OfflineParty item = (OfflineParty) getItem(position);
		if (null == item) {
			return null;
		}
		
		// Only a freshly inflated row gets a new holder. A recycled convertView already carries
		// the holder set here in its tag, which showItemOfflineParty reads back.
		if(null == convertView) {
			convertView = LayoutInflater.from(FRAGMENT.getActivity()).inflate(R.layout.item_offline_party, parent, false);
			OfflinePartyViewHolder holder = new OfflinePartyViewHolder();
			convertView.setTag(holder);
			
			holder.mPartyImageView = (ImageView) convertView.findViewById(R.id.party_image);
			holder.mPartyFinishedView = (ImageView) convertView.findViewById(R.id.party_finished);
			holder.mTitleView = (TextView) convertView.findViewById(R.id.party_title);
			holder.mTimeView = (TextView) convertView.findViewById(R.id.party_time);
			holder.mLocationView = (TextView) convertView.findViewById(R.id.party_location);
			holder.mPersonView = (TextView) convertView.findViewById(R.id.party_person);
		}
		
		showItemOfflineParty(convertView, item);
		
		return convertView;
	}
	
	/**
	 * Every field is set on every branch, including text cleared to an empty string, because a
	 * recycled row would otherwise keep the previous party's values.
	 */
	private void showItemOfflineParty(View vItem, OfflineParty item) {
		if (null == vItem) {
			return;
		}
		OfflinePartyViewHolder holder = (OfflinePartyViewHolder) vItem.getTag();
		if (null == item) {
			holder.mPartyImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			holder.mPartyImageView.setImageResource(R.drawable.offline_party_none);

			holder.mPartyFinishedView.setVisibility(View.GONE);
			
			holder.mTitleView.setText("");
			holder.mTimeView.setText("");
			holder.mLocationView.setText("");
			holder.mPersonView.setText("");
		} else {
			// A party without an image URL gets the placeholder, centred. With a URL the image is
			// stretched with FIT_XY and loaded asynchronously through the image cache.
			if (null != item.mImageUrl) {
				holder.mPartyImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				ImageUtils.loadImageAsyncByCache(holder.mPartyImageView, item.mImageUrl);
			} else {
				holder.mPartyImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				holder.mPartyImageView.setImageResource(R.drawable.offline_party_none);
			}
			// 状态2表示活动已结束
			if (2 == item.mStatus) {
				holder.mPartyFinishedView.setVisibility(View.VISIBLE);
			} else {
				holder.mPartyFinishedView.setVisibility(View.GONE);
			}
			
			if (null != item.mTitle) {
				holder.mTitleView.setText(item.mTitle);
			} else {
				holder.mTitleView.setText("");
			}
			if (null != item.mTime) {
				holder.mTimeView.setText(item.mTime);
			} else {
				holder.mTimeView.setText("");
			}
			if (null != item.mLocation) {
				// The location is inserted into a format string resource, so the shown text is
				// that template with the party's location in its placeholder.
				String fmt = FRAGMENT.getString(R.string.offline_party_location);
				holder.mLocationView.setText(String.format(fmt, item.mLocation));
			} else {
				holder.mLocationView.setText("");
			}
			if (null != item.mPerson) {
				holder.mPersonView.setText(item.mPerson);
			} else {
				holder.mPersonView.setText("");
			}
		}
	}
	
	/**
	 * Caches the six child views of one row, so findViewById runs only when a row is inflated.
	 */
	private final class OfflinePartyViewHolder {
		ImageView mPartyImageView = null;
		ImageView mPartyFinishedView = null;
		TextView mTitleView = null;
		TextView mTimeView = null;
		TextView mLocationView = null;
		TextView mPersonView = null;
	}
}
