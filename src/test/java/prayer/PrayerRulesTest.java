/*
 * Checks PrayerCalculator, PrayerTimes and TableReader directly, without the MIDlet. The
 * calculator works from the latitude, longitude and time zone held in Settings, so cairo resets
 * them before each test. compute configures a calculator for one method and a Shafi or Hanafi Asr,
 * then fills a PrayerTimes for a day in 2006. The slots read are 0 Fajr, 3 Asr, 4 Maghrib, 5 Isha,
 * and 6 to 8 two thirds of the night, Emsak and sohur.
 */
package prayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;

import core.Settings;

public class PrayerRulesTest {

	@Before
	public void cairo() {
		Settings.setLatitude(30.05);
		Settings.setLongitude(31.25);
		Settings.setTimeZone(2.0);
	}

	private static PrayerTimes compute(int method, boolean shafi, int day, int month) {
		PrayerCalculator calculator = new PrayerCalculator();
		calculator.configure(method, shafi);
		PrayerTimes times = new PrayerTimes();
		// The date array is day, month, year; the last argument is passed as false in every call
		// here.
		calculator.computeTimes(new int[] { day, month, 2006 }, times, false);
		return times;
	}

	private static int minutes(PrayerTimes times, int slot) {
		return times.times[slot][0] * 60 + times.times[slot][1];
	}

	@Test
	public void eachMethodTakesItsFajrAndIshaAngles() {
		int[] fajr = new int[5];
		int[] isha = new int[5];
		// Method numbers 0 to 4 are Umm al-Qura, Egyptian, Karachi, ISNA and the League, in the
		// order the angle comments below use.
		for (int method = 0; method < 5; method++) {
			PrayerTimes times = compute(method, true, 21, 9);
			fajr[method] = minutes(times, 0);
			isha[method] = minutes(times, 5);
		}
		// Fajr: 19.5 (Egyptian) before 19 (Umm al-Qura) before 18 (Karachi, League) before 15 (ISNA)
		assertTrue(fajr[1] < fajr[0] && fajr[0] < fajr[2] && fajr[2] == fajr[4] && fajr[4] < fajr[3]);
		// Isha: 15 (ISNA) before 17 (League) before 17.5 (Egyptian) before 18 (Karachi)
		assertTrue(isha[3] < isha[4] && isha[4] < isha[1] && isha[1] < isha[2]);
		assertEquals(4 * 60 + 16, fajr[1]);
		assertEquals(19 * 60 + 11, isha[1]);
		// Umm al-Qura: Isha 90 minutes after Maghrib
		PrayerTimes ummAlQura = compute(0, true, 21, 9);
		assertEquals(minutes(ummAlQura, 4) + 90, isha[0]);
	}

	@Test
	public void hanafiAsrComesWhenShadowsAreTwiceAsLong() {
		// With the Egyptian method, true (Shafi) gives Asr at 15:16, and false (Hanafi) moves it
		// to 16:10.
		assertEquals(15 * 60 + 16, minutes(compute(1, true, 21, 9), 3));
		assertEquals(16 * 60 + 10, minutes(compute(1, false, 21, 9), 3));
	}

	@Test
	public void leapYearsCount29February() {
		PrayerCalculator calculator = new PrayerCalculator();
		calculator.configure(1, true);
		PrayerTimes february29 = new PrayerTimes();
		PrayerTimes march1 = new PrayerTimes();
		calculator.computeTimes(new int[] { 29, 2, 2024 }, february29, false);
		calculator.computeTimes(new int[] { 1, 3, 2024 }, march1, false);
		// If 29 February were folded into 1 March, both days would give equal times.
		assertFalse(Arrays.deepEquals(february29.times, march1.times));
	}

	@Test
	public void highLatitudesFillFajrAndIshaFromLatitude45() {
		// at 55 degrees in June the sun never goes 18 degrees below the horizon
		Settings.setLatitude(55.0);
		PrayerTimes june = compute(2, true, 21, 6);
		// Fajr stays after midnight and before slot 1, and Isha stays after Maghrib and before
		// midnight.
		assertTrue(0 < minutes(june, 0) && minutes(june, 0) < minutes(june, 1));
		assertTrue(minutes(june, 4) < minutes(june, 5) && minutes(june, 5) < 24 * 60);

		Settings.setLatitude(70.0);
		compute(2, true, 21, 6);
		// A latitude past 45 is clamped in Settings itself, keeping its sign, as the southern case
		// shows with -45.
		assertEquals(45.0, Settings.getLatitude(), 0);

		// the same in the south, at 55 degrees in December
		Settings.setLatitude(-55.0);
		PrayerTimes december = compute(2, true, 21, 12);
		assertTrue(0 < minutes(december, 0) && minutes(december, 0) < minutes(december, 1));
		assertTrue(minutes(december, 4) < minutes(december, 5) && minutes(december, 5) < 24 * 60);

		Settings.setLatitude(-70.0);
		compute(2, true, 21, 12);
		assertEquals(-45.0, Settings.getLatitude(), 0);
	}

	@Test
	public void sohoorGivesTwoThirdsOfTheNightEmsakAndTheSohurTime() {
		Calendar sohur = Calendar.getInstance();
		sohur.set(1970, Calendar.JANUARY, 1, 3, 30);
		Settings.setSohurTime(sohur.getTime().getTime());
		PrayerTimes times = new PrayerTimes();
		// Maghrib 18:00, Fajr 04:10: 610 minutes of night, two thirds after midnight
		times.times[4] = new int[] { 18, 0 };
		times.times[0] = new int[] { 4, 10 };
		// 610 * 2 / 3 is about 406 minutes, and 18:00 plus 406 gives 00:46; Emsak is Fajr less 20
		// minutes, 03:50; the sohur slot copies the setting, 03:30.
		times.computeSohoor();
		assertEquals("00:46 03:50 03:30", text(times));
		// Maghrib 19:00, Fajr 01:30: two thirds fall before midnight; Emsak borrows an hour
		times.times[4] = new int[] { 19, 0 };
		times.times[0] = new int[] { 1, 30 };
		// 390 minutes of night, two thirds 260, so 19:00 plus 260 gives 23:20; 01:30 less 20
		// minutes gives 01:10.
		times.computeSohoor();
		assertEquals("23:20 01:10 03:30", text(times));
	}

	private static String text(PrayerTimes t) {
		StringBuffer s = new StringBuffer();
		// Formats slots 6 to 8 as zero-padded hh:mm joined by single spaces.
		for (int slot = 6; slot < 9; slot++)
			s.append(slot > 6 ? " " : "").append(t.times[slot][0] < 10 ? "0" : "").append(t.times[slot][0])
					.append(t.times[slot][1] < 10 ? ":0" : ":").append(t.times[slot][1]);
		return s.toString();
	}

	@Test
	public void tableReaderSplitsEachRowAndAMissingTableHasNoRows() {
		// The /Egypt resource's first row holds Cairo's latitude, longitude and time zone; a
		// missing resource parses to no rows instead of failing.
		TableReader egypt = new TableReader("/Egypt");
		egypt.parse();
		assertEquals("Cairo", egypt.getNames()[0]);
		assertEquals(30.05, egypt.getFirstValues()[0], 0);
		assertEquals(31.25, egypt.getSecondValues()[0], 0);
		assertEquals(2.0, egypt.getThirdValues()[0], 0);

		TableReader missing = new TableReader("/Atlantis");
		missing.parse();
		assertEquals(0, missing.getNames().length);
	}
}
