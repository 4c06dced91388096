/*
 * Shows one page of labels as clickable views placed by hand into rows inside a RelativeLayout,
 * starting a new row when the next label would pass the window width. The labels and the
 * "selected" flag come from the fragment arguments. The parent fragment must implement
 * ILabelHolder: its label set decides which views start highlighted, and its selectLabel is called
 * on every click. The parent keeps highlights in step with its chips through removeItem and
 * selectItem, which look up views by label name in map.
 */
package com.ralderex.renrencupid;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralderex.renrencupid.adapter.SimpleLabelAdapter;
import com.ralderex.renrencupid.data.ILabelHolder;
import com.ralderex.renrencupid.utils.SysUtils;

import java.util.HashMap;
import java.util.Set;

public class LabelSheetFragment extends Fragment {

	private View thisView;
	private String[] labels;
	private RelativeLayout container;
	private int lines = 1;
	private int lineHeight;
	private HashMap<String, View> map;
	private boolean selected;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached and reused when the pager recreates this page. It is
		// detached from its old parent first because a view can have only one parent.
		if (null == thisView) {
			thisView = inflater.inflate(R.layout.fragment_label_sheet,
					container, false);
			initialize();
		} else {
			ViewGroup parent = (ViewGroup) thisView.getParent();
			if (parent != null) {
				parent.removeView(thisView);
			}
		}
		return thisView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Binds only once per cached view; a non-empty map means the labels are already added, and
		// binding again would add duplicates.
		if (map.isEmpty()) {
			bindSheet();
		}
	}

	private void initialize() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			labels = bundle.getStringArray("arr");
			selected = bundle.getBoolean("selected");
		}
		container = (RelativeLayout) thisView.findViewById(R.id.container);
		map = new HashMap<String, View>();
	}

	/**
	 * Places labels left to right. With a width of 100, padding3 of 5 and every label 40 wide, the
	 * first label sits at 5 and the second at 50. The third would reach 135, so it wraps to a new
	 * row at 5, and the next position becomes 50.
	 */
	private void bindSheet() {
		SimpleLabelAdapter adapter = new SimpleLabelAdapter(getActivity(),
				labels);
		int padding3 = getResources().getDimensionPixelSize(R.dimen.padding3);
		int padding4 = getResources().getDimensionPixelSize(R.dimen.padding4);
		int width = SysUtils.getWindowRect(getActivity()).width();
		int left = padding3;
		int top = padding4;
		int w;
		View v;
		RelativeLayout.LayoutParams params;

		int count = adapter.getCount();
		String text;
		ILabelHolder labelHolder = (ILabelHolder) getParentFragment();
		Set<String> labelSet = labelHolder.getLabelSet();

		for (int i = 0; i < count; i++) {
			text = labels[i];
			v = adapter.getView(i, null, container);
			v.setOnClickListener(onLabelItemClick);
			params = (RelativeLayout.LayoutParams) v.getLayoutParams();
			params.leftMargin = left;
			params.topMargin = top;
			v.measure(0, 0);
			w = v.getMeasuredWidth();
			left += w;
			if (left > width) {
				lines++;
				left = padding3;
				// The row height is taken from the first view that wraps, plus padding4, and is
				// then used for every later row.
				if (0 == lineHeight) {
					lineHeight = v.getMeasuredHeight() + padding4;
				}
				top += lineHeight;
				params.leftMargin = left;
				params.topMargin = top;
				left += (w + padding3);
			} else {
				left += padding3;
			}

			v.setLayoutParams(params);

			if (labelSet.contains(text)) {
				v.setSelected(true);
			}

			container.addView(v);

			map.put(text, v);

			// When the "selected" flag is set, each label is clicked as if by the user, so the
			// parent records it.
			if (selected)
				onLabelItemClick.onClick(v);
		}
	}

	private View.OnClickListener onLabelItemClick = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			notifyParent((TextView) arg0);
		}
	};

	private void notifyParent(TextView item) {
		ILabelHolder labelHolder = (ILabelHolder) getParentFragment();
		boolean ret = labelHolder.selectLabel(0, item.getText().toString(),
				item.isSelected());
		// The highlight flips only when the parent accepts the change.
		if (ret)
			selectedItem(item);
	}

	private void selectedItem(TextView item) {
		if (item.isSelected())
			item.setSelected(false);
		else
			item.setSelected(true);
	}

	private void selectedItem(TextView item, boolean selected) {
		item.setSelected(selected);
	}

	public int getLines() {
		return lines;
	}

	public int getLineHeight() {
		return lineHeight;
	}

	/**
	 * map is null until onCreateView has run, so calls made before then do nothing.
	 */
	public void selectItem(String lableName) {
		if (null != map) {
			if (map.containsKey(lableName)) {
				View view = map.get(lableName);
				this.selectedItem((TextView) view, true);
			}
		}
	}

	public void removeItem(String lableName) {
		if (null != map) {
			if (map.containsKey(lableName)) {
				View view = map.get(lableName);
				this.selectedItem((TextView) view, false);
			}
		}
	}

}
