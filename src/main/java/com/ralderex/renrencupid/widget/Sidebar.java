package com.ralderex.renrencupid.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralderex.renrencupid.adapter.IContactsAdapter;

/**
 * 联系人列表旁的字母索引条：按下或滑过某个字母时，列表跳到该字母的第一项（取自 IContactsAdapter.getHeaders）。
 */
public class Sidebar extends View {
	private static final String LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ListView listView;
	private int touched = -1;

	public Sidebar(Context context) {
		this(context, null);
	}

	public Sidebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.GRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setListView(ListView lv) {
		listView = lv;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cell = (float) getHeight() / LETTERS.length();
		float x = getWidth() / 2f;
		for (int i = 0; i < LETTERS.length(); i++) {
			paint.setColor(i == touched ? Color.BLACK : Color.GRAY);
			float y = cell * i + cell / 2 - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(LETTERS.substring(i, i + 1), x, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			touched = -1;
			setBackgroundColor(Color.TRANSPARENT);
			invalidate();
			return true;
		}
		setBackgroundColor(0x40000000);
		int i = (int) (event.getY() / getHeight() * LETTERS.length());
		i = Math.max(0, Math.min(LETTERS.length() - 1, i));
		if (i != touched) {
			touched = i;
			invalidate();
			scrollToLetter(Character.toLowerCase(LETTERS.charAt(i)));
		}
		return true;
	}

	private void scrollToLetter(char letter) {
		if (listView == null)
			return;
		ListAdapter adapter = listView.getAdapter();
		if (adapter instanceof HeaderViewListAdapter)
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		if (!(adapter instanceof IContactsAdapter))
			return;
		int pos = ((IContactsAdapter) adapter).getHeaders().get(letter, -1);
		if (pos >= 0)
			listView.setSelection(pos + listView.getHeaderViewsCount());
	}
}
