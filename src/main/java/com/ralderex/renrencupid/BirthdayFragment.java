/*
 * Registration step where the user picks a birth date on three linked wheels and writes it into
 * the shared profile JSON. onCreateView inflates the layout. initialize then configures the
 * wheels, wires the next button and takes the "bi" object from the hosting RegisterActivity, so
 * the host must be that activity. Binding cascades from year to month to day, and onChanged
 * repeats the cascade when the year or month wheel moves, keeping the day list in step with the
 * chosen month. On next, validate stores the selection under "bir" as epoch milliseconds, and a
 * zero result advances the registration flow.
 */
package com.ralderex.renrencupid;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ralderex.renrencupid.adapter.WheelTextAdapter;
import com.ralderex.renrencupid.data.IRegisterStep;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Calendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

import org.json.JSONObject;

public class BirthdayFragment extends Fragment implements IRegisterStep,OnWheelChangedListener {
	private View thisView;
	private WheelView wheelYear,wheelMonth,wheelDay;
	/**
	 * Nested "bi" object from the activity's profile; validate writes the birth date into it.
	 */
	private JSONObject basicInfo;
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
	{		
		// With attachToRoot false, the container only supplies layout params, and the fragment
		// manager attaches the returned view.
		thisView=inflater.inflate(R.layout.fragment_reg_birthday,container,false);		
		initialize();
		return thisView;
	}
	private void initialize()
	{
		wheelYear=(WheelView)thisView.findViewById(R.id.wheel_year);
		// Year and month report changes to onChanged so the lists that depend on them can be
		// rebuilt; the day wheel below registers no listener.
		wheelYear.addChangingListener(this);
		wheelYear.setVisibleItems(5);
		wheelYear.setWheelBackground(R.drawable.wheel_bg_holo);
		wheelYear.setWheelForeground(R.drawable.wheel_val_holo);
		wheelYear.setShadowColor(0xFFFFFFFF,0x33FFFFFF,0x00FFFFFF);
		
		wheelMonth=(WheelView)thisView.findViewById(R.id.wheel_month);
		wheelMonth.addChangingListener(this);
		wheelMonth.setVisibleItems(5);
		wheelMonth.setWheelBackground(R.drawable.wheel_bg_holo);
		wheelMonth.setWheelForeground(R.drawable.wheel_val_holo);
		wheelMonth.setShadowColor(0xFFFFFFFF,0x33FFFFFF,0x00FFFFFF);
		
		wheelDay=(WheelView)thisView.findViewById(R.id.wheel_day);
		wheelDay.setVisibleItems(5);
		wheelDay.setWheelBackground(R.drawable.wheel_bg_holo);
		wheelDay.setWheelForeground(R.drawable.wheel_val_holo);
		wheelDay.setShadowColor(0xFFFFFFFF,0x33FFFFFF,0x00FFFFFF);
		
		View btnNext=thisView.findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0)
			{
				// A nonzero result is handed to Toast as a string resource id, while zero means
				// the date was stored and the activity moves on.
				int ret=validate();
				if(ret!=0)
				{
					Toast.makeText(getActivity(),ret,Toast.LENGTH_SHORT).show();
				}
				else
				{
					RegisterActivity activity=(RegisterActivity)getActivity();
					activity.goNextStep();
				}
			}
		});
		
		RegisterActivity activity=(RegisterActivity)getActivity();
		JSONObject object=activity.getprofileObject();
	    try
	    {
	    	// If the profile has no "bi" object, the exception is swallowed and basicInfo stays
	    	// unchanged.
	    	basicInfo=object.getJSONObject("bi");
	    }
	    catch(Exception ex)
	    {
	    	
	    }
	    
		// Runs after all three wheels are found, because the cascade sets adapters on each of
		// them.
		bindWheelYear();
	}
	private void bindWheelYear()
	{
		Calendar cal=Calendar.getInstance();
		int year=cal.get(Calendar.YEAR);
		// For current year Y, the list runs from Y-100 to Y (101 entries) and defaults to Y-30, so
		// the latest selectable year is the current one.
		int centerYear=year-30;
		int startYear=centerYear-70;
		int endYear=year;
		ArrayList<AbstractMap.SimpleEntry<String,String>> yearList=getYears(startYear,endYear);
		WheelTextAdapter adapter=new WheelTextAdapter(getActivity(),yearList);
		wheelYear.setViewAdapter(adapter);
		// index 70 is centerYear
		wheelYear.setCurrentItem(70);
		// Months and days are bound for the default year so every wheel has an adapter before the
		// user touches it or validate reads it.
		bindWheelMonth(centerYear);
	}
	private void bindWheelMonth(int year)
	{
		ArrayList<AbstractMap.SimpleEntry<String,String>> monthList=getMonths();
		WheelTextAdapter adapter=new WheelTextAdapter(getActivity(),monthList);
		wheelMonth.setViewAdapter(adapter);
		// Twelve entries, so size/2 selects index 6, the seventh month.
		wheelMonth.setCurrentItem(monthList.size()/2);
		bindWheelDay(year,1);
	}
	private void bindWheelDay(int year,int month)
	{
		ArrayList<AbstractMap.SimpleEntry<String,String>> dayList=getDays(year,month);
		WheelTextAdapter adapter=new WheelTextAdapter(getActivity(),dayList);
		wheelDay.setViewAdapter(adapter);
		wheelDay.setCurrentItem(dayList.size()/2);
	}
	/**
	 * Inclusive range in which key and label are both the plain decimal year; onChanged and
	 * validate parse that key back with Integer.parseInt.
	 */
	private ArrayList<AbstractMap.SimpleEntry<String,String>> getYears(int startYear,int endYear)
	{		
		ArrayList<AbstractMap.SimpleEntry<String,String>> yearList=new ArrayList<AbstractMap.SimpleEntry<String,String>>();
		for(int year=startYear;year<=endYear;year++)
		{
			String yearStr=String.valueOf(year);
			AbstractMap.SimpleEntry<String,String> item= new AbstractMap.SimpleEntry<String,String>(yearStr,yearStr);
			yearList.add(item);
		}
		return yearList;		
	}
	private ArrayList<AbstractMap.SimpleEntry<String,String>> getMonths()
	{
		ArrayList<AbstractMap.SimpleEntry<String,String>> monthList=new ArrayList<AbstractMap.SimpleEntry<String,String>>();
		for(int month=1;month<=12;month++)
		{
			String monthStr=String.valueOf(month);
			AbstractMap.SimpleEntry<String,String> item= new AbstractMap.SimpleEntry<String,String>(monthStr,monthStr);
			monthList.add(item);
		}
		return monthList;
	}
	private ArrayList<AbstractMap.SimpleEntry<String,String>> getDays(int year,int month)
	{
		Calendar cal=Calendar.getInstance();
		// Day is set to 1 first so today's day number can't roll the date over, as a 31st would
		// when moving into a 30-day month.
		cal.set(Calendar.DAY_OF_MONTH,1);
		cal.set(Calendar.YEAR,year);
		// Calendar months are zero-based, hence month-1; month 2 in a leap year yields 29 entries.
		cal.set(Calendar.MONTH, month-1);
		int dayCount=cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		
		ArrayList<AbstractMap.SimpleEntry<String,String>> dayList=new ArrayList<AbstractMap.SimpleEntry<String,String>>();
		for(int i=1;i<=dayCount;i++)
		{
			String dayStr=String.valueOf(i);
			AbstractMap.SimpleEntry<String,String> item= new AbstractMap.SimpleEntry<String,String>(dayStr,dayStr);
			dayList.add(item);
		}
		return dayList;
	}
	/**
	 * Moving the year rebuilds the months and, through them, the days. Moving the month reads the
	 * year wheel's current entry and rebuilds the days for that year and month.
	 */
	public void onChanged(WheelView wheel, int oldValue, int newValue)
	{
		int id=wheel.getId();
		if(id==R.id.wheel_year)
		{
			WheelTextAdapter adapterYear=(WheelTextAdapter)wheel.getViewAdapter();
			AbstractMap.SimpleEntry<String,String> item= adapterYear.getItemData(newValue);
			int nYear = Integer.parseInt(item.getKey());
			bindWheelMonth(nYear);
		}
		else if(id==R.id.wheel_month)
		{
			WheelTextAdapter adapterYear=(WheelTextAdapter)wheelYear.getViewAdapter();
			AbstractMap.SimpleEntry<String,String> itemYear= adapterYear.getItemData(wheelYear.getCurrentItem());
			int nYear = Integer.parseInt(itemYear.getKey());
			WheelTextAdapter adapterMonth=(WheelTextAdapter)wheel.getViewAdapter();
			AbstractMap.SimpleEntry<String,String> itemMonth=adapterMonth.getItemData(newValue);
			int nMonth=Integer.parseInt(itemMonth.getKey());
			bindWheelDay(nYear,nMonth);
		}
	}
	public int validate()
	{
		WheelTextAdapter adapterYear=(WheelTextAdapter)wheelYear.getViewAdapter();
		WheelTextAdapter adapterMonth=(WheelTextAdapter)wheelMonth.getViewAdapter();
		WheelTextAdapter adapterDay=(WheelTextAdapter)wheelDay.getViewAdapter();
		String year=(String)adapterYear.getItemData(wheelYear.getCurrentItem()).getKey();
		String month=(String)adapterMonth.getItemData(wheelMonth.getCurrentItem()).getKey();
		String day=(String)adapterDay.getItemData(wheelDay.getCurrentItem()).getKey();
		Calendar cal=Calendar.getInstance();
		// Hour and minute are zeroed, and the month is shifted into Calendar's zero-based range.
		cal.set(Integer.parseInt(year),Integer.parseInt(month)-1,Integer.parseInt(day),0,0);
		long tick=cal.getTimeInMillis();
		try
		{
			// The value is milliseconds since the epoch, computed in the device's default time
			// zone.
			basicInfo.put("bir",tick);
		}
		catch(Exception ex)
		{
			
		}
		return 0;
	}
	public void saveCurrentStep() {
		
	}
	public void loadCurrentStep(Object tag) {
		
	}
}
