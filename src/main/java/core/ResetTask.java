/*
 * One-shot task that reruns PrayerScheduler.refreshTimes, clears the screen's key press count,
 * then cancels itself.
 */
package core;

import java.util.TimerTask;

public final class ResetTask extends TimerTask
{

	PrayerScheduler scheduler;

	public ResetTask(PrayerScheduler scheduler)
	{
		this.scheduler = scheduler;
	}

	public final void run()
	{
		scheduler.refreshTimes();
		scheduler.screen.keyPressCount = 0;
		cancel();
	}
}
