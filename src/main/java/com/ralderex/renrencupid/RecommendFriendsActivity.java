/*
 * Shows the current user's friends in a list and lets the user write an impression of one of them.
 * onCreate sets up the action bar, then initialize wires the list and a footer holding the friend
 * count and calls bindListView. bindListView asks FriendBiz for the friends of the current user's
 * uid and passes the 'mfl' array to displayMyFriends. Tapping a friend opens TextInputActivity
 * with request code 14. When it returns OK, onActivityResult hands the text and friend id to
 * postFriendImpression, which sends them and closes this screen on success.
 */
package com.ralderex.renrencupid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralderex.renrencupid.adapter.ContactFriendsAdapter;
import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.content.AppUser;
import com.ralderex.renrencupid.controller.FriendBiz;
import com.ralderex.renrencupid.controller.RrhnCallback;
import com.ralderex.renrencupid.utils.ExtLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推荐朋友.
 */
public class RecommendFriendsActivity extends Activity {
    private static ExtLog elog = new ExtLog(Log.INFO, ExtLog.TurnOn);

    private ListView lv;
    private TextView tvTotal;
    private View vLoading;
    private ImageView menuMain;

	/**
	 * The layout must be set before both setup calls, since each looks up its views in it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend_friends);

		initializeActionBar();
		initialize();
	}

	private void initializeActionBar() {
		TextView actionTitle = (TextView) findViewById(R.id.action_title);
		actionTitle.setText(R.string.recommend_single);

		View actionLeft = findViewById(R.id.action_left);
		actionLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeWindow();
            }
        });
		
		View actionRight = findViewById(R.id.action_right);
		// INVISIBLE hides the right slot but keeps its space in the bar.
		actionRight.setVisibility(View.INVISIBLE);
	}

	private void initialize() {
		try {
            // Loading
            vLoading = findViewById(R.id.layLoading);

            menuMain = (ImageView) findViewById(R.id.menuMain);
            menuMain.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    goMainWindow();
                }
            });

            // List View
            lv = (ListView) findViewById(R.id.lvFriends);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // ListView gives footer rows an id of -1, so this check keeps a tap on the
                    // total footer from being read as a friend.
                    if (id >= 0) {
                        try {
                            @SuppressWarnings("rawtypes")
                            Adapter adapter = (Adapter) parent.getAdapter();
                            // Each row item is a JSON object whose 'id' is the friend id; a
                            // missing or non-numeric id throws and is only logged.
                            JSONObject jsonFriend = (JSONObject) (adapter.getItem(position));
                            int fid = jsonFriend.getInt("id");
                            showTextInput(fid);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            });

            // ListView Footer
            LayoutInflater inflater = LayoutInflater.from(this);
            // Inflated with the list as parent but not attached, so the footer gets layout params
            // suited to a ListView.
            View vFooter = inflater.inflate(R.layout.item_friend_footer, lv, false);
            tvTotal = (TextView) vFooter.findViewById(R.id.tvTotal);
            // The footer is added before any adapter is set, so it stays below the rows once
            // displayMyFriends installs its adapter.
            lv.addFooterView(vFooter);

            // Until friend data arrives, the list has no rows of its own and shows only the
            // footer.
            lv.setAdapter(null);

            bindListView();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

    private void closeWindow() {
        finish();
    }

    private void goMainWindow() {
        Intent intent = new Intent(RecommendFriendsActivity.this, MainTabActivity.class);
        // CLEAR_TOP removes the screens above an existing MainTabActivity, and SINGLE_TOP reuses
        // that instance instead of creating a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // No enter animation; this screen leaves by sliding out to the bottom.
        overridePendingTransition(0, R.anim.slide_out_bottom);
    }

    private void goPhonebookActivity() {
        Intent intent = new Intent(this, PhonebookActivity.class);
        startActivity(intent);
    }

	private void bindListView() {
		try {
			// The friends request is keyed by the uid of the user held in AppContext.
			FriendBiz friendBiz = new FriendBiz(this);
			AppUser user = AppContext.getCurrentUser();
			
            int uid = user.getUid();
			// getMyFriends takes the callback and the loading view; its direct return value is
			// handled separately below.
			JSONObject json = friendBiz.getMyFriends(uid, new RrhnCallback() {
                public void onSuccess(JSONObject json) {
                    try {
                        // A null reply, a non-zero 'rc' or a missing 'mfl' ends here without a
                        // message, leaving the list empty.
                        if (json == null || json.getInt("rc") != 0 || json.isNull("mfl")) {
                            return;
                        }

                        // 我的好友
                        JSONArray jsonMyFriends = json.getJSONArray("mfl");
                        displayMyFriends(jsonMyFriends);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                public void onFail(int resultCode) {
                    // The failure code is used as a string resource id, so it must name an
                    // existing string.
                    String msg = getString(resultCode);
                    Toast.makeText(RecommendFriendsActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }, vLoading);
			
			// A non-null return is shown at once. If onSuccess also runs, displayMyFriends builds
			// a new adapter from its data, replacing this one.
			if (json != null) {
                // 我的好友
				JSONArray jsonMyFriends = json.getJSONArray("mfl");
				displayMyFriends(jsonMyFriends);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void displayMyFriends(JSONArray jsonFriends) {
	    try {
            // Each call creates a fresh adapter that replaces any earlier one.
            ContactFriendsAdapter adt = new ContactFriendsAdapter(this, jsonFriends, 0, 1);
            lv.setAdapter(adt);

            // Total Items
            String formatTotal = getResources().getString(R.string.total_friends_format);
            // The count comes from this adapter, not from the list, so the footer row is not
            // counted: five friends fill the format with 5.
            String total = String.format(formatTotal, adt.getCount());
            tvTotal.setText(total);
        } catch (Exception ex) {
	        ex.printStackTrace();
        }
	}

    /**
     * 显示好友印象.
     * @param fid 好友.
     */
    private void showTextInput(int fid) {
        String title = getString(R.string.impression_friend);

        Intent intent = new Intent(RecommendFriendsActivity.this, TextInputActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("fid", fid);
        // onActivityResult matches request code 14 to post the impression.
        startActivityForResult(intent, 14);
    }

    /**
     * 增加好友印象.
     * @param text 好友印象文本.
     */
    private void postFriendImpression(int fid, String text) {
        try {
            // Null, empty or whitespace-only text such as "  " shows the empty-impression message
            // and sends nothing.
            if (text == null || "".equals(text.trim())) {
                String msg = getResources().getString(R.string.code_impression_empty);
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                return;
            }

            text = text.trim();
            FriendBiz biz = new FriendBiz(this);
            biz.addFriendImpression(fid, text, new RrhnCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    Toast.makeText(RecommendFriendsActivity.this, R.string.msg_recommend_success, Toast.LENGTH_SHORT).show();
                    // A successful post closes this screen; on failure it stays open, so the user
                    // can try again.
                    finish();
                }

                @Override
                public void onFail(int resultCode) {
                    String msg = getResources().getString(resultCode);
                    Toast.makeText(RecommendFriendsActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }, vLoading);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK returns are handled; any other result skips both the switch and the super
        // call.
        if (resultCode == RESULT_OK) {
            try {
                switch (requestCode) {
                    case 14: {
                        // 印象
                        String text = data.getStringExtra("text");
                        // The friend id is read from the returned intent and falls back to 0 when
                        // the extra is missing.
                        int fid = data.getIntExtra("fid", 0);
                        postFriendImpression(fid, text);
                        break;
                    }
                    default:
                        break;
                }

                super.onActivityResult(requestCode, resultCode, data);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
