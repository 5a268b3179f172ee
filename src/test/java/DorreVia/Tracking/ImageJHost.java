package DorreVia.Tracking;

import ij.IJ;
import ij.ImageJ;
import ij.gui.GenericDialog;

import java.awt.Button;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Starts ImageJ once per test run, as the host, with its plugins folder in a temporary folder that
 * holds the Radial Gradient stand-in from stubs/.
 */
class ImageJHost
{
	static File plugins;

	static synchronized File start() throws IOException
	{
		// Only the first call makes the folder and starts ImageJ; synchronized so two test classes
		// cannot both do it.
		if (plugins == null)
		{
			File home = Files.createTempDirectory("imagej").toFile();
			plugins = new File(home, "plugins");
			plugins.mkdir();
			Files.copy(new File(System.getProperty("stubs.dir"), "Radial_Gradient.class").toPath(), new File(plugins, "Radial_Gradient.class").toPath());
			// Set before ImageJ starts, as ImageJ looks up its plugins folder when it starts.
			System.setProperty("plugins.dir", home.getPath());
			new ImageJ(ImageJ.NO_SHOW);
		}
		return plugins;
	}

	// Answers, from another thread, the first shown window that the test picks.
	static void whenShown(Predicate<Window> which, Consumer<Window> answer)
	{
		new Thread(() -> {
			// Gives up quietly after 600 tries of 100 ms, about a minute.
			for (int k = 0; k < 600; k++)
			{
				for (Window w : Window.getWindows())
					if (w.isShowing() && which.test(w))
					{
						answer.accept(w);
						return;
					}
				IJ.wait(100);
			}
		}).start();
	}

	// Presses Cancel in the settings dialog once it shows.
	static void cancelSettings()
	{
		whenShown(w -> w instanceof GenericDialog, w -> {
			Button cancel = ((GenericDialog)w).getButtons()[1];
			// Pressed on the event thread, where AWT expects it.
			EventQueue.invokeLater(() -> cancel.dispatchEvent(new ActionEvent(cancel, ActionEvent.ACTION_PERFORMED, "Cancel")));
		});
	}
}
