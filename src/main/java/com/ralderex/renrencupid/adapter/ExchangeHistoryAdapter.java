package com.ralderex.renrencupid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralderex.renrencupid.R;
import com.ralderex.renrencupid.model.dpo.ExchangeRecord;

import java.text.SimpleDateFormat;

import org.json.JSONArray;

/**
 * 兑换记录列表：JSON 数组中的每条记录 {prize, score, time, io}。
 */
public class ExchangeHistoryAdapter extends JsonArrayAdapter {
	public ExchangeHistoryAdapter(Context context, JSONArray json) {
		super(context, json);
	}

	/**
	 * Replaces the whole array; a null array shows no rows.
	 */
	public void loadExchangeHistory(JSONArray json) {
		this.arr = json;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.mall_exchange_record, parent, false);
			}
			ExchangeRecord record = new ExchangeRecord(arr.getJSONObject(position));
			TextView tvTitle = (TextView) convertView.findViewById(R.id.mall_exchange_record_title);
			TextView tvDate = (TextView) convertView.findViewById(R.id.mall_exchange_record_date);
			TextView tvInOut = (TextView) convertView.findViewById(R.id.mall_exchange_record_inout);

			tvTitle.setText(record.mTitle);
			// 没有时间的记录不显示日期
			tvDate.setText(record.mTime == null ? ""
					: new SimpleDateFormat("yyyy-MM-dd HH:mm").format(record.mTime));
			// 收入红色，支出绿色
			tvInOut.setTextColor(context.getResources().getColor(
					record.getInOutName().contains("+") ? R.color.red : R.color.green));
			tvInOut.setText(record.getInOutName() + record.mScore);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
}
