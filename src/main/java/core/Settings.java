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

	private static String			locationName;
	private static String			countryName;
	private static int				mode;
	private static long				lastUpdateTime;

	private static double			latitude, longitude, timeZone;
	private static boolean			daylightSaving;
	/**
	 * @uml.property  name="store"
	 * @uml.associationEnd  
	 */
	private static RecordStore		store;

	public static int				currentSlot;
	public static long				currentTime, nextTime;
	public static Timer				timer;
	
	public static long				offset;
	private static int calcMethod;

	public static void setOffset(long offset)
	{
		Settings.offset = offset;
	}
	
	public static long getOffset()
	{
		return Settings.offset;
	}
	
	public static void setCalcMethod(int calcMethod)
	{
		Settings.calcMethod = calcMethod;
	}
	
	public static int getCalcMethod() 
	{		
		return Settings.calcMethod;
	}
	
	public static void setLocationName(String locationName)
	{
		Settings.locationName = locationName;
	}

	public static void setMode(int mode)
	{
		Settings.mode = mode;
	}

	public static void setLastUpdateTime(long lastUpdateTime)
	{
		Settings.lastUpdateTime = lastUpdateTime;
	}

	public static String getLocationName()
	{
		return Settings.locationName;
	}

	static void setCountryName(String name)
	{
		countryName = name;
	}

	static String getCountryName()
	{
		return countryName;
	}

	public static int getMode()
	{
		return Settings.mode;
	}

	public static long getLastUpdateTime()
	{
		return Settings.lastUpdateTime;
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
	 * Writes every field in a fixed order into record 1; loadSettings must read them in the same
	 * order. A null name makes writeUTF fail and nothing is saved.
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
			dos.writeUTF(locationName);
			dos.writeUTF(countryName);
			dos.writeInt(mode);
			dos.writeLong(lastUpdateTime);
			dos.writeDouble(latitude);
			dos.writeDouble(longitude);
			dos.writeDouble(timeZone);
			dos.writeBoolean(daylightSaving);
			dos.writeLong(offset);
			dos.writeInt(calcMethod);
			dos.writeInt(shafiMethod);
			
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
	 * Reads record 1 into a 300-byte buffer, so a longer record makes getRecord fail; a read
	 * failure keeps the values set so far.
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
			setLocationName(dis.readUTF());
			setCountryName(dis.readUTF());
			setMode(dis.readInt());
			setLastUpdateTime(dis.readLong());
			setLatitude(dis.readDouble());
			setLongitude(dis.readDouble());
			setTimeZone(dis.readDouble());
			setDaylightSaving(dis.readBoolean());
			
			setOffset(dis.readLong());
			setCalcMethod(dis.readInt());
			setShafiMethod(dis.readInt());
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
	private static int shafiMethod;
	private static int asrMode;

	static void setShafiMethod(int method)
	{
		shafiMethod=method;
	}
	
	static int getShafiMethod()
	{
		return shafiMethod;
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
