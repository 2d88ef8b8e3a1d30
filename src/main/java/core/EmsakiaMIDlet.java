package core;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Main MIDlet. Loads the saved settings and language, picks the date to show, then builds the main
 * and splash screens. It also acts as the command listener for the main screen's menus.
 */
public class EmsakiaMIDlet  extends MIDlet implements CommandListener {
	final PrayerCanvas mainScreen;
	Display  display;
	String  language="";

	Date date;
	SplashCanvas splashScreen;
	TimeTableLoader timeTable;
	boolean firstRun = false;
	RecordStore settingsStore;

	public EmsakiaMIDlet() {
		display = Display.getDisplay(this);

		timeTable = new TimeTableLoader();

		date = new Date();// or new java.util.Date()
		// Load saved settings:
		try {
			Settings.loadSettings();
		} catch (RecordStoreFullException ex) {
			ex.printStackTrace();
		} catch (RecordStoreNotFoundException ex) {
			// No such settings saved,
			// set default values:

			Settings.setCountryName("Egypt");
			Settings.setCityName("Cairo");
			Settings.setCityIndex(0);
			Settings.setCountryIndex(14);
			Settings.setLatitude(30.05);
			Settings.setLongitude(31.25);
			Settings.setTimeZone(2.0);
			Settings.setDaylightSaving(true);
			Settings.setCalcMethod(0);
			Settings.setAsrMode(0);

			// The default Ramadan start keeps today's time of day but moves the date to 21
			// September 2006. Calendar months start at 0, so 8 means September.
			Calendar c = Calendar.getInstance();
			c.setTime(new Date());// when started Calendar.getInstance() gives
									// todays original date
			c.set(Calendar.DAY_OF_MONTH, 21);
			c.set(Calendar.MONTH, 8); // month+1
			c.set(Calendar.YEAR, 2006);

			Settings.setRamadanStart(c.getTime().getTime());

			// The default sohur time keeps the current seconds and milliseconds but sets 03:30 on 1
			// January 1970. Its millisecond value depends on the device time zone.
			Calendar c2 = Calendar.getInstance();
			c2.setTime(new Date());// when started Calendar.getInstance() gives
									// todays original date
			c2.set(Calendar.DAY_OF_MONTH, 1);
			c2.set(Calendar.MONTH, 0);
			c2.set(Calendar.YEAR, 1970);
			
			c2.set(Calendar.HOUR_OF_DAY,3);
			c2.set(Calendar.MINUTE,30);

			Settings.setSohurTime(c2.getTime().getTime());

			// This writes the defaults right away, so a later launch finds the record store and
			// skips this branch.
			saveSettings();
			firstRun = true;
			ex.printStackTrace();
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
		}

		try {

			// This throws if "langRecord" does not exist, so the catch falls back to the device
			// locale.
			RecordStore.openRecordStore("langRecord", false).closeRecordStore();

			language = loadLanguage();

		} catch (Exception ex) {

			ex.printStackTrace();
			// The locale can be a full tag such as "ar-EG", or missing; any Arabic locale gives "ar"
			// and every other one "en", the two values the checks elsewhere know.
			String locale = System.getProperty("microedition.locale");
			language = (locale != null && locale.startsWith("ar")) ? "ar" : "en";

		}

		if (isWithinCurrentPeriod()) {
			
	
			
			// Both branches only read the current time, so a date inside the period is kept as it
			// is.
			if (date.getTime() != Settings.getRamadanStart()) {
				
				date.getTime();
				
			}

			else {
				
				date.getTime();
			}
			
		}

		else {
			// The date is outside the 29-day window after the Ramadan start, so the view snaps back
			// to the Ramadan start.
			date.setTime(Settings.getRamadanStart());
		}

		timeTable.loadTimeTable(Settings.getCityName());
		System.out.println("tawn name in tt true time"+Settings.getCityName());
		mainScreen = new PrayerCanvas(this, date);

		splashScreen = new SplashCanvas(this, mainScreen);

		

	}

	protected void startApp() throws MIDletStateChangeException {
		// Display the splash screen:
				display.setCurrent(splashScreen);

		
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional)
			throws MIDletStateChangeException {

		try {

			String midletName = this.getClass().getName();

			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());// when started Calendar.getInstance()
											// gives todays original date

			long eventDateTime;

			// The alarm hour and minute come from Settings.nextPrayerHour and
			// Settings.nextPrayerMinute, cast to int. Any fraction is dropped.
			calendar.set(Calendar.HOUR_OF_DAY, (int) Settings.nextPrayerHour);
			calendar.set(Calendar.MINUTE, (int) Settings.nextPrayerMinute);
			eventDateTime = calendar.getTime().getTime();

			// The restart alarm is set one minute (60000 ms) earlier than the computed time.
			eventDateTime -= 60000;
			// Register an alarm to restart the midlet

			// The alarm must be registered before notifyDestroyed(), because the MIDlet stops
			// right after that call.
			PushRegistry.registerAlarm(midletName, eventDateTime);
		} catch (ConnectionNotFoundException ex) {
			ex.printStackTrace();
		} catch (ClassNotFoundException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// This is reached even when registering the alarm fails, because every exception is caught
		// above.
		notifyDestroyed();
	}

	public void commandAction(Command cmd, Displayable d) {
		// d is screen
		// cmd is command
		System.out.println("pppppppppppppppppppplist" + cmd.getLabel());

		if ((cmd == mainScreen.settingsBackCommand) || (cmd == mainScreen.settingsBackArCommand)) {
			System.out.println("in command back");
			// Display main screen:
			display.setCurrent(mainScreen);

		} else if ((cmd == mainScreen.helpBackCommand) || (cmd == mainScreen.helpBackArCommand)) {
			display.setCurrent(mainScreen.settingsList);
		} else if ((cmd == mainScreen.yesCommand) || (cmd == mainScreen.yesArCommand)) {

			try {
				destroyApp(true);
			} catch (MIDletStateChangeException ex) {
				ex.printStackTrace();
			}

		} else if ((cmd == mainScreen.noCommand) || (cmd == mainScreen.noArCommand)) {

			display.setCurrent(mainScreen);
		}

		else if (((cmd == mainScreen.settingsSelectCommand) || (cmd == mainScreen.settingsSelectArCommand))
				&& d == mainScreen.settingsList) {
				System.out.println("pppppppppppppppppppplist" + cmd.getLabel());
				// Menu order: 0 opens language, 1 settings, 2 options, 3 about.
				switch (mainScreen.settingsList.getSelectedIndex()) {
				// Language selection:
				case 0:
					display.setCurrent(mainScreen.languageList);
					break;

				case 1:
			
					Display.getDisplay(this).setCurrent(mainScreen.settingsForm);
					break;

				case 2:
					display.setCurrent(mainScreen.helpForm);
					break;
				case 3:

					if (language.equals("ar")) {
						mainScreen.aboutAlert
								.setString("إمساكية\nيتم حساب مواقيت الصلاة من خلال معادلات رياضية. و قد روعيت الدقة لتكون أقرب ما يمكن إلى المواقيت الصحيحة"
										+ " الإصدار 1.00.15"
										+ "التاريخ: 29 يوليو 2006\n"
										+ "حقوق الطبع محفوظة لدي شركة سامبل سوفت 2003-2006\n"
										+ "www.samplesoft.example\n"
										+ "البريد الالكتروني\n"
										+ "Email: info@samplesoft.example");
					} else {

						mainScreen.aboutAlert
								.setString("Emsakiya \nPrayer times are estimated through mathematical calculations, and we carefully adjust them to be closer to actual prayer times.\n"
										+ "Version : 1.00.15 \n"
										+ "Date: 29 July 2006 \n"
										+ "Copyright @ 2003-2006 by SampleSoft Ltd.\n"
										+ "http://www.samplesoft.example \n"
										+ "Email: info@samplesoft.example");
					}
					// Case 3 falls through into default, which only breaks.
					display.setCurrent(mainScreen.aboutAlert, mainScreen.settingsList);
				default:
					break;
				}

		} else if ((cmd == mainScreen.backCommand) || (cmd == mainScreen.backArCommand)) {
			display.setCurrent(mainScreen.settingsList);
		} else if ((cmd == mainScreen.selectCommand) || (cmd == mainScreen.selectArCommand)) {
			if (d == mainScreen.languageList) {

				// Index 0 selects English and index 1 selects Arabic. Any other index leaves the
				// language unchanged.
				if (mainScreen.languageList.getSelectedIndex() == 0) {
					language = "en";
					Alert alert = new Alert("Emsakiya", "Selected", null,
							AlertType.CONFIRMATION);

					mainScreen.applyEnglish();
					mainScreen.settingsForm.applyEnglishLabels();
					PrayerCanvas.saveLanguage("en");
					display.setCurrent(alert, mainScreen.settingsList);

				} else if (mainScreen.languageList.getSelectedIndex() == 1)

				{
					language = "ar";
					Alert alert = new Alert("إمساكية", "تم الاختيار", null,
							AlertType.CONFIRMATION);
					mainScreen.applyArabic();
					mainScreen.settingsForm.applyArabicLabels();
					display.setCurrent(alert, mainScreen.settingsList);
					PrayerCanvas.saveLanguage("ar");
						
				}

			}
		}

	}

	public static String loadLanguage() throws RecordStoreFullException,
			RecordStoreNotFoundException, RecordStoreException {
		// Open the existing language record store
		final RecordStore s = RecordStore.openRecordStore("langRecord", false);

		// This reads only record id 1. The stored bytes are decoded with the platform default
		// encoding.
		String language = new String(s.getRecord(1));
		s.closeRecordStore();
		return language;

	}

	public final boolean isWithinCurrentPeriod() {

		// The window is inclusive at both ends: 29 days * 24 * 3600 * 1000 = 2,505,600,000 ms
		// after the Ramadan start.
		if (date.getTime() >= Settings.getRamadanStart()
				&& date.getTime() <= (Settings.getRamadanStart() + 29L * 24 * 3600 * 1000)) {

			return true;

		}

		else {
			return false;
		}
	}
	
	public final String getLanguage() {


		return language;

	}
	
	
	/**
	 * Each call appends a new record and never replaces an existing one. If the store cannot be
	 * opened, settingsStore stays null or stale, and the write below fails into its own catch.
	 */
	public final void saveSettings() {

		try {
			settingsStore = RecordStore.openRecordStore("my", true);

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// Write the settings in a fixed order

			ByteArrayOutputStream dataArray = new ByteArrayOutputStream();
			DataOutputStream outData = new DataOutputStream(dataArray);
			// Field order is the record format: country, city, city index, Ramadan start, latitude,
			// longitude, time zone, DST, sohur time, country index. Any reader must decode in this same
			// order.
			outData.writeUTF(Settings.getCountryName());

			outData.writeUTF(Settings.getCityName());

			outData.writeInt(Settings.getCityIndex());

			outData.writeLong(Settings.getRamadanStart());

			outData.writeDouble(Settings.getLatitude());

			outData.writeDouble(Settings.getLongitude());

			outData.writeDouble(Settings.getTimeZone());

			outData.writeBoolean(Settings.isDaylightSaving());

			outData.writeLong(Settings.getSohurTime());

			outData.writeInt(Settings.getCountryIndex());

			// This flush is required, or the data won't be properly written.
			outData.flush(); // required, data won't be properly written until
								// you do this
			// Add the new settings to the record store
			byte data[] = dataArray.toByteArray();
			settingsStore.addRecord(data, 0, data.length);
			// Clean up:
			dataArray.reset();
			dataArray.close();
			outData.close();

		} catch (Exception ex) {
			ex.printStackTrace();

		}
		try {
			settingsStore.closeRecordStore();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

}
