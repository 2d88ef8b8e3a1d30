/*
 * Shows one day's times for a thirty-day Ramadan range on a full-screen canvas and lets the user
 * step through the days with the game keys. The constructor computes times for today and for a
 * selected day through two PrayerCalculator and PrayerTimes pairs, writes fixed table values over
 * the selected day with updateRamadanDates, builds the language, settings, help and exit screens,
 * and starts a PrayerScheduler on a Timer. applyArabic and applyEnglish swap the titles, list
 * items and commands on those screens and rebuild the help text. paint draws selectedDayData, the
 * place, the date held in calendar and ramadanDay, and keyPressed moves calendar and ramadanDay
 * together so that all three describe the same day.
 */
package core;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import prayer.PrayerCalculator;
import prayer.PrayerTimes;

public final class PrayerCanvas extends Canvas
{
    Image englishBackground;
    Image arabicBackground;
    EmsakiaMIDlet midlet;
    SettingsForm settingsForm;
    /**
     * Calculator and results for the current system date, reached through getTodayCalculator and
     * getTodayData.
     */
    private PrayerCalculator currentDayCalculator;
    /**
     * Calculator and results for the day being viewed; updateRamadanDates always writes into
     * selectedDayData, whatever date it is given.
     */
    PrayerCalculator selectedDayCalculator;
    private PrayerTimes currentDayData;
    PrayerTimes selectedDayData;
    Timer timer;
    PrayerScheduler refreshTask;
    List languageList;
    Command selectCommand;
    Command selectArCommand;
    Command backCommand;
    Command backArCommand;
    List settingsList;
    /**
     * Separate Date holding the constructor argument's time, so it is not the caller's object.
     */
    Date startDate;
    /**
     * Holds the viewed day; keyPressed moves it by whole days and formatDate reads it.
     */
    Calendar calendar;
    /**
     * Number of the viewed day; it starts at 1, and the callers in this class keep it between 1
     * and 30.
     */
    private int ramadanDay;
    Command yesCommand;
    Command yesArCommand;
    Command noCommand;
    Command noArCommand;
    Alert exitConfirmAlert;
    Alert aboutAlert;
    Form helpForm;
    Command helpBackCommand;
    Command helpBackArCommand;
    Command settingsSelectCommand;
    Command settingsSelectArCommand;
    Command settingsBackCommand;
    Command settingsBackArCommand;
    InputStream helpStream;
    DataInputStream helpReader;
    /**
     * Scratch buffer filled by loadHelp and emptied by showHelp after each use.
     */
    Vector helpLines;
    /**
     * Counts key presses; only the first press schedules the ResetTask.
     */
    int keyPressCount;
    /**
     * Indexed directly by Calendar.MONTH, which runs from 0 to 11.
     */
    public static final String ARABIC_MONTHS[] = {
        " \u064A\u0646\u0627\u064A\u0631", "\u0641\u0628\u0631\u0627\u064A\u0631", "\u0645\u0627\u0631\u0633", "\u0627\u0628\u0631\u064A\u0644", "\u0645\u0627\u064A\u0648", "\u064A\u0648\u0646\u064A\u0648", "\u064A\u0648\u0644\u064A\u0648", "\u0627\u063A\u0633\u0637\u0633", "\u0633\u0628\u062A\u0645\u0628\u0631", "\u0627\u0643\u062A\u0648\u0628\u0631", "\u0646\u0648\u0641\u0645\u0628\u0631", "\u062F\u064A\u0633\u0645\u0628\u0631"
    };
    public static final String ARABIC_WEEKDAYS[];
    public static final String ENGLISH_WEEKDAYS[] = {
        "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"
    };
    /**
     * Indexed by Calendar.MONTH, so index 0 is the first month.
     */
    public static final String ENGLISH_MONTHS[] = {
        "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", 
        "Nov", "Dec"
    };

    /**
     * Computes both days' times, builds all the secondary screens, applies the stored language and
     * starts the periodic refresh. midlet1.timeTable must already be set, because
     * updateRamadanDates reads it here.
     */
    public PrayerCanvas(EmsakiaMIDlet midlet1, Date date)
    {
        ramadanDay = 1;
        helpLines = new Vector();
        keyPressCount = 0;
        midlet = midlet1;
        // Command types used here are 4 OK, 3 CANCEL, 2 BACK and 1 SCREEN.
        setFullScreenMode(true);
        try
        {
            arabicBackground = Image.createImage("/images/ea.png");
            englishBackground = Image.createImage("/images/ee.png");
        }
        catch(Exception exception)
        {
            // A failed image load is only printed, and the matching background field stays null.
            exception.printStackTrace();
        }
        startDate = new Date(date.getTime());
        calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        settingsForm = new SettingsForm(this);
        currentDayCalculator = new PrayerCalculator();
        currentDayData = new PrayerTimes();
        selectedDayData = new PrayerTimes();
        selectedDayCalculator = new PrayerCalculator();
        // Both calculators get the same method and the same Asr flag, true when the stored mode is
        // 0, so today and the viewed day are computed alike.
        getTodayCalculator().configure(Settings.getCalcMethod(), Settings.getAsrMode() == 0);
        // Today's times use the system clock, while the viewed day below uses the date passed in
        // through calendar.
        getTodayCalculator().computeTimes(toDateParts(new Date().getTime()), getTodayData(), Settings.isDaylightSaving());
        getTodayData().computeSohoor();
        updateRamadanDates(new Date());
        selectedDayCalculator.configure(Settings.getCalcMethod(), Settings.getAsrMode() == 0);
        selectedDayCalculator.computeTimes(toDateParts(calendar.getTime().getTime()), selectedDayData, Settings.isDaylightSaving());
        // Table values are written after computeTimes so they are not overwritten by it, and
        // computeSohoor runs last, in the same order keyPressed uses.
        updateRamadanDates(calendar.getTime());
        selectedDayData.computeSohoor();
        refreshTask = new PrayerScheduler(midlet1, this, date);
        timer = new Timer();
        Settings.timer = timer;
        // The task runs at once on the timer thread and then every 20000 ms; Settings.timer
        // exposes the same Timer to other code.
        timer.schedule(refreshTask, 0L, 20000L);
        selectCommand = new Command("Select", 4, 1);
        selectArCommand = new Command("\u0627\u062E\u062A\u0627\u0631", 4, 1);
        // List type 3 is IMPLICIT in MIDP, so selecting an item fires the list's select command.
        languageList = new List("Language setting", 3);
        languageList.append("English", null);
        languageList.append("\u0627\u0644\u0639\u0631\u0628\u064A\u0629", null);
        backCommand = new Command("Back", 2, 1);
        backArCommand = new Command("\u0631\u062C\u0648\u0639", 2, 1);
        languageList.setCommandListener(midlet1);
        settingsList = new List("Settings", 3);
        settingsList.setCommandListener(midlet1);
        exitConfirmAlert = new Alert("\u062A\u0627\u0643\u064A\u062F", null, null, AlertType.WARNING);
        exitConfirmAlert.setCommandListener(midlet1);
        yesArCommand = new Command("\u0646\u0639\u0645", 4, 1);
        yesCommand = new Command("yes", 4, 1);
        noArCommand = new Command("\u0644\u0627", 3, 2);
        noCommand = new Command("No", 3, 2);
        // The title is empty here and is set by applyArabic or applyEnglish.
        aboutAlert = new Alert("", null, null, AlertType.INFO);
        helpForm = new Form("\u062A\u0639\u0644\u064A\u0645\u0627\u062A");
        helpBackArCommand = new Command("\u0631\u062C\u0648\u0639", 2, 2);
        helpBackCommand = new Command("Back", 2, 2);
        helpForm.setCommandListener(midlet1);
        settingsSelectCommand = new Command("Select", 1, 1);
        settingsSelectArCommand = new Command("\u0627\u062E\u062A\u0627\u0631", 1, 1);
        settingsBackCommand = new Command("Back", 2, 1);
        settingsBackArCommand = new Command("\u0631\u062C\u0648\u0639", 2, 1);
        // This comes after every Command is created, because both methods add and remove them.
        if(midlet1.language.equals("ar"))
            applyArabic();
        else
            applyEnglish();
        // Runs one refresh directly on this thread, apart from the timer's own first run.
        refreshTask.refreshTimes();
    }

    /**
     * Puts every secondary screen into Arabic. In MIDP, removing a command that is absent and
     * adding one already present both do nothing, so this can follow applyEnglish or run twice
     * without stacking commands.
     */
    public final void applyArabic()
    {
        setTitle("\u0625\u0645\u0633\u0627\u0643\u064A\u0629");
        exitConfirmAlert.setTitle("\u062A\u0623\u0643\u064A\u062F");
        aboutAlert.setTitle("\u0639\u0646 \u0627\u0644\u062A\u0637\u0628\u064A\u0642");
        settingsList.setTitle("\u0627\u0644\u0636\u0628\u0637");
        // Items are cleared before appending so that repeated language switches do not duplicate
        // the four entries.
        settingsList.deleteAll();
        settingsList.append("\u0636\u0628\u0637 \u0627\u0644\u0644\u063A\u0629", null);
        settingsList.append("\u0625\u0639\u062F\u0627\u062F\u0627\u062A \u0627\u0644\u0625\u0645\u0633\u0627\u0643\u064A\u0629", null);
        settingsList.append("\u062A\u0639\u0644\u064A\u0645\u0627\u062A", null);
        settingsList.append("\u0639\u0646 \u0627\u0644\u062A\u0637\u0628\u064A\u0642", null);
        settingsList.setCommandListener(midlet);
        settingsList.addCommand(settingsBackArCommand);
        // On an implicit List, setSelectCommand also adds the command to the screen.
        settingsList.setSelectCommand(settingsSelectArCommand);
        settingsList.addCommand(settingsSelectArCommand);
        settingsList.removeCommand(settingsSelectCommand);
        settingsList.removeCommand(settingsBackCommand);
        languageList.removeCommand(helpBackCommand);
        helpForm.removeCommand(helpBackCommand);
        // The form is emptied first because showHelp only appends.
        helpForm.deleteAll();
        helpForm.setTitle("\u062A\u0639\u0644\u064A\u0645\u0627\u062A");
        languageList.setSelectCommand(selectArCommand);
        languageList.addCommand(selectArCommand);
        languageList.setTitle("\u0636\u0628\u0637 \u0627\u0644\u0644\u063A\u0629");
        languageList.addCommand(backArCommand);
        helpForm.addCommand(helpBackArCommand);
        // showHelp picks the help resource from midlet.language, not from which apply method calls
        // it, so the language field must already read "ar" for Arabic help.
        showHelp();
        exitConfirmAlert.removeCommand(yesCommand);
        exitConfirmAlert.removeCommand(noCommand);
        exitConfirmAlert.addCommand(yesArCommand);
        exitConfirmAlert.addCommand(noArCommand);
        exitConfirmAlert.setString(" \u0647\u0644 \u062A\u0631\u064A\u062F \u0627\u0644\u062E\u0631\u0648\u062C \u0645\u0646 \u0627\u0644\u0627\u0645\u0633\u0627\u0643\u064A\u0629\u061F");
        languageList.setSelectCommand(selectArCommand);
        languageList.addCommand(selectArCommand);
        languageList.removeCommand(selectCommand);
        languageList.addCommand(backArCommand);
        languageList.removeCommand(backCommand);
        repaint();
    }

    /**
     * English counterpart of applyArabic: it swaps the same titles, list items and commands, and
     * the same repeat-safe add and remove rules apply.
     */
    public final void applyEnglish()
    {
        setTitle("Emsakiya");
        exitConfirmAlert.setTitle("Confirmation");
        aboutAlert.setTitle("About application");
        languageList.removeCommand(helpBackArCommand);
        helpForm.removeCommand(helpBackArCommand);
        // Cleared before showHelp appends, as in the Arabic path.
        helpForm.deleteAll();
        languageList.setSelectCommand(selectCommand);
        languageList.addCommand(selectCommand);
        languageList.setTitle("Language settings");
        languageList.setCommandListener(midlet);
        languageList.addCommand(backCommand);
        helpForm.setTitle("Help");
        helpForm.addCommand(helpBackCommand);
        helpForm.setTitle("Help");
        showHelp();
        settingsList.deleteAll();
        settingsList.setTitle("Settings");
        settingsList.append("Language settings", null);
        settingsList.append("Emsakiya settings", null);
        settingsList.append("Help", null);
        settingsList.append("About product", null);
        settingsList.addCommand(settingsBackCommand);
        settingsList.addCommand(settingsSelectCommand);
        settingsList.setSelectCommand(settingsSelectCommand);
        settingsList.setCommandListener(midlet);
        settingsList.removeCommand(settingsBackArCommand);
        settingsList.removeCommand(settingsSelectArCommand);
        exitConfirmAlert.setString("Do you want to exit from Emsakiya ?");
        exitConfirmAlert.addCommand(yesCommand);
        exitConfirmAlert.addCommand(noCommand);
        exitConfirmAlert.removeCommand(yesArCommand);
        exitConfirmAlert.removeCommand(noArCommand);
        languageList.removeCommand(selectArCommand);
        languageList.addCommand(backCommand);
        languageList.removeCommand(backArCommand);
        languageList.setSelectCommand(selectCommand);
        languageList.addCommand(selectCommand);
        repaint();
    }

    /**
     * Runs the scheduler's refresh on the caller's thread.
     */
    public final void refresh()
    {
        refreshTask.refreshTimes();
    }

    /**
     * Returns day of month, 1-based month and year for a millisecond time in the default time
     * zone, the form computeTimes takes; Calendar month 0 becomes 1, so the first day of the first
     * month gives {1, 1, year}.
     */
    private static int[] toDateParts(long time)
    {
        int parts[] = new int[3];
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(new Date(time));
        parts[0] = calendar1.get(Calendar.DAY_OF_MONTH);
        parts[1] = calendar1.get(Calendar.MONTH) + 1;
        parts[2] = calendar1.get(Calendar.YEAR);
        return parts;
    }

    /**
     * Draws the viewed day. Anchor 20 is TOP|LEFT for the background, and 65 is BASELINE|HCENTER,
     * so each text's x is its centre. Font size 8 is SIZE_SMALL, with style 1 bold for the times
     * and 0 plain for the labels.
     */
    public final void paint(Graphics g)
    {
        g.setFont(Font.getFont(32, 0, 8));
        if(midlet.language.equals("ar"))
        {
            g.drawImage(arabicBackground, 0, 0, 20);
            g.setFont(Font.getFont(0, 1, 8));
            // Each row prints times[n][0] as hours and times[n][1] as minutes through twoDigits,
            // so 4 and 7 appear as "04:07".
            g.drawString((new StringBuffer()).append(twoDigits(selectedDayData.times[7][0])).append(":").append(twoDigits(selectedDayData.times[7][1])).toString(), 75, 124, 65);
            g.drawString((new StringBuffer()).append(twoDigits(selectedDayData.times[0][0])).append(":").append(twoDigits(selectedDayData.times[0][1])).toString(), 75, 147, 65);
            g.drawString((new StringBuffer()).append(twoDigits(selectedDayData.times[1][0])).append(":").append(twoDigits(selectedDayData.times[1][1])).toString(), 75, 170, 65);
            g.drawString((new StringBuffer()).append(twoDigits(selectedDayData.times[2][0])).append(":").append(twoDigits(selectedDayData.times[2][1])).toString(), 75, 192, 65);
            g.drawString((new StringBuffer()).append(twoDigits(selectedDayData.times[3][0])).append(":").append(twoDigits(selectedDayData.times[3][1])).toString(), 75, 216, 65);
            g.drawString((new StringBuffer()).append(twoDigits(selectedDayData.times[4][0])).append(":").append(twoDigits(selectedDayData.times[4][1])).toString(), 75, 236, 65);
            // Index 6 sits at y 286 and index 5 at y 261, so on screen index 5 is shown above
            // index 6.
            g.drawString((new StringBuffer()).append(twoDigits(selectedDayData.times[6][0])).append(":").append(twoDigits(selectedDayData.times[6][1])).toString(), 75, 286, 65);
            g.drawString((new StringBuffer()).append(twoDigits(selectedDayData.times[5][0])).append(":").append(twoDigits(selectedDayData.times[5][1])).toString(), 75, 261, 65);
            g.setFont(Font.getFont(0, 0, 8));
            // The Arabic city comes from settingsForm.cityGroup; the country index is first mapped
            // through SettingsForm.arabicCountryIndexes before it is looked up in countryGroup.
            g.drawString((new StringBuffer()).append(settingsForm.cityGroup.getString(Settings.getCityIndex())).append(" - ").append(settingsForm.countryGroup.getString(SettingsForm.arabicCountryIndexes[Settings.getCountryIndex()])).toString(), 120, 50, 65);
            g.drawString(formatDate(), 120, 77, 65);
            g.drawString((new StringBuffer()).append(" ").append(ramadanDay).append("  \u0631\u0645\u0636\u0627\u0646").toString(), 120, 102, 65);
        } else
        {
            // The English layout centres the times at x 150 rather than 75, and takes the place
            // names from Settings.
            g.drawImage(englishBackground, 0, 0, 20);
            g.setFont(Font.getFont(0, 1, 8));
            g.drawString((new StringBuffer()).append(twoDigits(selectedDayData.times[7][0])).append(":").append(twoDigits(selectedDayData.times[7][1])).toString(), 150, 125, 65);
            g.drawString((new StringBuffer()).append(twoDigits(selectedDayData.times[0][0])).append(":").append(twoDigits(selectedDayData.times[0][1])).toString(), 150, 145, 65);
            g.drawString((new StringBuffer()).append(twoDigits(selectedDayData.times[1][0])).append(":").append(twoDigits(selectedDayData.times[1][1])).toString(), 150, 172, 65);
            g.drawString((new StringBuffer()).append(twoDigits(selectedDayData.times[2][0])).append(":").append(twoDigits(selectedDayData.times[2][1])).toString(), 150, 192, 65);
            g.drawString((new StringBuffer()).append(twoDigits(selectedDayData.times[3][0])).append(":").append(twoDigits(selectedDayData.times[3][1])).toString(), 150, 216, 65);
            g.drawString((new StringBuffer()).append(twoDigits(selectedDayData.times[4][0])).append(":").append(twoDigits(selectedDayData.times[4][1])).toString(), 150, 236, 65);
            g.drawString((new StringBuffer()).append(twoDigits(selectedDayData.times[6][0])).append(":").append(twoDigits(selectedDayData.times[6][1])).toString(), 150, 286, 65);
            g.drawString((new StringBuffer()).append(twoDigits(selectedDayData.times[5][0])).append(":").append(twoDigits(selectedDayData.times[5][1])).toString(), 150, 261, 65);
            g.setFont(Font.getFont(0, 0, 8));
            g.drawString((new StringBuffer()).append(Settings.getCityName()).append(" - ").append(Settings.getCountryName()).toString(), 120, 50, 65);
            g.drawString(formatDate(), 120, 77, 65);
            g.drawString((new StringBuffer()).append(ramadanDay).append("  Ramadan").toString(), 120, 102, 65);
        }
    }

    /**
     * Appends strings from the resource to helpLines until it reads the marker. Any exception,
     * including end of stream before the marker or a missing resource, stops the reading and is
     * printed; lines read before it stay in helpLines.
     */
    private void loadHelp(String s)
    {
        if(s == null)
            return;
        helpStream = getClass().getResourceAsStream(s);
        helpReader = new DataInputStream(helpStream);
        // The help resource is a sequence of UTF strings terminated by "EOF"
        try
        {
            String s1;
            while(!(s1 = helpReader.readUTF()).equals("EOF"))
                helpLines.addElement(s1);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        try
        {
            helpReader.close();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Keeps one language record: it overwrites record id 1 when the store has any record, or adds
     * the first one otherwise. The string is encoded with the platform default charset, and
     * failures are printed and ignored.
     */
    public static void saveLanguage(String s)
    {
        try
        {
            RecordStore recordstore = RecordStore.openRecordStore("langRecord", true);
            byte bytes[] = s.getBytes();
            if(recordstore.getNumRecords() > 0)
                recordstore.setRecord(1, bytes, 0, bytes.length);
            else
                recordstore.addRecord(bytes, 0, bytes.length);
            recordstore.closeRecordStore();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Key codes -7 and -6 switch screens, and every key also counts toward the reset timer and
     * goes through the game-action switch.
     */
    protected final void keyPressed(int i)
    {
        if(i == -7)
            midlet.display.setCurrent(exitConfirmAlert);
        if(i == -6)
            midlet.display.setCurrent(settingsList);
        keyPressCount++;
        // 0x2bf20 is 180000 ms, so the ResetTask runs once, three minutes after the first key
        // press.
        if(keyPressCount == 1)
            timer.schedule(new ResetTask(refreshTask), 0x2bf20L);
        switch(getGameAction(i))
        {
        case 1:
        case 5:
            // Game actions 1 (UP) and 5 (RIGHT) step one day forward. After day 30 they wrap back
            // to day 1, which is taken to be Settings.getRamadanStart().
            if(ramadanDay >= 30)
            {
                calendar.setTime(new Date(Settings.getRamadanStart()));
                selectedDayCalculator.computeTimes(toDateParts(calendar.getTime().getTime()), selectedDayData, Settings.isDaylightSaving());
                updateRamadanDates(calendar.getTime());
                selectedDayData.computeSohoor();
                setRamadanDay(1);
                repaint();
            } else
            {
                // 0x5265c00 is 86,400,000 ms, one day, so the time of day kept in calendar is
                // carried over to the next day.
                calendar.setTime(new Date(calendar.getTime().getTime() + 0x5265c00L));
                selectedDayCalculator.computeTimes(toDateParts(calendar.getTime().getTime()), selectedDayData, Settings.isDaylightSaving());
                updateRamadanDates(calendar.getTime());
                selectedDayData.computeSohoor();
                // repaint only requests a later paint, so the day number set on the next line is
                // normally in place when paint runs.
                repaint();
                setRamadanDay(ramadanDay + 1);
            }
            break;
        // Game actions 2 (LEFT) and 6 (DOWN) step one day back, and from day 1 they wrap to day
        // 30.
        case 2:
        case 6:
            if(ramadanDay <= 1)
            {
                // Jump to the 30th day: 29 days after the first one
                calendar.setTime(new Date(Settings.getRamadanStart() + 2505600000L));
                selectedDayCalculator.computeTimes(toDateParts(calendar.getTime().getTime()), selectedDayData, Settings.isDaylightSaving());
                updateRamadanDates(calendar.getTime());
                selectedDayData.computeSohoor();
                setRamadanDay(30);
                repaint();
            } else
            {
                calendar.setTime(new Date(calendar.getTime().getTime() - 0x5265c00L));
                selectedDayCalculator.computeTimes(toDateParts(calendar.getTime().getTime()), selectedDayData, Settings.isDaylightSaving());
                updateRamadanDates(calendar.getTime());
                selectedDayData.computeSohoor();
                repaint();
                setRamadanDay(ramadanDay - 1);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Builds "weekday  day month  year" from calendar. DAY_OF_WEEK runs from 1 to 7, so
     * subtracting 1 indexes the weekday arrays, while MONTH is already 0-based; a Sunday on day 1
     * of month index 9 gives "Sunday  1 Oct  " followed by the year.
     */
    private String formatDate()
    {
        if(midlet.language.equals("ar"))
            return (new StringBuffer()).append(ARABIC_WEEKDAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1]).append("  ").append(calendar.get(Calendar.DAY_OF_MONTH)).append(" ").append(ARABIC_MONTHS[calendar.get(Calendar.MONTH)]).append("  ").append(calendar.get(Calendar.YEAR)).toString();
        else
            return (new StringBuffer()).append(ENGLISH_WEEKDAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1]).append("  ").append(calendar.get(Calendar.DAY_OF_MONTH)).append(" ").append(ENGLISH_MONTHS[calendar.get(Calendar.MONTH)]).append("  ").append(calendar.get(Calendar.YEAR)).toString();
    }

    /**
     * Loads the help file for midlet.language, adds each line to helpForm as its own string item
     * ending in a newline, then empties helpLines so the next call starts fresh.
     */
    private void showHelp()
    {
        int i = 0;
        if(midlet.language.equals("ar"))
        {
            loadHelp("/help");
            for(i = 0; i < helpLines.size(); i++)
                helpForm.append((new StringBuffer()).append(helpLines.elementAt(i)).append("\n").toString());

        } else
        {
            loadHelp("/ehelp");
            for(i = 0; i < helpLines.size(); i++)
                helpForm.append((new StringBuffer()).append(helpLines.elementAt(i)).append("\n").toString());

        }
        helpLines.removeAllElements();
    }

    /**
     * Stores the value as given, with no range check.
     */
    public final void setRamadanDay(int i)
    {
        ramadanDay = i;
    }

    final PrayerCalculator getTodayCalculator()
    {
        return currentDayCalculator;
    }

    final PrayerTimes getTodayData()
    {
        return currentDayData;
    }

    /**
     * For a date inside the fixed range, replaces selectedDayData.times[0] and times[4] with
     * values from the midlet's time table and shifts them by an hour depending on daylight saving
     * and country name. Dates outside the range, or null tables, leave selectedDayData unchanged.
     */
    public final void updateRamadanDates(Date date)
    {
        int dayIndex = 0;
        // Both tables are read at dayIndex - 1 and hold a time of day in seconds, split by toHours
        // and toMinutes.
        long fajrTimes[] = midlet.timeTable.getStartTimes();
        long maghribTimes[] = midlet.timeTable.getEndTimes();
        Calendar day;
        (day = Calendar.getInstance()).setTime(date);
        Calendar rangeStart = Calendar.getInstance();
        // Only the day's calendar fields are compared below, so clearing the time of day does not
        // affect the range test.
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        rangeStart.set(Calendar.DAY_OF_MONTH, 21);
        rangeStart.set(Calendar.MONTH, Calendar.SEPTEMBER);
        rangeStart.set(Calendar.YEAR, 2006);
        rangeStart.set(Calendar.HOUR_OF_DAY, 0);
        rangeStart.set(Calendar.MINUTE, 0);
        rangeStart.set(Calendar.SECOND, 0);
        Calendar rangeEnd;
        (rangeEnd = Calendar.getInstance()).set(Calendar.DAY_OF_MONTH, 24);
        rangeEnd.set(Calendar.MONTH, Calendar.OCTOBER);
        rangeEnd.set(Calendar.YEAR, 2006);
        rangeEnd.set(Calendar.HOUR_OF_DAY, 0);
        rangeEnd.set(Calendar.MINUTE, 0);
        rangeEnd.set(Calendar.SECOND, 0);
        // The fixed tables cover 22 September to 24 October 2006 only
        if(day.get(Calendar.YEAR) == rangeStart.get(Calendar.YEAR) && (rangeStart.get(Calendar.MONTH) == day.get(Calendar.MONTH) && day.get(Calendar.DAY_OF_MONTH) > 21 || rangeEnd.get(Calendar.MONTH) == day.get(Calendar.MONTH) && day.get(Calendar.DAY_OF_MONTH) < 25))
        {
            // In September dayIndex is the day of month minus 21, so day 22 gives 1 and reads
            // entry 0; day 30 gives 9.
            if(day.get(Calendar.MONTH) == Calendar.SEPTEMBER)
                dayIndex = day.get(Calendar.DAY_OF_MONTH) - rangeStart.get(Calendar.DAY_OF_MONTH);
            else
            if(day.get(Calendar.MONTH) == Calendar.OCTOBER)
            {
                Calendar octoberFirst;
                (octoberFirst = Calendar.getInstance()).set(Calendar.HOUR_OF_DAY, 0);
                octoberFirst.set(Calendar.MINUTE, 0);
                octoberFirst.set(Calendar.SECOND, 0);
                octoberFirst.set(Calendar.MONTH, Calendar.OCTOBER);
                octoberFirst.set(Calendar.DAY_OF_MONTH, 1);
                octoberFirst.set(Calendar.YEAR, 2006);
                // octoberFirst's day of month is always 1, so this is 9 + day of month, continuing the
                // September count.
                dayIndex = 10 + day.get(Calendar.DAY_OF_MONTH) - octoberFirst.get(Calendar.DAY_OF_MONTH);
            }
            if(fajrTimes != null && maghribTimes != null)
            {
                // A stored value of 16260 seconds gives hour 4 and minute 31.
                selectedDayData.times[0][0] = (int)toHours(fajrTimes[dayIndex - 1]);
                selectedDayData.times[0][1] = (int)toMinutes(fajrTimes[dayIndex - 1]);
                // The end table's hour gets 12 added, so a stored 5:40 becomes 17:40.
                selectedDayData.times[4][0] = (int)toHours(maghribTimes[dayIndex - 1]) + 12;
                selectedDayData.times[4][1] = (int)toMinutes(maghribTimes[dayIndex - 1]);
            }
            if(fajrTimes != null && maghribTimes != null)
            {
                // Shift the table times by one hour depending on daylight saving and country
                if(Settings.isDaylightSaving())
                {
                    System.out.println((new StringBuffer()).append("Country Name ").append(Settings.getCountryName()).toString());
                    System.out.println((new StringBuffer()).append("Poket.isSummerTime() ").append(Settings.isDaylightSaving()).toString());
                    if(Settings.getCountryName().trim().equals("Egypt") || Settings.getCountryName().equals("Jordan") || Settings.getCountryName().equals("Iraq") || Settings.getCountryName().equals("Syria"))
                    {
                        // For these four names the extra hour applies only to October days before
                        // the 24th.
                        if(rangeEnd.get(Calendar.MONTH) == day.get(Calendar.MONTH) && day.get(Calendar.DAY_OF_MONTH) < 24 && Settings.isDaylightSaving())
                        {
                            selectedDayData.times[0][0] = selectedDayData.times[0][0] + 1;
                            selectedDayData.times[4][0] = selectedDayData.times[4][0] + 1;
                        }
                    } else
                    if(Settings.getCountryName().equals("UAE") || Settings.getCountryName().equals("Kawait") || Settings.getCountryName().equals("Sudan") || Settings.getCountryName().equals("Morroco") || Settings.getCountryName().equals("Oman") || Settings.getCountryName().equals("Algeria") || Settings.getCountryName().equals("Lebanon") || Settings.getCountryName().equals("Qatar") || Settings.getCountryName().equals("Bahrain") || Settings.getCountryName().equals("Saudi") || Settings.getCountryName().equals("Libya"))
                    {
                        // Under daylight saving, these names gain one hour on every day of the
                        // range. Names are compared exactly and case-sensitively, so they must be
                        // spelled as here to match Settings.getCountryName().
                        selectedDayData.times[0][0] = selectedDayData.times[0][0] + 1;
                        selectedDayData.times[4][0] = selectedDayData.times[4][0] + 1;
                        System.out.println((new StringBuffer()).append("UAE viewStruct.iTimes[0][0]").append(selectedDayData.times[0][0]).toString());
                        System.out.println((new StringBuffer()).append("UAE viewStruct.iTimes[4][0]").append(selectedDayData.times[4][0]).toString());
                    }
                } else
                if(!Settings.isDaylightSaving())
                {
                    System.out.println((new StringBuffer()).append("Country Name ").append(Settings.getCountryName()).toString());
                    boolean adjust;
                    // Without daylight saving, these four names lose an hour only on the September
                    // days of the range.
                    if(Settings.getCountryName().equals("Egypt") || Settings.getCountryName().equals("Jordan") || Settings.getCountryName().equals("Iraq") || Settings.getCountryName().equals("Syria"))
                        adjust = rangeStart.get(Calendar.MONTH) == day.get(Calendar.MONTH) && day.get(Calendar.DAY_OF_MONTH) > 21 && !Settings.isDaylightSaving();
                    else
                        adjust = !Settings.getCountryName().equals("UAE") && Settings.getCountryName().equals("Tunisia");
                    if(adjust)
                    {
                        selectedDayData.times[0][0] = selectedDayData.times[0][0] - 1;
                        selectedDayData.times[4][0] = selectedDayData.times[4][0] - 1;
                    }
                }
            }
        }
    }

    /**
     * Whole hours in a seconds value; 16260 gives 4.
     */
    private static long toHours(long seconds)
    {
        return seconds / 3600L;
    }

    /**
     * Minutes past the hour: 16260 seconds is 271 minutes, minus 4 × 60, giving 31.
     */
    private static long toMinutes(long seconds)
    {
        long totalMinutes = seconds / 60L;
        long hours = seconds / 3600L;
        return totalMinutes - hours * 60L;
    }

    /**
     * Pads values up to 9 with a leading zero, so 7 becomes "07", and prints larger values as they
     * are.
     */
    private static String twoDigits(int i)
    {
        if(i > 9)
            return (new StringBuffer()).append("").append(i).toString();
        else
            return (new StringBuffer()).append("0").append(i).toString();
    }

    /**
     * Fills ARABIC_WEEKDAYS in the same order as ENGLISH_WEEKDAYS, because formatDate indexes both
     * by DAY_OF_WEEK minus one.
     */
    static 
    {
        String days[] = new String[7];
        days[0] = "\u0627\u0644\u0627\u062D\u062F";
        days[1] = "\u0627\u0644\u0627\u062B\u0646\u064A\u0646";
        days[2] = "\u0627\u0644\u062B\u0644\u0627\u062B\u0627\u0621";
        days[3] = "\u0627\u0644\u0627\u0631\u0628\u0639\u0627\u0621";
        days[4] = "\u0627\u0644\u062E\u0645\u064A\u0633";
        days[5] = "\u0627\u0644\u062C\u0645\u0639\u0629";
        days[6] = "\u0627\u0644\u0633\u0628\u062A";
        ARABIC_WEEKDAYS = days;
    }
}
