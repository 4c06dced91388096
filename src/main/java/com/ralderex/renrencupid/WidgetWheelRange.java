/*
 * Shows a picker with two linked wheels and returns the chosen pair to the calling activity.
 * bindWheel reads the intent extras and fills the primary wheel in one of two ways: from a
 * resource list when a non-zero resCode is given, or from a numeric range built from from, count
 * and step. The sub wheel is first filled from the primary wheel's item 0. Each change of the
 * primary wheel passes its selected key to bindSubWheel, which relies on resCode and to having
 * been set by bindWheel. OK sends both keys and labels back with RESULT_OK; Cancel finishes
 * without setting a result.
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

public class WidgetWheelRange extends Activity implements OnWheelChangedListener {
    private WheelView wheel;
    private WheelView subWheel;
    /**
     * Value of the vid extra, returned unchanged in the result intent.
     */
    private int id;
    /**
     * Set only in range mode: the first value and the increment; to is the exclusive upper bound
     * that also ends every sub wheel list.
     */
    private int from;
    private int step;
    private int to;
    /**
     * Resource code from the intent; 0 selects range mode instead of the ResourceBiz lists.
     */
    private int resCode;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_wheel_area);

        initalize();
        bindWheel();
    }

    private void initalize() {
    }

    /**
     * Asks ResourceBiz for the key/label pairs of resCode under pid; bindWheel passes 0 and
     * bindSubWheel passes the primary wheel's selected key.
     */
    private List<SimpleEntry<String, String>> getWheelDataFromResource(int resCode, int pid) {
    	ResourceBiz biz = new ResourceBiz(this);
    	List<SimpleEntry<String, String>> list = biz.getResourceList(resCode, pid);
    	return list;
    }
    
    /**
     * The list always starts with a "0" key under the infinite label, then holds begin,
     * begin+step, and so on while the value stays below end. A begin of 0 means start at from, so
     * picking the infinite entry on the primary wheel gives the full range on the sub wheel.
     * Example: from 18, step 5, count 3 gives to 33 and the entries 0/infinite, 18, 23, 28;
     * picking 23 gives the sub wheel 0/infinite, 23, 28.
     */
    private List<SimpleEntry<String, String>> getWheelData(int begin, int end) {
        List<SimpleEntry<String, String>> list = new ArrayList<SimpleEntry<String, String>>();
        list.add(new SimpleEntry<String, String>(String.valueOf(0), this.getResources().getString(R.string.infinite) ));
        if (begin == 0) {
        	begin = from;
        }
        for (int i = begin; i < end; i += step) {
            String value = String.valueOf(i);
            list.add(new SimpleEntry<String, String>(value, value));
        }
        return list;
    }
    
    private void bindWheel() {
        Intent intent = this.getIntent();
        
        // A string resource id; 0 keeps the layout's own title text.
        int title = intent.getIntExtra("title", 0);
        if (title != 0) {
	        TextView wheelTitle = (TextView)this.findViewById(R.id.wheel_title);
	        wheelTitle.setText(title);
        }
        
        id = intent.getIntExtra("vid", 0);
        resCode = intent.getIntExtra("resCode", 0);
        List<SimpleEntry<String, String>> data = null;
        if (resCode != 0) {
            data = getWheelDataFromResource(resCode, 0);
        } else {
            from = intent.getIntExtra("from", 0);
            int count = intent.getIntExtra("count", 0);
            step = intent.getIntExtra("step", 1);
            // Exclusive end after count values, e.g. from 18, step 5, count 3 gives 33.
            to = from + step * count;
            data = getWheelData(from, to );
        }        

		wheel = (WheelView) findViewById(R.id.wheel_holo);
		wheel.addChangingListener(this);
		// set wheel components count
		wheel.setVisibleItems(3);
		wheel.setWheelBackground(R.drawable.wheel_bg_holo);
		wheel.setWheelForeground(R.drawable.wheel_val_holo);
		wheel.setShadowColor(0xFFFFFFFF, 0x33FFFFFF, 0x00FFFFFF);
		WheelTextAdapter adapter = new WheelTextAdapter(this, data );
		wheel.setViewAdapter(adapter);
		wheel.setCurrentItem(0);

		
		subWheel = (WheelView) findViewById(R.id.wheel_holo_sub);
		subWheel.addChangingListener(this);
		// set wheel components count
		subWheel.setVisibleItems(3);
		subWheel.setWheelBackground(R.drawable.wheel_bg_holo);
		subWheel.setWheelForeground(R.drawable.wheel_val_holo);
		subWheel.setShadowColor(0xFFFFFFFF, 0x33FFFFFF, 0x00FFFFFF);
		// The sub wheel starts from the primary wheel's item 0, selected just above, and its key
		// must parse as an int; in range mode that key is "0", so the whole range is listed.
		SimpleEntry<String, String> item = data.get(0);
		int pid = Integer.parseInt(item.getKey());
		bindSubWheel(pid) ;
		
		TextView tvCancel = (TextView)findViewById(R.id.tvCancel);
		tvCancel.setOnClickListener(new View.OnClickListener () {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		TextView tvOK = (TextView)findViewById(R.id.tvOK);
		tvOK.setOnClickListener(new View.OnClickListener () {
			@Override
			public void onClick(View arg0) {
				// Keys go back as value0/value1 and labels as text0/text1, together with the
				// original vid.
				int index = subWheel.getCurrentItem();
				int pIndex =wheel.getCurrentItem();

				if (index >=0 ) {
					Intent intent = new Intent();
					WheelTextAdapter adapter = (WheelTextAdapter)wheel.getViewAdapter();
					WheelTextAdapter subAdapter = (WheelTextAdapter)subWheel.getViewAdapter();
					SimpleEntry<String, String> item = adapter.getItemData(pIndex);	
					SimpleEntry<String, String> subItem = subAdapter.getItemData(index);	
					intent.putExtra("vid", id);
					intent.putExtra("value0", item.getKey());
					intent.putExtra("value1", subItem.getKey());
					intent.putExtra("text0", item.getValue());
					intent.putExtra("text1", subItem.getValue());
					WidgetWheelRange.this.setResult(RESULT_OK, intent);
				}
				
				// finish runs even when no result was set, in which case the caller receives
				// RESULT_CANCELED.
				finish();
			}
		});
    }
    
    /**
     * Replaces the sub wheel's adapter and resets it to its first item, so every primary change
     * discards the previous sub selection.
     */
    private void bindSubWheel(int pid) { 
    	List<SimpleEntry<String, String>> list = null;
    	if (resCode != 0) {
            // For R.xml.income1 the sub wheel reads R.xml.income2 instead, with the parent key
            // lowered by one.
            if (resCode != R.xml.income1) {
            	list = getWheelDataFromResource(resCode, pid);
            }   	
            else {
            	list = getWheelDataFromResource(R.xml.income2, pid - 1 );       	
            }
    	}
    	else {
    		// In range mode pid is a numeric value from the primary wheel, so the sub wheel lists
    		// from pid up to to.
    		list = getWheelData(pid, to) ;
    	}
    
    	WheelTextAdapter adapter = new WheelTextAdapter(this, list);
    	subWheel.setViewAdapter(adapter);
    	subWheel.setCurrentItem(0);    	
    }

	@Override
	public void onChanged(WheelView wheel, int oldvalue, int newvalue) {
		// The sub wheel registers this listener as well, but only primary wheel changes rebind the
		// sub wheel.
		if ( wheel == this.wheel ) {
			WheelTextAdapter adapter = (WheelTextAdapter)wheel.getViewAdapter();
			SimpleEntry<String, String> item = adapter.getItemData(newvalue);
			int pid = Integer.parseInt(item.getKey());
			bindSubWheel(pid);
		}
	}
}
