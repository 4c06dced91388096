package com.ralderex.renrencupid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralderex.renrencupid.R;
import com.ralderex.renrencupid.model.dpo.ExchangeRecord;
import com.ralderex.renrencupid.utils.ExtLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Each row shows one exchange record's title, time and colored in/out score.
 */
public class ExchangeRecordListAdapter extends BaseAdapter {
    private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);
    private final ArrayList<ExchangeRecord> mRecords;
    private final Context mContext;

    public ExchangeRecordListAdapter(Context context, ArrayList<ExchangeRecord> exchangeRecords) {
        mContext = context;
        mRecords = exchangeRecords;
    }

    @Override
    public int getCount() {
        return mRecords.size();
    }

    @Override
    public Object getItem(int position) {
        return mRecords.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.mall_exchange_record, parent, false);
        }
        applyDto(convertView, mRecords.get(position));
        return convertView;
    }

    /**
     * Returns -1 without touching the view if either argument is null, and 0 after filling it.
     * getView ignores the result.
     */
    private int applyDto(View v, ExchangeRecord record) {
        elog.assertNotNull(v, "para view");
        elog.assertNotNull(record, "para record");

        if (v == null || record == null) {
            return -1;
        }

        TextView v_rec_title = (TextView) v.findViewById(R.id.mall_exchange_record_title);
        v_rec_title.setText(record.mTitle);

        TextView v_rec_date = (TextView) v.findViewById(R.id.mall_exchange_record_date);
        String rec_date_fmt = "yyyy-MM-dd HH:mm";
        // The date is formatted with the default locale, for example "2024-01-31 09:05" style.
        String date_str = new SimpleDateFormat(rec_date_fmt).format(record.mTime);
        v_rec_date.setText(date_str);

        TextView v_rec_inout = (TextView) v.findViewById(R.id.mall_exchange_record_inout);
        // The text is the in/out name followed by the score. Example: if getInOutName returns "+"
        // and mScore is 50, the view shows "+50" in red. Any name without "+" is shown in green.
        String rec_inout_str = record.getInOutName() + record.mScore;
        if (record.getInOutName().contains("+")) {
            v_rec_inout.setTextColor(v_rec_inout.getResources().getColor(R.color.red));
        } else {
            v_rec_inout.setTextColor(v_rec_inout.getResources().getColor(R.color.green));
        }
        v_rec_inout.setText(rec_inout_str);

        return 0;
    }

}
