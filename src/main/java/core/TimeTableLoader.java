/*
 * Loads a table of 33 start and end values from the resource /time/ plus the given name. readLines
 * collects UTF strings up to an EOF marker, and parseTimes splits each of the first 33 at its
 * colon into two longs that the getters hand out. A parse failure, including a table with fewer
 * than 33 lines, leaves both arrays null. The line list is emptied after each load, so the next
 * call starts fresh.
 */
package core;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

public final class TimeTableLoader
{

	/**
	 * @uml.property  name="startTimes"
	 */
	private long[]	startTimes;
	/**
	 * @uml.property  name="endTimes"
	 */
	private long[]	endTimes;
	InputStream				stream;
	DataInputStream			dataStream;
	Vector					lines							= new Vector();
	/**
	 * @uml.property  name="startTimes"
	 */
	{startTimes=new long[33];}
	/**
	 * @uml.property  name="endTimes"
	 */
	{
		endTimes = new long[33];
	}

	public final void loadTimeTable(String locationsShortcut)
	{
		try
		{
			readLines("/time/" + locationsShortcut);

			parseTimes();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			startTimes= null;
			endTimes = null;

		}
		if(!lines.equals(null) )
			lines.removeAllElements();

	}

	private void parseTimes()
	{
		startTimes= new long[33];
		endTimes= new long[33];

		for (int i = 0; i < 33; i++)
		{
			this.startTimes[i] = parseStartTime(i);
			this.endTimes[i] = parseEndTime(i);
		}

	}

	// value before the colon of line i
	private long parseStartTime(int i)
	{
		String startTime = "";
		int colon_index;
		if (!lines.elementAt(i).equals(null))
		{
			String temp = ((String)lines.elementAt(i));
			colon_index = temp.indexOf(":", 0);
			// For the line "300 : 420" this takes 300. A line without a colon makes indexOf return
			// -1, and substring then throws.
			startTime = temp.substring(0, colon_index).trim();
		}

		return Long.parseLong(startTime);
	}

	// value after the colon of line i
	private long parseEndTime(int i)
	{
		String endTime = "";
		int colon_index;
		if (!lines.elementAt(i).equals(null))
		{
			String temp = ((String)lines.elementAt(i));
			colon_index = temp.indexOf(":", 0) + 1;
			// Adding 1 to indexOf skips the colon, so "300 : 420" gives 420.
			endTime = temp.substring(colon_index).trim();
		}
		return Long.parseLong(endTime);
	}

	private void readLines(String TimeTablePath)
	{
		if (TimeTablePath == null)
			return;

		stream = getClass().getResourceAsStream(TimeTablePath);
		dataStream = new DataInputStream(stream);

		String line = null;

		try
		{
			while (true)
			{
				// Each line is a length-prefixed UTF string. The loop stops at the line EOF or at
				// the first read error, and keeps the lines read so far.
				line = dataStream.readUTF();
				if (line.equals("EOF"))
				{
					break;
				}
				if (!line.equals(null))
					lines.addElement(line);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		try
		{
			dataStream.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * @return    Returns the startTimes.
	 * @uml.property  name="startTimes"
	 */
	final long[] getStartTimes()
	{
		return startTimes;
	}

	/**
	 * @return    Returns the endTimes.
	 * @uml.property  name="endTimes"
	 */
	final long[] getEndTimes()
	{
		return endTimes;
	}

}
