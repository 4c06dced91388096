/*
 * Converts server JSON friend records into FriendOverviewInfo objects, either singly or as
 * collections keyed by phone or by id. The keys "id", "st", "nn", "gd" and "pn" are read with
 * throwing getters, so a record missing any of them yields null. Optional keys are applied only
 * when present and not JSON null, and "re" defaults to 3. The two single-object methods have
 * identical bodies. Both array methods build each entry with formatFriendOverviewInfo and skip
 * records that fail.
 */
package com.ralderex.renrencupid.utils;

import android.util.SparseArray;

import com.ralderex.renrencupid.data.FriendOverviewInfo;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONFormatter {

	public static FriendOverviewInfo formatFriendOverviewInfoFromBasicInfo(JSONObject info){
		FriendOverviewInfo item = new FriendOverviewInfo();
		try{
			item.setUid(info.getInt("id"));
			item.setMarried(info.getInt("st"));
			item.setNickName(info.getString("nn"));
			item.setGender(info.getInt("gd"));
			if(!info.isNull("ph"))
				item.setPhoto(info.getString("ph"));
            item.setPhone(info.getString("pn"));
			
			if(!info.isNull("re"))
			    item.setRelation(info.getInt("re"));
			else
				item.setRelation(3);
            
            if(!info.isNull("phn"))
            	item.setContactName(info.getString("phn"));

            if(!info.isNull("note"))
            	item.setNote(info.getString("note"));
            
            if(!info.isNull("age"))
            	item.setAge(info.getInt("age"));
            if(!info.isNull("he"))
            	item.setHeight(info.getInt("he"));
            if(!info.isNull("rs"))
            	item.setAddress(info.getInt("rs"));
            if(!info.isNull("ed"))
            	item.setEducation(info.getInt("ed"));
            if(!info.isNull("pst"))
            	item.setStatus(info.getInt("pst"));
		}catch(Exception ex){
			item = null;
			ex.printStackTrace();
		}
		return item;
		
	}
	public static FriendOverviewInfo formatFriendOverviewInfo(JSONObject info){
		FriendOverviewInfo item = new FriendOverviewInfo();
		try{
			item.setUid(info.getInt("id"));
			item.setMarried(info.getInt("st"));
			item.setNickName(info.getString("nn"));
			item.setGender(info.getInt("gd"));
			if(!info.isNull("ph"))
				item.setPhoto(info.getString("ph"));
			item.setPhone(info.getString("pn"));
			
			if(!info.isNull("re"))
			    item.setRelation(info.getInt("re"));
			else
				item.setRelation(3);
            
			if(!info.isNull("phn"))
			    item.setContactName(info.getString("phn"));
			
			if(!info.isNull("note"))
			    item.setNote(info.getString("note"));
			
			if(!info.isNull("age"))
            	item.setAge(info.getInt("age"));
            if(!info.isNull("he"))
            	item.setHeight(info.getInt("he"));
            if(!info.isNull("rs"))
            	item.setAddress(info.getInt("rs"));
            if(!info.isNull("ed"))
            	item.setEducation(info.getInt("ed"));
            if(!info.isNull("pst"))
            	item.setStatus(info.getInt("pst"));
		}catch(Exception ex){
			item = null;
			ex.printStackTrace();
		}
		return item;
		
	}
	/**
	 * Keys entries by phone and keeps the first record seen for each phone, so later duplicates
	 * are dropped. Elements that are not objects, or that fail to parse, are skipped silently, so
	 * the map can hold fewer entries than arr.
	 */
	public static HashMap<String,FriendOverviewInfo> formatFriendOverviewInfoMap(JSONArray arr) throws JSONException{
		HashMap<String,FriendOverviewInfo> map = new HashMap<String,FriendOverviewInfo>();
		FriendOverviewInfo item;
		JSONObject info;
		for(int i=0;i<arr.length();i++){
			try{
				info = arr.getJSONObject(i);
				item = formatFriendOverviewInfo(info);
				if (item != null && map.get(item.getPhone())==null) {
					map.put(item.getPhone(),item);			
				}
			}catch(Exception e){
			}
		}
		return map;
		
	}
	
	/**
	 * Keys entries by "id", read separately before the item is built. A repeated id overwrites the
	 * earlier entry, unlike the phone map, which keeps the first.
	 */
	public static SparseArray<FriendOverviewInfo> formatFriendOverviewInfo(JSONArray arr) throws JSONException{
		SparseArray<FriendOverviewInfo> map = new SparseArray<FriendOverviewInfo>();
		FriendOverviewInfo item;
		JSONObject info;
		for(int i=0;i<arr.length();i++){
			try{
				info = arr.getJSONObject(i);
				int id = info.getInt("id");
				item = formatFriendOverviewInfo(info);
				if(item!=null){
					map.put(id, item);			
				}
			}catch(Exception e){
			}
		}
		return map;
		
	}	
}
