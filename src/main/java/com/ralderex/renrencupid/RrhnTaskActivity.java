/*
 * Shows a two-tab screen in one ListView: a list of tasks, and an exchange view whose header holds
 * the user's photo, name, coin balance, prize costs and exchange history. onCreate wires the tab
 * buttons and header views, then loads the user's stored basic info and the prize list; onResume
 * reselects the current tab, reloads its list and refreshes the balance. Server calls go through
 * FriendBiz or AccountBiz with an RrhnCallback, and a reply is used only when its "rc" is 0. The
 * fields coins, products, phone and tick are filled by those replies and feed the exchange flow:
 * feeExchange checks the cost against the balance and asks for confirmation, and doFeeExchange
 * submits the request, then reloads the score and the history.
 */
package com.ralderex.renrencupid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralderex.renrencupid.adapter.ExchangeHistoryAdapter;
import com.ralderex.renrencupid.adapter.FriendInfoAdapter;
import com.ralderex.renrencupid.adapter.RrhnTaskAdapter;
import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.controller.AccountBiz;
import com.ralderex.renrencupid.controller.FriendBiz;
import com.ralderex.renrencupid.controller.RrhnCallback;
import com.ralderex.renrencupid.dataaccess.Friends;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class RrhnTaskActivity extends Activity {
	
	private View vTask, vExchange, vLoading;
	private ListView lvTask;
	/**
	 * Tap targets in the header for prize ids 1 and 2.
	 */
	private View ivFee50, ivFee100;
	
	private TextView tvCheckin, tvCoins, tvCoin500,
		tvCoin1000, tvName, tvExchangeText;
	private ImageView ivPhoto;
	/**
	 * Inflated once and reused; it is attached to lvTask only while the exchange tab is shown.
	 */
	private View hisHeaderView;
	
	private RrhnTaskAdapter taskAdapter;
	private ExchangeHistoryAdapter historyAdapter;
	
	private JSONObject bi;
	
	/**
	 * Taken from "pn" in the stored basic info and shown in the exchange confirmation; stays null
	 * if that read fails.
	 */
	private String phone;
	
	/**
	 * Balance from the last score reply and the only value feeExchange checks costs against; it is
	 * 0 until the first reply, so any positive cost is refused before then.
	 */
	private int coins = 0;
	
	/**
	 * 0 means the task tab and 1 the exchange tab; the display methods check it to drop replies
	 * that arrive after the user has switched tabs.
	 */
	private int currentTabIndex = 0;
	
	/**
	 * Prize objects keyed by their "id", filled by displayProducts; feeExchange reads the cost
	 * from here.
	 */
	private SparseArray<JSONObject> products;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rrhn_task);
		initializeActionBar();
		initialize();
	}

	@Override
	protected void onResume() {
		super.onResume();
		selectTab(currentTabIndex);
		bindListView();
		refreshMyScore();
	}
	
	private void initializeActionBar() {
		View actionLeft = this.findViewById(R.id.action_left);
		actionLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				closeWindow();
			}
		});
		
		View actionRight = this.findViewById(R.id.action_right);
		actionRight.setVisibility(View.GONE);
	}
	
	private void initialize() {
		products = new SparseArray<JSONObject>();
		
		vLoading = this.findViewById(R.id.layLoading);
		
		vTask = this.findViewById(R.id.btnTask);
		vTask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentTabIndex != 0) {
					selectTab(0);
				}
			}
		});
		
		vExchange = this.findViewById(R.id.btnExchange);
		vExchange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentTabIndex != 1) {
					selectTab(1);
				}
			}
		});
		
		lvTask = (ListView) this.findViewById(R.id.lvTask);
		lvTask.setOnItemClickListener(onItemClick);
		
		// The header is inflated against lvTask without attaching, so it gets list layout params
		// but is added only by bindListView.
		LayoutInflater inflater = (LayoutInflater)this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		hisHeaderView = inflater.inflate(
				R.layout.item_exchange_header, lvTask, false);
		
		ivPhoto = (ImageView)hisHeaderView.findViewById(R.id.ivPhoto);
		tvName = (TextView)hisHeaderView.findViewById(R.id.tvName);
		tvCoins = (TextView)hisHeaderView.findViewById(R.id.tvCoins);
		tvCheckin = (TextView)hisHeaderView.findViewById(R.id.tvCheckin);
		
		ivFee50 = hisHeaderView.findViewById(R.id.ivFee50);
		ivFee50.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				feeExchange(1);
			}
		});
		
		ivFee100 = hisHeaderView.findViewById(R.id.ivFee100);
		ivFee100.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				feeExchange(2);
			}
		});
		
		tvCoin500 = (TextView)hisHeaderView.findViewById(R.id.tvCoin500);
		tvCoin1000 = (TextView)hisHeaderView.findViewById(R.id.tvCoin1000);
		
		tvExchangeText = (TextView)hisHeaderView.findViewById(
				R.id.tvExchangeText);
		
		// Both calls write into the header's views, so they must run after those views are looked
		// up.
		bindBasicInfo();
		bindProducts();
	}
	
	private void closeWindow() {
		finish();
	}
	
	private void selectTab(int tabIndex) {
		currentTabIndex = tabIndex;
		
		vTask.setSelected(currentTabIndex == 0);
		vExchange.setSelected(1 == currentTabIndex);
		
		bindListView();
	}
	
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapter, View view,
				int position, long id) {
			try {
				// The list reports header rows with a negative id, so this skips them; only
				// task-tab rows open details.
				if (id >= 0 && currentTabIndex == 0) {
					JSONObject job = (JSONObject)adapter
							.getItemAtPosition(position);
					goTaskDetailActivity(job);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	private void goTaskDetailActivity(JSONObject job) {
		// The task travels as its JSON text under the extra "task".
		String taskText = job.toString();
		Intent intent = new Intent(this, TaskDetailActivity.class);
		intent.putExtra("task", taskText);
		this.startActivity(intent);
	}
	
	private void bindBasicInfo() {
		try {
			Friends friendDao = new Friends();
			// Read for the current user's uid; if "bi" is missing, the exception is printed and
			// the name, photo and phone stay unset.
			JSONObject job = friendDao.queryDetailInfo(this,
					AppContext.getCurrentUser().getUid());
			bi = job.getJSONObject("bi");
			displayFriendBasicInfo(bi);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void bindProducts() {
		RrhnCallback callback = new RrhnCallback() {
			@Override
			public void onSuccess(JSONObject message) {
				try {
					if (message != null
						&& message.getInt("rc") == 0) {
						displayProducts(message.getJSONArray("prizes"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}	
			}
			@Override
			public void onFail(int ftcode) {
				String ftmsg = RrhnTaskActivity.this.getResources().getString(ftcode);
        		Toast.makeText(RrhnTaskActivity.this, ftmsg, Toast.LENGTH_SHORT).show();
			}
		};
		FriendBiz friendBiz = new FriendBiz(this);
		// Unlike the list loads, no loading view is passed here.
		friendBiz.getProductList(callback, null);
	}
	
	private void bindListView() {
		// Both adapters are cleared so the bind methods below request fresh data on every tab
		// switch.
		taskAdapter = null;
		historyAdapter = null;
		// Removing the header first keeps it off the task tab and stops a second copy being added
		// when the exchange tab is rebound.
		lvTask.removeHeaderView(hisHeaderView);
		
		if (currentTabIndex == 0) {
			bindTaskList();
		} else if (1 == currentTabIndex) {
			// Older Android versions refuse addHeaderView while an adapter is set, so the adapter
			// is cleared before the header is added.
			lvTask.setAdapter(null);
			lvTask.addHeaderView(hisHeaderView);
			bindExchangeHistory();
		}
	}
	
	private void bindTaskList() {
		if (taskAdapter == null) {
			RrhnCallback callback = new RrhnCallback() {
				@Override
				public void onSuccess(JSONObject message) {
					try {
						if (message != null
							&& message.getInt("rc") == 0) {
							displayTaskList(message.getJSONArray("tasklist"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}	
				}
				@Override
				public void onFail(int ftcode) {
					String ftmsg = RrhnTaskActivity.this.getResources().getString(ftcode);
	        		Toast.makeText(RrhnTaskActivity.this, ftmsg, Toast.LENGTH_SHORT).show();
				}
			};
			FriendBiz friendBiz = new FriendBiz(this);
			friendBiz.getTaskList(callback, vLoading);
		} else {
			lvTask.setAdapter(taskAdapter);
		}
	}
	
	private void bindExchangeHistory() {
		if (historyAdapter == null) {
			RrhnCallback callback = new RrhnCallback() {
				@Override
				public void onSuccess(JSONObject message) {
					try {
						if (message != null
							&& message.getInt("rc") == 0) {
							displayExchangeHistory(message);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}	
				}
				@Override
				public void onFail(int ftcode) {
					String ftmsg = RrhnTaskActivity.this.getResources().getString(ftcode);
	        		Toast.makeText(RrhnTaskActivity.this, ftmsg, Toast.LENGTH_SHORT).show();
				}
			};
			FriendBiz friendBiz = new FriendBiz(this);
			friendBiz.getExchangeHistory(callback, vLoading);
		} else {
			lvTask.setAdapter(historyAdapter);
		}
	}
	
	private void displayMyScore(JSONObject message) {
		try {
			// A "checkin" of 0 blanks the label; any other value, e.g. 3, is formatted through
			// checkin_format.
			if (message.getInt("checkin") == 0) {
				tvCheckin.setText("");
			} else {
				String checkin = getString(R.string.checkin_format,
						message.getInt("checkin"));
				tvCheckin.setText(checkin);
			}
			coins = message.getInt("score");
			tvCoins.setText(String.valueOf(coins));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private long tick;
	/**
	 * Window in milliseconds during which feeExchange ignores repeat taps.
	 */
	private static final long TICK_MIN = 5000;
	
	public void refreshMyScore() {
		this.tick = -1;
		RrhnCallback callback = new RrhnCallback() {
			@Override
			public void onSuccess(JSONObject message) {
				try {
					if (message != null
						&& message.getInt("rc") == 0) {
						displayMyScore(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}	
			}
			@Override
			public void onFail(int ftcode) {
				String ftmsg = RrhnTaskActivity.this.getString(ftcode);
        		Toast.makeText(RrhnTaskActivity.this, ftmsg, Toast.LENGTH_SHORT).show();
			}
		};
		AccountBiz accountBiz = new AccountBiz(RrhnTaskActivity.this);
		accountBiz.getMyScore(callback, null);
	}
	
	private void displayFriendBasicInfo(JSONObject job) {
		try {
			// If any of "ph", "nn" or "pn" is missing, the JSONException stops the later steps,
			// e.g. a missing "nn" also leaves phone null.
			FriendInfoAdapter.displayPhoto(ivPhoto, job.getString("ph"));
			tvName.setText(job.getString("nn"));
			
			phone = job.getString("pn");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void displayProducts(JSONArray prizes) {
		try {
			for (int i = 0; i < prizes.length(); i++) {
				JSONObject prize = prizes.getJSONObject(i);
				
				// Every prize is stored by id, but only ids 1 and 2 have a cost label in the
				// header; other ids are kept for lookup only.
				int id = prize.getInt("id");
				products.append(prize.getInt("id"), prize);
				
				if (1 == id) {
					tvCoin500.setText(prize.getString("score"));
				} else if (2 == id) {
					tvCoin1000.setText(prize.getString("score"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void displayTaskList(JSONArray tasks) {
		// The reply may come after the user has moved to the exchange tab, so it is dropped rather
		// than replacing that tab's adapter.
		if (currentTabIndex != 0) {
			return;
		}
		if (taskAdapter == null) {
			taskAdapter = new RrhnTaskAdapter(this, tasks);
			lvTask.setAdapter(taskAdapter);
		} else {
			taskAdapter.loadTaskList(tasks);
			taskAdapter.notifyDataSetChanged();
		}
	}
	
	private void displayExchangeHistory(JSONObject message) {
		if (1 != currentTabIndex) {
			return;
		}
		try {
			// Shows the server's "used" count through exchange_coin_format above the history rows.
			String exchangeText = getString(R.string.exchange_coin_format,
					message.getInt("used"));
			tvExchangeText.setText(exchangeText);
			
			JSONArray exchanges = message.getJSONArray("exchanges");
			
			if (historyAdapter == null) {
				historyAdapter = new ExchangeHistoryAdapter(this, exchanges);
				lvTask.setAdapter(historyAdapter);
			} else {
				historyAdapter.loadExchangeHistory(exchanges);
				historyAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void feeExchange(final int prdId) {
		try {
			// A second tap within TICK_MIN of the previous one is ignored
			if (-1 != this.tick) {
				long now = new Date().getTime();
				if (now - this.tick < TICK_MIN) {
					// A repeat tap inside TICK_MIN (5000 ms, i.e. 5 s) since the last stamp opens
					// no other confirmation.
					// refreshMyScore resets tick to -1, so the guard starts over after every
					// resume and every successful exchange.
					return;
				}
			}
			// The stamp is set before the balance check, so a tap refused for too few coins also
			// blocks taps for the next 5 s.
			this.tick = new Date().getTime();
			
			// If the prize list has not loaded or lacks this id, get returns null and the
			// exception is caught below, so the tap does nothing. Example: with a cost of 500, a
			// balance of 400 shows msg_less_coins, while a balance of 600 opens the dialog.
			final int coinCost = products.get(prdId).getInt("score");
			if (coinCost > this.coins) {
				Toast.makeText(this, R.string.msg_less_coins, Toast.LENGTH_SHORT).show();
			} else {
				String fee;
				// Id 1 maps to fee "50" and id 2 to "100"; any other id returns without a dialog.
				if (1 == prdId) {
					fee = "50";
				} else if (2 == prdId) {
					fee = "100";
				} else {
					return;
				}
				
				// The confirmation text is filled with the coin cost, the fee and the stored
				// phone.
				String format = getString(R.string.exchange_text_format,
						coinCost, fee, phone);
				
				// The exchange request is sent only from the positive button; the negative button
				// just dismisses the dialog.
				new AlertDialog.Builder(this)
				.setIcon(0)
				.setTitle(R.string.title_exchange)
				.setMessage(format)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						doFeeExchange(prdId, coinCost);
					}
				})
				.setNegativeButton(R.string.no, null)
				.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void doFeeExchange(final int prdId, final int coinCost) {
		RrhnCallback callback = new RrhnCallback() {
			@Override
			public void onSuccess(JSONObject message) {
				try {
					if (message != null
						&& message.getInt("rc") == 0) {
						// A non-null "tip" from the server replaces the default success message.
						if (!message.isNull("tip")) {
							Toast.makeText(RrhnTaskActivity.this,
									message.getString("tip"), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(RrhnTaskActivity.this,
									R.string.msg_exchange_success, Toast.LENGTH_SHORT).show();
						}
						
						// Clearing the adapter makes bindExchangeHistory request the history again
						// instead of reusing stale rows; refreshMyScore updates coins and also
						// resets the tap stamp.
						historyAdapter = null;
						refreshMyScore();
						bindExchangeHistory();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}	
			}
			@Override
			public void onFail(int ftcode) {
				String ftmsg = RrhnTaskActivity.this.getResources().getString(ftcode);
        		Toast.makeText(RrhnTaskActivity.this, ftmsg, Toast.LENGTH_SHORT).show();
			}
		};
		FriendBiz friendBiz = new FriendBiz(this);
		// The client-side cost is sent together with the prize id.
		friendBiz.doExchange(prdId, coinCost, callback, vLoading);
	}
}
