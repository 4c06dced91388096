/*
 * Shows a drop-down popup menu for the home tab with entries for a new moment and a new comment.
 * Tapping either entry dismisses the popup first and then asks the owning fragment to open the
 * matching view. The popup is about half the screen wide, focusable, closes on an outside touch
 * and has a transparent background. showPopupWindow opens the popup when it is hidden and closes
 * it when it is showing.
 */
package com.ralderex.renrencupid.widget;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ralderex.renrencupid.R;
import com.ralderex.renrencupid.TabHomeFragment;

public final class TabHomeMenuAddWindow extends PopupWindow {
	public TabHomeMenuAddWindow(final TabHomeFragment fragment) {		
		LayoutInflater inflater = (LayoutInflater)fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		
		View contentView = inflater.inflate(R.layout.tab_home_menu_add, null);
		
		Point size = new Point();
		fragment.getActivity().getWindowManager().getDefaultDisplay().getSize(size);
				
		setContentView(contentView);
		// The width is half the display width plus 20 px, for example 720 px wide gives 380 px.
		setWidth(size.x / 2 + 20);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		update();
		
		// A fully transparent colour drawable, so no visible frame is drawn around the menu
		// content.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		setBackgroundDrawable(dw);
		setAnimationStyle(R.style.AnimationPreview);
		
		LinearLayout newMomentItemView = (LinearLayout)contentView.findViewById(R.id.new_moment);
		newMomentItemView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The popup is closed before control passes to the fragment.
				dismiss();
				
				fragment.showNewMomentView();
			}
		});
		LinearLayout newCommentItemView = (LinearLayout)contentView.findViewById(R.id.new_comment);
		newCommentItemView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				
				fragment.showNewCommentView();
			}
		});
	}
	
	public void showPopupWindow(View parent) {
		if (!this.isShowing()) {
			// The anchor's layout-params width is halved for the horizontal offset, and the
			// vertical offset is a fixed 30 px below the anchor.
			this.showAsDropDown(parent, parent.getLayoutParams().width / 2, 30);
		} else {
			this.dismiss();
		}
	}
}
