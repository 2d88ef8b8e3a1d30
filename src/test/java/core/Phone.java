package core;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TreeMap;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/** Drives the suite in MicroEmulator's headless mode the way the phone's keys and screens do. */
final class Phone {
	/**
	 * The suite started last. Keys, commands and screen act on it, and the next launch cancels its
	 * timer.
	 */
	static EmsakiaMIDlet midlet;

	static {
		// The phone's clock reads about 10:00, before noon's prayer, whatever the hour of the run.
		clock(10, 0);
	}

	/** Sets the phone's clock to the start of the given minute, on the same date as at 10:00. */
	static void clock(int hour, int minute) {
		// Milliseconds since midnight UTC. The offset puts local time at hour:minute from this
		// moment, on the UTC date. At 14:30 UTC, clock(10, 0) gives 36,000,000 − 52,200,000 =
		// −16,200,000, that is UTC−4:30.
		long now = System.currentTimeMillis() % 86400000L;
		TimeZone.setDefault(new SimpleTimeZone((int) ((hour * 60 + minute) * 60000L - now), "Phone"));
	}

	/** Installs and starts the suite afresh (empty record stores); returns on the splash screen. */
	static EmsakiaMIDlet launch() throws Exception {
		stopTimers();
		// Loading with the system class loader lets the cast below and the tests' use of Settings
		// reach the running suite's classes.
		Headless.main(new String[] { "--usesystemclassloader", "core.EmsakiaMIDlet" });
		midlet = (EmsakiaMIDlet) MIDletBridge.getCurrentMIDlet();
		return midlet;
	}

	/** Starts the suite afresh and dismisses the first-run notice, ending on the main screen. */
	static EmsakiaMIDlet start() throws Exception {
		launch();
		command(Alert.DISMISS_COMMAND, await(Alert.class));
		await(midlet.mainScreen);
		return midlet;
	}

	/** Starts the installed suite again, keeping its record stores. */
	static EmsakiaMIDlet restart() throws Exception {
		stopTimers();
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		midlet = (EmsakiaMIDlet) MIDletBridge.getCurrentMIDlet();
		await(midlet.mainScreen);
		return midlet;
	}

	/**
	 * Otherwise an earlier instance's timer would keep running its tasks against the old screens.
	 */
	private static void stopTimers() {
		if (midlet != null)
			midlet.mainScreen.timer.cancel();
	}

	static Displayable current() {
		return midlet.display.getCurrent();
	}

	static Displayable await(Displayable d) throws InterruptedException {
		// Polls up to 200 times at 50 ms, about ten seconds, before failing.
		for (int i = 0; i < 200 && current() != d; i++)
			Thread.sleep(50);
		if (current() != d)
			throw new AssertionError("shown: " + current() + ", expected: " + d);
		return d;
	}

	static <T> T await(Class<T> type) throws InterruptedException {
		for (int i = 0; i < 200 && !type.isInstance(current()); i++)
			Thread.sleep(50);
		if (!type.isInstance(current()))
			throw new AssertionError("shown: " + current() + ", expected a " + type.getName());
		return type.cast(current());
	}

	private static DisplayAccess device() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	/** Presses a key on the current screen and waits until the screen has handled it. */
	static void key(int keyCode) throws InterruptedException {
		device().keyPressed(keyCode);
		device().keyReleased(keyCode);
		settle();
	}

	static void gameKey(int gameAction) throws InterruptedException {
		key(midlet.mainScreen.getKeyCode(gameAction));
	}

	/** Chooses a command (soft key or menu entry) on the given screen. */
	static void command(Command c, Displayable d) throws InterruptedException {
		device().commandAction(c, d);
		settle();
	}

	/** Chooses a command of a focused item, as the phone offers it on the item's form. */
	static void itemCommand(Command c, Item item, Form form) throws Exception {
		command((Command) call(Command.class, "getItemCommand", Item.class, c, item), form);
	}

	/** Tells the form that the user has changed one of its items. */
	static void itemChanged(Form form, Item item) throws Exception {
		call(Form.class, "fireItemStateListener", Item.class, form, item);
		settle();
	}

	/**
	 * The lcdui methods reached this way are not accessible from outside, hence setAccessible.
	 */
	private static Object call(Class<?> type, String name, Class<?> arg, Object target, Object value)
			throws Exception {
		Method m = type.getDeclaredMethod(name, arg);
		m.setAccessible(true);
		return m.invoke(target, value);
	}

	private static void settle() throws InterruptedException {
		// Two rounds: the first waits until the display's serial queue reaches it, and the second
		// waits for anything those handlers queued in turn. A round that times out after five
		// seconds is not reported; the following await or assertion fails instead.
		for (int i = 0; i < 2; i++) {
			final CountDownLatch done = new CountDownLatch(1);
			midlet.display.callSerially(new Runnable() {
				public void run() {
					done.countDown();
				}
			});
			done.await(5, TimeUnit.SECONDS);
		}
	}

	/** The texts that the main screen draws, top to bottom. */
	static List<String> screen() {
		// Keyed by y, so texts come out top to bottom, and a later string at the same y replaces
		// an earlier one. Images and fonts are ignored.
		final TreeMap<Integer, String> texts = new TreeMap<Integer, String>();
		midlet.mainScreen.paint(new Graphics() {
			public void drawString(String s, int x, int y, int anchor) {
				texts.put(y, s);
			}

			public void drawImage(Image img, int x, int y, int anchor) {
			}

			public void setFont(Font font) {
			}
		});
		return new ArrayList<String>(texts.values());
	}
}
