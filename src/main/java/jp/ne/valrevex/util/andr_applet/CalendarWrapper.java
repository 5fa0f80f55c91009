/*
 * Wraps a Calendar in the default time zone and locale, set either to now or to a given
 * epoch-millisecond time. It exposes single fields and a medium-length localized date string.
 */
package jp.ne.valrevex.util.andr_applet;

import java.text.DateFormat;
import java.util.Calendar;

public class CalendarWrapper {
  private Calendar calendar;


  public CalendarWrapper() {
    //現在の時間
     calendar = Calendar.getInstance();
  }

  public CalendarWrapper(long p_time) {
    calendar = Calendar.getInstance();
    calendar.setTimeInMillis(p_time);
  }

  public int getDayOfMonth() {
    return  calendar.get(Calendar.DAY_OF_MONTH);
  }
  public String getDateText(){
    java.text.DateFormat df = java.text.DateFormat.getDateInstance(DateFormat.MEDIUM);
    String dateText = df.format(calendar.getTime());
    return(dateText);
  }
  /**
   * Ranges from 0 to 23.
   */
  public int getHourOfDay() {
    return  calendar.get(Calendar.HOUR_OF_DAY);
  }

  public int getMinute() {
    return  calendar.get(Calendar.MINUTE);
  }
  /**
   * Zero-based as in Calendar, so January is 0 and December is 11.
   */
  public int getMonth() {
    return  calendar.get(Calendar.MONTH);
  }
  public long getTimeInMillis() {
    return calendar.getTimeInMillis();
  }
  public int getYear() {
    return  calendar.get(Calendar.YEAR);
  }
}
