/*
 * Timer task that, when it fires, moves the given splash canvas on to the main screen.
 */
package core;

import java.util.TimerTask;

final class SplashTask extends TimerTask
{

	/**
	 * @uml.property  name="canvas"
	 * @uml.associationEnd  
	 */
	private final SplashCanvas	canvas;

	SplashTask(SplashCanvas _canvas)
	{
		canvas = _canvas;
	}

	public final void run()
	{
		SplashCanvas.proceedFromSplash(canvas);
	}
}
