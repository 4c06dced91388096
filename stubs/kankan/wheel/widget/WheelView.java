// Stand-in for the kankan wheel widget (not served by any registry): a vertical list of the
// adapter's items, visibleItems rows high; a tap makes an item current, and the current item
// carries the foreground drawable.
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends ListView {
	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	private int foregroundResource;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final BaseAdapter rows = new BaseAdapter() {
		@Override
		public int getCount() {
			return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = viewAdapter.getItem(position, convertView, parent);
			view.setBackgroundResource(position == currentItem ? foregroundResource : 0);
			return view;
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setCurrentItem(position);
			}
		});
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		viewAdapter = adapter;
		setAdapter(rows);
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Out-of-range indexes are ignored; a change is reported to the changing listeners. */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount()) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		rows.notifyDataSetChanged();
		setSelection(Math.max(0, index - visibleItems / 2));
		if (old != index) {
			for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
				listener.onChanged(this, old, index);
			}
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setWheelBackground(int resource) {
		setBackgroundResource(resource);
	}

	public void setWheelForeground(int resource) {
		foregroundResource = resource;
		rows.notifyDataSetChanged();
	}

	/** The shadows are the list's fading edges, fading from the start colour. */
	public void setShadowColor(int start, int middle, int end) {
		setVerticalFadingEdgeEnabled(true);
		setCacheColorHint(start);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// visibleItems rows high, unless the layout fixes the height
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && rows.getCount() > 0) {
			View row = viewAdapter.getItem(0, null, this);
			row.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int height = (row.getMeasuredHeight() + getDividerHeight()) * visibleItems
					+ getPaddingTop() + getPaddingBottom();
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(resolveSize(height, heightMeasureSpec),
					MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
