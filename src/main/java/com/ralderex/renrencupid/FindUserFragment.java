package com.ralderex.renrencupid;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderex.renrencupid.controller.ResourceBiz;
import com.ralderex.renrencupid.model.DcoEvent;
import com.ralderex.renrencupid.model.dpo.AppDpo;
import com.ralderex.renrencupid.model.dpo.DpoEvent;
import com.ralderex.renrencupid.model.dpo.UserBasic;
import com.ralderex.renrencupid.utils.ExtLog;
import com.ralderex.renrencupid.utils.ImageUtils;
import com.ralderex.renrencupid.widget.LoadingView;

import de.greenrobot.event.EventBus;

import java.util.AbstractMap;
import java.util.List;

/**
 * Find the user interface.
 *
 * This screen display when it is necessary to search the target user by user
 * ID. 
 *
 */
public class FindUserFragment extends Fragment {

    /**
     * The logs for the class.
     */
    private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);
  
    /**
     * Return a new instance of this fragment.
     */
    public static FindUserFragment newInstance() {
        FindUserFragment f = new FindUserFragment();
        return f;
    }

    /**
     * Handle the application DPO layer property change event.
     *
     * @param event indicate the event type and property information.
     */
    public void onEventMainThread(DpoEvent event) {
        switch (event.getEventType()) {
        case USER_BASIC_CHANGED:
        case USER_BASIC_LOADED:
            // Events that arrive before any valid search, or after one with empty or non-positive
            // input, are ignored. Any user-basic change or load re-reads the current target, so an
            // event for another user simply redraws the same result.
            if (mTargetUid > 0) {
                UserBasic basic = AppDpo.getInstance().getUserBasic(mTargetUid);
                // A null basic from the cache shows the "no user" view instead of the result.
                showFoundUser(mFoundUserView, mNoneUserView, basic);
            }
            break;
            
        default:
            elog.i("received a unexpected event(%d)!", event.getEventType().ordinal());        
        }
    }
    
    /**
     * Handle the application DCO layer Event.
     *
     * @param event  indicate the event type and property information.
     */
    public void onEventMainThread(DcoEvent event) {
        switch (event.getEventType()) {
 
        }
        // The switch has no cases, so every DCO event is logged as unexpected.
        elog.i("received a unexpected event(%d)!", event.getEventType().ordinal());            
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater,
        ViewGroup container, Bundle savedInstanceState) {
       
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_find_user, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Handle the action bar
        View bar = getView().findViewById(R.id.actionbar);
        View vFind = bar.findViewById(R.id.find_user_image);
        vFind.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                findUserById(mUserIdView);
            }
        });
        
        mUserIdView = (EditText) bar.findViewById(R.id.find_user_id);
        mUserIdView.requestFocus();
        mUserIdView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                KeyEvent event) {
                boolean rc = false;
                
                if (EditorInfo.IME_ACTION_DONE == actionId) {
                    findUserById(mUserIdView);
                    rc = true;
                }
                return rc;
            }
        });
        
        // show the soft input
        InputMethodManager imm = (InputMethodManager)
                mUserIdView.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mUserIdView, InputMethodManager.SHOW_FORCED);
        
        View vCancel = bar.findViewById(R.id.find_user_cancell);
        vCancel.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Back to the previous screen.
                FragmentManager fm = getFragmentManager();
                // With no back stack entry this screen is the activity's only content, so cancel
                // closes the whole activity.
                if (fm.getBackStackEntryCount() > 0) {
                    fm.popBackStack();
                } else {
                    getActivity().finish();
                }
            }
        });
        
        // Create the loading view
        View vContainer = getView().findViewById(R.id.find_user_container);
        mLoadingView = new LoadingView(getActivity(), vContainer);
        
        // Create the show up user view
        mFoundUserView = getView().findViewById(R.id.found_user_container);
        // Before the first search only the default view is visible. showFoundUser hides it and
        // shows exactly one of the two result views.
        mFoundUserView.setVisibility(View.GONE);
        
        // Create the none user view
        mNoneUserView = getView().findViewById(R.id.found_user_none);
        mNoneUserView.setVisibility(View.GONE);
        
        // Create the find user default view
        mFindUserDefaultView = getView().findViewById(R.id.find_user_default);
        mFindUserDefaultView.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // No request codes are handled here, so every OK result is logged as unknown.
        if (Activity.RESULT_OK == resultCode) {
            elog.w("received a unknown request code(%d)!", requestCode);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are received only between onStart and onStop. By then onActivityCreated has set
        // the views that the handlers use.
        EventBus.getDefault().register(this);
        // Set the Focus
        mUserIdView.requestFocus();
        // show the soft input
        InputMethodManager imm = (InputMethodManager)
                mUserIdView.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The keyboard is shown again each time the screen restarts, not only on first creation.
        imm.showSoftInput(mUserIdView, InputMethodManager.SHOW_FORCED);        
    }

    @Override
    public void onStop() {
        // Unregistering must stay paired with the register call in onStart.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    
    /**
     * Get the target user id and load it. 
     * @param vId The edit text view of the user ID. 
     */
    private void findUserById(EditText vId) {
        if (vId != null) {
            // Hide soft input
            InputMethodManager imm = (InputMethodManager)
                    vId.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // Hiding the keyboard keeps it from covering the result or the loading view.
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(vId.getWindowToken(), 0);
            }
            
            // Get the target user id
            mTargetUid = -1;
            String strId = vId.getText().toString();
            if ((strId != null) && (strId.length() > 0)) {
                try {
                    mTargetUid = Integer.parseInt(strId);
                } catch (NumberFormatException e) {
                    showFoundUser(mFoundUserView, mNoneUserView, null);
                }
                // Only a positive id starts a load. Zero or a negative number leaves the current
                // views as they are.
                if (mTargetUid > 0) {
                    // Load user's basic information first
                    int rc = AppDpo.getInstance().loadUserBasic(getActivity(),
                            mTargetUid);
                    // The spinner starts only when the load request was accepted. The result comes
                    // back through onEventMainThread(DpoEvent), which stops it.
                    if (0 == rc) {
                        mLoadingView.startLoading();
                    }
                }
            }
        }
    }
    
    /**
     * Show up the found user information result view.
     * @param view The parent view of the found user information result.
     * @param vone The view shown when no user was found.
     * @param basic The basic information of the user.
     */
    private void showFoundUser(View view, View vone, final UserBasic basic) {
        if ((view != null) && (vone != null)) {
            // Stop the loading animation
            if (mLoadingView != null) {
                // mLoadingView is set in onActivityCreated. This check only matters if a result
                // arrives before that.
                mLoadingView.stopLoading();
            }
            
            // Hide the find user default view
            mFindUserDefaultView.setVisibility(View.GONE);
            
            // Clearing the listener keeps a tap on the hidden result from opening the previously
            // found user.
            if (null == basic) {
                // Hide the found result view
                view.setVisibility(View.GONE);
                // Set the did not find result view is visible
                vone.setVisibility(View.VISIBLE);
                // Reset the click listener of the view
                view.setOnClickListener(null);
            } else {
                // Show the search found user view
                view.setVisibility(View.VISIBLE);
                // Hide the did not find view
                vone.setVisibility(View.GONE);
                
                // Reset the click listener of the view
                view.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(),
                            UserInfoActivity.class);
                        // UserInfoActivity receives the user under these extra names, so renaming
                        // a key changes what it gets.
                        intent.putExtra("user_id", basic.mUid);
                        intent.putExtra("user_gender", basic.mGender);
                        intent.putExtra("user_marital_status", basic.mMaritalStatus);
                        intent.putExtra("user_nick_name", basic.mNickName);
                        
                        startActivity(intent);
                    }
                });
                
                // Set the avatar
                ImageView vAvatar = (ImageView) view.findViewById(R.id.overview_avatar);
                if ((basic.mAvatarUrl != null) &&
                        (basic.mAvatarUrl.length() > 0)) {
                    ImageUtils.loadAvatarMediumAsyncByCache(
                        vAvatar, basic.mAvatarUrl);
                }
                
                // Set the avatar mask
                ImageView vAvatarMask = (ImageView) view.findViewById(R.id.overview_avatar_mask);
                // Only the value 1 in each field picks the first branch. Any other value,
                // including 0, takes the else branch, so 2×2×2 fields choose one of eight masks.
                if (1 == basic.mGender) {
                    if (1 == basic.mMaritalStatus) {
                        if (1 == basic.mAccountStatus) {
                            vAvatarMask.setImageResource(R.drawable.head_boy);
                        } else {
                            vAvatarMask.setImageResource(R.drawable.head_boy_0);
                        }
                    } else {
                        if (1 == basic.mAccountStatus) {                    
                            vAvatarMask.setImageResource(R.drawable.head_male);
                        } else {
                            vAvatarMask.setImageResource(R.drawable.head_male_0);
                        }
                    }
                } else {
                    if (1 == basic.mMaritalStatus) {
                        if (1 == basic.mAccountStatus) {
                            vAvatarMask.setImageResource(R.drawable.head_girl);
                        } else {
                            vAvatarMask.setImageResource(R.drawable.head_girl_0);
                        }
                    } else {
                        if (1 == basic.mAccountStatus) {
                            vAvatarMask.setImageResource(R.drawable.head_female);
                        } else {
                            vAvatarMask.setImageResource(R.drawable.head_female_0);
                        }
                    }
                }

                // Set the name
                TextView vName = (TextView) view.findViewById(R.id.overview_user_name);
                vName.setText(basic.mNickName);
                
                // long buffer
                StringBuilder sb = new StringBuilder();
                
                // Set the introduce 
                String intro = null;
                // age
                if (basic.mAge > 0) {
                    intro = String.format(
                            getResources().getString(R.string.user_info_age),
                            basic.mAge);
                    sb.append(intro);
                }
                
                if (basic.mHeight > 0) {
                    // intro is non-null here only when the age was added, so the space goes only
                    // between age and height.
                    if (intro != null) {
                        sb.append(" ");
                    }
                    intro = String.format(
                        getResources().getString(R.string.user_info_height),
                        basic.mHeight);
                    sb.append(intro);
                }
                
                // get the resource data
                ResourceBiz biz = new ResourceBiz(getActivity());
                
                SparseArray<String>  mapEdu = biz.getResourceMap(R.xml.degree);                
                // SparseArray.get returns null for an education code not in the degree table, and
                // then nothing is appended.
                String intro1 = mapEdu.get(basic.mEducation);
                if (intro1 != null) {
                    if (sb.length() > 0) {
                        sb.append(" ");
                    }
                    sb.append(intro1);
                }

                if (basic.mResidence > 0) {
                    List< AbstractMap.SimpleEntry<String, String> > listArea =
                            biz.getResourceAreaItem(basic.mResidence);
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    // The area list is read from index 0, so a positive residence must map to at
                    // least one entry. Only a list of exactly two appends the second value after
                    // "|". Any other size shows the first value alone.
                    sb.append(listArea.get(0).getValue());
                    if (2 == listArea.size()) {
                        sb.append("|");
                        sb.append(listArea.get(1).getValue());
                    }
                }                
                
                TextView vIntro = (TextView) view.findViewById(R.id.overview_user_intro);
                vIntro.setText(sb.toString());
                
                // Set the chatting button
                ImageView vChating = (ImageView) view.findViewById(R.id.overview_start_chatting);
                vChating.setImageResource(R.drawable.message_yellow);
                vChating.setVisibility(View.INVISIBLE);
                vChating.setEnabled(false);
                vChating.setOnClickListener(null);
            }
        }
    }
    
    /**The target user's unique id. */
    private int mTargetUid = -1;
    
    /**
     * The edit text for the user input unique user ID.
     */
    private EditText mUserIdView = null;
    
    /**
     * The user info view, it will be visible when do found the
     * user according to the ID and this field manages the user info
     * object's show and hide state.
     */
    private View mFoundUserView = null;
    
    /**
     * Did not find the user info view, it will be visible when does not
     * found the user according to the ID and this field manages the user
     * object's show and hide state.
     */
    private View mNoneUserView = null;

    /**
     * Default find the user intro view. 
     */
    private View mFindUserDefaultView = null;
    
    /**
     * The loading view to show the process of find user.
     */
    private LoadingView mLoadingView = null;
}
