/*
 * Keeps a day's prayer times current and raises an alarm when one comes due, running as a
 * repeating timer task. The constructor computes the times for the given date into the screen's
 * today data and also reruns the screen's second calculator. Each run reads the clock and stores
 * the upcoming slot, with its hour and minute, in Settings. When a slot matches the current hour
 * and minute, the run shows a PrayerAlarmCanvas, cancels itself and schedules a fresh scheduler
 * two minutes later. refreshTimes recomputes both data sets for the current Ramadan day and
 * retries through ResetTask until the prayer canvas is showing.
 */
package core;

import java.util.Calendar;
import java.util.Date;
import java.util.TimerTask;
import java.util.Vector;

import prayer.PrayerCalculator;
import prayer.PrayerTimes;

public final class PrayerScheduler extends TimerTask
{

	/**
	 * @uml.property  name="midlet"
	 * @uml.associationEnd  
	 */
	private EmsakiaMIDlet	midlet;
	/**
	 * @uml.property  name="screen"
	 * @uml.associationEnd  
	 */
	public PrayerCanvas		screen;
	/**
	 * @uml.property  name="calculator"
	 * @uml.associationEnd  
	 */
	private PrayerCalculator	calculator;
	/**
	 * @uml.property  name="prayerTimes"
	 * @uml.associationEnd  
	 */
	private PrayerTimes			prayerTimes;
	/**
	 * @uml.property  name="calendar"
	 * @uml.associationEnd  
	 */
	private Calendar			calendar;
	/**
	 * Day of month, month counted from 1, and year, in the form computeTimes takes.
	 */
	private int[]				dateParts;
	/**
	 * Date whose times are held in prayerTimes; it is a private copy that nextPrayerIndex moves
	 * forward one day at a time.
	 */
	private Date				baseDate;
	/**
	 * Day of month on which the times were last moved to the next day. It starts at 0, which no
	 * real day matches, so the first evening past the day's last time always advances.
	 */
	private int					movedOnDay;
	/**
	 * Instant that refreshTimes computes for. isRecent overwrites it with the current time, and
	 * refreshTimes resets it to the Ramadan start when that time is outside Ramadan.
	 */
	Date						lastDate	= new Date();

	public PrayerScheduler(EmsakiaMIDlet _midlet, PrayerCanvas _screen, Date date)
	{

		midlet = _midlet;
		this.screen = _screen;
		prayerTimes = screen.getTodayData();

		calculator = screen.getTodayCalculator();

		dateParts = new int[3];

		// Copied so that advancing baseDate later leaves the caller's Date untouched.
		baseDate = new Date(date.getTime());
		calendar = Calendar.getInstance();
		calendar.setTime(baseDate);
		dateParts[0] = calendar.get(Calendar.DAY_OF_MONTH);
		dateParts[1] = calendar.get(Calendar.MONTH) + 1;
		dateParts[2] = calendar.get(Calendar.YEAR);

		// The asr setting reaches the calculator only as a flag, which is true when the mode is 0.
		calculator.configure(Settings.getCalcMethod(), Settings
				.getAsrMode() == 0);
		calculator.computeTimes(dateParts, prayerTimes, Settings
				.isDaylightSaving());

		screen.updateRamadanDates(baseDate);
		prayerTimes.computeSohoor();

		// The secondary calculator fills prayerTimes again, while the next lines compute sohoor on
		// screen.selectedDayData.
		screen.selectedDayCalculator.configure(Settings
				.getCalcMethod(), Settings.getAsrMode() == 0);
		screen.selectedDayCalculator.computeTimes(dateParts,
				prayerTimes, Settings.isDaylightSaving());

		screen.updateRamadanDates(baseDate);
		screen.selectedDayData.computeSohoor();
	}

	public final void run()
	{
		Date currentDate=new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(currentDate);
		int currentMinute = calendar.get(Calendar.MINUTE);
		int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
		// Worked out on every run, so the next-slot values in Settings follow the clock even when
		// no alarm fires; this call may also move prayerTimes on to the next day.
		Settings.nextPrayerSlot = nextPrayerIndex(prayerTimes,
				currentMinute, currentHour);
		Settings.nextPrayerHour = prayerTimes.times[Settings.nextPrayerSlot][0];
		Settings.nextPrayerMinute = prayerTimes.times[Settings.nextPrayerSlot][1];
		// Slot 1 never raises an alarm; each other slot fires when both its hour and its minute
		// equal the clock's. A run period under a minute, such as the 20000 ms used below, lands
		// in each minute at least once.
		for (int i = 0; i < 9; i++)
		{
			if (i != 1)
			{
				if (prayerTimes.times[i][0] ==  currentHour)
				{
					if (prayerTimes.times[i][1] == currentMinute)
					{
						PrayerAlarmCanvas c = new PrayerAlarmCanvas(midlet,
								this.screen, i);
						midlet.display.setCurrent(c);
						// The replacement starts 120000 ms later, past the matching minute,
						// repeats every 20000 ms and recomputes from the same baseDate.
						Settings.timer.schedule(new PrayerScheduler(
								midlet, this.screen, baseDate), 120000,
								20000);

						// Ending this task keeps its remaining runs within the same minute from
						// raising the same alarm again.
						cancel();
					}
				}
			}
		}
	}

	/**
	 * Picks the slot shown as next: normally the earliest time still ahead today, or, once the
	 * clock is past the day's last time, the first slot of the next day's times.
	 */
	private int nextPrayerIndex(PrayerTimes prayerTimes,int currentMinute,int currentHour)
	{

		long[] timeInSeconds = new long[9];

		for (int i = 0; i < 9; i++)
		{
			timeInSeconds[i] = toSeconds(prayerTimes.times[i][0],
					prayerTimes.times[i][1]);
		}
		long currentTimeInSeconds = toSeconds(currentHour,
				currentMinute);

		// past the last time of the day: move on to the next day's times, once that evening
		if (currentTimeInSeconds > timeInSeconds[findIndexNearDay(
				timeInSeconds)])
		{
			// movedOnDay makes the advance happen once per calendar day; later runs that evening
			// only look up the times that were already moved.
			int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
			if (movedOnDay == today)
				return findIndexNearHour(timeInSeconds);
			movedOnDay = today;
			// 86400000 ms is one day: adding it steps baseDate forward, and Calendar then splits
			// the new date into day, month and year.
			baseDate.setTime( baseDate.getTime() +86400000);
			calendar = Calendar.getInstance();
			calendar.setTime(baseDate);
			dateParts[0] = calendar.get(Calendar.DAY_OF_MONTH);
			dateParts[1] = calendar.get(Calendar.MONTH) + 1;
			dateParts[2] = calendar.get(Calendar.YEAR);
			
			calculator.configure(Settings
					.getCalcMethod(), Settings.getAsrMode() == 0);
			calculator.computeTimes(dateParts, prayerTimes,Settings.isDaylightSaving());
			prayerTimes.computeSohoor();
			timeInSeconds = new long[9];
			for (int i = 0; i < 9; i++)
			{
				timeInSeconds[i] = toSeconds(prayerTimes.times[i][0],prayerTimes.times[i][1]);
			}

			// The slot nearest 01:00 stands for the earliest time of the new day.
			return findIndexNearHour(timeInSeconds);
		}
		return findNearestIndex(timeInSeconds, currentTimeInSeconds);
	}

	/**
	 * Recomputes today's times and the selected day's times for the current Ramadan day, and tells
	 * the screen which day that is.
	 */
	public final void refreshTimes()
	{
		int nextDay = 0;

		if (isRecent())
		{
			if (lastDate.getTime() != Settings
					.getRamadanStart())
			{
				// Whole days since the Ramadan start, plus one. For example, 2.5 days after the
				// start gives 216000000 / 86400000 = 2, so this is day 3.
				nextDay = (int)(
						(lastDate.getTime() - Settings
								.getRamadanStart()) / 86400000) + 1;
			}
			else
			{
				if (lastDate.getTime() == Settings
					.getRamadanStart())
				{
					nextDay = 1;
				}
			}
		}
		else
		{
			// Outside Ramadan, the screen shows day 1 and the times are computed for the start
			// date itself.
			nextDay = 1;
			lastDate.setTime(Settings.getRamadanStart());
		}
		screen.setRamadanDay(nextDay);

		// dateParts is rebuilt from lastDate, which at this point holds either the current time or
		// the Ramadan start.
		calendar = Calendar.getInstance();
		calendar.setTime(new Date(lastDate.getTime() ));
		dateParts[0] = calendar.get(Calendar.DAY_OF_MONTH);
		dateParts[1] = calendar.get(Calendar.MONTH) + 1;
		dateParts[2] = calendar.get(Calendar.YEAR);

		System.out.println("before init Poket.getShafiMethod()"
				+ Settings.getAsrMode());
		calculator.configure(Settings
				.getCalcMethod(), Settings.getAsrMode() == 0);
		calculator.computeTimes(dateParts, prayerTimes, Settings
				.isDaylightSaving());

		screen.updateRamadanDates(lastDate);
		prayerTimes.computeSohoor();

		screen.calendar.setTime(new Date(lastDate.getTime() ));

		screen.selectedDayCalculator.configure(
				Settings.getCalcMethod(), Settings
					.getAsrMode() == 0);
		// Uses the same dateParts, so the selected day shows the same date as today's data.
		screen.selectedDayCalculator.computeTimes(dateParts,
				screen.selectedDayData, Settings.isDaylightSaving());

		screen.updateRamadanDates(lastDate);
		screen.selectedDayData.computeSohoor();

		// A repaint only helps when the prayer canvas is showing. Otherwise ResetTask calls
		// refreshTimes again in 120000 ms, and this repeats until the canvas is current.
		if (midlet.display.getCurrent() instanceof PrayerCanvas)
			screen.repaint();
		else
		{
			Settings.timer.schedule(new ResetTask(this), 120000);
			System.out.println("timer checking for current display");
		}
	}

	/**
	 * Seconds since midnight: 13:45 gives 13*3600 + 45*60 = 49500. Seconds within the minute are
	 * not counted, so a time compares equal for the whole of its minute.
	 */
	private static long toSeconds(int hours, int minutes)
	{
		return hours * 60 * 60 + minutes * 60;
	}

	/**
	 * Sets lastDate to now and tells whether it falls between the Ramadan start and 29 days after
	 * it, with both ends included.
	 */
	private boolean isRecent()
	{
		lastDate = new Date();
		if (lastDate.getTime() >= Settings.getRamadanStart()
				&& lastDate.getTime() <= Settings
						.getRamadanStart()
						+ (29 * 86400000L))
			return true;
		return false;
	}

	/**
	 * Differences already past are set to -1 and left out, so it returns the earliest time still
	 * ahead, counting a time in the current minute; the caller moves on to the next day before
	 * none is left.
	 */
	private static int findNearestIndex(long[] timeInSeconds, long currentTime)
	{
		long shortestTime;
		long[] T = new long[9];
		for (int i = 0; i < timeInSeconds.length; i++)
		{
			T[i] = (timeInSeconds[i] - currentTime);
			if (T[i]  < 0 )
				T[i] = -1;
		}
		long minimum_index = 0;

		Vector vT2 = new Vector();
		for (int i = 0; i < T.length; i++)
		{
			if (T[i] >= 0)
				vT2.addElement(new Long(T[i]));
		}

		long[] T2 = new long[vT2.size()];
		for (int i = 0; i < vT2.size(); i++)
		{
			T2[i] = ((Long)vT2.elementAt(i)).longValue();
		}

		// With no time ahead, T2 is empty and this line throws ArrayIndexOutOfBoundsException.
		shortestTime = T2[0];

		for (int i = 0; i < T2.length; i++)
		{
			if (shortestTime > T2[i])
			{
				shortestTime = T2[i];
				minimum_index=i;
			}
		}

		// Maps the shortest difference back to its slot; if two slots share it, the higher index
		// wins.
		for (int i = 0; i < T.length; i++)
		{
			if (T[i] == shortestTime)
				minimum_index = i;
		}

		return (int)minimum_index;
	}

	/**
	 * Returns the slot whose time is closest to 24:00, which for times within one day is the
	 * latest one. For example, 19:00 is 18000 s away and 20:30 is 12600 s away, so 20:30 is
	 * chosen. A time exactly at 24:00 has a distance of 0 and is left out.
	 */
	private int findIndexNearDay(long[] timeInSeconds)
	{
		long current_time;
		long shortestTime;
		long[] T2;
		long[] T = new long[9];

		current_time = toSeconds(24, 0);

		for (int i = 0; i < timeInSeconds.length; i++)
		{
			T[i] = (timeInSeconds[i] - current_time);
			if (T[i] < 0)
				T[i] = -T[i];
		}

		long minimum_index = 0;

		Vector vT2 = new Vector();
		for (int i = 0; i < T.length; i++)
		{
			if (T[i] > 0)
				vT2.addElement(new Long(T[i]));
		}

		T2 = new long[vT2.size()];
		for (int i = 0; i < vT2.size(); i++)
		{
			T2[i] = ((Long)vT2.elementAt(i)).longValue();
		}

		shortestTime = T2[0];

		for (int i = 0; i < T2.length; i++)
		{

			if (shortestTime > T2[i])
			{
				shortestTime = T2[i];
				minimum_index = i;
			}
		}

		for (int i = 0; i < T.length; i++)
		{
			if (T[i] == shortestTime)
				minimum_index = i;
		}

		return (int)minimum_index;
	}

	

	/**
	 * Returns the slot whose time is closest to 01:00, which stands for the earliest time of the
	 * next day. For example, 04:30 is 12600 s away and 12:00 is 39600 s away, so 04:30 wins. An
	 * exact match is left out, and ties go to the higher index.
	 */
	private int findIndexNearHour(long[] timeInSeconds)
	{
		long current_time;
		long shortestTime;
		long[] T2;
		long[] T = new long[9];

		current_time = toSeconds(1,0);

		for (int i = 0; i < timeInSeconds.length; i++)
		{
			T[i] = (timeInSeconds[i] - current_time);
			if (T[i] < 0)
				T[i] = -T[i];
		}

		long minimum_index = 0;

		Vector vT2 = new Vector();
		for (int i = 0; i < T.length; i++)
		{
			if (T[i] > 0)
				vT2.addElement(new Long(T[i]));
		}

		T2 = new long[vT2.size()];
		for (int i = 0; i < vT2.size(); i++)
		{
			T2[i] = ((Long)vT2.elementAt(i)).longValue();
		}

		shortestTime = T2[0];

		for (int i = 0; i < T2.length; i++)
		{

			if (shortestTime > T2[i])
			{
				shortestTime = T2[i];
				minimum_index = i;
			}
		}

		for (int i = 0; i < T.length; i++)
		{
			if (T[i] == shortestTime)
				minimum_index = i;
		}

		return (int)minimum_index;
	}

}
