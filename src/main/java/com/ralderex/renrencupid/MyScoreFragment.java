package com.ralderex.renrencupid;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralderex.renrencupid.adapter.ExchangeRecordListAdapter;
import com.ralderex.renrencupid.model.dpo.AppDpo;
import com.ralderex.renrencupid.model.dpo.DpoEvent;
import com.ralderex.renrencupid.model.dpo.ScoreInfo;
import com.ralderex.renrencupid.utils.ExtLog;

import de.greenrobot.event.EventBus;

/**
 * 我的积分：当前积分、已使用积分、连续签到天数和兑换记录。由 MallFragment 压栈打开。
 */
public class MyScoreFragment extends Fragment {

	private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);

	private ScoreInfo mScoreInfo;

	public MyScoreFragment() {
	}

	public MyScoreFragment(ScoreInfo info) {
		mScoreInfo = info;
	}

	/**
	 * 兑换记录与积分分两次返回，每次都会发 SCORE_INFO_CHANGED。
	 */
	public void onEventMainThread(DpoEvent event) {
		switch (event.getEventType()) {
		case SCORE_INFO_CHANGED:
			mScoreInfo = AppDpo.getInstance().getScoreInfo();
			applyDto(mScoreInfo);
			break;
		default:
			elog.i("received a unexpected event(%d)!", event.getEventType().ordinal());
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_my_score, container, false);
	}

	@Override
	public void onStart() {
		super.onStart();

		View vBar = ((MallActivity) getActivity()).getMallBar();
		((TextView) vBar.findViewById(R.id.action_title)).setText(R.string.my_score_title);
		vBar.findViewById(R.id.action_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 回到商城
				FragmentManager fm = getFragmentManager();
				fm.popBackStack();
			}
		});

		EventBus.getDefault().register(this);
		applyDto(mScoreInfo);
		AppDpo.getInstance().loadScoreInfo(getActivity());
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	private void applyDto(ScoreInfo info) {
		if (info == null) {
			return;
		}
		((TextView) getView().findViewById(R.id.my_score_total))
				.setText(getString(R.string.my_score_total_format, info.mScore));
		((TextView) getView().findViewById(R.id.my_score_used))
				.setText(getString(R.string.my_score_used_format, info.mUsed));
		((TextView) getView().findViewById(R.id.my_score_checkin))
				.setText(getString(R.string.my_score_checkin_format, info.mContinuousCheckin));
		ListView vRecords = (ListView) getView().findViewById(R.id.my_score_records);
		vRecords.setAdapter(new ExchangeRecordListAdapter(getActivity(), info.mExchangeRecords));
	}
}
