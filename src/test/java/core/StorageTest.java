/*
 * Round-trips every Settings field through the record store my and reads time tables through
 * TimeTableLoader. fields lists the getters in the record's order, and set fills each field from a
 * few arguments, so a save, an overwrite and a load can be compared as arrays.
 */
package core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class StorageTest {

	private static Object[] fields() {
		return new Object[] { Settings.getCountryName(), Settings.getCityName(), Settings.getCityIndex(),
				Settings.getRamadanStart(), Settings.getLatitude(), Settings.getLongitude(),
				Settings.getTimeZone(), Settings.isDaylightSaving(), Settings.getSohurTime(),
				Settings.getCountryIndex(), Settings.getCalcMethod(), Settings.getAsrMode() };
	}

	/**
	 * Longitude, time zone, sohur time and the two method numbers are offsets of other arguments,
	 * so each call changes every field.
	 */
	private static void set(String country, String city, int cityIndex, long time, double latitude,
			boolean summer, int index) {
		Settings.setCountryName(country);
		Settings.setCityName(city);
		Settings.setCityIndex(cityIndex);
		Settings.setRamadanStart(time);
		Settings.setLatitude(latitude);
		Settings.setLongitude(latitude + 1);
		Settings.setTimeZone(latitude + 2);
		Settings.setDaylightSaving(summer);
		Settings.setSohurTime(time + 1);
		Settings.setCountryIndex(index);
		Settings.setCalcMethod(index + 1);
		Settings.setAsrMode(index + 2);
	}

	@Test
	public void settingsSaveAndLoadEveryFieldAndAFirstRunRecordStillLoads() throws Exception {
		EmsakiaMIDlet midlet = Phone.start();
		set("Saudi", "Makkah", 1, 1159056000000L, 21.42, false, 52);
		Object[] saved = fields();
		Settings.saveSettings();
		set("Egypt", "Cairo", 0, 0, 30.05, true, 14);
		Settings.loadSettings();
		assertArrayEquals(saved, fields());

		// the first run's record holds no calculation or Asr method
		RecordStore.deleteRecordStore("my");
		// The MIDlet's save writes the first-run record, which loads with 0 for the calculation
		// and Asr methods, so slots 10 and 11 of the expected array become 0.
		midlet.saveSettings();
		set("Egypt", "Cairo", 3, 5, 30.05, true, 14);
		Settings.loadSettings();
		saved[10] = 0;
		saved[11] = 0;
		assertArrayEquals(saved, fields());

		// a record store that holds no record yet takes the first save
		RecordStore.deleteRecordStore("my");
		// After that load, Settings holds 0 for both methods, so a first save into an empty store
		// gives the same array.
		Settings.saveSettings();
		set("Egypt", "Cairo", 3, 5, 30.05, true, 14);
		Settings.loadSettings();
		assertArrayEquals(saved, fields());
	}

	@Test
	public void timeTableLoadsThirtyThreeDaysAndAShortTableLeavesNone() {
		TimeTableLoader loader = new TimeTableLoader();
		loader.loadTimeTable("Cairo");
		assertEquals(33, loader.getStartTimes().length);
		assertEquals(15360, loader.getStartTimes()[0]);
		assertEquals(18900, loader.getEndTimes()[32]);
		// A table named Short leaves both arrays null rather than partly filled.
		loader.loadTimeTable("Short");
		assertNull(loader.getStartTimes());
		assertNull(loader.getEndTimes());
	}
}
