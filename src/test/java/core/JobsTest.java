/*
 * Drives the whole suite through Phone, which runs the MIDlet headless with the clock near 10:00,
 * and checks what each user action shows or saves. The static helpers wrap the common key
 * sequences. The left soft key (-6) opens the settings list, whose entries 0 to 3 lead to
 * language, the settings form, help and about. choose, change and back fire the same list commands
 * and item events the phone would. Each test starts the suite afresh with empty record stores,
 * except where Phone.restart keeps them, and reads the main screen's text through Phone.screen,
 * top to bottom.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** One test for each thing a user does, through the MIDlet as the phone starts it. */
public class JobsTest {

	/**
	 * Opens the store without creating it and reads its first record, so a missing store or record
	 * makes the test fail rather than read as empty.
	 */
	static DataInputStream record(String store) throws Exception {
		return new DataInputStream(new ByteArrayInputStream(RecordStore.openRecordStore(store, false).getRecord(1)));
	}

	/**
	 * The entry is selected before the command fires, so the command acts on it as a select key
	 * would on a real list.
	 */
	static void choose(List list, int index, Command select) throws Exception {
		list.setSelectedIndex(index, true);
		Phone.command(select, list);
	}

	static SettingsForm openSettings(PrayerCanvas main) throws Exception {
		return openSettings(main, main.settingsSelectCommand);
	}

	/**
	 * Arabic screens answer to their own select command, so Arabic callers pass
	 * settingsSelectArCommand; entry 1 of the settings list is the settings form.
	 */
	static SettingsForm openSettings(PrayerCanvas main, Command select) throws Exception {
		Phone.key(-6);
		choose(main.settingsList, 1, select);
		return (SettingsForm) Phone.await(main.settingsForm);
	}

	/**
	 * Setting the selection alone notifies no one; Phone.itemChanged then calls the form's item
	 * state listener as a user's change would.
	 */
	static void change(SettingsForm form, ChoiceGroup group, int index) throws Exception {
		group.setSelectedIndex(index, true);
		Phone.itemChanged(form, group);
	}

	/**
	 * Waits for the main screen so that the next key or paint acts there and not on the form.
	 */
	static void back(SettingsForm form) throws Exception {
		Phone.command(form.backCommand, form);
		Phone.await(form.mainScreen);
	}

	/**
	 * Entry 0 of the menu is the language list, and entry 1 of that list is Arabic.
	 */
	static void chooseArabic(PrayerCanvas main) throws Exception {
		Phone.key(-6);
		choose(main.settingsList, 0, main.settingsSelectCommand);
		choose(main.languageList, 1, main.selectCommand);
	}

	@Test
	public void startShowsTheSplashThenTheNoticeThenTheMainScreenAndSavesTheDefaults() throws Exception {
		// The first record of store my starts with the country and then the city, each written as
		// a UTF string, so they read back in that order.
		EmsakiaMIDlet midlet = Phone.launch();
		Phone.await(midlet.splashScreen);
		Phone.command(Alert.DISMISS_COMMAND, Phone.await(Alert.class));
		Phone.await(midlet.mainScreen);
		DataInputStream saved = record("my");
		assertEquals("Egypt", saved.readUTF());
		assertEquals("Cairo", saved.readUTF());
	}

	@Test
	public void mainScreenShowsCityDateRamadanDayAndTheEightTimes() throws Exception {
		// Phone.screen orders the drawn texts by their y, so the list runs city, date, Ramadan
		// day, then the eight times.
		Phone.start();
		// Umm al-Qura method with the summer hour: Emsak, Fajr, Sunrise, Dhuhr, Asr, Maghrib,
		// Isha and two thirds of the night
		assertEquals(Arrays.asList("Cairo - Egypt", "Thursday  21 Sep  2006", "1  Ramadan", "04:58", "05:18",
				"06:43", "12:48", "16:16", "18:53", "20:23", "01:49"), Phone.screen());
	}

	/**
	 * java.util.Timer names its threads Timer-N, so this counts every live timer in the JVM,
	 * including those of earlier suites.
	 */
	static int timerThreads() {
		int count = 0;
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().startsWith("Timer"))
				count++;
		return count;
	}

	@Test
	public void arrowsStepOneDayAndWrapBetweenTheLastAndFirstDay() throws Exception {
		Phone.start();
		int timers = timerThreads();
		// RIGHT and UP step a day forward and LEFT and DOWN a day back; from day 1 LEFT wraps to
		// day 30, and from day 30 UP wraps to day 1.
		Phone.gameKey(Canvas.LEFT);
		assertEquals(Arrays.asList("Friday  20 Oct  2006", "30  Ramadan"), Phone.screen().subList(1, 3));
		Phone.gameKey(Canvas.UP);
		assertEquals(Arrays.asList("Thursday  21 Sep  2006", "1  Ramadan"), Phone.screen().subList(1, 3));
		Phone.gameKey(Canvas.RIGHT);
		Phone.gameKey(Canvas.UP);
		assertEquals(Arrays.asList("Saturday  23 Sep  2006", "3  Ramadan"), Phone.screen().subList(1, 3));
		Phone.gameKey(Canvas.DOWN);
		assertEquals(Arrays.asList("Friday  22 Sep  2006", "2  Ramadan"), Phone.screen().subList(1, 3));
		// the keys start no timer thread of their own
		assertTrue(timerThreads() <= timers);
	}

	@Test
	public void cairoTakesFajrAndMaghribFromItsTableAndOtherCitiesKeepTheComputedTimes() throws Exception {
		EmsakiaMIDlet midlet = Phone.start();
		Phone.gameKey(Canvas.RIGHT);
		// 22 September: the table as it stands
		assertEquals(Arrays.asList("04:16", "17:52"), fajrAndMaghrib());
		// With the earlier step, ten RIGHT presses in all move from 21 September to 1 October.
		for (int i = 0; i < 9; i++)
			Phone.gameKey(Canvas.RIGHT);
		// 1 October: one hour on for the summer time
		assertEquals("Sunday  1 Oct  2006", Phone.screen().get(1));
		assertEquals(Arrays.asList("05:22", "18:41"), fajrAndMaghrib());

		SettingsForm form = openSettings(midlet.mainScreen);
		// Index 1 of the Egyptian cities is Alexandria; one RIGHT after back shows 22 September
		// again, so the city change brought the shown day back to the first day.
		change(form, form.cityGroup, 1);
		back(form);
		Phone.gameKey(Canvas.RIGHT);
		assertEquals(Arrays.asList("Alexandria - Egypt", "Friday  22 Sep  2006"), Phone.screen().subList(0, 2));
		assertEquals(Arrays.asList("05:23", "18:57"), fajrAndMaghrib());
	}

	/**
	 * After the city, date, Ramadan day and Emsak lines, indexes 4 and 8 hold Fajr and Maghrib.
	 */
	private static java.util.List<String> fajrAndMaghrib() {
		java.util.List<String> shown = Phone.screen();
		return Arrays.asList(shown.get(4), shown.get(8));
	}

	@Test
	public void menuOpensEachScreenAndEachBackReturns() throws Exception {
		PrayerCanvas main = Phone.start().mainScreen;
		Phone.key(-6);
		choose(main.settingsList, 0, main.settingsSelectCommand);
		// Back from the language list lands on the settings list, which the next choose uses
		// directly.
		Phone.command(main.backCommand, Phone.await(main.languageList));
		choose(main.settingsList, 2, main.settingsSelectCommand);
		Phone.command(main.helpBackCommand, Phone.await(main.helpForm));
		choose(main.settingsList, 3, main.settingsSelectCommand);
		// Dismissing the about alert returns to the settings list, not to the main screen.
		Phone.command(Alert.DISMISS_COMMAND, Phone.await(main.aboutAlert));
		Phone.await(main.settingsList);
		choose(main.settingsList, 1, main.settingsSelectCommand);
		back((SettingsForm) Phone.await(main.settingsForm));
		// Back from the settings form returns to the main screen, so the menu is opened again
		// before its own back command is tried.
		Phone.key(-6);
		Phone.command(main.settingsBackCommand, Phone.await(main.settingsList));
		Phone.await(main);
	}

	@Test
	public void arabicRelabelsTheScreensAndIsReadBackAtTheNextStart() throws Exception {
		PrayerCanvas main = Phone.start().mainScreen;
		chooseArabic(main);
		assertEquals("\u0636\u0628\u0637 \u0627\u0644\u0644\u063A\u0629", main.settingsList.getString(0));
		assertEquals("\u0627\u0644\u062F\u0648\u0644\u0647", main.settingsForm.countryGroup.getLabel());
		assertEquals("\u0627\u0644\u0642\u0627\u0647\u0631\u0629 - \u0645\u0635\u0631", Phone.screen().get(0));
		// The language is kept as the bytes of a two-letter code in the first record of
		// langRecord.
		assertEquals("ar", new String(RecordStore.openRecordStore("langRecord", false).getRecord(1)));

		// The restart keeps the stores, so the Ramadan day line comes up in Arabic at once, and
		// the menus now need the Ar commands.
		main = Phone.restart().mainScreen;
		assertEquals(" 1  \u0631\u0645\u0636\u0627\u0646", Phone.screen().get(2));
		Phone.key(-6);
		choose(main.settingsList, 0, main.settingsSelectArCommand);
		// Entry 0 of the language list is English, which relabels the screens and writes en back
		// to the store.
		choose(main.languageList, 0, main.selectArCommand);
		assertEquals("Cairo - Egypt", Phone.screen().get(0));
		assertEquals("Language settings", main.settingsList.getString(0));
		assertEquals("City", main.settingsForm.cityGroup.getLabel());
		assertEquals("en", new String(RecordStore.openRecordStore("langRecord", false).getRecord(1)));
	}

	@Test
	public void settingsFormSavesItsDatesAndItsChoicesChangeTheTimes() throws Exception {
		EmsakiaMIDlet midlet = Phone.start();
		SettingsForm form = openSettings(midlet.mainScreen);
		// Index 1 of each group is winter time, the Egyptian method and the Hanafi Asr; the times
		// change on the main screen once back is taken.
		change(form, form.seasonGroup, 1);
		change(form, form.calcMethodGroup, 1);
		change(form, form.asrMethodGroup, 1);
		back(form);
		// winter time, Egyptian angles (Fajr 19.5, Isha 17.5 degrees) and the Hanafi Asr
		assertEquals(Arrays.asList("03:56", "04:16", "05:43", "11:48", "16:10", "17:53", "19:11", "00:48"),
				Phone.screen().subList(3, 11));

		form = openSettings(midlet.mainScreen);
		Calendar start = Calendar.getInstance();
		start.set(2006, Calendar.SEPTEMBER, 24, 0, 0, 0);
		start.set(Calendar.MILLISECOND, 0);
		// The new dates are submitted through the fields' item commands, as the phone offers them
		// on a focused field, and are then found in store my.
		form.ramadanStartField.setDate(start.getTime());
		Phone.itemCommand(form.submitRamadanCommand, form.ramadanStartField, form);
		Calendar sohur = Calendar.getInstance();
		sohur.setTime(new Date(0));
		sohur.set(Calendar.HOUR_OF_DAY, 3);
		sohur.set(Calendar.MINUTE, 15);
		form.sohurField.setDate(sohur.getTime());
		Phone.itemCommand(form.submitSohurCommand, form.sohurField, form);
		// The record is walked by its layout: a two-byte length before each UTF string (country,
		// city), a four-byte city index, the Ramadan start as a long, three doubles and a boolean,
		// and then the sohur time as a long.
		DataInputStream saved = record("my");
		saved.skip(saved.readUnsignedShort());
		saved.skip(saved.readUnsignedShort() + 4);
		assertEquals(start.getTimeInMillis(), saved.readLong());
		saved.skip(3 * 8 + 1);
		sohur.setTimeInMillis(saved.readLong());
		// Only the hour and minute are compared, because the sohur value was built on the date of
		// the epoch; 03:15 gives 3 * 60 + 15 = 195.
		assertEquals(3 * 60 + 15, sohur.get(Calendar.HOUR_OF_DAY) * 60 + sohur.get(Calendar.MINUTE));
	}

	@Test
	public void aNewCountryStartsAtItsFirstCityInEnglishAndArabic() throws Exception {
		EmsakiaMIDlet midlet = Phone.start();
		SettingsForm form = openSettings(midlet.mainScreen);
		// Aswan is entry 2, so a country change has to reset the city index to 0 rather than keep
		// 2.
		change(form, form.cityGroup, 2);
		assertEquals("Aswan", Settings.getCityName());
		// Entry 52 of the English list is Saudi; its first city brings its own latitude and
		// longitude, and the time table then has no start times.
		change(form, form.countryGroup, 52);
		assertEquals(0, form.cityGroup.getSelectedIndex());
		assertEquals(Arrays.asList("Saudi", "Riyadh", 0, 24.71, 46.68), Arrays.asList(Settings.getCountryName(),
				Settings.getCityName(), Settings.getCityIndex(), Settings.getLatitude(), Settings.getLongitude()));
		assertNull(midlet.timeTable.getStartTimes());
		back(form);
		assertEquals("Riyadh - Saudi", Phone.screen().get(0));

		chooseArabic(midlet.mainScreen);
		form = openSettings(midlet.mainScreen, midlet.mainScreen.settingsSelectArCommand);
		// The Arabic country list has its own order, so index 2 there is Egypt, while Settings
		// keeps the English names and the 33-day Cairo table is back.
		change(form, form.cityGroup, 1);
		change(form, form.countryGroup, 2);
		assertEquals("\u0627\u0644\u0642\u0627\u0647\u0631\u0629", form.cityGroup.getString(0));
		assertEquals(Arrays.asList("Egypt", "Cairo", 0), Arrays.asList(Settings.getCountryName(),
				Settings.getCityName(), Settings.getCityIndex()));
		assertEquals(33, midlet.timeTable.getStartTimes().length);
	}

	@Test
	public void everyCountryListsItsCitiesInEnglishAndArabic() throws Exception {
		EmsakiaMIDlet midlet = Phone.start();
		SettingsForm form = openSettings(midlet.mainScreen);
		// Counts each English country's cities, then checks each count through the Arabic list,
		// where arabicCountryIndexes[i] is the Arabic position of English index i.
		int[] cities = new int[SettingsForm.countryNamesEn.length];
		for (int i = 0; i < cities.length; i++) {
			change(form, form.countryGroup, i);
			cities[i] = form.cityGroup.size();
			assertTrue(SettingsForm.countryNamesEn[i], cities[i] > 0);
			// Each country change leaves its first city in Settings.
			assertEquals(form.cityGroup.getString(0), Settings.getCityName());
		}
		Phone.command(form.backCommand, form);
		chooseArabic(midlet.mainScreen);
		for (int i = 0; i < cities.length; i++) {
			change(form, form.countryGroup, SettingsForm.arabicCountryIndexes[i]);
			assertEquals(SettingsForm.countryNamesEn[i], cities[i], form.cityGroup.size());
		}
	}

	@Test
	public void helpShowsTheLinesOfTheLanguageAndAboutShowsTheAboutText() throws Exception {
		PrayerCanvas main = Phone.start().mainScreen;
		// Item 2 of the help form holds the soft-key line; in Arabic the form has six items and
		// the same slot holds the Arabic line.
		assertEquals("Left soft key: menu. Right soft key: exit.\n", ((StringItem) main.helpForm.get(2)).getText());
		Phone.key(-6);
		choose(main.settingsList, 3, main.settingsSelectCommand);
		assertTrue(main.aboutAlert.getString().startsWith("Emsakiya \nPrayer times are estimated"));
		Phone.command(Alert.DISMISS_COMMAND, main.aboutAlert);

		chooseArabic(main);
		assertEquals(6, main.helpForm.size());
		assertEquals("\u0627\u0644\u0645\u0641\u062A\u0627\u062D \u0627\u0644\u0623\u064A\u0633\u0631: "
				+ "\u0627\u0644\u0642\u0627\u0626\u0645\u0629. \u0627\u0644\u0645\u0641\u062A\u0627\u062D "
				+ "\u0627\u0644\u0623\u064A\u0645\u0646: \u062E\u0631\u0648\u062C.\n",
				((StringItem) main.helpForm.get(2)).getText());
	}

	@Test
	public void rightSoftKeyAsksNoReturnsAndYesEndsTheMidlet() throws Exception {
		EmsakiaMIDlet midlet = Phone.start();
		PrayerCanvas main = midlet.mainScreen;
		// Key -7 is the right soft key, which asks before exiting; after yes, the emulator no
		// longer reports this MIDlet as current.
		Phone.key(-7);
		Phone.command(main.noCommand, Phone.await(main.exitConfirmAlert));
		Phone.await(main);
		Phone.key(-7);
		Phone.command(main.yesCommand, Phone.await(main.exitConfirmAlert));
		assertFalse(MIDletBridge.getCurrentMIDlet() == midlet);
	}

	@Test
	public void alarmScreenShowsAtAPrayersMinuteAndItsBackReturns() throws Exception {
		EmsakiaMIDlet midlet = Phone.start();
		SettingsForm form = openSettings(midlet.mainScreen);
		// Waits until the second is 50 or less, so that setting sohur to now and running the task
		// fall in the same minute even after some delay.
		while (Calendar.getInstance().get(Calendar.SECOND) > 50)
			Thread.sleep(500);
		form.sohurField.setDate(new Date());
		Phone.itemCommand(form.submitSohurCommand, form.sohurField, form);
		back(form);
		// The task is run directly rather than waiting for the timer; slot 8 is the sohur time, so
		// the alarm names it.
		midlet.mainScreen.refreshTask.run();
		PrayerAlarmCanvas alarm = Phone.await(PrayerAlarmCanvas.class);
		assertEquals(8, alarm.index);
		Phone.command(alarm.backCommand, alarm);
		Phone.await(midlet.mainScreen);
	}

	@Test
	public void theDaysLatestTimeAlarmsThenTheSchedulerMovesOnOnceAndLeavesTheShownDay() throws Exception {
		EmsakiaMIDlet midlet = Phone.start();
		PrayerScheduler scheduler = midlet.mainScreen.refreshTask;
		// times is the live array of today's data, which the scheduler rewrites in place, so later
		// reads of the same reference show the move.
		int[][] times = midlet.mainScreen.getTodayData().times;
		String today = Arrays.deepToString(times);
		try {
			// At slot 5, Isha, the scheduler raises that slot's alarm.
			Phone.clock(times[5][0], times[5][1]);
			scheduler.run();
			assertEquals(5, Phone.await(PrayerAlarmCanvas.class).index);

			// Seventeen minutes later one run moves today's data to the next day, and three more
			// runs must leave it there.
			Phone.clock(times[5][0], times[5][1] + 17);
			scheduler.run();
			String tomorrow = Arrays.deepToString(times);
			assertFalse(today.equals(tomorrow));
			for (int i = 0; i < 3; i++)
				scheduler.run();
			assertEquals(tomorrow, Arrays.deepToString(times));
			// The screen still shows the first day's Fajr and Maghrib, so moving today's data
			// leaves the shown day as it was.
			assertEquals(Arrays.asList("05:18", "18:53"), fajrAndMaghrib());
		} finally {
			// Puts the clock back to 10:00 for later tests, even if an assertion failed.
			Phone.clock(10, 0);
		}
	}

	@Test
	public void refreshCountsTheDayFromTheStartAndTheResetTaskReturnsToToday() throws Exception {
		EmsakiaMIDlet midlet = Phone.start();
		SettingsForm form = openSettings(midlet.mainScreen);
		Calendar start = Calendar.getInstance();
		// A start four days back makes today Ramadan day 5; the expected date follows the screen's
		// format, with two spaces before the day and the year.
		start.add(Calendar.DAY_OF_MONTH, -4);
		form.ramadanStartField.setDate(start.getTime());
		Phone.itemCommand(form.submitRamadanCommand, form.ramadanStartField, form);
		back(form);
		Calendar today = Calendar.getInstance();
		java.util.List<String> expected = Arrays.asList(PrayerCanvas.ENGLISH_WEEKDAYS[today.get(Calendar.DAY_OF_WEEK) - 1]
				+ "  " + today.get(Calendar.DAY_OF_MONTH) + " " + PrayerCanvas.ENGLISH_MONTHS[today.get(Calendar.MONTH)]
				+ "  " + today.get(Calendar.YEAR), "5  Ramadan");
		assertEquals(expected, Phone.screen().subList(1, 3));
		Phone.gameKey(Canvas.RIGHT);
		Phone.gameKey(Canvas.RIGHT);
		assertEquals("7  Ramadan", Phone.screen().get(2));
		// After two RIGHT presses show day 7, ResetTask brings the screen back to today and clears
		// the key count.
		new ResetTask(midlet.mainScreen.refreshTask).run();
		assertEquals(expected, Phone.screen().subList(1, 3));
		assertEquals(0, midlet.mainScreen.keyPressCount);
	}
}
