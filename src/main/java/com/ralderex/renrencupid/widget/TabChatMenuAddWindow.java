/*
 * Builds a drop-down popup menu for the chat tab with two entries, new chat and new group chat.
 * Each entry closes the popup and then calls the matching method on the owning fragment. The
 * constructor sizes the popup from the screen width, makes it focusable and closable by an outside
 * touch, and gives it a transparent background. showPopupWindow is a toggle, so the same anchor
 * button both opens and closes the menu.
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
import com.ralderex.renrencupid.TabChatFragment;

public class TabChatMenuAddWindow extends PopupWindow {
	public TabChatMenuAddWindow(final TabChatFragment fragment) {
		
		LayoutInflater inflater = (LayoutInflater)
				fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		
		View contentView = inflater.inflate(R.layout.tab_chat_menu_add, null);	
		
		Point size = new Point();
		fragment.getActivity().getWindowManager().getDefaultDisplay().getSize(size);
				
		setContentView(contentView);
		// Slightly more than half the screen: a 1080 px wide display gives 540 + 20 = 560 px.
		setWidth(size.x / 2 + 20);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		update();

		// The background colour has zero alpha, so only the inflated content is visible.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		setBackgroundDrawable(dw);
		setAnimationStyle(R.style.AnimationPreview);
		
		LinearLayout newChatItemView = (LinearLayout)contentView.findViewById(R.id.new_chat);
		newChatItemView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The menu closes before the fragment switches to the new view.
				dismiss();

				fragment.showNewChatView();
			}
		});
		LinearLayout newGroupChatItemView = (LinearLayout)contentView.findViewById(R.id.new_group_chat);
		newGroupChatItemView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();

				fragment.showNewGroupChatView();
			}
		});
	}
	
	public void showPopupWindow(View parent) {
		if (!this.isShowing()) {
			// The x offset is half the anchor's declared layout width, so a 96 px anchor gives 48,
			// and the menu sits 30 px below the anchor.
			this.showAsDropDown(parent, parent.getLayoutParams().width / 2, 30);

		} else {
			this.dismiss();
		}
	}
}
