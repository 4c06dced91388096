/*
 * Shows a single wheel picker and returns the chosen key and text. With "code" 0 the items are a
 * numeric range built from "from", "count" and "step". Otherwise they come from
 * ResourceBiz.getResourceList for that code. The first item whose key equals "value" is
 * preselected. OK returns vid, code and the selected key and text as RESULT_OK.
 */
package com.ralderex.renrencupid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralderex.renrencupid.adapter.WheelTextAdapter;
import com.ralderex.renrencupid.controller.ResourceBiz;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.WheelView;

public class WidgetWheelHolo extends Activity {
	
	private WheelView wheel;
	private int id;
	private int resCode;
	private int from;
	private int to;
	private int step;
	private int defaultValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_wheel_holo);
		
		initalize();
		bindWheel();
	}
	
	private void initalize() {

	}
	
	/**
	 * Steps by the step field rather than a parameter, so step must be set before this is called.
	 */
	private List<SimpleEntry<String, String>> getWheelTextData(int from, int to) {
		List<SimpleEntry<String, String>> list = 
				new ArrayList<SimpleEntry<String, String>>();
		// From is included and to is excluded. Example: from 18, count 5, step 2 gives 18, 20, 22.
		// With a positive step the loop ends after at most count items.
		for ( int i = from; i < to ; i += step) {
			String v  = Integer.toString(i);
			list.add(new SimpleEntry<String, String>(v, v));
		}
		
		return list;
	}

	private void bindWheel() {
		Intent intent = getIntent();
		id = intent.getIntExtra("vid", 0);
		resCode = intent.getIntExtra("code", 0);
		
		// Without a resource code the wheel shows a numeric range
		List<SimpleEntry<String, String>> list;
		if ( resCode == 0 ) {
			from = intent.getIntExtra("from", 0);
			to = from + intent.getIntExtra("count", 0);
			// Read before getWheelTextData, which depends on this field.
			step = intent.getIntExtra("step", 1);
			list = getWheelTextData(from, to);
		} else {
			ResourceBiz biz = new ResourceBiz(this);
			list = biz.getResourceList(resCode);
		}
		
		
		defaultValue = intent.getIntExtra("value", -1);
		int resTitle = getIntent().getIntExtra("title", 0);
		if (resTitle != 0) {
			TextView tvTitle = (TextView) findViewById(R.id.wheel_title);
			tvTitle.setText(resTitle);
		}
		
		WheelTextAdapter adapter = new WheelTextAdapter(this, list);

		wheel = (WheelView) findViewById(R.id.wheel_holo);
		wheel.setVisibleItems(3);
		wheel.setWheelBackground(R.drawable.wheel_bg_holo);
		wheel.setWheelForeground(R.drawable.wheel_val_holo);
		wheel.setShadowColor(
				0xFFFFFFFF, 0x33FFFFFF, 0x00FFFFFF);
		wheel.setViewAdapter(adapter);

		wheel.setCurrentItem(0);
		
		// -1 means no preset. Otherwise item 0 stays selected unless a key matches, and every key
		// before the match must parse as an integer.
		if ( -1 != defaultValue ) {
			for ( int i = 0; i < adapter.getItemsCount();i++) {
				SimpleEntry<String, String> item = adapter.getItemData(i);
				if ( Integer.parseInt(item.getKey()) == defaultValue ) {
					wheel.setCurrentItem(i);
					break;
				}
			}
			
		}
		
		TextView tvCancel = (TextView) findViewById(R.id.tvCancel);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WidgetWheelHolo.this.finish();
			}
		});
		
		TextView tvOK = (TextView) findViewById(R.id.tvOK);
		tvOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int curItem = wheel.getCurrentItem();
				if (curItem >= 0) {
					Intent i = new Intent();
					i.putExtra("vid", id);
					// Code is sent back so the caller knows which list was used; value is the key
					// string even for numeric ranges.
					i.putExtra("code", resCode);
					
					WheelTextAdapter adapter = (WheelTextAdapter) wheel
							.getViewAdapter();
					SimpleEntry<String, String> item = adapter
							.getItemData(curItem);

					i.putExtra("value", item.getKey());
					i.putExtra("text", item.getValue());
					setResult(Activity.RESULT_OK, i);
				}
				WidgetWheelHolo.this.finish();
			}
		});
	}
}
