/*
 * Shows a full-screen alert picture chosen by index and language, and plays a matching sound. The
 * constructor sets a language-specific title and back command, installs a listener that stops
 * playback and returns to the main screen, and then makes the canvas current itself. paint draws
 * from "/images/", using "E_"-prefixed labels outside Arabic, and calls playSound, which closes
 * any earlier Player before it opens a new one, so at most one Player is held in the field at a
 * time. stopPlayer is shared by playSound and the back command.
 */
package core;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class PrayerAlarmCanvas extends Canvas {

	EmsakiaMIDlet midlet;

	/**
	 * Picks the picture and sound in paint. 0 and 5 use the azan2 background, 2 to 4 use azan1, 6
	 * shows a picture with no sound, 7 plays alarm.amr and 8 plays tabla.amr. 1 and any value
	 * outside 0..8 draw nothing and play nothing.
	 */
	int index;
	Command backCommand;

	Command arabicBackCommand;
	/**
	 * Passed to VolumeControl.setLevel, whose MMAPI range is 0 to 100, so the default is full
	 * volume.
	 */
	public int volume = 100;

	VolumeControl volumeControl;

	/**
	 * The one Player this canvas keeps; null when nothing is playing or after stopPlayer.
	 */
	Player player;

	public PrayerAlarmCanvas(final EmsakiaMIDlet midlet, final PrayerCanvas mainScreen,
			int index) {
		this.midlet = midlet;

		this.index = index;

		// Only "ar" selects Arabic; any other language value, including "en", takes the English
		// title.
		if (midlet.language.equals("ar")) {

			setTitle("إمساكية");

		} else {

			setTitle("Emsakyia");
		}

		backCommand = new Command("Back", Command.BACK, 1);
		arabicBackCommand = new Command("رجوع", Command.BACK, 1);

		// The anonymous listener captures the mainScreen parameter, which is not kept in a field.
		this.setCommandListener(new CommandListener() {
			public void commandAction(final Command com, final Displayable dis) {

				if ((com == backCommand) || (com == arabicBackCommand)) {

					// Playback is stopped before switching screens, so the sound does not continue
					// once the canvas is left.
					stopPlayer();
					
					midlet.display.setCurrent(mainScreen);
				}
			}
		});

		// Only one back command is attached. Removing a command that was never added has no effect
		// in MIDP.
		if (midlet.language.equals("ar")) {
			useArabicCommands();
		} else {
			useEnglishCommands();

		}

		// Building the canvas is enough to show it, and showing it triggers paint and with it the
		// sound.
		midlet.display.setCurrent(this);

	}

	private void useArabicCommands() {

		removeCommand(backCommand);
		addCommand(arabicBackCommand);

	}

	private void useEnglishCommands() {

		removeCommand(arabicBackCommand);
		addCommand(backCommand);

	}

	/**
	 * Images are loaded from resources again on every repaint. Each repaint also calls playSound,
	 * which closes the previous Player before it opens a new one.
	 */
	protected final void paint(final Graphics g) {

		if (midlet.language.equals("ar")) {

			if (index == 0) {

				try {
					g.drawImage(Image.createImage("/images/azan2.png"), 0, 0,
							Graphics.TOP | Graphics.LEFT);
					g.drawImage(Image.createImage("/images/1.png"), 0, 70,
							Graphics.TOP | Graphics.LEFT);
				} catch (IOException ex) {
					ex.printStackTrace();
				}
				// Because the sound starts inside paint, every repaint closes the current Player
				// and starts the clip again from the beginning.
				playSound("/azan.amr", "Audio/amr");

			} else if (index == 1) {
				// nothing is shown for index 1
			}

			else if (index == 2) {

				try {
					g.drawImage(Image.createImage("/images/azan1.png"), 0, 0,
							Graphics.TOP | Graphics.LEFT);
					g.drawImage(Image.createImage("/images/2.png"), 0, 70,
							Graphics.TOP | Graphics.LEFT);
				}

				catch (IOException ex) {
					ex.printStackTrace();
				}

				playSound("/azan.amr", "Audio/amr");
			}

			else if (index == 3) {

				try {
					g.drawImage(Image.createImage("/images/azan1.png"), 0, 0,
							Graphics.TOP | Graphics.LEFT);
					g.drawImage(Image.createImage("/images/3.png"), 0, 70,
							Graphics.TOP | Graphics.LEFT);
				}

				catch (IOException ex) {
					ex.printStackTrace();
				}

				playSound("/azan.amr", "Audio/amr");
			}

			else if (index == 4) {

				try {
					g.drawImage(Image.createImage("/images/azan1.png"), 0, 0,
							Graphics.TOP | Graphics.LEFT);
					g.drawImage(Image.createImage("/images/4.png"), 0, 70,
							Graphics.TOP | Graphics.LEFT);
				}

				catch (IOException ex) {

					ex.printStackTrace();
				}

				playSound("/azan.amr", "Audio/amr");
			}

			// These checks are separate ifs rather than else-if, but index matches at most one of
			// them, so only one branch runs.
			if (index == 5) {

				try {
					g.drawImage(Image.createImage("/images/azan2.png"), 0, 0,
							Graphics.TOP | Graphics.LEFT);
					g.drawImage(Image.createImage("/images/5.png"), 0, 70,
							Graphics.TOP | Graphics.LEFT);

				}

				catch (IOException ex) {

					ex.printStackTrace();
				}

				playSound("/azan.amr", "Audio/amr");
			}

			// Index 6 only draws its picture; no sound is played.
			if (index == 6) {

				try {
					g.drawImage(Image.createImage("/images/2yaam.png"), 0, 0,
							Graphics.TOP | Graphics.LEFT);

				}

				catch (IOException ex) {

					ex.printStackTrace();
				}

			}

			if (index == 7) {

				try {

					g.drawImage(Image.createImage("/images/emsak.png"), 0, 0,
							Graphics.TOP | Graphics.LEFT);

				}

				catch (IOException ex) {

					ex.printStackTrace();
				}
				playSound("/alarm.amr", "Audio/amr");
			}

			if (index == 8) {

				try {

					g.drawImage(Image.createImage("/images/sohoor.png"), 0, 0,
							Graphics.TOP | Graphics.LEFT);

				}

				catch (IOException ex) {

					ex.printStackTrace();
				}

				playSound("/tabla.amr", "Audio/amr");
			}

		} else {

			if (index == 0) {

				try {
					g.drawImage(Image.createImage("/images/azan2.png"), 0, 0,
							Graphics.TOP | Graphics.LEFT);
					g.drawImage(Image.createImage("/images/E_1.png"), 0, 70,
							Graphics.TOP | Graphics.LEFT);
				} catch (IOException ex) {
					ex.printStackTrace();
				}
				playSound("/azan.amr", "Audio/amr");

			} else if (index == 1) {
				// nothing is shown for index 1
			}

			else if (index == 2) {

				try {

					g.drawImage(Image.createImage("/images/azan1.png"), 0, 0,
							Graphics.TOP | Graphics.LEFT);
					g.drawImage(Image.createImage("/images/E_2.png"), 0, 70,
							Graphics.TOP | Graphics.LEFT);

				}

				catch (IOException ex) {

					ex.printStackTrace();
				}

				playSound("/azan.amr", "Audio/amr");
			}

			else if (index == 3) {

				try {
					g.drawImage(Image.createImage("/images/azan1.png"), 0, 0,
							Graphics.TOP | Graphics.LEFT);
					g.drawImage(Image.createImage("/images/E_3.png"), 0, 70,
							Graphics.TOP | Graphics.LEFT);

				}

				catch (IOException ex) {

					ex.printStackTrace();
				}

				playSound("/azan.amr", "Audio/amr");
			}

			else if (index == 4) {

				try {
					g.drawImage(Image.createImage("/images/azan1.png"), 0, 0,
							Graphics.TOP | Graphics.LEFT);
					g.drawImage(Image.createImage("/images/E_4.png"), 0, 70,
							Graphics.TOP | Graphics.LEFT);
				}

				catch (IOException ex) {

					ex.printStackTrace();
				}

				playSound("/azan.amr", "Audio/amr");
			}

			if (index == 5) {

				try {

					g.drawImage(Image.createImage("/images/azan2.png"), 0, 0,
							Graphics.TOP | Graphics.LEFT);
					g.drawImage(Image.createImage("/images/E_5.png"), 0, 70,
							Graphics.TOP | Graphics.LEFT);
				}

				catch (IOException ex) {

					ex.printStackTrace();
				}

				playSound("/azan.amr", "Audio/amr");
			}

			if (index == 6) {

				try {
					g.drawImage(Image.createImage("/images/E_2yaam.png"), 0, 0,
							Graphics.TOP | Graphics.LEFT);

				}

				catch (IOException ex) {

					ex.printStackTrace();
				}

			}

			if (index == 7) {

				try {

					g.drawImage(Image.createImage("/images/E_emsak.png"), 0,
							0, Graphics.TOP | Graphics.LEFT);

				}

				catch (IOException ex) {

					ex.printStackTrace();
				}
				playSound("/alarm.amr", "Audio/amr");
			}

			if (index == 8) {

				try {

					g.drawImage(Image.createImage("/images/E_sohoor.png"), 0,
							0, Graphics.TOP | Graphics.LEFT);

				}

				catch (IOException ex) {

					ex.printStackTrace();
				}

				playSound("/tabla.amr", "Audio/amr");
			}

		}
	}

	private void playSound(final String filePath, final String type) {

		// A null path returns before stopPlayer, so any Player already open keeps playing.
		if (filePath == null)
			return;

		try {

			// Closing first keeps an earlier Player from being left open when paint calls this
			// again.
			stopPlayer();
			// The resource is read through this class, so the path is absolute within the MIDlet's
			// resources.
			player = Manager.createPlayer(this.getClass().getResourceAsStream(
					filePath), type);

			// Acquire the resources
			player.realize();

			player.start();

			// Volume is applied after start. Any failure in this block, including a missing
			// VolumeControl, lands in the catch, which closes the player so no half-built Player
			// remains.
			volumeControl = (VolumeControl) player
					.getControl("VolumeControl");
			volumeControl.setLevel(volume);

		} catch (Exception e) {
			e.printStackTrace();
			stopPlayer();
		}
	}

	public final void stopPlayer() {

		if (player != null) {
			// close frees the device's media resources. Clearing the field lets later calls skip
			// the closed Player.
			player.close();
			player = null;
		}

	}

}
