/*
 * Converts between "yyyy-MM-dd HH:mm:ss" text, epoch milliseconds and Date, and measures the gap
 * between two times in days, seconds, minutes or a chosen Calendar unit. Every method builds its
 * own SimpleDateFormat, so no formatter instance is shared between threads. Parsing and formatting
 * use the JVM default time zone. Text that does not match a pattern fails in parse with
 * ParseException, which some methods declare as plain Exception.
 */
package com.talroria.idas.alice.core.lang;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;

public class DateUtil
{

    protected static Logger log = Logger.getLogger(DateUtil.class);

    public static int getIntervalDays(Date fDate, Date oDate)
    {
        // Swapping puts the earlier date first, so the result is never negative whatever the
        // argument order.
        if (fDate.after(oDate))
        {
            Date tempDate = fDate;
            fDate = oDate;
            oDate = tempDate;
        }

        // Integer division drops partial days, so two dates 36 hours apart give 1.
        long days = (oDate.getTime() - fDate.getTime()) / (1000 * 60 * 60 * 24);

        return (int) days;
    }

    public static String getCurDate()
    {

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(new Date()) ;
    }

    public static long getCurTime()
    {
        Date date = new Date();
        return date.getTime();
    }

    public static long date2Long(String date) throws Exception
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d = format.parse(date);
        return d.getTime();
    }

    public static String long2Date(long time)
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(new Date(time));
    }
    
	/**
	 * Formats with a pattern supplied by the caller, e.g. "yyyyMMdd".
	 */
	public static String turn(long date,String style){
		SimpleDateFormat format = new SimpleDateFormat(style);
		return format.format(new Date(date));
	}
	public static long diff(String firstDate,String secondDate) throws ParseException{
		// Returns -1 when either string is null. Otherwise the sign follows second minus first, so
		// a later first date gives a negative count.
		if(firstDate==null||secondDate==null){
			return -1;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date futureDate=format.parse(firstDate);
		Date  nowDate=format.parse(secondDate);
		// Division truncates toward zero, so 1.5 seconds apart gives 1.
		long totalSeconds = (nowDate.getTime() - futureDate.getTime()) / 1000 ;
		return totalSeconds;
	}
    
    public static long turnFromSimpleDate(String date) throws Exception
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date d = format.parse(date);

        return d.getTime();
    }

    public static long turnFromSimpleTime(String date) throws Exception
    {
        // Only the time is parsed, so the date defaults to 1970-01-01. The result counts
        // milliseconds from the epoch in the default zone, and it equals the time of day only when
        // that zone is UTC.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        Date d = format.parse(date);

        return d.getTime();
    }

	public static long turnFromFullDateTime(String date) throws Exception
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d = format.parse(date);

        return d.getTime();
        
    }
    public static long turn(String date) throws Exception
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d = format.parse(date);

        return d.getTime();
    }

    public static String turn(long date)
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        return format.format(new Date(date));
    }

    public static Date getCurrentDate(String currentTime) throws ParseException
    {
        if (currentTime == null)
        {
            // Null input returns null instead of throwing.
            return null;
        }

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return  formatter.parse(currentTime);
    }

    /**
     * 比较两个时间相差多少秒
     * @param startTime
     * @param endTime
     * @return
     * @throws ParseException
     */
    public static long compareStartAndEndtoSecond(String startTime, String endTime) throws ParseException
    {
        if(startTime==null || endTime==null){
            return -1;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date startDate=format.parse(startTime);
        Date  endDate=format.parse(endTime);
        long totalSeconds = (endDate.getTime() - startDate.getTime()) / 1000 ;
        return totalSeconds;
    }
    /**
     * 比较两个时间相差多少分钟
     * @param startTime
     * @param endTime
     * @return
     * @throws ParseException
     */
    public static long compareStartAndEndtoMinute(String startTime,String endTime) throws ParseException
    {
        if(startTime==null || endTime==null){
            return -1;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date  nowDate=format.parse(startTime);
        Date futureDate=format.parse(endTime);
        // Whole minutes truncated toward zero, so 90 seconds apart gives 1.
        long totalMinute = (futureDate.getTime() - nowDate.getTime()) / 1000 / 60;
        return totalMinute;
    }

    /**
     * 比较两个时间差
     * @param nowDate
     * @param futureDate
     * @param dateType
     */
    public static long compare(Date nowDate, Date futureDate, int dateType) {
        // Positive when futureDate is after nowDate.
        long diff = futureDate.getTime() - nowDate.getTime();
        long time = 0;
        switch (dateType) {
            // 按天比较
            case Calendar.DATE:
                // A positive remainder rounds up to the next whole unit, so 90 seconds under
                // Calendar.MINUTE gives 2. A negative diff has a negative remainder, so it only
                // truncates toward zero, and -90 seconds gives -1.
                time = diff / (1000 * 60 * 60 * 24) + (diff % (1000 * 60 * 60 * 24) > 0 ? 1 : 0);
                break;
            // 按小时比较
            case Calendar.HOUR:
                time = diff / (1000 * 60 * 60) + (diff % (1000 * 60 * 60) > 0 ? 1 : 0);
                break;
            // 按分比较
            case Calendar.MINUTE:
                time = diff / (1000 * 60) + (diff % (1000 * 60) > 0 ? 1 : 0);
                break;
            // 按秒比较
            case Calendar.SECOND:
                time = diff / 1000 + (diff % 1000 > 0 ? 1 : 0);
                break;
            default:
                // Any other dateType, including Calendar.HOUR_OF_DAY, returns the raw millisecond
                // difference.
                time = diff;
                break;
        }
        return time;
    }
    
	public static long calPasswordExpirationTime(int savedays) {
		// Casting to long before multiplying keeps the product from overflowing int: 30 days is
		// 2592000000 ms, above Integer.MAX_VALUE.
		return (long)savedays * 24 * 60 * 60 * 1000;
	}
}
