/*
 * Fills profile screens from compact JSON records by copying fields into whichever TextViews and
 * the ImageView a layout contains. Each field is read under a short key and shown as is, turned
 * into a label through a ResourceBiz lookup table, or put into a format string. Views the layout
 * lacks are skipped, so one record can feed several layouts. The display methods also take a click
 * listener and set "not set" or empty text for some missing fields. The update methods change only
 * the fields that are present and attach no listener.
 */
package com.ralderex.renrencupid.adapter;

import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderex.renrencupid.R;
import com.ralderex.renrencupid.config.PlatformConfig;
import com.ralderex.renrencupid.controller.ResourceBiz;
import com.ralderex.renrencupid.utils.ExtLog;
import com.ralderex.renrencupid.utils.ImageNameFormater;
import com.ralderex.renrencupid.utils.ImageUtils;
import com.ralderex.renrencupid.utils.LocalFileUtils;
import com.ralderex.renrencupid.utils.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static helpers, and each call builds its own ResourceBiz from the view's context, so
 * calls share no state.
 */
public class FriendInfoAdapter {
	private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);
	/**
	 * Same as the four-argument form with no listener, so only the text changes.
	 */
	public static void setTextViewText(View view, int tvId, String text) {
		setTextViewText(view, tvId, text, null);
	}
	/**
	 * Looks the id up under the given root view and does nothing if it is absent. A null text
	 * leaves the current text alone but still attaches the listener, so callers pass null to make
	 * an empty field clickable.
	 */
	public static void setTextViewText(View view, int tvId, String text,
			OnClickListener onItemClick) {
		View v = view.findViewById(tvId);
		if(v != null) {
			TextView tv = (TextView) v;
			if(text!=null)
				tv.setText(text);
			if(onItemClick != null) tv.setOnClickListener(onItemClick);
		}
	}
	/**
	 * Shows the area, degree, age, height and profile of a record and skips each key that is
	 * missing or null. Nothing is cleared and no listener is attached, so old text stays for
	 * absent keys.
	 */
	public static void displaySelfInfoBasicOnly(View view, JSONObject item) throws JSONException {		
		ResourceBiz biz = new ResourceBiz(view.getContext());
		String city = "";				
		// An area code of 0 counts as unset, just like a missing key, and leaves the province and
		// city views untouched.
		if(!item.isNull("rs") && item.getInt("rs")!=0) {
			List<AbstractMap.SimpleEntry<String, String>> list = biz.getResourceAreaItem(item.getInt("rs"));				
			String province = list.get(0).getValue();
			// The area lookup must return at least one entry, the province. The city is read only
			// when there are exactly two entries, otherwise it stays "".
			if(2==list.size()) city = list.get(1).getValue();
			setTextViewText(view, R.id.tvProvince, province);
			setTextViewText(view, R.id.tvCity, city);
		}
		if(!item.isNull("ed")) {
			SparseArray<String> map = biz.getResourceMap(R.xml.degree);
			// The two-argument SparseArray get returns "" for a code with no entry in the degree
			// table, so an unknown code blanks the view instead of passing null.
			String degree = map.get(item.getInt("ed"), "");															
			setTextViewText(view, R.id.tvDegree, degree);															
		}							

		if(!item.isNull("age")) {
			String age = String.format(view.getResources().getString(R.string.age_format), item.getInt("age"));															
			setTextViewText(view, R.id.tvAge, age);													
		}
		if(!item.isNull("he")) {
			String height = String.format(view.getResources().getString(R.string.height_format), item.getInt("he"));															
			setTextViewText(view, R.id.tvHeight, height);	
		}
		if(!item.isNull("so")) {
			String profile = item.getString("so");									
			setTextViewText(view, R.id.tvProfile, profile);															
		}
	}
	/**
	 * Overload without a listener. It still resets missing fields to their defaults.
	 */
	public static void displayFriendInfoBasic(View view, JSONObject item) throws JSONException, ParseException {
		displayFriendInfoBasic(view, item, null);
	}
	/**
	 * A null name shows the bundled default picture. Otherwise a locally saved bitmap under the
	 * formatted file name is used first, and only on a miss is the image fetched from the
	 * head-picture URL and saved under that same name.
	 */
	public static void displayPhoto(ImageView ivPhoto, String photo) throws JSONException {
		if(photo == null) {
			ivPhoto.setImageResource(R.drawable.default_photo);
		} else {			
			String imgName = photo;
			// The cache file name and the download URL both come from the same image name, so the
			// async loader can store what it fetches where this method looks first next time.
			String fname = ImageNameFormater.format(2, imgName);
			String imgUrl = PlatformConfig.getHeadPicUrl("middle", imgName);
			
			Bitmap bm = LocalFileUtils.getBitmap(ivPhoto.getContext(), fname);
			if(bm!=null) {
				ivPhoto.setImageBitmap(bm);
			} else {
				ImageUtils.loadImageAsync(ivPhoto, imgUrl, fname, 
						1, 1);
			}			
		}
	}
	/**
	 * Fills the basic profile section and attaches the optional listener to each text view it
	 * sets. Unlike displaySelfInfoBasicOnly, it writes a fallback for area, degree, age and height
	 * when they are missing, so a reused view never keeps an earlier person's values.
	 */
	public static void displayFriendInfoBasic(View view, JSONObject item, OnClickListener onItemClick) throws JSONException, ParseException {
		ResourceBiz biz = new ResourceBiz(view.getContext());		
		String degree;
		String age;
		String province;
		String city = "";
		String gender;
		String favNum;
		String height;
		String profile;
		String name;
		String id;
		
		if(!item.isNull("id")) {
			id = item.getString("id");
			setTextViewText(view, R.id.tvID, id, onItemClick);					
		}
		
		// Repeats the displayPhoto lookup, but first checks that the layout has a photo view,
		// since this method serves layouts without one.
		if(!item.isNull("ph")) {
			View vPhoto = (View)view.findViewById(R.id.ivPhoto);
			if(vPhoto!=null) {
				ImageView ivPhoto = (ImageView)vPhoto;
				String imgName = item.getString("ph");
				String fname = ImageNameFormater.format(2, imgName);
				String imgUrl = PlatformConfig.getHeadPicUrl("middle", imgName);
				
				Bitmap bm = LocalFileUtils.getBitmap(view.getContext(), fname);
				if(bm!=null) {
					ivPhoto.setImageBitmap(bm);
				} else {
					ImageUtils.loadImageAsync(ivPhoto, imgUrl, fname, 
							1, 1);
				}			
			}			
		} else {
			// With no photo key the default picture is set explicitly, so a recycled view does not
			// show another record's photo.
			View vPhoto = (View)view.findViewById(R.id.ivPhoto);
			if(vPhoto!=null) {
				ImageView ivPhoto = (ImageView)vPhoto;
				ivPhoto.setImageResource(R.drawable.default_photo);
			}
		}
		
		if(!item.isNull("nn")) {
			name = item.getString("nn");
			setTextViewText(view, R.id.tvName, name, onItemClick);		
		}else if(onItemClick != null){
			// No name, but a listener was given: null text keeps the view's text and only makes it
			// clickable.
			setTextViewText(view, R.id.tvName, null, onItemClick);
		}
		
		if(!item.isNull("gd")) {
			int gd = item.getInt("gd");
			SparseArray<String> map = biz.getResourceMap(R.xml.gender);
			// The one-argument get returns null for an unknown gender code, and setTextViewText
			// then leaves the old text in place.
			gender = map.get(gd);
			setTextViewText(view, R.id.tvGender, gender, onItemClick);			
		}
		if(!item.isNull("fc")) {
			favNum = item.getString("fc");
			setTextViewText(view, R.id.tvFans, favNum, onItemClick);		
		}	
		
		// Area code 0 or missing leads to the else branch, which sets province and city to the
		// "not set" string.
		if(!item.isNull("rs") && item.getInt("rs")!=0) {
			List<AbstractMap.SimpleEntry<String, String>> list = biz.getResourceAreaItem(item.getInt("rs"));				
			province = list.get(0).getValue();
			if(2==list.size()) city = list.get(1).getValue();
		} else {
			// Both names get the same string, so the combined address below reads "not set not
			// set" in that case.
			province = city = view.getResources().getString(R.string.not_set);
		}
		setTextViewText(view, R.id.tvProvince, province, onItemClick);
		setTextViewText(view, R.id.tvCity, city, onItemClick);
		// Joins province and city with a space. With a one-entry area list, city is "" and the
		// text ends in a trailing space.
		setTextViewText(view, R.id.tvCurrentAddress, province+" "+city, onItemClick);
		
		if(!item.isNull("ed")) {
			SparseArray<String> map = biz.getResourceMap(R.xml.degree);
			// Missing and unknown degree codes differ: a missing key gives "not set", while an
			// unknown code gives "" through the default.
			degree = map.get(item.getInt("ed"), "");
																		
		} else {
			degree = view.getResources().getString(R.string.not_set);
		}
		setTextViewText(view, R.id.tvDegree, degree, onItemClick);	
		


		if(!item.isNull("age")) {
			age = String.format(view.getResources().getString(R.string.age_format), item.getInt("age"));															
		} else {
			age = view.getResources().getString(R.string.not_set);
		}
		setTextViewText(view, R.id.tvAge, age, onItemClick);	
		
		if(!item.isNull("bir")) {
			// "bir" is read as epoch milliseconds and formatted as year-month-day in the device's
			// default time zone.
			Date date = new Date(item.getLong("bir"));
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String birth = sdf.format(date);	
			setTextViewText(view, R.id.tvBirth, birth, onItemClick);
		}else if(onItemClick != null){
			setTextViewText(view, R.id.tvBirth, null, onItemClick);
		}		

		if(!item.isNull("he")) {
			height = String.format(view.getResources().getString(R.string.height_format), item.getInt("he"));
		}else{
			height = view.getResources().getString(R.string.not_set);				
		}
		setTextViewText(view, R.id.tvHeight, height, onItemClick);
		
		if(!item.isNull("so")) {
			profile = item.getString("so");									
			setTextViewText(view, R.id.tvProfile, profile, onItemClick);		
		}else if(onItemClick != null){
			setTextViewText(view, R.id.tvProfile, null, onItemClick);
		}						
	}

	/**
	 * Applies a partial record to an already filled basic view. Only keys present and non-null are
	 * written, no listener is attached, and missing keys keep what is on screen.
	 */
	public static void updateFriendInfoBasic(View view, JSONObject item) throws JSONException {		
		ResourceBiz biz = new ResourceBiz(view.getContext());		
		String degree;
		String age;
		String province;
		String city;	
		String height;
		
		if(!item.isNull("nn")) {
			String name = item.getString("nn");
			setTextViewText(view, R.id.tvName, name, null);					
		}
		
		if(!item.isNull("gd")) {
			int gd = item.getInt("gd");
			SparseArray<String> map = biz.getResourceMap(R.xml.gender);
			String gender = map.get(gd);
			setTextViewText(view, R.id.tvGender, gender, null);					
		}
		
		if(!item.isNull("fc")) {
			String favNum = item.getString("fc");
			setTextViewText(view, R.id.tvFans, favNum, null);					
		}
		
		city = "";				
		// Only a non-zero area code updates province, city and combined address. Otherwise all
		// three stay as they are.
		if(!item.isNull("rs") && item.getInt("rs")!=0) {
			List<AbstractMap.SimpleEntry<String, String>> list = biz.getResourceAreaItem(item.getInt("rs"));				
			province = list.get(0).getValue();
			if(2==list.size()) city = list.get(1).getValue();
			setTextViewText(view, R.id.tvProvince, province, null);
			setTextViewText(view, R.id.tvCity, city, null);
			setTextViewText(view, R.id.tvCurrentAddress, province+" "+city, null);
		}
		
		if(!item.isNull("ed")) {
			SparseArray<String> map = biz.getResourceMap(R.xml.degree);
			degree = map.get(item.getInt("ed"), "");															
			setTextViewText(view, R.id.tvDegree, degree, null);															
		}							

		if(!item.isNull("age")) {
			age = String.format(view.getResources().getString(R.string.age_format), item.getInt("age"));															
			setTextViewText(view, R.id.tvAge, age, null);													
		}
		
		if(!item.isNull("bir")) {
			
			// Age is taken from the elapsed time since the birth timestamp, read as a date after
			// the 1970 epoch. Someone born about 30 years ago gives an elapsed time that falls in
			// 2000, and 2000 − 1970 = 30.
			long now=(new Date()).getTime();
			Date dt2 = new Date(now-item.getLong("bir"));
			
			Calendar  c=Calendar.getInstance(); 
			c.setTime(dt2);
			
			// This runs after the "age" branch, so when both keys are present the birth-based
			// number wins. It is written as a bare number without the age format.
			setTextViewText(view, R.id.tvAge, String.valueOf(c.get(Calendar.YEAR)-1970), null);
		
		}
		
		if(!item.isNull("he")) {
			height = String.format(view.getResources().getString(R.string.height_format), item.getInt("he"));															
			setTextViewText(view, R.id.tvHeight, height, null);	
		}
		if(!item.isNull("so")) {
			String profile = item.getString("so");									
			setTextViewText(view, R.id.tvProfile, profile, null);															
		}					

	}
	
	/**
	 * Fills the detail and partner-preference section. Each field is written when present. When it
	 * is absent and a listener is given, only the listener is attached, so tapping an empty row
	 * still works.
	 */
	public static void displayFriendInfoDetail(View view, JSONObject item, OnClickListener onItemClick) throws JSONException {		
		ResourceBiz biz = new ResourceBiz(view.getContext());
		SparseArray<String> map;
			
		if(!item.isNull("sc")) {
			String graduate = item.getString("sc");									
			setTextViewText(view, R.id.tvGraduate, graduate, onItemClick);		
		}else if(onItemClick != null){
			setTextViewText(view, R.id.tvGraduate, null, onItemClick);
		}
		if(!item.isNull("com")) {
			String company = item.getString("com");									
			setTextViewText(view, R.id.tvCompany, company, onItemClick);		
		}else if(onItemClick != null){
			setTextViewText(view, R.id.tvCompany, null, onItemClick);
		}
		
		// Income and industry accept a code of 0 and show whatever the table maps it to. The
		// fields below treat 0 as unset.
		if(!item.isNull("in")) {
			map = biz.getResourceMap(R.xml.income);
			String income = map.get(item.getInt("in"), "");									
			setTextViewText(view, R.id.tvIncome, income, onItemClick);
		}else if(onItemClick != null){
			setTextViewText(view, R.id.tvIncome, null, onItemClick);
		}
			
		if(!item.isNull("pro")) {
			map = biz.getResourceMap(R.xml.industry);
			String industry = map.get(item.getInt("pro"), "");									
			setTextViewText(view, R.id.tvIndustry, industry, onItemClick);		
		}else if(onItemClick != null){
			setTextViewText(view, R.id.tvIndustry, null, onItemClick);
		}
		
		// For estate, car, seniority, religion, residence, nationality, weight and constellation,
		// a code of 0 goes down the same path as a missing key.
		if(!item.isNull("ho")&&item.getInt("ho")!=0) {
			map = biz.getResourceMap(R.xml.estate);
			String estate = map.get(item.getInt("ho"), "");									
			setTextViewText(view, R.id.tvEstate, estate, onItemClick);		
		}else if(onItemClick != null){
			setTextViewText(view, R.id.tvEstate, null, onItemClick);
		}
		
		if(!item.isNull("car")&&item.getInt("car")!=0) {
			map = biz.getResourceMap(R.xml.car);
			String privateCar;
			privateCar = map.get(item.getInt("car"), "");											
			setTextViewText(view, R.id.tvPrivateCar, privateCar, onItemClick);		
		}else if(onItemClick != null){
			setTextViewText(view, R.id.tvPrivateCar, null, onItemClick);	
		}
			
		if(!item.isNull("se")&&item.getInt("se")!=0) {
			map = biz.getResourceMap(R.xml.seniority);
			String seniority = map.get(item.getInt("se"), "");										
			setTextViewText(view, R.id.tvSeniority, seniority, onItemClick);		
		}else if(onItemClick != null){
			setTextViewText(view, R.id.tvSeniority, null, onItemClick);
		}
		
		if(!item.isNull("re")&&item.getInt("re")!=0) {
			map = biz.getResourceMap(R.xml.religion);
			String religious = map.get(item.getInt("re"), "");
			setTextViewText(view, R.id.tvReligious, religious, onItemClick);		
		}else if(onItemClick != null){
			setTextViewText(view, R.id.tvReligious, null, onItemClick);
		}
		
		// The residence area list gives province and an optional city, joined by the area format
		// string. With one entry the city argument is "".
		if(!item.isNull("pr")&&item.getInt("pr")!=0) {
			List<AbstractMap.SimpleEntry<String, String>> list = biz.getResourceAreaItem(item.getInt("pr"));				
			String province = list.get(0).getValue();
			String city = "";
			if(2==list.size()) city = list.get(1).getValue();
			String resident = String.format(view.getResources().getString(R.string.area_format), province, city);										
			setTextViewText(view, R.id.tvResident, resident, onItemClick);
		}else if(onItemClick != null){
			setTextViewText(view, R.id.tvResident, null, onItemClick);
		}
		
		if(!item.isNull("na")&&item.getInt("na")!=0) {
			map = biz.getResourceMap(R.xml.nationality);
			String nationality = map.get(item.getInt("na"), "");								
			setTextViewText(view, R.id.tvNationality, nationality, onItemClick);		
		}else if(onItemClick != null){
			setTextViewText(view, R.id.tvNationality, null, onItemClick);
		}
		
		if(!item.isNull("we")&&item.getInt("we")!=0) {
			// The zero check reads "we" as an int, but the value passed to the weight format is
			// the raw string of the same key.
			String weight = String.format(view.getResources().getString(R.string.weight_format), item.getString("we"));
			setTextViewText(view, R.id.tvWeight, weight, onItemClick);
		}else if(onItemClick != null){
			setTextViewText(view, R.id.tvWeight, null, onItemClick);			
		}		
				
		if(!item.isNull("co")&&item.getInt("co")!=0) {
			map = biz.getResourceMap(R.xml.constellation);
			String constellation = map.get(item.getInt("co"), "");
			setTextViewText(view, R.id.tvConstellation, constellation, onItemClick);		
		}else if(onItemClick != null){
			setTextViewText(view, R.id.tvConstellation, null, onItemClick);
		}
		
		// Builds the wanted age range from a start and an end bound, where either key alone is
		// enough to enter.
		if(!item.isNull("sas") || !item.isNull("sae")) {
			int ageStart = 0;
			int ageEnd = 0;
			if(!item.isNull("sas")) {
				ageStart = item.getInt("sas");
				// A bound of 100 means "no limit" and is mapped to 0, the same as an absent bound.
				if(100==ageStart) ageStart = 0;
			}
			if(!item.isNull("sae")) {
				ageEnd = item.getInt("sae");			
				if(100==ageEnd) ageEnd = 0;
			} 
			
			String ageArea;
			// Both bounds 0 gives "". Only the end gives "below end", only the start gives "above
			// start", and both give a range. For example, sas=100 and sae=30 produce the below-30
			// text.
			if(ageStart==0 && ageEnd == 0) {
				ageArea = ""; 
			} else if(ageStart == 0){
				ageArea = String.format(view.getResources().getString(R.string.age_format_bellow), ageEnd);
			} else if(ageEnd == 0){
				ageArea = String.format(view.getResources().getString(R.string.age_format_above), ageStart);
			} else {
				ageArea = String.format(view.getResources().getString(R.string.age_format_area), ageStart, ageEnd);				
			}
			setTextViewText(view, R.id.tvAge_mate, ageArea, onItemClick);					
		}else if(onItemClick != null){
			setTextViewText(view, R.id.tvAge_mate, null, onItemClick);
		}	
		
				
		// The wanted area has no zero check, so any present code is looked up. With one entry only
		// the province is shown, with no area format applied.
		if(!item.isNull("sre")) {
			List<AbstractMap.SimpleEntry<String, String>> list = biz.getResourceAreaItem(item.getInt("sre"));				
			String province = list.get(0).getValue();
			String currentAddressMate;
			if(2==list.size()) {
				String city = list.get(1).getValue();
				currentAddressMate = String.format(view.getResources().getString(R.string.area_format), province, city);
			}else {
				currentAddressMate = province;
			}													
			setTextViewText(view, R.id.tvCurrentAddress_mate, currentAddressMate, onItemClick);
		}else if(onItemClick != null){
			setTextViewText(view, R.id.tvCurrentAddress_mate, null, onItemClick);
		}	
						
		
		// Wanted height follows the same four-way choice as age, from a start and an end in the
		// height format strings. Here only 0, not 100, means unbounded.
		if(!item.isNull("shs") || !item.isNull("she")) {
			int hs = 0;
			int he = 0;
			if(!item.isNull("shs")) {
				hs = item.getInt("shs");
				if(0==hs) hs = 0;
			}
			if(!item.isNull("she")) {
				he = item.getInt("she");			
				if(0==he) he = 0;
			}
			
			String heightMate;
			if(hs==0 && he == 0) {
				heightMate = ""; 
			} else if(hs == 0){
				heightMate = String.format(view.getResources().getString(R.string.height_format_bellow), he);
			} else if(he == 0){
				heightMate = String.format(view.getResources().getString(R.string.height_format_above), hs);
			} else {
				heightMate = String.format(view.getResources().getString(R.string.height_format_area), hs, he);				
			}												
			setTextViewText(view, R.id.tvHeight_mate, heightMate, onItemClick);
		}else if(onItemClick != null){
			setTextViewText(view, R.id.tvHeight_mate, null, onItemClick);
		}
					
		
		// The wanted degree uses its own range table, separate from the person's own degree table.
		if(!item.isNull("sed")) {
			map = biz.getResourceMap(R.xml.degree_range);
			String degreeMate = map.get(item.getInt("sed"), "");														
			setTextViewText(view, R.id.tvDegree_mate, degreeMate, onItemClick);		
		}else if(onItemClick != null){
			setTextViewText(view, R.id.tvDegree_mate, null, onItemClick);
		}		
				
		//income range
		if(!item.isNull("sis") || !item.isNull("sie")) {
			// Wanted income uses different "no limit" codes at each end. A start of 1 and an end
			// of 7 are treated the same as 0.
			int sis = 0;
			int sie = 0;
			if(!item.isNull("sis")) {
				sis = item.getInt("sis");
				if(1==sis) sis = 0;
			}
			if(!item.isNull("sie")) {
				sie = item.getInt("sie");
			}
			
			String incomeMate;
			// Neither bound set gives "". For example, sis=3 and sie=7 skip the first two branches
			// and give the above text with the income1 label for 3.
			if((sis==0 || 1==sis) && (sie == 0 || 7==sie)) {
				incomeMate = ""; 
			} else if(sis == 0 || 1 == sis){
				// Lower bound labels come from income1 and upper bound labels from income2, so the
				// same code can read differently at each end.
				SparseArray<String> map1 = biz.getResourceMap(R.xml.income2);
				String income2 = map1.get(sie, "");
				incomeMate = String.format(view.getResources().getString(R.string.income_format_bellow), income2);
			} else if(sie == 0 || 7 == sie){
				SparseArray<String> map1 = biz.getResourceMap(R.xml.income1);
				String income1 = map1.get(sis, "");
				incomeMate = String.format(view.getResources().getString(R.string.income_format_above), income1);
			} else {
				SparseArray<String> map1 = biz.getResourceMap(R.xml.income1);
				SparseArray<String> map2 = biz.getResourceMap(R.xml.income2);
				String income1 = map1.get(sis, "");
				String income2 = map2.get(sie, "");
				incomeMate = String.format(view.getResources().getString(R.string.income_format_area), income1, income2);				
			}			
			setTextViewText(view, R.id.tvIncome_mate, incomeMate, onItemClick);
		}else if(onItemClick != null){
			setTextViewText(view, R.id.tvIncome_mate, null, onItemClick);
		}		

	}	
	
	/**
	 * Partial-update form of the detail section. It writes only the keys present with their
	 * non-zero checks, attaches no listener, and leaves the rest of the screen unchanged.
	 */
	public static void updateFriendInfoDetail(View view, JSONObject item) throws JSONException {		
		ResourceBiz biz = new ResourceBiz(view.getContext());
		SparseArray<String> map;
			
		if(!item.isNull("sc")) {
			String graduate = item.getString("sc");									
			setTextViewText(view, R.id.tvGraduate, graduate, null);		
		}
		if(!item.isNull("com")) {
			String company = item.getString("com");									
			setTextViewText(view, R.id.tvCompany, company, null);		
		}
		
		if(!item.isNull("in")) {
			map = biz.getResourceMap(R.xml.income);
			String income = map.get(item.getInt("in"), "");									
			setTextViewText(view, R.id.tvIncome, income, null);
		}	
			
		if(!item.isNull("pro")) {
			map = biz.getResourceMap(R.xml.industry);
			String industry = map.get(item.getInt("pro"), "");									
			setTextViewText(view, R.id.tvIndustry, industry, null);		
		}
		
		if(!item.isNull("ho")&&item.getInt("ho")!=0) {
			map = biz.getResourceMap(R.xml.estate);
			String estate = map.get(item.getInt("ho"), "");									
			setTextViewText(view, R.id.tvEstate, estate, null);		
		}
		
		if(!item.isNull("car")&&item.getInt("car")!=0) {
			map = biz.getResourceMap(R.xml.car);
			String privateCar;
			privateCar = map.get(item.getInt("car"), "");											
			setTextViewText(view, R.id.tvPrivateCar, privateCar, null);		
		}
			
		if(!item.isNull("se")&&item.getInt("se")!=0) {
			map = biz.getResourceMap(R.xml.seniority);
			String seniority = map.get(item.getInt("se"), "");										
			setTextViewText(view, R.id.tvSeniority, seniority, null);		
		}
		
		if(!item.isNull("re")&&item.getInt("re")!=0) {
			map = biz.getResourceMap(R.xml.religion);
			String religious = map.get(item.getInt("re"), "");
			setTextViewText(view, R.id.tvReligious, religious, null);		
		}
		
		if(!item.isNull("pr")&&item.getInt("pr")!=0) {
			List<AbstractMap.SimpleEntry<String, String>> list = biz.getResourceAreaItem(item.getInt("pr"));				
			String province = list.get(0).getValue();
			String city = "";
			if(2==list.size()) city = list.get(1).getValue();
			String resident = String.format(view.getResources().getString(R.string.area_format), province, city);										
			setTextViewText(view, R.id.tvResident, resident, null);
		}
		
		if(!item.isNull("na")&&item.getInt("na")!=0) {
			map = biz.getResourceMap(R.xml.nationality);
			String nationality = map.get(item.getInt("na"), "");								
			setTextViewText(view, R.id.tvNationality, nationality, null);		
		}
		
		if(!item.isNull("we")&&item.getInt("we")!=0) {
			String weight = String.format(view.getResources().getString(R.string.weight_format), item.getString("we"));
			setTextViewText(view, R.id.tvWeight, weight, null);
		}
		
		if(!item.isNull("co")&&item.getInt("co")!=0) {
			map = biz.getResourceMap(R.xml.constellation);
			String constellation = map.get(item.getInt("co"), "");
			setTextViewText(view, R.id.tvConstellation, constellation, null);		
		}
		
		if(!item.isNull("sas") || !item.isNull("sae")) {
			int ageStart = 0;
			int ageEnd = 0;
			if(!item.isNull("sas")) {
				ageStart = item.getInt("sas");
				if(100==ageStart) ageStart = 0;
			}
			if(!item.isNull("sae")) {
				ageEnd = item.getInt("sae");			
				if(100==ageEnd) ageEnd = 0;
			} 

			// Gets the same 100-as-unbounded mapping as the display method, but leaves the wording
			// of the range to TextUtils.
			String ageArea = TextUtils.formatAgeRange(view.getContext(), ageStart, ageEnd);
			setTextViewText(view, R.id.tvAge_mate, ageArea, null);					
		}
		
		
		if(!item.isNull("sre")) {
			List<AbstractMap.SimpleEntry<String, String>> list = biz.getResourceAreaItem(item.getInt("sre"));				
			String province = list.get(0).getValue();
			String city = "";
			if(2==list.size()) city = list.get(1).getValue();
			
			// Unlike the display method, a one-entry area list still goes through the area format,
			// with "" as the city.
			String currentAddressMate = String.format(view.getResources().getString(R.string.area_format), province, city);										
			setTextViewText(view, R.id.tvCurrentAddress_mate, currentAddressMate, null);
		}
		
		
		if(!item.isNull("shs") || !item.isNull("she")) {
			int hs = 0;
			int he = 0;
			if(!item.isNull("shs")) {
				hs = item.getInt("shs");
			}
			if(!item.isNull("she")) {
				he = item.getInt("she");
			}
			
			String heightMate;
			// Raw height bounds go straight to TextUtils, with absent keys passed as 0.
			heightMate = TextUtils.formatHeightRange(view.getContext(), hs, he);
			setTextViewText(view, R.id.tvHeight_mate, heightMate, null);
		}
		
		
		if(!item.isNull("sed")) {
			map = biz.getResourceMap(R.xml.degree_range);
			String degreeMate = map.get(item.getInt("sed"), "");														
			setTextViewText(view, R.id.tvDegree_mate, degreeMate, null);		
		}
		
		//income range
		if(!item.isNull("sis") || !item.isNull("sie")) {
			// Income bounds are handled exactly as in displayFriendInfoDetail: start 1 and end 7
			// mean no limit.
			int sis = 0;
			int sie = 0;
			if(!item.isNull("sis")) {
				sis = item.getInt("sis");
				if(1==sis) sis = 0;
			}
			if(!item.isNull("sie")) {
				sie = item.getInt("sie");
			}
			
			String incomeMate;
			if((sis==0 || 1==sis) && (sie == 0 || 7==sie)) {
				incomeMate = ""; 
			} else if(sis == 0 || 1 == sis){
				SparseArray<String> map1 = biz.getResourceMap(R.xml.income2);
				String income2 = map1.get(sie, "");
				incomeMate = String.format(view.getResources().getString(R.string.income_format_bellow), income2);
			} else if(sie == 0 || 7 == sie){
				SparseArray<String> map1 = biz.getResourceMap(R.xml.income1);
				String income1 = map1.get(sis, "");
				incomeMate = String.format(view.getResources().getString(R.string.income_format_above), income1);
			} else {
				SparseArray<String> map1 = biz.getResourceMap(R.xml.income1);
				SparseArray<String> map2 = biz.getResourceMap(R.xml.income2);
				String income1 = map1.get(sis, "");
				String income2 = map2.get(sie, "");
				incomeMate = String.format(view.getResources().getString(R.string.income_format_area), income1, income2);				
			}			
			setTextViewText(view, R.id.tvIncome_mate, incomeMate, null);			
		}

	}
	
	/**
	 * Overload without a listener for the detail half.
	 */
	public static void displayFriendInfo(View view, JSONObject item) throws JSONException, ParseException {
		displayFriendInfo(view, item, null);
	}	
	
	/**
	 * Expects a record with both a "bi" (basic) and a "di" (detail) object. getJSONObject throws
	 * JSONException if either key is missing.
	 */
	public static void displayFriendInfo(View view, JSONObject item, OnClickListener onItemClick) throws JSONException, ParseException {
		JSONObject basicInfo = item.getJSONObject("bi");
		JSONObject detailInfo = item.getJSONObject("di");
		// The basic half is filled without the listener, and only the detail half gets
		// onItemClick.
		displayFriendInfoBasic(view, basicInfo);
		displayFriendInfoDetail(view, detailInfo, onItemClick);		
	}
}
