/*
 * Lays out labels from LabelAdapter as wrapped rows inside a RelativeLayout, positioning each
 * label by margins, and cuts the block to three rows with an expand text when the labels need
 * more. displayLabels(JSONArray) stores the list and rebuilds the whole layout on each call. The
 * relation value picks the header: an edit link for 0, an add link for 1, and a label count
 * otherwise; both links call the listener given to setOnEditClickListener.
 */
package com.ralderex.renrencupid.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralderex.renrencupid.LabelViewActivity;
import com.ralderex.renrencupid.R;
import com.ralderex.renrencupid.adapter.LabelAdapter;
import com.ralderex.renrencupid.utils.SysUtils;

import org.json.JSONArray;

public class LabelView extends LinearLayout {
	private static final int SHOW_LINES = 3;
	// 0: self (editable), 1: may add labels, other: read only
	private int relation = 3;
	private TextView tvLabelNum;
	private JSONArray arr;
	private View thisView;
	private RelativeLayout container;
	private TextView tvMoreLabel;
	private OnClickListener onEditClick;
	/**
	 * Row count from the last layout, starting at 1; going above SHOW_LINES switches on the
	 * collapsed state.
	 */
	private int lines = 1;
	/**
	 * Collapsed container height, equal to three rows of lineHeight.
	 */
	private int showHeight;
	private boolean loaded = false;

	public LabelView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Manually inflate the item_label layout into this view
		setOrientation(VERTICAL);
		LayoutInflater inflater = (LayoutInflater)context.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		thisView = inflater.inflate(R.layout.item_label, this);

		// 若是layout编辑阶段则退出执行
		if (isInEditMode()) return;

		initialize();
	}

	public LabelView(Context context) {
		this(context, null);
	}

	private void initialize() {
		container = (RelativeLayout)thisView.findViewById(R.id.container);
		tvLabelNum = (TextView)thisView.findViewById(R.id.tvLabelNum);
		tvMoreLabel = (TextView)thisView.findViewById(R.id.tvMoreLabel);
		showEditable();
		if (!loaded && arr != null) {
			displayLabels();
		}
	}
	
	private void goLabelViewActivity() {
		Intent intent = new Intent(getContext(), LabelViewActivity.class);
		// Labels are passed on as a JSON string under the "arr" extra, so arr must be set first.
		intent.putExtra("arr", arr.toString());
		getContext().startActivity(intent);
	}

	public void removeAllLabels() {
		lines = 1;
		showHeight = 0;
		container.removeAllViews();
		// Resetting to WRAP_CONTENT stops a collapsed height left by a previous list from clipping
		// the next one.
		LinearLayout.LayoutParams params = 
				(LinearLayout.LayoutParams)container.getLayoutParams();
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		container.setLayoutParams(params);
	}

	private void toggleContainer() {
		LinearLayout.LayoutParams params = 
				(LinearLayout.LayoutParams)container.getLayoutParams();
		// The selected state of tvMoreLabel records whether the container is expanded; collapsing
		// goes back to showHeight.
		if (tvMoreLabel.isSelected()) {
			params.height = showHeight;
			tvMoreLabel.setSelected(false);
			tvMoreLabel.setText(R.string.expand_more);
		} else {
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			tvMoreLabel.setSelected(true);
			tvMoreLabel.setText(R.string.collapse);
		}
		container.setLayoutParams(params);
	}

	private void displayLabels() {
		try {
			removeAllLabels();
			int left, top, paddingRight, paddingBottom, width, lineHeight;
			LabelAdapter adapter = new LabelAdapter(getContext(), arr);
			lineHeight = 0;
			if (adapter.getCount() > 0) {
				left = getResources().getDimensionPixelSize(R.dimen.padding3);
				top = getResources().getDimensionPixelSize(R.dimen.padding4);
				paddingRight = getResources().getDimensionPixelSize(R.dimen.padding3);
				paddingBottom = getResources().getDimensionPixelSize(R.dimen.padding4);
				width = SysUtils.getWindowRect(getContext()).width();
				int count = adapter.getCount();
				// For relations 0 and 1 the header keeps the Edit or Add text set by showEditable.
				if (relation != 0 && 1 != relation) {
					tvLabelNum.setText(getResources().getString(R.string.label_num_format, count));
				}
				RelativeLayout.LayoutParams params;
				View v;
				int w;
				// Labels are placed left to right, and one whose right edge passes the window
				// width starts a new row. With width 1080, padding3 20 and labels 400 wide, the
				// margins are 20 and then 440; the third label would end at 1260, so it moves to
				// row 2 at left 20, and left becomes 440.
				for (int i=0; i<count; i++) {
					v = adapter.getView(i, null, container);
					params = (RelativeLayout.LayoutParams)v.getLayoutParams();
					params.leftMargin = left;
					params.topMargin = top;
					v.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
					w = v.getMeasuredWidth();
					left += w;
					if (left > width) {
						++lines;
						// A fourth row ends the loop before the current label is added, so only
						// labels that fit in three rows are placed.
						if (lines > SHOW_LINES) break;
						left = getResources().getDimensionPixelSize(R.dimen.padding3);
						// Row height is taken from the first wrapped label and reused for every
						// later row.
						if (lineHeight == 0) {
							lineHeight = v.getMeasuredHeight() + paddingBottom;
						}
						top += lineHeight;
						params.leftMargin = left;
						params.topMargin = top;
						left += w + paddingRight;
					} else {
						left += paddingRight;
					}
					v.setLayoutParams(params);
					v.setSelected(true);
					container.addView(v);
				}
			}
			showHeight = lineHeight * SHOW_LINES;
			if (lines > SHOW_LINES) {
				tvMoreLabel.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams params2 = 
						(LinearLayout.LayoutParams)container.getLayoutParams();
				params2.height = showHeight;
				container.setLayoutParams(params2);
			} else {
				tvMoreLabel.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showEditable() {
		if (relation == 0) {
			tvLabelNum.setText(R.string.edit);
			tvLabelNum.setCompoundDrawablesWithIntrinsicBounds(
					0, 0, R.drawable.task_forward, 0);
			// The listener looks up onEditClick when clicked, so setOnEditClickListener can be
			// called after setRelation.
			tvLabelNum.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (v!=null) onEditClick.onClick(v);
				}
			});
		} else if (relation == 1) {
			tvLabelNum.setText(R.string.add);
			tvLabelNum.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (v!=null) onEditClick.onClick(v);
				}
			});
		} else {
			tvLabelNum.setText(R.string.default_label_num);
			tvLabelNum.setOnClickListener(null);
		}
	}

	public void setIsSelf(boolean isSelf) {
		// Passing false leaves relation as it is.
		if (isSelf) {
			relation = 0;
			if (thisView != null) {
				showEditable();
			}
		}
	}

	public JSONArray getLabels() {
		return arr;
	}

	public void setOnEditClickListener(OnClickListener listener) {
		onEditClick = listener;
	}
	
	public void setOnMoreClickListener(OnClickListener listener) {
		tvMoreLabel.setOnClickListener(listener);
	}

	public void setRelation(int r) {
		relation = r;
		if (thisView != null) {
			showEditable();
		}
	}

	public void displayLabels(JSONArray a) {
		arr = a;
		if (thisView != null) {
			displayLabels();
		}
	}
}
