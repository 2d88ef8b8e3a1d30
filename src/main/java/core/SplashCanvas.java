/*
 * Shows a full-screen splash image and moves to the main prayer screen after two seconds, or
 * earlier at the first key or pointer press. showNotify starts a SplashTask on the canvas's own
 * Timer, and proceedToMain cancels that Timer so the task cannot switch screens again. On a first
 * run, a notice alert that stays until dismissed is shown before the main screen, in Arabic when
 * the language is ar.
 */
package core;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas
{

	private Image		splash;
	/**
	 * @uml.property  name="midlet"
	 * @uml.associationEnd  
	 */
	private EmsakiaMIDlet	midlet;
	/**
	 * @uml.property  name="mainScreen"
	 * @uml.associationEnd  
	 */
	private PrayerCanvas	mainScreen;
	/**
	 * @uml.property  name="timer"
	 * @uml.associationEnd  
	 */
	private Timer			timer;
	Alert					alert;

	public SplashCanvas(EmsakiaMIDlet _midlet, PrayerCanvas _mainScreen)
	{
		this.setFullScreenMode(true);
		midlet = _midlet;
		this.mainScreen = _mainScreen;

		timer = new Timer();

		try
		{
			splash = Image.createImage("/images/emsakiaSplash.png");

		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
		alert = new Alert("", "", null, AlertType.INFO);

	}

	protected final void paint(Graphics g)
	{
		g.drawImage(splash, 0, 0, Graphics.TOP
				| Graphics.LEFT);

	}

	private void proceedToMain()
	{
		timer.cancel();

		if (midlet.firstRun )
		{
			// FOREVER keeps the notice up until the user dismisses it; setCurrent with mainScreen
			// as the next screen then moves on to the main screen.
			alert.setTimeout(Alert.FOREVER);
			if (midlet.language.equals("ar"))
				alert
						.setString("\u064a\u062a\u0645 \u062d\u0633\u0627\u0628 \u0645\u0648\u0627\u0642\u064a\u062a \u0627\u0644\u0635\u0644\u0627\u0647 \u0645\u0646 \u062e\u0644\u0627\u0644 \u0637\u0631\u0642 \u0631\u064a\u0627\u0636\u064a\u0647 \n\u0648\u0644\u0643\u0646 \u0642\u062f \u0631\u0648\u0639\u0649 \u0627\u0644\u062f\u0642\u0629 \u0627\u0644\u0644\u0627\u0632\u0645\u0647 \u0644\u062a\u0643\u0648\u0646 \u0623\u0642\u0631\u0628 \u0627\u0644\u0649 \u0627\u0644\u0623\u0648\u0642\u0627\u062a \u0627\u0644\u0635\u062d\u064a\u062d\u0629\n\u062d\u0642\u0648\u0642 \u0627\u0644\u0637\u0628\u0639 \u0645\u062d\u0641\u0648\u0638\u0629 \u0644\u062f\u0649 \u0634\u0631\u0643\u0629 \u0643\u0648\u0646\u062a\u0648\u0633\u0648 2003-2006");
			else
				alert
						.setString("Prayer times are calculated through mathematical methods, but we carefully adjust it to be more close to real prayer times. Copyright \u00A9 2003-2006 by Contoso, Mobile solutions.");
			midlet.display.setCurrent(alert, mainScreen);
		}

		else
			midlet.display.setCurrent(mainScreen);
	}

	/**
	 * Static entry point, so that SplashTask can reach the private proceedToMain.
	 */
	static void proceedFromSplash(SplashCanvas s)
	{
		s.proceedToMain();
	}

	protected final void keyPressed(int i)
	{
		proceedToMain();
	}

	protected final void showNotify()
	{
		timer.schedule(new SplashTask(this), 2000);

	}

	protected final void pointerPressed(int x, int y)
	{
		proceedToMain();
	}
}
