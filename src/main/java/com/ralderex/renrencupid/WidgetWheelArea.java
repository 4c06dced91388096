/*
 * Lets the user pick an area with two linked wheels. The main wheel lists the top-level areas from
 * getResourceArea(0), and the sub wheel lists the children of the selected main entry. onChanged
 * rebinds the sub wheel each time the main wheel moves. OK returns the sub-area's code with
 * formatted country and area text. When the sub wheel is on its "0" entry, OK returns the
 * country's own code and name instead. The "required" bits decide where "infinite" entries keyed
 * "0" are added.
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

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

public class WidgetWheelArea extends Activity implements OnWheelChangedListener {
	private WheelView wheel;
	private WheelView subWheel;
	private int id;
	// Bit 1: a country must be chosen, bit 2: a sub-area must be chosen
	private int required = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_wheel_area);
		
		initalize();
		bindWheel();
	}
	
	private void initalize() {

	}

	private void bindWheel() {
		Intent intent = getIntent();
		int resTitle = intent.getIntExtra("title", 0);
		if (resTitle != 0) {
			TextView tvTitle = (TextView) findViewById(R.id.wheel_title);
			tvTitle.setText(resTitle);
		}
		
		id = intent.getIntExtra("vid", 0);
		// Example: 1 requires a country but puts "any" at the top of every sub list; 0 also
		// appends "any" to the country list.
		required = intent.getIntExtra("required", 3);
		
		wheel = (WheelView) findViewById(R.id.wheel_holo);
		// Both wheels report to this activity; onChanged reacts only to the main wheel by
		// comparing identity.
		wheel.addChangingListener(this);
		
		ResourceBiz biz = new ResourceBiz(this);
		List<SimpleEntry<String, String>> list = biz.getResourceArea(0);
		// The optional-country entry is appended at the end, so the main wheel still starts on a
		// real country.
		if ( (required&1) == 0 ) {
			list.add(new SimpleEntry<String,String>("0",
					getResources().getString(R.string.infinite)));
		}
		
		wheel.setVisibleItems(3);
		wheel.setWheelBackground(R.drawable.wheel_bg_holo);
		wheel.setWheelForeground(R.drawable.wheel_val_holo);
		wheel.setShadowColor(
				0xFFFFFFFF, 0x33FFFFFF, 0x00FFFFFF);
		wheel.setViewAdapter(new WheelTextAdapter(this, list));
		wheel.setCurrentItem(0);
		
		subWheel = (WheelView) findViewById(R.id.wheel_holo_sub);
		subWheel.addChangingListener(this);
		subWheel.setVisibleItems(3);
		subWheel.setWheelBackground(R.drawable.wheel_bg_holo);
		subWheel.setWheelForeground(R.drawable.wheel_val_holo);
		subWheel.setShadowColor(
				0xFFFFFFFF, 0x33FFFFFF, 0x00FFFFFF);
		
		// Fills the sub wheel for the first main entry to match the main wheel's starting item;
		// keys must parse as integers.
		bindSubWheel(Integer.parseInt(list.get(0).getKey()));
		
		TextView tvCancel = (TextView) findViewById(R.id.tvCancel);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WidgetWheelArea.this.finish();
			}
		});
		
		TextView tvOK = (TextView) findViewById(R.id.tvOK);
		tvOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int curLevel = subWheel.getCurrentItem();
				int curCountry = wheel.getCurrentItem();
				
				if (curLevel >= 0) {
					Intent i = new Intent();

					WheelTextAdapter countryAdapter = (WheelTextAdapter)wheel
							.getViewAdapter();
					WheelTextAdapter levelAdapter = (WheelTextAdapter)subWheel
							.getViewAdapter();
					SimpleEntry<String, String> country = countryAdapter
							.getItemData(curCountry);
					SimpleEntry<String, String> level = levelAdapter
							.getItemData(curLevel);

					String code;
					String area;
					// Key "0" is the "any" entry of the sub wheel
					if ( "0".equals(level.getKey()) ) {
						code = country.getKey();
						area = country.getValue();
					} else {
						code = level.getKey();
						
						area = String.format(getResources().getString(R.string.area_format), 
								country.getValue(), level.getValue());
					}
					
					
					i.putExtra("vid", id);
					i.putExtra("value", code);
					i.putExtra("text", area);
					setResult(Activity.RESULT_OK, i);
				}
				WidgetWheelArea.this.finish();
			}
		});
	}

	private void bindSubWheel(int parent) {
		ResourceBiz biz = new ResourceBiz(this);
		// Parent 0 is the "any country" entry, so nothing is looked up and the list holds only the
		// "0" entry. Example: with required 3 and parent 5 the list holds just the children of 5;
		// with required 1 "0" is inserted first.
		List<SimpleEntry<String, String>> list = parent == 0
				? new ArrayList<SimpleEntry<String, String>>()
				: biz.getResourceArea(parent);
		if ( (required&2) == 0 || parent == 0 ) {
			list.add(0, new SimpleEntry<String,String>("0",
					getResources().getString(R.string.infinite)));
		}
		
		subWheel.setViewAdapter(new WheelTextAdapter(this, list));
		// Resets to the first item because the previous index may not exist in the new list.
		subWheel.setCurrentItem(0);
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == this.wheel) {
			WheelTextAdapter parentAdapter = (WheelTextAdapter) wheel
					.getViewAdapter();
			SimpleEntry<String, String> item = parentAdapter
					.getItemData(newValue);
			int key = Integer.parseInt(item.getKey());
			
			bindSubWheel(key);
		}
	}
}
