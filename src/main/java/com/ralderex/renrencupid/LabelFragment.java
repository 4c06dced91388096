/*
 * Lets the user pick labels from swipeable sheets and shows each picked label as a removable chip
 * in a horizontal strip. Pages come from one of two sources. If the "arr" argument is present, its
 * JSON array of "tag" objects becomes one page. Otherwise the server response supplies one page
 * per entry of "mstl" (when gender is 1) or "fstl" (any other gender). Each page is a
 * LabelSheetFragment that calls selectLabel to toggle a label, and the map of name to chip is the
 * selection that getTabs, getLabelSet, the count text and validate all read.
 */
package com.ralderex.renrencupid;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralderex.renrencupid.adapter.LabelPagerAdapter;
import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.controller.ResourceBiz;
import com.ralderex.renrencupid.controller.RrhnCallback;
import com.ralderex.renrencupid.data.ILabelContainer;
import com.ralderex.renrencupid.data.ILabelHolder;
import com.ralderex.renrencupid.data.IRegisterStep;
import com.ralderex.renrencupid.utils.TextUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class LabelFragment extends Fragment implements ILabelHolder, IRegisterStep {

	private ViewPager viewPager;
	private ViewGroup posterIndicator;
	/**
	 * Index of the indicator dot currently shown pressed; it starts at 0 so the first dot is
	 * highlighted when the pager is built.
	 */
	private int prevPos = 0;
	private TextView tvNum;
	private TextView tvTitle;
	private HorizontalScrollView hsv;
	private LinearLayout laySelected;

	/**
	 * Selected labels keyed by name, each mapped to its chip in laySelected; its size is the
	 * numerator of the count text.
	 */
	private HashMap<String, View> map;
	/**
	 * Created only in the argument branch of bindPager, so it stays null for server-loaded pages;
	 * selectLabel and chip clicks test for null before using it.
	 */
	private Set<String> removed;
	private LabelPagerAdapter adapter;
	private View thisView;
	private int gender = 0;
	private List<Fragment> fragmentList;
	private List<String> titleList;
	/**
	 * Sum of label counts over every page added, used as the denominator of the count text.
	 */
	private int totalNum = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initialize must run before loadViewPager, because bindPager fills the lists and views
		// that initialize creates.
		thisView = inflater.inflate(R.layout.fragment_label, container, false);
		initialize();
		loadViewPager();
		return thisView;
	}


	private void initialize() {
		viewPager = (ViewPager) thisView.findViewById(R.id.posterPager);
		posterIndicator = (ViewGroup) thisView
				.findViewById(R.id.poster_indicator);
		hsv = (HorizontalScrollView) thisView.findViewById(R.id.hsv);
		laySelected = (LinearLayout) thisView.findViewById(R.id.laySelected);
		tvNum = (TextView) thisView.findViewById(R.id.tvNum);
		tvTitle = (TextView) thisView.findViewById(R.id.tvTitle);
		map = new HashMap<String, View>();
		// The count reads "0/0" until pages are loaded and showLabelSelectedText recomputes it.
		String text = String.format("%1$s/%2$s", 0, 0);
		tvNum.setText(text);
		titleList = new ArrayList<String>();
		fragmentList = new ArrayList<Fragment>();
	}

	private void loadViewPager() {
		// The host activity must implement ILabelContainer, or this cast throws
		// ClassCastException.
		ILabelContainer labelContainer = (ILabelContainer) getActivity();
		bindPager(labelContainer.getGender(), labelContainer.getLoadingView());
	}

	private void bindPager(int gender, View vLoading) {
		titleList.clear();
		fragmentList.clear();
		this.gender = gender;
		JSONObject json = null;

		try {
			Bundle bundle = getArguments();
			// The argument holds a JSON array of objects whose "tag" field is read; for example
			// [{"tag":"a"},{"tag":"b"}] becomes a single page holding "a" and "b".
			if ((bundle != null) && bundle.containsKey("arr")) {
				TextView tvSelected = (TextView) thisView.findViewById(R.id.tvSelected);
				tvSelected.setText(R.string.my_labels_remove);
				
				String labelJSON = bundle.getString("arr");
				String title = getString(R.string.my_labels);
				if (!TextUtils.isEmpty(labelJSON)) {
					JSONArray labelArr = new JSONArray(labelJSON);
					JSONArray tastJsonArr = new JSONArray();
					for (int i = 0; i < labelArr.length(); i++) {
						tastJsonArr.put(labelArr.getJSONObject(i).getString("tag"));
					}
					// selected is false, so the sheet highlights only labels already present in
					// map and does not auto-click its labels when it binds.
					addPage(title, tastJsonArr, false);
					adapter = new LabelPagerAdapter(
							getChildFragmentManager(), fragmentList, titleList);
					viewPager.setAdapter(adapter);
				}
				
				// Tracking of deselected names starts here even when the argument string is empty
				// and no page was added.
				removed = new HashSet<String>();
				showLabelSelectedText();
				tvTitle.setText(title);
			} else {
				ResourceBiz biz = new ResourceBiz(getActivity());
				// A non-null JSON object returned by this call is displayed at once; the callback
				// separately displays a response only when its "rc" is 0.
				json = biz.getLables(AppContext.getCurrentUser().getUid(),
						new RrhnCallback() {
							@Override
							public void onSuccess(JSONObject json) {
								try {
									if (json.getInt("rc") == 0) {
										displayPager(json);
									}
								} catch (Exception e) {}
							}

							@Override
							public void onFail(int code) {
								// The failure code is used as a string resource id for the toast
								// text.
								String text = getString(code);
								Toast.makeText(getActivity(), text,
										Toast.LENGTH_SHORT).show();
							}
						}, vLoading);

				if (json != null) {
					displayPager(json);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void addPage(String title, JSONArray labelArr) {
		addPage(title, labelArr, false);
	}

	/**
	 * Converts the JSON array to a String array and hands it to a new sheet under "arr", with the
	 * flag under "selected"; the title goes into titleList at the same index as the fragment in
	 * fragmentList, which the adapter pairs up.
	 */
	private void addPage(String title, JSONArray labelArr, boolean selected) {
		try {
			titleList.add(title);
			int count = labelArr.length();
			totalNum += count;
			String[] labels = new String[count];
			for (int j = 0; j < count; j++) {
				labels[j] = labelArr.getString(j);
			}
			Bundle bundle = new Bundle();
			bundle.putStringArray("arr", labels);
			bundle.putBoolean("selected", selected);
			fragmentList.add(Fragment.instantiate(getActivity(),
					LabelSheetFragment.class.getName(), bundle));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void displayPager(JSONObject json) {
		if (json != null) {
			try {
				JSONArray arr = null;
				// A gender of 1 reads "mstl" and any other value reads "fstl"; if the key is
				// missing or null, arr stays null and nothing changes.
				if (1 == gender) {
					if (!json.isNull("mstl"))
						arr = json.getJSONArray("mstl");
				} else {
					if (!json.isNull("fstl"))
						arr = json.getJSONArray("fstl");
				}

				if (arr != null) {
					posterIndicator.removeAllViews();
					String title;
					JSONObject item;
					JSONArray labelArr;
					int len = arr.length();
					// totalNum is reset so that the addPage calls below recount it from this
					// response alone.
					totalNum = 0;
					for (int i = 0; i < len; i++) {
						item = arr.getJSONObject(i);
						title = item.getString("title");
						labelArr = item.getJSONArray("tl");
						addPage(title, labelArr);
					}

					adapter = new LabelPagerAdapter(getChildFragmentManager(),
							fragmentList, titleList);

					// Indicator dots are built only when there is more than one page, one dot per
					// page.
					if (len > 1) {
						for (int i = 0; i < len; i++) {
							ImageView iv = new ImageView(getActivity());
							int dim = (int) getResources().getDimension(
									R.dimen.radio_diam);
							int margin = (int) getResources().getDimension(
									R.dimen.padding5);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									dim, dim);
							params.setMargins(margin, margin, margin, margin);
							iv.setLayoutParams(params);
							iv.setImageResource(R.drawable.icon_circle_draw);
							posterIndicator.addView(iv);
						}

						posterIndicator.getChildAt(prevPos).setPressed(true);
					}

					viewPager
							.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
								@Override
								public void onPageScrollStateChanged(int arg0) {
								}

								@Override
								public void onPageScrolled(int arg0,
										float arg1, int arg2) {
								}

								@Override
								public void onPageSelected(int pos) {
									// The dot for the page being left is unpressed before the new
									// one is pressed, so exactly one dot shows as current.
									if (-1 != prevPos) {
										posterIndicator.getChildAt(prevPos)
												.setPressed(false);
									}
									posterIndicator.getChildAt(pos).setPressed(
											true);
									prevPos = pos;
									tvTitle.setText(adapter.getPageTitle(pos));
								}
							});
					// Keeps up to four pages on each side of the current one alive, so swiped-away
					// sheets keep their views and highlight state.
					viewPager.setOffscreenPageLimit(4);
					viewPager.setAdapter(adapter);
					viewPager.setCurrentItem(0);
					tvTitle.setText(adapter.getPageTitle(0));
					showLabelSelectedText();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void showLabelSelectedText() {
		int size = map.size();
		// For example, 3 chosen labels out of 20 in total gives "3/20".
		String text = String.format("%1$s/%2$s", size, totalNum);
		tvNum.setText(text);
	}

	/**
	 * Builds a chip for a chosen label. Tapping the chip removes it from the strip and from map,
	 * records the name in removed, and tells every sheet to clear that label's highlight.
	 */
	private View createLabelView(int index, String labelName) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.list_item_label_selected, laySelected, false);
		TextView tvName = (TextView) view.findViewById(R.id.item_name);
		tvName.setText(labelName);
		tvName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String labelName = ((TextView) v).getText().toString();
				laySelected.removeView(map.get(labelName));
				map.remove(labelName);
				if (removed != null && !removed.contains(labelName)) {
					removed.add(labelName);
				}
				LabelSheetFragment fragment;
				for (int i = 0; i < fragmentList.size(); i++) {
					// The cast holds because addPage only ever adds LabelSheetFragment instances
					// to fragmentList.
					fragment = (LabelSheetFragment) fragmentList.get(i);
					fragment.removeItem(labelName);
				}
				showLabelSelectedText();
			}
		});
		view.setSelected(true);
		return tvName;
	}

	/**
	 * The order of names follows HashMap iteration, not the order in which labels were picked.
	 */
	public JSONArray getTabs() {
		JSONArray arr = new JSONArray();
		for (String key : map.keySet()) {
			arr.put(key);
		}
		return arr;
	}
	
	/**
	 * Lists the names deselected after the argument branch of bindPager created the set; picking a
	 * name again takes it back out.
	 */
	public JSONArray getRemovedTabs() {
		JSONArray arr = new JSONArray();
		for (String key : removed) {
			arr.put(key);
		}
		return arr;
	}

	@Override
	public Set<String> getLabelSet() {
		// Returns the live key view of map, so sheets that check it later see the current
		// selection.
		return map.keySet();
	}

	@Override
	public boolean selectLabel(int index, String labelname, boolean isSelected) {
		LinearLayout.LayoutParams params;
		View view;
		if (map.containsKey(labelname)) {
			laySelected.removeView(map.get(labelname));
			map.remove(labelname);
			if (removed != null && !removed.contains(labelname)) {
				removed.add(labelname);
			}
		} else {
			view = createLabelView(index, labelname);
			params = (LinearLayout.LayoutParams) view.getLayoutParams();
			params.rightMargin = getResources().getDimensionPixelSize(
					R.dimen.padding3);
			view.setLayoutParams(params);
			map.put(labelname, view);
			if (removed != null && removed.contains(labelname)) {
				removed.remove(labelname);
			}
			laySelected.addView(view);
			// Scrolls the strip to its right end so the newly added chip is visible.
			hsv.fullScroll(View.FOCUS_RIGHT);
		}
		showLabelSelectedText();

		return true;
	}

	@Override
	public int validate() {
		int ret = -1;
		JSONArray tabs = getTabs();
		if (tabs.length() == 0) {
			ret = R.string.code_label_empty;
		} else {
			try {
				Activity activity = getActivity();
				if (activity instanceof RegisterActivity) {
					((RegisterActivity) activity).getprofileObject().put(
							"tabs", tabs);
				} else if (activity instanceof RecommendActivity) {
					((RecommendActivity) activity).getRecommendReq().put("tabs",
							tabs);
				}
				ret = 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	@Override
	public void saveCurrentStep() {
	}

	@Override
	public void loadCurrentStep(Object o) {
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Reset the support library's private child fragment manager via reflection.
	    try {
	        // If the field is absent or cannot be set, the exception is rethrown as a
	        // RuntimeException from onDetach.
	        Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
	        childFragmentManager.setAccessible(true);
	        childFragmentManager.set(this, null);
	    } catch (NoSuchFieldException e) {
	        throw new RuntimeException(e);
	    } catch (IllegalAccessException e) {
	        throw new RuntimeException(e);
	    }
	}
}
