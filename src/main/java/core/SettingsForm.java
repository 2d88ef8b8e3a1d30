/*
 * Builds the settings screen of a MIDlet: a Form whose date, time and popup items read their
 * starting values from the static Settings store and write user changes back to it, usually
 * followed by Settings.saveSettings. Country and city popups are linked: choosing a country
 * rebuilds the city popup from a TableReader table named after the English country name. Choosing
 * a city copies that row's name, latitude, longitude and time zone into Settings and reloads the
 * MIDlet's time table. Arabic and English modes share one set of items; applyArabicLabels and
 * applyEnglishLabels rebuild the popups, swap commands and translate country positions between the
 * two list orders. The Back command saves, refreshes the main canvas and returns to it.
 */
package core;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;

import prayer.TableReader;

/**
 * All items, commands and the shared alert are fields so the anonymous listeners and the label
 * methods can reach them; the stored language decides which command of each pair is attached.
 */
public final class SettingsForm extends Form implements CommandListener, ItemStateListener
{

	DateField ramadanStartField;

	/**
	 * backCommand and arabicBackCommand do the same job; after either label method runs, one of
	 * them is attached to the form.
	 */
	Command backCommand;

	Command arabicBackCommand;

	PrayerCanvas mainScreen;

	EmsakiaMIDlet appMidlet;

	ChoiceGroup seasonGroup;

	DateField sohurField;

	/**
	 * Parsed table of the current country; its names and first, second and third value arrays are
	 * indexed by city position and feed city name, latitude, longitude and time zone in Settings.
	 * Replaced on each loadCities call.
	 */
	TableReader cityTable;

	ChoiceGroup countryGroup;

	ChoiceGroup cityGroup;

	ChoiceGroup calcMethodGroup;

	ChoiceGroup asrMethodGroup;

	/**
	 * The submit and save commands form English and Arabic pairs; each date item carries one
	 * command of its pair, switched by the label methods, and its ItemCommandListener accepts
	 * either.
	 */
	Command submitRamadanCommand;

	Command saveRamadanCommand;

	Command submitSohurCommand;

	Command saveSohurCommand;

	/**
	 * One confirmation alert is reused for every message; each handler sets its text before
	 * showing it, and the label methods set its title.
	 */
	Alert alert;

	/**
	 * Both streams are set only while readCityResource runs and are closed in its finally block.
	 */
	InputStream resourceStream;

	DataInputStream cityReader;

	/**
	 * Scratch buffer for Arabic city names read by readCityResource; loadCities empties it after
	 * copying into cityGroup.
	 */
	Vector cityNames = new Vector();
	public static final String[] countryNamesEn = { "Afghanistan", "Albania",
			"Algeria", "Angola", "Bahrain", "Belgium", "Bosnia", "Bulgaria",
			"Cameroon", "Chad", "China", "Cote divoire", "Denmark", "Djibouti",
			"Egypt", "Finland", "France", "Germany", "Ghana", "Greece",
			"Hong Kong", "Hungary", "Iceland", "India", "Indonesia", "Iran",
			"Iraq", "Ireland", "Italy", "Japan", "Jordan", "Kenya", "Kuwait",
			"Lebanon", "Libya", "Luxembourg", "Mali", "Malaysia", "Maldives",
			"Malta", "Mauritania", "Morocco", "Netherlands", "Nigeria",
			"Norway", "Oman", "Pakistan", "Palestine", "Poland", "Portugal",
			"Qatar", "Russia", "Saudi", "Senegal", "Singapore", "Somalia",
			"South Korea", "South Africa", "Spain", "Srilanka", "Sudan",
			"Sweden", "Syria", "Taiwan", "Thailand", "Tunisia", "Turkey",
			"UAE", "UK", "Vietnam", "Yemen", "Yugoslavia", "Zambia",
			"Zimbabwe" };
	/**
	 * Arabic country names in display order, which differs from countryNamesEn; position i names
	 * the country countryNamesEn[countryCodes[i]]. Some entries carry spaces that
	 * populateCountries trims.
	 */
	public static final String[] countryNamesAr = { "الجزائر", "البحرين", "مصر",
			"الأردن", "الكويت", "ليبيا", "موريتانيا", "المغرب", "عمان", "قطر",
			"السعودية", "تونس", "الإمارات", "اليمن", "سوريا", "لبنان",
			"العراق", "ايران", "افغانستان", "باكستان", "بلجيكا ", "بلغاريا",
			"الدنمارك", "فنلندا", "فرنسا", "ألمانيا", "اليونان", "أيرلندا",
			"إيطاليا", "هولندا", "البرتغال", "روسيا", "أسبانيا", "السويد",
			"تركيا", "انجلترا", "البانيا", "المجر", "ايزلاندا", "لوكسمبورج",
			"مالطا", "النوريج", "بولندا", "يوغسلافيا", "الصين", "هونكونج",
			"الهند", "اندونسيا", "اليابان", "مالزيا", "الملديف", "فلسطين",
			"سنغافورة", "كوريا الجنوبية", "سريلانكا", "تايوان", "تايلاند",
			"فيتنام", "انجولا", "الكاميرون", "تشاد", "كوتيفوار", "جيبوتي",
			"غانا", "كينيا", "مالي", "نيجيريا", "السنغال", "الصومال",
			"جنوب افريقيا", "السودان", "زامبيا", "زيمبابوي", "سارايفو" };
	// Maps each position of the Arabic country list to its index in countryNamesEn.
	public static final int[] countryCodes = { 2, 4, 14, 30, 32, 34, 40, 41,
			45, 50, 52, 65, 67, 70, 62, 33, 26, 25, 0, 46, 5, 7, 12, 15, 16,
			17, 19, 27, 28, 42, 49, 51, 58, 61, 66, 68, 1, 21, 22, 35, 39, 44,
			48, 71, 10, 20, 23, 24, 29, 37, 38, 47, 54, 56, 59, 63, 64, 69, 3,
			8, 9, 11, 13, 18, 31, 36, 43, 53, 55, 57, 60, 72, 73, 6 };
	// Maps each index of countryNamesEn to its position in the Arabic country list.
	public static final int[] arabicCountryIndexes = { 18, 36, 0, 58, 1, 20,
			73, 21, 59, 60, 44, 61, 22, 62, 2, 23, 24, 25, 63, 26, 45, 37, 38,
			46, 47, 17, 16, 27, 28, 48, 3, 64, 4, 15, 5, 39, 65, 49, 50, 40, 6,
			7, 29, 66, 41, 8, 19, 51, 42, 30, 9, 31, 10, 67, 52, 68, 53, 69,
			32, 54, 70, 33, 14, 55, 56, 11, 34, 12, 35, 57, 13, 43, 71, 72 };

	/**
	 * Builds every item with English labels, registers the listeners, then calls one label method
	 * to rebuild texts and selections for the stored language. mainScreen.midlet must already be
	 * set, since appMidlet and the language check read it.
	 */
	public SettingsForm(PrayerCanvas mainScreen) {
		super("");
		this.mainScreen = mainScreen;
		this.appMidlet = mainScreen.midlet;

		this.alert = new Alert("", null, null, AlertType.CONFIRMATION);
		this.submitRamadanCommand = new Command("submit", Command.ITEM, 1);
		this.saveRamadanCommand = new Command("حرر", Command.ITEM, 1);
		this.submitSohurCommand = new Command("submit", Command.ITEM, 1);
		this.saveSohurCommand = new Command("حرر", Command.ITEM, 1);

		ramadanStartField = new DateField("Begining of Ramadan",
				DateField.DATE);
		Date date = new Date();
		// The Ramadan start date is kept in Settings as epoch milliseconds.
		date.setTime(Settings.getRamadanStart());
		ramadanStartField.setDate(date);
		this.append(ramadanStartField);

		// Saves the Ramadan start only when the item's save or submit command is invoked; either
		// command counts so the same listener serves both languages.
		ramadanStartField.setItemCommandListener(new ItemCommandListener() {
			public final void commandAction(Command c, Item i) {
				if (c == saveRamadanCommand
						|| c == submitRamadanCommand) {
					if (i == ramadanStartField) {
						if (appMidlet.getLanguage().equals("ar")) {
							alert.setString("تم الحفظ");
						} else {
							alert.setString("Saved ");
						}
						// setCurrent with an Alert returns the display to this form once the alert
						// is dismissed; the write and save below run right after it is shown.
						Display.getDisplay(appMidlet).setCurrent(alert);
						Settings.setRamadanStart(ramadanStartField.getDate()
								.getTime());
						Settings.saveSettings();
					}
				}
			}
		});

		this.backCommand = new Command("Back", Command.BACK, 1);
		this.arabicBackCommand = new Command("رجوع", Command.BACK, 1);
		this.setCommandListener(this);

		this.seasonGroup = new ChoiceGroup("Season", Choice.POPUP);
		this.seasonGroup.append("Summer", null);
		this.seasonGroup.append("Winter", null);
		this.append(this.seasonGroup);
		this.calcMethodGroup = new ChoiceGroup("Prayer Calculation Method",
				Choice.POPUP);
		this.calcMethodGroup.append("Um ul-qura,makkah", null);
		this.calcMethodGroup.append("Egyptian", null);
		this.calcMethodGroup.append("Karachian", null);
		this.calcMethodGroup.append("North american", null);
		this.calcMethodGroup.append("World islamic league", null);
		this.append(this.calcMethodGroup);
		this.asrMethodGroup = new ChoiceGroup("Asr Method", Choice.POPUP);
		this.asrMethodGroup.append("Shafi", null);
		this.asrMethodGroup.append("Hanafi", null);
		this.append(this.asrMethodGroup);

		this.sohurField = new DateField("Sohur time", DateField.TIME);
		Calendar calendar = Calendar.getInstance();
		// The sohur time is kept as epoch milliseconds; the TIME field only
		// shows its time of day.
		Date d = new Date(Settings.getSohurTime());
		calendar.setTime(d);
		sohurField.setDate(calendar.getTime());
		this.append(sohurField);
		// Same save path as the Ramadan date: the field's time is copied through a Calendar into
		// epoch milliseconds and saved when submit or save is chosen.
		sohurField.setItemCommandListener(new ItemCommandListener() {
			public void commandAction(Command c, Item i) {
				if (c == submitSohurCommand || c == saveSohurCommand) {
					if (i == sohurField) {
						if (appMidlet.getLanguage().equals("ar")) {
							alert.setString("تم الحفظ");
						} else {
							alert.setString(" Saved ");
						}
						Display.getDisplay(appMidlet).setCurrent(alert);
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(sohurField.getDate());
						Settings.setSohurTime(calendar.getTime().getTime());
						Settings.saveSettings();
					}
				}
			}
		});

		// Sub menu for countries
		this.countryGroup = new ChoiceGroup("Country", Choice.POPUP);
		// Fills countryGroup in the current language's order and selects the stored country before
		// the city list is built.
		populateCountries();
		this.append(this.countryGroup);

		// Sub menu for cities
		this.cityGroup = new ChoiceGroup("City", Choice.POPUP);
		// The country index points into countryNamesEn, and the city index into that country's
		// table.
		this.countryGroup.setSelectedIndex(Settings.getCountryIndex(), true);
		// loadCities ends in applyCitySelection, so building the form already writes the stored
		// city's row into Settings, reloads the time table and saves.
		loadCities(Settings.getCountryIndex());
		this.cityGroup.setSelectedIndex(Settings.getCityIndex(), true);
		this.append(this.cityGroup);

		// One listener handles every popup. MIDP calls it only for changes the user makes, not for
		// setSelectedIndex calls in code, so loadCities applies the city selection itself.
		this.setItemStateListener(new ItemStateListener() {
			public void itemStateChanged(Item i) {
				if (i == countryGroup) {
					if (appMidlet.getLanguage().equals("ar")) {
						alert.setString(" تم الاختيار ");
						Display.getDisplay(appMidlet).setCurrent(alert);

						// In Arabic the selected position is converted to an English index:
						// position 2 gives countryCodes[2] = 14, and countryNamesEn[14] is Egypt;
						// the index and that name are stored.
						Settings.setCountryIndex(
								countryCodes[countryGroup.getSelectedIndex()]);
						Settings.setCountryName(countryNamesEn[countryCodes[countryGroup.getSelectedIndex()]]);

						// A new country's city list is unrelated to the old one, so the stored city index
						// is reset to the first entry before loadCities selects and applies it.
						Settings.setCityIndex(0);
						loadCities(Settings.getCountryIndex());
						cityGroup.setSelectedIndex(0, true);
					} else {
						alert.setString(" Selected ");
						Display.getDisplay(appMidlet).setCurrent(alert);

						// In English the popup follows countryNamesEn order, so the position is
						// stored as it is.
						Settings.setCountryIndex(countryGroup.getSelectedIndex());
						Settings.setCountryName(countryNamesEn[countryGroup
								.getSelectedIndex()]);

						Settings.setCityIndex(0);
						loadCities(Settings.getCountryIndex());
						cityGroup.setSelectedIndex(0, true);
					}
				} else if (i == cityGroup) {
					if (appMidlet.getLanguage().equals("ar")) {
						alert.setString("تم الإختيار");
						Display.getDisplay(appMidlet).setCurrent(alert);
						// The Arabic popup shows names from a separate resource, but the same
						// position indexes cityTable's English rows, so both resources must list
						// cities in one order.
						Settings.setCityIndex(cityGroup.getSelectedIndex());
						Settings.setCityName(cityTable.getNames()[cityGroup
								.getSelectedIndex()]);
						Settings.setLatitude(cityTable.getFirstValues()[cityGroup
								.getSelectedIndex()]);
						Settings.setLongitude(cityTable.getSecondValues()[cityGroup
								.getSelectedIndex()]);
						Settings.setTimeZone(cityTable.getThirdValues()[cityGroup
								.getSelectedIndex()]);
						// The time table is loaded by the English city name just taken from
						// cityTable.
						appMidlet.timeTable.loadTimeTable(Settings
								.getCityName());

					} else {
						alert.setString("Selected ");
						Display.getDisplay(appMidlet).setCurrent(alert);
						Settings.setCityIndex(cityGroup.getSelectedIndex());
						Settings.setCityName(cityTable.getNames()[cityGroup
								.getSelectedIndex()]);
						Settings.setLatitude(cityTable.getFirstValues()[cityGroup
								.getSelectedIndex()]);
						Settings.setLongitude(cityTable.getSecondValues()[cityGroup
								.getSelectedIndex()]);
						Settings.setTimeZone(cityTable.getThirdValues()[cityGroup
								.getSelectedIndex()]);
						appMidlet.timeTable.loadTimeTable(Settings
								.getCityName());
					}
				} else if (i == seasonGroup) {
					if (appMidlet.getLanguage().equals("ar")) {
						alert.setString("تم الإختيار");
						Display.getDisplay(appMidlet).setCurrent(alert);
						// Position 0 (Summer) means daylight saving on and position 1 off; the
						// label methods map the flag back the same way.
						if (seasonGroup.getSelectedIndex() == 0) {
							Settings.setDaylightSaving(true);
						} else {
							Settings.setDaylightSaving(false);
						}
					} else {
						alert.setString("Selected ");
						Display.getDisplay(appMidlet).setCurrent(alert);
						if (seasonGroup.getSelectedIndex() == 0) {
							Settings.setDaylightSaving(true);
						} else {
							Settings.setDaylightSaving(false);
						}
					}
				} else if (i == calcMethodGroup) {
					if (appMidlet.getLanguage().equals("ar")) {
						alert.setString("تم الإختيار");
						Display.getDisplay(appMidlet).setCurrent(alert);
						// The calculation method popup index is stored through setCalcMethod, and
						// the Asr popup index through setAsrMode. Both popups must keep their
						// entry order in both languages.
						Settings.setCalcMethod(calcMethodGroup
								.getSelectedIndex());
					} else {
						alert.setString("Selected ");
						Display.getDisplay(appMidlet).setCurrent(alert);
						Settings.setCalcMethod(calcMethodGroup
								.getSelectedIndex());
					}
				} else if (i == asrMethodGroup) {
					if (appMidlet.getLanguage().equals("ar")) {
						alert.setString("تم الإختيار");
						Display.getDisplay(appMidlet).setCurrent(alert);
						Settings
								.setAsrMode(asrMethodGroup.getSelectedIndex());
						System.out.println("shafiMethod.getSelectedIndex()"
								+ asrMethodGroup.getSelectedIndex());
					} else {
						alert.setString("Selected");
						Display.getDisplay(appMidlet).setCurrent(alert);
						Settings
								.setAsrMode(asrMethodGroup.getSelectedIndex());
						System.out.println("shafiMethod.getSelectedIndex()"
								+ asrMethodGroup.getSelectedIndex());
					}
				} else {
					// Other items, such as the date fields, return here without saving; they save
					// through their commands.
					return;
				}
				// Reached after any popup branch, so each popup change is saved at once.
				Settings.saveSettings();
			}
		});

		// The label methods rebuild the items created above, so this call must stay last.
		if (mainScreen.midlet.language.equals("ar")) {
			applyArabicLabels();
		} else {
			applyEnglishLabels();
		}
	}

	/**
	 * Rebuilds each popup in Arabic and restores its selection from Settings, then swaps in the
	 * Arabic commands. The midlet's language must already be "ar", since populateCountries and
	 * loadCities pick their lists from it.
	 */
	public final void applyArabicLabels() {
		this.alert.setTitle("إمساكية");
		this.setTitle("إمساكية");
		this.calcMethodGroup.deleteAll();
		this.calcMethodGroup.setLabel("طريقة حساب الصلاة");
		this.calcMethodGroup.append("أم القرى", null);
		this.calcMethodGroup.append("هيئة المساحة المصرية", null);
		this.calcMethodGroup.append("جامعة العلوم الإسلامية بكراتشى", null);
		this.calcMethodGroup.append("جمعية شمال أمريكا الإسلامية", null);
		this.calcMethodGroup.append("رابطة العالم الإسلامى", null);
		// deleteAll drops the selection, so it is restored from the stored index, which must be a
		// valid position in the rebuilt list.
		this.calcMethodGroup.setSelectedIndex(Settings.getCalcMethod(), true);
		this.asrMethodGroup.deleteAll();
		this.asrMethodGroup.setLabel("طريقة حساب العصر");
		this.asrMethodGroup.append("شافعى-مالكى-حنبلى", null);
		this.asrMethodGroup.append("حنفى", null);
		this.asrMethodGroup.setSelectedIndex(Settings.getAsrMode(), true);
		this.ramadanStartField.removeCommand(this.submitRamadanCommand);
		this.ramadanStartField.addCommand(this.saveRamadanCommand);
		this.sohurField.removeCommand(this.submitSohurCommand);
		this.sohurField.addCommand(this.saveSohurCommand);
		this.removeCommand(this.backCommand);
		this.addCommand(this.arabicBackCommand);
		this.ramadanStartField.setLabel("بداية شهر رمضان");
		this.sohurField.setLabel("وقت السحور");
		this.seasonGroup.deleteAll();
		this.seasonGroup.setLabel("التوقيت");
		this.seasonGroup.append("صيفى", null);
		this.seasonGroup.append("شتوى", null);
		this.seasonGroup
				.setSelectedIndex(Settings.isDaylightSaving() ? 0 : 1, true);
		this.countryGroup.deleteAll();
		populateCountries();
		// The stored English index is mapped to its Arabic position: stored index 14 gives
		// arabicCountryIndexes[14] = 2.
		this.countryGroup.setSelectedIndex(arabicCountryIndexes[Settings
				.getCountryIndex()], true);
		// loadCities takes the English index, because the table resource is named from
		// countryNamesEn.
		loadCities(Settings.getCountryIndex());
		this.countryGroup.setLabel("الدوله");
		this.cityGroup.setLabel("المدينة");
	}

	/**
	 * English counterpart of applyArabicLabels; the country popup uses countryNamesEn order, so
	 * populateCountries selects the stored index directly with no mapping.
	 */
	public final void applyEnglishLabels() {
		this.setTitle("Emsakiya");
		this.alert.setTitle("Emsakiya");
		this.calcMethodGroup.deleteAll();
		this.calcMethodGroup.setLabel("Prayer Calculation Method");
		this.calcMethodGroup.append("Um ul-qura,makkah", null);
		this.calcMethodGroup.append("Egyptian", null);
		this.calcMethodGroup.append("Karachian", null);
		this.calcMethodGroup.append("North american", null);
		this.calcMethodGroup.append("World islamic league", null);
		this.calcMethodGroup.setSelectedIndex(Settings.getCalcMethod(), true);
		this.asrMethodGroup.deleteAll();
		this.asrMethodGroup.setLabel("Asr Method");
		this.asrMethodGroup.append("Shafi", null);
		this.asrMethodGroup.append("Hanafi", null);
		this.asrMethodGroup.setSelectedIndex(Settings.getAsrMode(), true);
		this.ramadanStartField.removeCommand(this.saveRamadanCommand);
		this.ramadanStartField.addCommand(this.submitRamadanCommand);
		this.sohurField.removeCommand(this.saveSohurCommand);
		this.sohurField.addCommand(this.submitSohurCommand);
		this.addCommand(this.backCommand);
		this.removeCommand(this.arabicBackCommand);
		this.ramadanStartField.setLabel("Begining of Ramadan");
		this.sohurField.setLabel("Sohur time");

		this.seasonGroup.deleteAll();
		this.seasonGroup.setLabel("Season");
		this.seasonGroup.append("Summer", null);
		this.seasonGroup.append("Winter", null);
		this.seasonGroup.setSelectedIndex(Settings.isDaylightSaving() ? 0 : 1,
				true);
		this.countryGroup.deleteAll();
		populateCountries();
		loadCities(Settings.getCountryIndex());
		this.countryGroup.setLabel("Country");
		this.cityGroup.setLabel("City");
	}

	/**
	 * Back in either language saves all settings, refreshes the main screen so it shows the new
	 * values, and makes it current.
	 */
	public final void commandAction(Command command, Displayable displayable) {
		if ((command == this.backCommand) || (command == this.arabicBackCommand)) {
			Settings.saveSettings();
			this.appMidlet.mainScreen.refresh();
			this.appMidlet.display.setCurrent(this.mainScreen);
		}
	}

	/**
	 * Appends every country name of the current language after trimming it. Callers clear
	 * countryGroup first where it already has entries, or names would repeat.
	 */
	private void populateCountries() {
		if (this.mainScreen.midlet.language.equals("ar")) {
			for (int i = 0; i < countryNamesAr.length; i++) {
				this.countryGroup.append(countryNamesAr[i].trim(), null);
			}
			// In Arabic this first selects the position equal to the English index;
			// applyArabicLabels sets the mapped position afterwards.
			this.countryGroup.setSelectedIndex(Settings.getCountryIndex(), true);
			// English index 14 corresponds to Arabic position 2 through arabicCountryIndexes[14];
			// other countries rely on the caller's mapping.
			if (Settings.getCountryIndex() == 14) {
				this.countryGroup.setSelectedIndex(2, true);
			}
		} else {
			for (int i = 0; i < countryNamesEn.length; i++) {
				this.countryGroup.append(countryNamesEn[i].trim(), null);
			}
			this.countryGroup.setSelectedIndex(Settings.getCountryIndex(), true);
		}
	}

	/**
	 * Rebuilds cityGroup for the English country index given, selects the stored city index and
	 * applies it to Settings. Any exception, such as an out-of-range stored city index from
	 * setSelectedIndex, is printed and the remaining steps are skipped.
	 */
	public final void loadCities(int index) {
		try {
			if (this.mainScreen.midlet.language.equals("ar")) {
				// Both languages parse the table from the resource named after the English
				// country, since names for Settings, coordinates and time zones come only from it.
				this.cityTable = new TableReader("/"
						+ countryNamesEn[index].trim());
				this.cityTable.parse();
				this.cityGroup.deleteAll();
				// Arabic display names come from a parallel resource under /arabic/; its entries
				// must line up with the table rows.
				readCityResource("/arabic/" + countryNamesEn[index].trim());
				for (int i = 0; i < this.cityNames.size(); i++) {
					this.cityGroup.append((String) this.cityNames.elementAt(i),
							null);
				}
				// Emptying the buffer keeps the next Arabic load from appending to these names.
				this.cityNames.removeAllElements();
				this.cityNames.trimToSize();
				this.cityGroup.setSelectedIndex(Settings.getCityIndex(), true);
				applyCitySelection();
			} else {
				this.cityTable = new TableReader("/"
						+ countryNamesEn[index].trim());
				this.cityTable.parse();
				this.cityGroup.deleteAll();
				String[] names = this.cityTable.getNames();
				for (int i = 0; i < names.length; i++) {
					this.cityGroup.append(names[i], null);
				}
				this.cityGroup.setSelectedIndex(Settings.getCityIndex(), true);
				applyCitySelection();
			}
		} catch (Exception czException) {
			czException.printStackTrace();
		}
	}

	// Reads UTF city names from the resource until the "EOF" marker.
	private void readCityResource(String resourcePath) {
		// A null path returns before any stream is opened.
		if (resourcePath == null) {
			return;
		}
		this.resourceStream = getClass().getResourceAsStream(resourcePath);
		this.cityReader = new DataInputStream(this.resourceStream);
		try {
			while (true) {
				String cityName = this.cityReader.readUTF();
				// The literal EOF string ends the list; if the stream ends first, readUTF throws,
				// the trace is printed and the names read so far are kept.
				if (cityName.equals("EOF")) {
					break;
				}
				this.cityNames.addElement(cityName);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			try {
				this.cityReader.close();
				this.resourceStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Copies the selected row of cityTable into Settings, loads that city's time table and saves.
	 * The row index must be valid for cityTable's arrays.
	 */
	private void applyCitySelection() {
		Settings.setCityIndex(this.cityGroup.getSelectedIndex());
		Settings.setCityName(this.cityTable
				.getNames()[this.cityGroup.getSelectedIndex()]);
		Settings.setLatitude(this.cityTable
				.getFirstValues()[this.cityGroup.getSelectedIndex()]);
		Settings.setLongitude(this.cityTable
				.getSecondValues()[this.cityGroup.getSelectedIndex()]);
		Settings.setTimeZone(this.cityTable
				.getThirdValues()[this.cityGroup.getSelectedIndex()]);
		// The time table is keyed by the city name stored just above, so the name must be set
		// first.
		this.appMidlet.timeTable.loadTimeTable(Settings.getCityName());
		// Saving here means every loadCities call persists the city it selected.
		Settings.saveSettings();
	}

	/**
	 * Copies the sohur time or Ramadan start into Settings as epoch milliseconds without calling
	 * saveSettings; other items are ignored.
	 */
	public final void itemStateChanged(Item item) {
		if (item == this.sohurField) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(this.sohurField.getDate());
			Settings.setSohurTime(calendar.getTime().getTime());
			System.out.println("so7or.getTime().getTime()"
					+ calendar.getTime().getTime());
		} else if (item == this.ramadanStartField) {
			Settings.setRamadanStart(this.ramadanStartField.getDate()
					.getTime());
			System.out.println("dField.getDate().getTime()"
					+ this.ramadanStartField.getDate().getTime());
		}
	}
}
