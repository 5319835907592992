/*
 * Keeps one Calendar, which may be null, and converts between it and fixed-width digit strings
 * laid out as MMDDYYCC, CCYYMMDD or CCYYMMDD plus hhmm. The string setters slice fixed positions
 * and change the held Calendar in place, leaving fields they don't set untouched. The small
 * getters return two-digit, zero-padded pieces, and the composite getters join those pieces into
 * formats. Once a short or null string has set the date to null, the getters that check for null
 * return "" or 0 rather than reading it.
 */
package com.gartalin.library.java.datetime;

import java.util.Calendar;

/**
 * This handles storing dates & times in either calendar format or mm-dd-yy-cc
 *
 *
 */
public class DateTimeObject {
    /**
     * Can become null through setSTRDATE or setSTRDATE3; getCalendar hands out this same object.
     */
    private Calendar date;

    public DateTimeObject() {
        date = Calendar.getInstance();
    }

    /**
     * Stores the given reference as is, so later changes made through the caller's Calendar or
     * through this object show up in both.
     */
    public DateTimeObject(Calendar tDate) {
        date = tDate;
    }

    public boolean isBefore(DateTimeObject	checkThis)
    {
    	// Calendar.compareTo compares millisecond instants, so equal instants give false here and
    	// in isAfter.
    	if (date.compareTo(checkThis.date)<0)
    		return true;
    	return false;
    }
    
    public boolean isAfter(DateTimeObject	checkThis)
    {
    	if (date.compareTo(checkThis.date)>0)
    		return true;
    	return false;
    }
    
    public void setCalendar(Calendar Date) {
        if (Date==null)
            throw new IllegalArgumentException("Date is null!");

        date = Date;
    }


    /**
     * Positions 0-1 are month, 2-3 day, 4-5 two-digit year and 6-7 century; "03152420" gives
     * 20*100+24 = 2024, March 15.
     */
    public void setSTRDATE(String MMDDYYCC) {
        if (MMDDYYCC==null || MMDDYYCC.trim().length()<8)
        {
            date=null;
        	return;
        }

        // Reuses the existing Calendar when there is one, so its hour, minute and second carry
        // over because set(y,m,d) only changes the date fields.
        if (date==null)
            date = Calendar.getInstance();

        int Month =Integer.valueOf(MMDDYYCC.substring(0, 2));
        int Day =  Integer.valueOf(MMDDYYCC.substring(2, 4));
        int Year =Integer.valueOf(MMDDYYCC.substring(4, 6));
        int Century = Integer.valueOf(MMDDYYCC.substring(6, 8));
        int year=(Century*100)+Year;

        // Calendar months are zero-based, hence Month-1.
        date.set(year,Month-1,Day);
    }

    public void setSTRDATE3(String CCYYMMDD) {
        if (CCYYMMDD==null || CCYYMMDD.trim().length()<8)
        {
            date=null;
        	return;
        }

        if (date==null)
            date = Calendar.getInstance();

        int Year = Integer.valueOf(CCYYMMDD.substring(0, 4));
        int Month =  Integer.valueOf(CCYYMMDD.substring(4, 6));
        // Everything after position 6 is read as the day, so for "20240315" the day is 15.
        int Day =Integer.valueOf(CCYYMMDD.substring(6));

        date.set(Year,Month-1,Day);
    }

    public void setTime(int Hour,int Minute)
    {
        date.set(Calendar.HOUR_OF_DAY, Hour);
        date.set(Calendar.MINUTE, Minute);
    }
    
    public void setSTRDATE3andTIME(String DateAndTime)
    {
        if (DateAndTime==null || DateAndTime.trim().length()<12)
        	throw new IllegalArgumentException("Date & Time is not long enough or is null");
        
        try{
	    	// Hour and minute are parsed before the date is set, so a non-numeric hhmm throws
	    	// before the date changes.
	    	int hour=Integer.valueOf(DateAndTime.substring(8,10));
	    	int min=Integer.valueOf(DateAndTime.substring(10,12));
	    	setSTRDATE3(DateAndTime.substring(0,8));
	    	setTime(hour, min);
        }
        catch (NumberFormatException e)
        {
        	throw new IllegalArgumentException("Date & Time is invalid");
        }
    }
    
    public String getMonth() {
        if (date == null) {
            return "";
        }
        // Adds one to turn Calendar's zero-based month back into 1-12 before padding to two
        // digits.
        String month = String.valueOf(date.get(Calendar.MONTH) + 1);
        if (month.length() == 1)
            month = "0" + month;
        return (month);
    }

    public String getDay() {

        if (date == null) {
            return "";
        }
        String day = String.valueOf(date.get(Calendar.DATE));
        if (day.length() == 1)
            day = "0" + day;

        return (day);
    }

    public String getYear() {
        if (date == null) {
            return "";
        }

        String year = String.valueOf(date.get(Calendar.YEAR));
        // Takes the last two digits of a four-digit year, e.g. 2024 gives "24"; getCentury takes
        // the first two, "20".
        year = year.substring(2, 4);
        return (year);
    }

    public String getCentury() {
        if (date == null) {
            return "";
        }

        String cent = String.valueOf(date.get(Calendar.YEAR));
        cent = cent.substring(0, 2);
        return (cent);
    }

    public String getTime() {
        if (date == null) {
            return "";
        }
        return (getHour() + getMin());
    }

    public String getHour() {
        if (date == null) {
            return "";
        }

        String hour = String.valueOf(date.get(Calendar.HOUR_OF_DAY));
        if (hour.length() == 1)
            hour = "0" + hour;
        return (hour);
    }

    public String get12Hour() {
        if (date == null) {
            return "";
        }

        // Calendar.HOUR runs 0-11 and is not padded, so noon and midnight both give "0".
        String hour = String.valueOf(date.get(Calendar.HOUR));
        return (hour);
    }

    public String getAMPM() {
        if (date == null) {
            return "";
        }

        int isPM = date.get(Calendar.AM_PM);
        if (isPM == Calendar.AM) {
            return ("am");
        }
        return ("pm");
    }

    public String getMin() {
        if (date == null) {
            return "";
        }

        String min = String.valueOf(date.get(Calendar.MINUTE));
        if (min.length() == 1)
            min = "0" + min;
        return (min);
    }

    public String getSecond() {
        if (date == null) {
            return "";
        }

        String second = String.valueOf(date.get(Calendar.SECOND));
        if (second.length() == 1)
            second = "0" + second;
        return (second);
    }

    public String getSDATE2() {
        if (date == null) {
            return "";
        }
        return (getMonth() + "/" + getDay() + "/" + getYear());
    }

    public String getSDATE3() {
        if (date == null) {
            return "";
        }
        // Joins the pieces as CCYYMMDD, e.g. "20240315"; getSDATE4 uses MMDDYYCC order,
        // "03152420".
        return (getCentury() + getYear() + getMonth() + getDay());
    }

    public String getSDATE4() {
        if (date == null) {
            return "";
        }
        return (getMonth() + getDay() + getYear() + getCentury());
    }

    public String getSDATE6() {
        if (date == null) {
            return "";
        }
        return (getMonth() + "/" + getDay() + "/" + getCentury() + getYear());
    }

    public int getWKDAY() {
        if (date == null) {
            return 0;
        }
        return (date.get(Calendar.DAY_OF_WEEK));
    }

    public String getWEEKDAY() {
        if (date == null) {
            return "";
        }
        switch (getWKDAY()) {
            case Calendar.SUNDAY:
                return ("Sun");
            case Calendar.MONDAY:
                return ("Mon");
            case Calendar.TUESDAY:
                return ("Tue");
            case Calendar.WEDNESDAY:
                return ("Wed");
            case Calendar.THURSDAY:
                return ("Thu");
            case Calendar.FRIDAY:
                return ("Fri");
            case Calendar.SATURDAY:
                return ("Sat");
        }
        return "Sun";
    }

    public double getFFJDATE() {
        if (date == null) {
            return 0;
        }
        // Reads the CCYYMMDD string as a number, e.g. "20240315" gives 20240315.0.
        return (Double.parseDouble(getSDATE3()));
    }

    /**
     * Without its own null check it still gives "" for a null date, because each piece returns "".
     */
    public String getSDATE3withTIME() {
        String value = getSDATE3();
        value += getHour();
        value += getMin();
        return (value);
    }
    
    public Calendar getCalendar() {
    	return date;
    }
    
	@Override
	public String toString() {
		StringBuilder bld=new StringBuilder();
		// Produces text such as "03/15/2024 3:05 pm", using the unpadded 12-hour value.
		bld.append(getSDATE6());
		bld.append(" ");
		bld.append(get12Hour());
		bld.append(":");
		bld.append(getMin());
		bld.append(" ");
		bld.append(getAMPM());
		return bld.toString();
	}

}
