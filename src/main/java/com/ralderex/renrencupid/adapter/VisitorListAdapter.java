/*
 * Fills rows of the row_user_overview layout from a list of Visitor objects for a list view.
 * getView reuses a recycled row when one is passed in and otherwise inflates one through the
 * fragment's activity. It then hands the row to applyDpoVisitor, which sets the avatar, a gender
 * and marital mask, the nickname, a one-line intro and the last visit time, and hides the chat
 * icon. The fragment must be attached while rows are built, because both inflation and string
 * lookup go through getActivity().
 */
package com.ralderex.renrencupid.adapter;

import android.app.Fragment;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderex.renrencupid.R;
import com.ralderex.renrencupid.config.Constant;
import com.ralderex.renrencupid.controller.ResourceBiz;
import com.ralderex.renrencupid.model.dpo.Visitor;
import com.ralderex.renrencupid.utils.DateUtils;
import com.ralderex.renrencupid.utils.ExtLog;
import com.ralderex.renrencupid.utils.ImageUtils;

import java.text.ParseException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

public class VisitorListAdapter extends BaseAdapter {
    private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);
    
    private final Fragment FRAGMENT;
    /**
     * Holds the caller's list by reference, so changes made to it later change what getCount and
     * getView report.
     */
    private final ArrayList<Visitor> VISITORS;
    
    public VisitorListAdapter(Fragment fragment, ArrayList<Visitor> visitors) {
        FRAGMENT = fragment;
        VISITORS = visitors;
    }
    
    @Override
    public int getCount() {
        return VISITORS.size();
    }

    @Override
    public Object getItem(int position) {
        return VISITORS.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the item id, so ids are not stable when the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(FRAGMENT.getActivity());
            view = inflater.inflate(R.layout.row_user_overview, parent, false);
        }
        Visitor visitor = VISITORS.get(position);
        // Every field of the row is set again here because a recycled row still carries the
        // previous visitor's values.
        applyDpoVisitor(view, visitor);
        
        return view;
    }
    
    private void applyDpoVisitor(View v, Visitor visitor) {
        if (null == v || null == visitor) {
            return;
        }
        
        final Context CONTEXT = FRAGMENT.getActivity();
        
        // 用户头像
        ImageView vAvatar = (ImageView) v.findViewById(R.id.overview_avatar);
        // The avatar is loaded only for a non-empty name. Otherwise the ImageView is cleared.
        if (visitor.mAvataName != null && visitor.mAvataName.length() > 0) {
            ImageUtils.loadAvatarMediumAsyncByCache(vAvatar, visitor.mAvataName);
        } else {
            vAvatar.setImageDrawable(null);
        }
        
        // 用户性别和婚姻
        ImageView vAvatarMask = (ImageView) v.findViewById(R.id.overview_avatar_mask);
        // Any gender other than GENDER_MALE, including an unset one, takes the female branch.
        // Within each branch, MARITAL_SINGLE picks the boy or girl mask and any other status picks
        // the adult mask.
        if (Constant.GENDER_MALE == visitor.mGender) {
            if (Constant.MARITAL_SINGLE == visitor.mMaritalStatus) {
                vAvatarMask.setImageResource(R.drawable.head_boy);
            } else {
                vAvatarMask.setImageResource(R.drawable.head_male);
            }
        } else {
            if (Constant.MARITAL_SINGLE == visitor.mMaritalStatus) {
                vAvatarMask.setImageResource(R.drawable.head_girl);
            } else {
                vAvatarMask.setImageResource(R.drawable.head_female);
            }
        }
        
        // 用户呢称
        TextView vName = (TextView) v.findViewById(R.id.overview_user_name);
        vName.setText(visitor.mNickName);
        
        // 描述：年龄，身高，学历，所在地
        StringBuilder sb = new StringBuilder();
        // intro stays null until age or height is appended, so height gets a leading space only
        // when age came first. For example, age 28 and height 170 give the age text, one space,
        // then the height text.
        String intro = null;
        if (visitor.mAge > 0) {
            intro = String.format(CONTEXT.getResources().getString(R.string.user_info_age), visitor.mAge);
            sb.append(intro);
        }
        if (visitor.mHeight > 0) {
            if (intro != null) {
                sb.append(" ");
            }
            intro = String.format(CONTEXT.getResources().getString(R.string.user_info_height), visitor.mHeight);
            sb.append(intro);
        }
        ResourceBiz biz = new ResourceBiz(CONTEXT);
        SparseArray<String> mapEdu = biz.getResourceMap(R.xml.degree);
        // Looks up the education code in the degree resource map. A code with no entry returns
        // null and is left out of the intro.
        String intro1 = mapEdu.get(visitor.mEducation);
        if (intro1 != null) {
            if (sb.length() > 0) {
                sb.append(" ");
            }
            sb.append(intro1);
        }
        // The area lookup gives one entry, or two for a region and a sub-region. Two entries print
        // as "first|second" after a ", " separator, for example "...170, A|B".
        if (visitor.mResidence > 0) {
            List<AbstractMap.SimpleEntry<String, String>> listArea = biz.getResourceAreaItem(visitor.mResidence);
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(listArea.get(0).getValue());
            if (2 == listArea.size()) {
                sb.append("|");
                sb.append(listArea.get(1).getValue());
            }
        }
        TextView vIntro = (TextView) v.findViewById(R.id.overview_user_intro);
        vIntro.setText(sb.toString());
        
        // 隐藏聊天图标
        ImageView vStartChatting = (ImageView) v.findViewById(R.id.overview_start_chatting);
        // The chat icon is hidden on every row this adapter builds.
        vStartChatting.setVisibility(View.GONE);
        
        // 显示上次到访时间
        try {
            TextView vLastTime = (TextView) v.findViewById(R.id.last_visited_time);
            vLastTime.setText(DateUtils.toShortTime(visitor.mLastVisitedTime));
            vLastTime.setVisibility(View.VISIBLE);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
