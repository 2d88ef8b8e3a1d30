/*
 * Holds the app's settings as static state shared by all screens and tasks, and stores them as one
 * record in a record store. saveSettings writes the fields in a fixed order into record 1, and
 * loadSettings reads them back in that same order. A field added to one must therefore be added at
 * the same place in the other. The next-prayer fields and the Timer are runtime values written
 * during scheduling and are not saved.
 */
package core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Timer;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class Settings
{

	private static String			countryName;
	private static String			cityName;
	private static int				cityIndex;
	private static long				ramadanStart;

	private static double			latitude, longitude, timeZone;
	private static boolean			daylightSaving;
	/**
	 * @uml.property  name="store"
	 * @uml.associationEnd  
	 */
	private static RecordStore		store;

	/**
	 * Set by PrayerScheduler on each run: the index into PrayerTimes.times of the upcoming slot,
	 * and that slot's hour and minute.
	 */
	public static int				nextPrayerSlot;
	public static long				nextPrayerHour, nextPrayerMinute;
	/**
	 * Shared timer on which PrayerScheduler schedules new schedulers and ResetTask retries.
	 */
	public static Timer				timer;
	
	public static long				sohurTime;
	private static int countryIndex;

	public static void setSohurTime(long sohurTime)
	{
		Settings.sohurTime = sohurTime;
	}
	
	public static long getSohurTime()
	{
		return Settings.sohurTime;
	}
	
	public static void setCountryIndex(int countryIndex)
	{
		Settings.countryIndex = countryIndex;
	}
	
	public static int getCountryIndex() 
	{		
		return Settings.countryIndex;
	}
	
	public static void setCountryName(String countryName)
	{
		Settings.countryName = countryName;
	}

	public static void setCityIndex(int cityIndex)
	{
		Settings.cityIndex = cityIndex;
	}

	public static void setRamadanStart(long ramadanStart)
	{
		Settings.ramadanStart = ramadanStart;
	}

	public static String getCountryName()
	{
		return Settings.countryName;
	}

	static void setCityName(String name)
	{
		cityName = name;
	}

	static String getCityName()
	{
		return cityName;
	}

	public static int getCityIndex()
	{
		return Settings.cityIndex;
	}

	public static long getRamadanStart()
	{
		return Settings.ramadanStart;
	}

	public static void setLatitude(double latitude)
	{
		Settings.latitude = latitude;
	}

	public static double getLatitude()
	{
		return Settings.latitude;
	}

	public static void setLongitude(double longitude)
	{
		Settings.longitude = longitude;
	}

	public static double getLongitude()
	{
		return Settings.longitude;
	}

	public static void setTimeZone(double timeZone)
	{
		Settings.timeZone = timeZone;
	}

	public static double getTimeZone()
	{
		return Settings.timeZone;
	}

	public static void setDaylightSaving(boolean daylightSaving)
	{
		Settings.daylightSaving = daylightSaving;
	}

	public static boolean isDaylightSaving()
	{
		return daylightSaving;
	}

	/**
	 * Opens the store named my, creating it if needed. Each of the three steps catches and prints
	 * its own exception, so a failure never reaches the caller.
	 */
	public static void saveSettings()
	{
		try
		{
			store = RecordStore.openRecordStore("my", true);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			// writeUTF throws on a null string, so countryName and cityName must be set before
			// saving; otherwise the catch below leaves the stored record as it was.
			dos.writeUTF(countryName);
			dos.writeUTF(cityName);
			dos.writeInt(cityIndex);
			dos.writeLong(ramadanStart);
			dos.writeDouble(latitude);
			dos.writeDouble(longitude);
			dos.writeDouble(timeZone);
			dos.writeBoolean(daylightSaving);
			dos.writeLong(sohurTime);
			dos.writeInt(countryIndex);
			dos.writeInt(calcMethod);
			
			dos.writeInt(asrMode);
			
			dos.flush();
			byte[] b = baos.toByteArray();
			// setRecord needs record 1 to exist already, so the first save adds it.
			if (store.getNumRecords() > 0)
				store.setRecord(1, b, 0, b.length);
			else
				store.addRecord(b, 0, b.length);
			baos.reset();
			baos.close();
			dos.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		try
		{
			store.closeRecordStore();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Unlike saveSettings, this does not create a missing store: openRecordStore with false throws
	 * RecordStoreNotFoundException to the caller.
	 */
	public synchronized static void loadSettings() throws RecordStoreFullException,
			RecordStoreNotFoundException, RecordStoreException
	{
		store = RecordStore.openRecordStore("my", false);

		try
		{
			byte[] b = new byte[300];
			ByteArrayInputStream bais = new ByteArrayInputStream(b);
			DataInputStream dis = new DataInputStream(bais);
			store.getRecord(1, b, 0);
			// If a read fails midway, the fields set so far keep their new values and the rest
			// keep their old ones, because the catch only prints the exception.
			setCountryName(dis.readUTF());
			setCityName(dis.readUTF());
			setCityIndex(dis.readInt());
			setRamadanStart(dis.readLong());
			setLatitude(dis.readDouble());
			setLongitude(dis.readDouble());
			setTimeZone(dis.readDouble());
			setDaylightSaving(dis.readBoolean());
			
			setSohurTime(dis.readLong());
			setCountryIndex(dis.readInt());
			setCalcMethod(dis.readInt());
			setAsrMode(dis.readInt());
			
			bais.reset();
			bais.close();
			dis.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		try
		{
			store.closeRecordStore();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	/**
	 * These values are only stored and passed on: PrayerScheduler hands calcMethod to the
	 * calculator and asrMode as the flag asrMode == 0.
	 */
	private static int calcMethod;
	private static int asrMode;

	static void setCalcMethod(int method)
	{
		calcMethod=method;
	}
	
	static int getCalcMethod()
	{
		return calcMethod;
	}
	
	static void setAsrMode(int mode)
	{
		asrMode=mode;
	}

	static int getAsrMode() 
	{
		return asrMode;
	}
	

}
