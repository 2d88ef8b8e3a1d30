/*
 * Computes daily prayer times from a simplified solar model and writes them as hours and minutes
 * into a PrayerTimes. configure must run first, because it sets the Fajr and Isha depression
 * angles, the Asr shadow factor and the location from Settings. computeTimes then builds the
 * year's solar constants in computeSunPosition. It fills one row of the shared times table through
 * computeDayTimes, which calls computeTransit for noon and computeAngleTime for each altitude
 * event, and then rounds the results. Inverse trigonometry goes through the class's own
 * arcTan-based functions.
 */
package prayer;

import core.Settings;

//* This class is responsible for all the prayers time calculations.

public final class PrayerCalculator
{
 /**
  * The table has 366 rows so that a zero-based day index up to 365, the last day of a leap year,
  * fits; columns 0 to 5 hold Fajr, sunrise, noon, Asr, sunset and Isha in hours.
  */
 public PrayerCalculator()
 {
  this.noonCoaltitude = 0.0d;
 
  this.method = 0;
  
  times = new double[366][8];
 }
 
  private double toRadians(double value)
  {
   return value * this.degToRad;
  }

  private static double dmsToDegrees(long degree, int minute, double second)
  {
   return (double)degree + (double)minute / 60.0D + second / 3600.0D;
  }
  
  private static double dmsToDegrees(int degree, int minute, double second)
  {
   return (double)degree + (double)minute / 60.0D + second / 3600.0D;
  }
  
  /**
   * Fills rows yearDay to days minus one of times, and each event's result becomes the starting
   * estimate for the next day's search. Before the loop, each event is solved once from a fixed
   * guess so the first day starts near its answer. A result of 24 or more, such as the no-solution
   * value of computeAngleTime, is never reused as an estimate; a fixed fallback hour takes its
   * place.
   */
  private void computeDayTimes(int year, int yearDay, int days)
  {
   double time0[] = new double[6];
   double coalt[] = new double[6];
   double estimate;
  
   time0[0] = 4D;
   time0[1] = 6D;
   
   time0[3] = 15D;
   time0[4] = 18D;
   time0[5] = 20D;
   // Coaltitudes are angles from the zenith: 90 degrees plus the depression angle for Fajr and
   // Isha, and 90.83 for both sunrise and sunset.
   coalt[0] = toRadians(90D + fajrAngle); 
   coalt[1] = toRadians(90.83D);
   coalt[4] = coalt[1];
   coalt[5] = toRadians(90D + ishaAngle);
   
   computeTransit(yearDay, noonCoaltitude);

   // Asr altitude follows from the shadow ratio plus the noon shadow, tan of the latitude and
   // declination gap left in noonCoaltitude by computeTransit.
   coalt[3] = arcTan(asrFactor + Math.tan(noonCoaltitude));

   System.out.println("value of coaltn" + noonCoaltitude);
   System.out.println("value of Math.tan(coaltn)" + Math.tan(noonCoaltitude));
   System.out.println("value of Math.tan(coaltn)+asrShadowRatio" + (asrFactor + Math.tan(noonCoaltitude)));
   System.out.println("value of coalt[3]" + coalt[3]);

   // initial estimates for the first day
   estimate = computeAngleTime(yearDay, coalt[1], time0[1], true);
   // If the sun never reaches the sunrise altitude, the estimate is the large no-solution value,
   // so the guess drops to 5 instead.
   time0[1] = estimate < 24D ? estimate : 5D;
   estimate = computeAngleTime(yearDay, coalt[3], time0[3], false);
   time0[3] = estimate < 24D ? estimate : 15D;
   estimate = computeAngleTime(yearDay, coalt[4], time0[4], false);
   time0[4] = estimate < 24D ? estimate : 21D;
   estimate = computeAngleTime(yearDay, coalt[0], time0[0], true);
   time0[0] = estimate < 24D ? estimate : 1D;
   estimate = computeAngleTime(yearDay, coalt[5], time0[5], false);
   time0[5] = estimate < 24D ? estimate : 23D;
   
   for (int s = yearDay; s < days; s++)
   {
   	int yd = s;
   
   	// When year is 0 and the index is past 59, the day number fed to the sun model is shifted back
   	// by one.
   	if (s > 59 && year == 0) yd--;

   	// Noon is solved first because computeTransit also refreshes noonCoaltitude, which the Asr
   	// coaltitude on the next line needs for this day.
   	times[s][2] = computeTransit(yd + 1, noonCoaltitude);
   	coalt[3] = arcTan(asrFactor + Math.tan(noonCoaltitude));

   	System.out.println("value of coaltn" + noonCoaltitude);
   	System.out.println("value of Math.tan(coaltn)" + Math.tan(noonCoaltitude));
   	System.out.println("value of Math.tan(coaltn)+asrShadowRatio" + (asrFactor + Math.tan(noonCoaltitude)));
   	System.out.println("value of coalt[3]" + coalt[3]);


   	// The solar routines take one-based day numbers, hence yd + 1.
   	times[s][1] = computeAngleTime(yd + 1, coalt[1], time0[1], true);
    time0[1] = times[s][1] < 24D ? times[s][1] : 5D;
    times[s][3] = computeAngleTime(yd + 1, coalt[3], time0[3], false);
    time0[3] = times[s][3] < 24D ? times[s][3] : 15D;
    System.out.println("time0[3] equal :" + time0[3]);
    System.out.println("tempus(k+1,coalt[3],time0[3], pm))" + computeAngleTime(yd + 1, coalt[3],time0[3], false));
    times[s][4] = computeAngleTime(yd + 1, coalt[4], time0[4], false);  
    time0[4] = times[s][4] < 24D ? times[s][4] : 21D;
    times[s][0] = computeAngleTime(yd + 1, coalt[0], time0[0], true);            
    time0[0] = times[s][0] < 24D ? times[s][0] : 1D;
    times[s][5] = computeAngleTime(yd + 1, coalt[5], time0[5], false);            
    time0[5] = times[s][5] < 24D ? times[s][5] : 23D;
   }
 
  }
  
  /**
   * Sets the per-year constants that computeTransit and computeAngleTime read, so it must run for
   * the requested year before either of them.
   */
  private void computeSunPosition(int year)
  {
   double dd = 0.0D;
   double d3 = 0.0D;
   
   // Counts days from a fixed epoch with integer leap-year terms; for year 2001 it gives 5 - 20 +
   // 500 + 730365 - 730485.5 = 364.5, and dd turns that into centuries of 36525 days.
   double term1 = (year - 1) / 400 - (year - 1) / 100 + (year - 1) / 4 + 365.0D * year - 730485.5D;
   
   dd = term1 / 36525D;
   // The obliquity in radians is kept only as its cosine and sine, which the coordinate
   // conversions use.
   d3 = toRadians(dmsToDegrees(23L, 26, 21.447999999999999D) - dmsToDegrees(0L, 0, 46.814999999999998D) * dd);
   cosObliquity = Math.cos(d3);
   sinObliquity = Math.sin(d3);
   // d is a coefficient that varies slowly with dd and feeds eqCoeff1 and eqCoeff2 below.
   double d = 0.016708617D - 4.2037000000000003E-005D * dd - 1.236E-007D * dd * dd;
   meanLongitudeRate = toRadians(0.98564735997535953D);
   
   double term2 = 36000.769823100003D * dd;
   // Each angle is reduced modulo 360 before conversion, so the stored radians stay small.
   double term3 = modulo(term2, 360D);
   
   double term4 = 280.46644900000002D - 0.00030368000000000001D * dd * dd;
   double term5 = term4 + term3;
   double term6 = modulo(term5, 360D);
   
   meanLongitude = toRadians(term6);
   perigeeRate = toRadians(4.7078080766598217E-005D);
  
   double term7 = 282.93734800000001D + 1.7195269D * dd + 0.00045962D * dd * dd;
   double term8 = modulo(term7, 360D);
   perigee = toRadians(term8);
   siderealRate = dmsToDegrees(2400, 3, 4.8128660000000004D) / 36525D;
   
   double t1 = dmsToDegrees(6, 41, 50.548410000000004D);
   double t2 = dmsToDegrees(2400, 3, 4.8128660000000004D);
   // Reducing the product modulo 24 first keeps the sum with t1 small; the final modulo leaves
   // siderealOffset in hours from 0 up to but not including 24.
   double t3 = modulo(t2 * dd, 24D);
   siderealOffset = modulo(t1 + t3, 24D);
   
   // These two coefficients multiply sin(delta) and sin(2 delta) to give the correction added to
   // the mean longitude in both solvers.
   eqCoeff1 = d * (2D - d * d / 4D);
   eqCoeff2 = 5D * d * d / 4D;
  }
  
  private static double abs(double value)
  {
   if (value < 0.0D) return -value;

   return value;
  }

  /**
   * Returns local noon in hours within 0 to 24 and, as a side effect, stores the latitude and
   * declination gap in noonCoaltitude for the Asr angle.
   */
  private double computeTransit(int yearDay, double angle)
  {
   // Day count at local noon: 12 hours, shifted by the longitude in hours, taken as a fraction of
   // a day.
   double theTime = yearDay + (12D + longitude * hoursPerRadian) / 24D;
   double theSun = meanLongitude + meanLongitudeRate * theTime;
   double thePerigee = perigee + perigeeRate * theTime;
   
   // The sun's longitude is the mean value plus a correction built from delta, the angle past the
   // perigee.
   double delta = theSun - thePerigee;
   double eqc = eqCoeff1 * Math.sin(delta) + eqCoeff2 * Math.sin(2D * delta);
   double theLongitude = (theSun + eqc); 
   double tval = cosObliquity * Math.sin(theLongitude);
   // Right ascension in radians from the obliquity rotation, converted to hours and moved into 0
   // to 24.
   double delPsi = arcTan2(tval, Math.cos(theLongitude));
   double dkTime = delPsi * hoursPerRadian;
   if (dkTime < 0.0D) dkTime += 24D;

   // Declination is the arcSin of sin(obliquity) times sin(longitude).
   double theLat = arcSin(sinObliquity * Math.sin(theLongitude));
   // Subtracting the sidereal terms from the right ascension gives the transit hour; the longitude
   // and the time-zone correction then shift it to local clock time, and one add or subtract of 24
   // brings it into range, so -1.5 becomes 22.5.
   double dhTime = dkTime - siderealRate * theTime - siderealOffset;
   double dhTime2 = dhTime + longitude * hoursPerRadian;
   double dhTime3 = dhTime2 + correction;
   if (dhTime3 < 0.0D) dhTime3 += 24D;
   if (dhTime3 > 24D) dhTime3 -= 24D;
   // The gap between latitude and declination is the sun's zenith distance at noon, which
   // computeDayTimes turns into the Asr coaltitude.
   noonCoaltitude = abs(latitude - theLat);

   return dhTime3;
  }

  /**
   * Returns the hour at which the sun's zenith distance equals coaltitude, using the sun's
   * position at the estimate hour; morning events fall before noon and the rest after it.
   */
  private double computeAngleTime(int yearDay, double coaltitude, double estimate, boolean morning)
  {
   double theTime = yearDay + (estimate + longitude * hoursPerRadian) / 24D;
   double theSun = meanLongitude + meanLongitudeRate * theTime;
   double thePerigee = perigee + perigeeRate * theTime;
   double delta = theSun - thePerigee;
   double eqc = eqCoeff1 * Math.sin(delta) + eqCoeff2 * Math.sin(2D * delta);
   
   double theLongitude = (theSun + eqc);
   double tval = cosObliquity * Math.sin(theLongitude);
   double delPsi = arcTan2(tval, Math.cos(theLongitude));
   double dkTime = delPsi * hoursPerRadian;
   if (dkTime < 0.0D) dkTime += 24D;
   
   // z is the sine of the declination and temp3 its cosine, so cost is the cosine of the hour
   // angle from the standard altitude relation.
   double z = sinObliquity * Math.sin(theLongitude);
   double temp = Math.cos(coaltitude);
   double temp2 = temp - z * Math.sin(latitude);
   double temp3 = Math.sqrt(1.0D - z * z);
   double temp4 = Math.cos(latitude) * temp3;
   double cost = temp2 / temp4;
   
   // A cosine larger than 1 in size means the sun never reaches that altitude on this day; the
   // huge return value marks this, and callers test for 24 or more.
   if (abs(cost) > 1.0D) 
   {
    return 10000000D;
   } 
   
   // Hour angle in hours; a cosine of 0 gives 6 hours.
   double time = arcCos(cost) * hoursPerRadian;
    
   // Morning events lie before transit, so the hour angle is mirrored: the 6 hours above becomes
   // 18, which is -6 after the 24-hour wrap.
   if (morning) time = 24D - time;

   // The same sidereal, longitude and time-zone steps as in computeTransit turn the hour angle
   // into local clock time.
   double dhTime = time + dkTime - siderealRate * theTime - siderealOffset; 
   double dhTime2 = dhTime + longitude * hoursPerRadian; 
   double dhTime3 = dhTime2 + correction;
   if (dhTime3 < 0.0D) dhTime3 += 24D;
   if (dhTime3 > 24D) dhTime3 -= 24D;
   
   return dhTime3;
  }

  /**
   * Stores latitude and longitude in radians and the time-zone offset in hours as correction,
   * which both solvers add to their result.
   */
  private void setLocation(double lat, double lng, double timeZone)
  {   
   double lat1 = 0.0D;
   double lng1 = 0.0D;
   int sign;

   lng = lng * -1D;
   correction = timeZone;
   
   // sign times the converted magnitude restores the sign of the degrees, so -30 degrees gives
   // sign -1 and about -0.5236 radians.
   sign = (int)(lat / abs(lat));
   lat1 = toRadians(abs(lat));
   lat1 *= sign;
   
   sign = (int)(lng / abs(lng));
   lng1 = toRadians(abs(lng));
   lng1 *= sign;

   longitude = lng1;
   latitude = lat1;
  } 
  
  /**
   * Must run before computeTimes, because it sets the depression angles by method code, the Asr
   * shadow factor and the location.
   */
  public final void configure(int i, boolean asrM)
  {   
   // unknown methods keep the previous angles
   double d = this.fajrAngle;
   double d1 = this.ishaAngle;
   
   this.method = i;
   
   // Method codes 0 to 4 pick the Fajr and Isha angles; codes 2 and 3 use the same angle for both.
   switch(i)
   {
    case 0: d = 19D; d1 = 17.5D; break;
    case 1: d = 19.5D; d1 = 17.5D; break;
    case 2: d = 18D; d1 = d = 18D; break;
    case 3: d = 15D; d1 = d = 15D; break;
    case 4: d = 18D; d1 = 17D; break;
   }

   this.fajrAngle = d;
   this.ishaAngle = d1;
      
   System.out.println("Asr Method equal :" + asrM);
   // true gives a shadow factor of 1 and false a factor of 2, which computeDayTimes adds to the
   // tangent of the noon zenith distance.
   if (asrM)
   {
    this.asrFactor = 1.0D;
    System.out.println("shafi Asr Calculation method");
   }
   else
   {
    this.asrFactor = 2.0;
    System.out.println("hanafi Asr Calculation method");	   
   }
   
   // Latitudes of 66 or more, north or south, are reset to 45 in the shared settings, so the
   // change outlasts this call.
   if(abs(Settings.getLatitude()) >= 66.0D) Settings.setLatitude(Settings.getLatitude() < 0.0D ? -45.0D : 45.0D);
     
   // The latitude is read back from Settings, so a value clamped above is the one used.
   setLocation(Settings.getLatitude(), Settings.getLongitude(), Settings.getTimeZone());
  }

  /**
   * date holds the day, the one-based month and the year; rows 0 to 5 of pt.times receive hour and
   * minute pairs, and with dst every hour is raised by one.
   */
  public final void computeTimes(int date[], PrayerTimes pt, boolean dst)
  {
   int monthDays[] = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
   int monthLengths[] = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
   int day = date[0];
   int month = date[1];
   int year = date[2];
   int yearDay = 0;

   computeSunPosition(year);

   computed = false;
   // Gregorian leap rule: 1 for years divisible by 4 but not by 100, or divisible by 400.
   leapDay = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0 ? 1 : 0;
   monthDays[1] = 28 + leapDay;
   month--;
   // Zero-based day of the year; for 1 March of a leap year, with day 1 and month index 2, it is 0
   // + 1 + 59 = 60.
   yearDay = day - 1 + (month > 1 ? leapDay : 0) + monthLengths[month]; 
   highLatitude = false;
   double d1 = 0.0D;
   double d2 = 0.0D;
   
   // Between 48 and 66 degrees, north or south, ratios taken from a run at latitude 45 on the same
   // side fill in Fajr or Isha when the local run gives no usable value.
   if (abs(Settings.getLatitude()) > 48D && abs(Settings.getLatitude()) < 66D)
   {
    highLatitude = true;
    setLocation(Settings.getLatitude() < 0.0D ? -45D : 45D, Settings.getLongitude(), Settings.getTimeZone());
    computeDayTimes(year, yearDay, yearDay + 1);
    // From the latitude-45 run, d1 starts as the night from sunset to the next sunrise and d3 is
    // the gap from Fajr to sunrise; d2 becomes night over d3, and d1 becomes night over d4, the
    // rest of the night. With sunset 18, sunrise 6 and Fajr 4.5, this gives 12, 1.5, d2 = 8 and d1
    // = 12 / 10.5.
    d1 = (24D - times[yearDay][4]) + times[yearDay][1];
    double d3 = times[yearDay][1] - times[yearDay][0];
    double d4 = d1 - d3;
    d2 = d1 / d3;
    d1 = d1 / d4;
    // The real location is restored before the run whose results are kept.
    setLocation(Settings.getLatitude(), Settings.getLongitude(), Settings.getTimeZone());
   }
   // Only the requested day is computed, so the loop in computeDayTimes runs once.
   computeDayTimes(year, yearDay, yearDay + 1);
   for (int i = 0; i < 6; i++)
   {
    if (highLatitude)
    {
     double d4 = (24D - times[yearDay][4]) + times[yearDay][1];
     switch (i)
     {
      case 0: // '\0'
       // A Fajr value outside 0 to 360, such as the no-solution value, becomes sunset plus the
       // local night divided by d1, less 24; with the sample ratios and a 12-hour night this is 18
       // + 10.5 - 24 = 4.5.
       if(times[yearDay][0] > 360D || times[yearDay][0] < 0.0D)
        times[yearDay][0] = times[yearDay][4] + d4 / d1 - 24D;
       break;

      case 5: // '\005'
       // Isha falls back in the same way to sunset plus the night divided by d2, here 18 + 12 / 8
       // = 19.5.
       if(times[yearDay][5] > 360D || times[yearDay][5] < 0.0D)
        times[yearDay][5] = times[yearDay][4] + d4 / d2;
       break;
     }
    }
    
    double d3 = times[yearDay][i];
    
    int temp = (int)Math.floor(d3);
    // Minutes round to the nearest value; 12.999 hours gives 60 minutes, which carries over to
    // 13:00.
    int temp1 = (int)(60D * (d3 - temp) + 0.5D);
    if (temp1 >= 60) 
    {
     temp1 = 0;
     temp++;
    }
   
    pt.times[i][0] = temp;
    pt.times[i][1] = temp1;

    if(i == 4 && this.method == 0)                    // method 0: Isha is fixed 90 minutes after Maghrib
    {
     pt.times[i + 1][0] = pt.times[i][0] + 1;  
     pt.times[i + 1][1] = pt.times[i][1] + 30;
     
     if(pt.times[i + 1][1] >= 60)
     {
      pt.times[i + 1][1] -= 60;
      pt.times[i + 1][0] += 1;
     }
     // Leaving the loop here keeps the 90-minute value in row 5 instead of the computed Isha.
     break;
    }    
   }
   if (dst) pt.incrementHours();  
  }

  /**
   * Floor-based remainder that stays in 0 up to y for positive y, even when x is negative:
   * modulo(-30, 360) = -30 + 360 = 330.
   */
  private static double modulo(double x, double y)
  {
   return x - Math.floor(x / y) * y;
  }

  private double arcCos(double value)
  {
   // Uses acos(v) = pi/2 - asin(v); inputs outside -1 to 1 give NaN through arcSin.
   return 1.5707963267948966d - arcSin(value);
  }

  private static double arcSin(double value)
  {   
   // Out-of-range input yields NaN; the two ends are handled apart because the tangent ratio below
   // would divide by zero there.
   if(value < -1.0D || value > 1.0D) return (0.0D / 0.0D);

   if(value == -1D) return -1.5707963267948966d;

   if(value == 1.0D) return 1.5707963267948966d;

   return arcTan(value / Math.sqrt(1.0D - value * value));
  }

  /**
   * The first argument is the numerator; when the denominator is negative the angle moves by pi
   * into the correct half-plane, which keeps results between -pi and pi.
   */
  private static double arcTan2(double x, double y)
  {
   if(y == 0.0D) return (0.0D / 0.0D);

   double value = arcTan(x / y);

   if(x > 0.0D && y < 0.0D) value += 3.1415926535897931D;

   if(x < 0.0D && y < 0.0D) value -= 3.1415926535897931D;

   return value;
  }

  private static double arcTan(double value)
  {   
   boolean flag = false;
   boolean flag1 = false;
   int reductions = 0;
   
   double sqrt3 = 1.7320508075688772D;
   double val2 = 0.26179938779914941D;
   
   // arctan is odd, so negative input is made positive here and the sign is restored at the end.
   if(value < 0.0D)
   {
    value = -value;
    flag = true;
   }
   
   // Above 1 the reciprocal is used, and the result is subtracted from pi/2 at the end.
   if(value > 1.0D)
   {
    value = 1.0D / value;
    flag1 = true;
   }
 
   // Each pass applies tan(a - pi/6) = (v sqrt3 - 1) / (v + sqrt3) until value is at most val2;
   // reductions counts the passes.
   for(; value > val2; value = (value * sqrt3 - 1.0D) * (1.0D / (value + sqrt3))) reductions++;
    
   // A rational approximation, used only on the small reduced value.
   double d2 = (0.55913709D / (1.4087812D + value * value) + 0.60310579D - value * value * 0.05160454D) * value;
    
   // Adds back pi/6 once for each reduction.
   for(; reductions > 0; reductions--) d2 += 0.52359877559829882D;
    
   if(flag1) d2 = 1.5707963267948966d - d2;
    
   if(flag) d2 = -d2;
    
   return d2;
  }
  
  private final double degToRad = 0.017453292519943295D;
  /**
   * 24 hours over a full turn of 2 pi radians, so radians times this value gives hours.
   */
  private final double hoursPerRadian = 3.8197186342054878D;
  private double asrFactor;
  private double fajrAngle;
  private double ishaAngle;
  private double longitude;
  private double latitude;
  /**
   * Time-zone offset in hours, added to every solved time.
   */
  double correction;
  int leapDay;
  private double meanLongitudeRate;
  private double perigeeRate;
  private double siderealRate;
  private double meanLongitude;
  public double times[][];
 
  /**
   * Each computeTransit call writes this value, and it is read right after for the Asr coaltitude.
   */
  private double noonCoaltitude;
  
  private double siderealOffset;
  private double perigee;
  
  private double cosObliquity;
  double sinObliquity;
  private double eqCoeff1;
  private double eqCoeff2;
  
  boolean computed;
  private int method;
 
  private boolean highLatitude;
}
