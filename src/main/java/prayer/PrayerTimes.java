/*
 * Holds one day's times as hour and minute pairs and derives extra entries from them. Rows 0 to 5
 * come from PrayerCalculator.computeTimes, so computeSohoor must run afterwards: it sets row 6 at
 * two thirds of the night after row 4, row 7 twenty minutes before row 0, and row 8 from the sohur
 * time in Settings.
 */
package prayer;

import core.Settings;

import java.util.Calendar;
import java.util.Date;

public final class PrayerTimes
{  
 public PrayerTimes()
 {  
  times = new int[9][2];
 }

 /**
  * Row 8 is not shifted.
  */
 final void incrementHours()
 {
  for(int i = 0; i < 8; i++) this.times[i][0] += 1;
 }
 
 public final void computeSohoor()
 {
  // Only the hour and minute of the sohur time are kept; the date is reset to 1 January 1970.
  Date currentDate = new Date(Settings.getSohurTime());

  Calendar c = Calendar.getInstance();
  
  c.setTime(currentDate);
  
  c.set(Calendar.DAY_OF_MONTH, 1);
  c.set(Calendar.MONTH, Calendar.JANUARY);
  c.set(Calendar.YEAR, 1970);
  
  this.times[8][0] = c.get(Calendar.HOUR_OF_DAY);
  this.times[8][1] = c.get(Calendar.MINUTE);
  
  System.out.println("sohoor" + c.getTime().toString());
  System.out.println("sohour time from computeStruct : " + times[8][0] + ":" + times[8][1]);
  
  // With row 4 at 18:00 and row 0 at 5:00, this gives 360 and 660 minutes; two thirds of the night
  // is 440, which is 80 minutes past midnight, so row 6 becomes 1:20.
  afterMaghrib = 1440 - (times[4][0]* 60) - times[4][1];
  nightLength  = afterMaghrib + times[0][0] * 60 + times[0][1]; 
 
  if ( ((nightLength*2) / 3) > afterMaghrib ) 
  {
    delta = ((nightLength*2) / 3) - afterMaghrib;
  
    this.times[6][0] = delta / 60;
    this.times[6][1] = delta % 60;
  }
  else
  {
   this.times[6][0] = (times[4][1] + (times[4][0]* 60) + ((nightLength*2) / 3)) / 60;
   this.times[6][1] = (times[4][1] + (times[4][0]* 60) + ((nightLength*2) / 3)) % 60;

  }    
   
   if(times[0][0] > 20) {
   	times[7][0] = times[0][0];
    times[7][1] = times[0][1] - 20;
    
    if(times[7][1] < 60) return;
   } else {
   	times[7][0] = times[0][0] - 1;
    times[7][1] = times[0][1] + 60 - 20;
    if(times[7][1] < 60) return;
   } 
   
   times[7][0] += 1;
   times[7][1] = times[7][1] - 60;    
 }   
  
 public int times[][];
 int nightLength;
 int afterMaghrib;
 int delta;
}
