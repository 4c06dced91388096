/*
 * Implements a two-state switch: an image shows an on or off picture while a thumb view slides
 * between the container's left and right edges. A tap anywhere on the widget flips the state
 * through setChecked and then notifies the registered listener. Calling setChecked directly
 * updates only the visuals and never notifies the listener. The thumb's travel distance is
 * measured once, after the first layout, and the stored state is then applied again.
 */
package com.ralderex.renrencupid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralderex.renrencupid.R;
import com.ralderex.renrencupid.utils.ExtLog;

public class SwitchView extends RelativeLayout {
	private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);
	
	private View	thisView		= null;
	private View	vContainer		= null;
	private ImageView ivOn		= null;
	private View	vThumb			= null;
	private boolean	checked			= false;
	/**
	 * Distance in pixels the thumb moves when checked. It stays 0 until the posted measurement
	 * runs, so a checked state set before then draws the thumb at the left.
	 */
	private int		maxDistance		= 0;
	
	private CompoundButton.OnCheckedChangeListener onCheckedChanged = null;

	public SwitchView(Context context) {
		this(context, null);
	}

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater = 
				(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root puts the layout's children inside this RelativeLayout, so
		// thisView is the widget itself.
		thisView = inflater.inflate(R.layout.widget_switch, this);

		thisView.setClickable(true);
		thisView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setChecked(!checked);
				
				if (onCheckedChanged != null) {
					// No CompoundButton is involved, so the listener gets null as its button and
					// the new state.
					onCheckedChanged.onCheckedChanged(null, checked);
				}
			}
		});
		
		// Layout editors skip the child lookup and measurement.
		if (!isInEditMode()) {
			initialize();
		}
	}

	private void initialize() {
		vContainer	= thisView.findViewById(R.id.item_container);
		ivOn 		= (ImageView)thisView.findViewById(R.id.item_on);
		
		vThumb	 	= thisView.findViewById(R.id.item_thumb);
		
		// Posting delays the width reads until after layout. Read here, both widths would still be
		// 0.
		vContainer.post(new Runnable() {
			
			@Override
			public void run() {
				int containerWidth = vContainer.getWidth();
				int thumbWidth = vThumb.getWidth();
				// For example, a 120 px container and a 50 px thumb give 70, which puts the
				// thumb's right edge on the container's right edge.
				maxDistance = containerWidth - thumbWidth;
				
				// Applies the stored state again now that the distance is known.
				setChecked(checked);
			}
		});
	}
	
	public void setChecked(boolean checked) {
		this.checked = checked;
		
		if (checked) {
			ivOn.setImageResource(R.drawable.switch_on);
			vThumb.setTranslationX(maxDistance);
		} else {
			ivOn.setImageResource(R.drawable.switch_off);
			vThumb.setTranslationX(0);
		}
		
		ivOn.invalidate();
	}
	
	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener l) {
		this.onCheckedChanged = l;
	}
}
