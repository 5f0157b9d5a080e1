package com.renrivan.smartclock;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class Moon {
    private static final double PERIOD = 29.530588853;
    
	public static double moon_age() {
	    // Reference full moon, in UTC so that it is the same instant in every time zone
	    Calendar c0  = new GregorianCalendar(2014, Calendar.NOVEMBER, 22, 6, 32, 0);
	    c0.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar now = Calendar.getInstance();
        double d = (now.getTimeInMillis()-c0.getTimeInMillis())/(24*60*60*1000.0);
	    // IEEEremainder yields values in [-PERIOD/2, PERIOD/2]; shifting negatives up makes d fall
	    // in [0, PERIOD).
	    d = Math.IEEEremainder(d, PERIOD);
	    if (d<0.0)
	    	d += PERIOD;
	    return d/PERIOD;
	}
}
