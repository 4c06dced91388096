/*
 * Compares timestamps by calendar day and formats them more briefly the closer they are to the
 * current day, all in the default time zone.
 */
package com.ralderex.renrencupid.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateUtils {
	private static final long DAY_TIME = 86400000;
	
	/**
	 * Returns now minus old in whole calendar days for Calendar.DAY_OF_MONTH, and 0 for every
	 * other type. Both times are cut to local midnight first, so 23:30 on one day and 00:10 the
	 * next give 1, two times on the same day give 0, and a now earlier than old gives a negative
	 * count. Rounding turns a 23- or 25-hour day (0.96 or 1.04) into 1.
	 */
	public static long dateDiff(long old, long now, int type) {
		Calendar calOld = Calendar.getInstance();
		calOld.setTimeInMillis(old);
		Calendar calNow = Calendar.getInstance();
		calNow.setTimeInMillis(now);
		long diff;
		
		switch(type) {
		case Calendar.DAY_OF_MONTH:
			calOld.set(Calendar.HOUR_OF_DAY, 0);  
			calOld.set(Calendar.MINUTE, 0);  
			calOld.set(Calendar.SECOND, 0);  
			calOld.set(Calendar.MILLISECOND, 0);
			calNow.set(Calendar.HOUR_OF_DAY, 0);  
			calNow.set(Calendar.MINUTE, 0);  
			calNow.set(Calendar.SECOND, 0);  
			calNow.set(Calendar.MILLISECOND, 0);
			// whole days between the two midnights, rounded to absorb DST shifts
			diff = Math.round((double) (calNow.getTimeInMillis() - calOld.getTimeInMillis()) / DAY_TIME);
			break;
			
		default:
			diff = 0;
			break;
				
		}
		
		return diff;
	}
	
	/**
	 * A time on the same day gives "HH:mm", one in the same year "MM-dd HH:mm", and one in any
	 * other year "yy-MM-dd HH:mm". The same-day test compares year, month and day of month of both
	 * calendars.
	 */
	public static String toFriendlyTime(long time) throws ParseException{
        Date unixtime = new Date(time);
        Date now = new Date();
 
        Calendar calTime = Calendar.getInstance();
        calTime.setTimeZone(TimeZone.getDefault());
        calTime.setTime(unixtime);
        
        Calendar calNow = Calendar.getInstance();
        calNow.setTime(now);
        
        SimpleDateFormat df;
        if(calNow.get(Calendar.YEAR) == calTime.get(Calendar.YEAR)) {
        	if(calNow.get(Calendar.MONTH) == calTime.get(Calendar.MONTH)) {
        		if(calNow.get(Calendar.DATE) == calTime.get(Calendar.DATE)) {
        			df = new SimpleDateFormat("HH:mm", Locale.CHINA);
        		} else {
        			df = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        		}
        	} else {
        		df = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);	
        	}
        } else {
        	// No locale is given here, so the device's default locale applies.
        	df = new SimpleDateFormat("yy-MM-dd HH:mm");
        }
        
        return df.format(unixtime);
    }
    
    /**
     * Shorter variant: the same day gives "HH:mm", the same year "MM-dd", and any other year only
     * the four-digit year.
     */
    public static String toShortTime(long time) throws ParseException {
    	Date unixtime = new Date(time);
        Date now = new Date();
 
        Calendar calTime = Calendar.getInstance();
        calTime.setTimeZone(TimeZone.getDefault());
        calTime.setTime(unixtime);
        
        Calendar calNow = Calendar.getInstance();
        calNow.setTime(now);
        
        SimpleDateFormat df;
        if(calNow.get(Calendar.YEAR) == calTime.get(Calendar.YEAR)) {
        	if(calNow.get(Calendar.MONTH) == calTime.get(Calendar.MONTH)) {
        		if(calNow.get(Calendar.DATE) == calTime.get(Calendar.DATE)) {
        			df = new SimpleDateFormat("HH:mm", Locale.CHINA);
        		} else {
        			df = new SimpleDateFormat("MM-dd", Locale.CHINA);
        		}
        	} else {
        		df = new SimpleDateFormat("MM-dd", Locale.CHINA);	
        	}
        } else {
        	df = new SimpleDateFormat("yyyy");
        }
        
        return df.format(unixtime);
	}
}
