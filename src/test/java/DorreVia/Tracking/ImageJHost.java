package DorreVia.Tracking;

import ij.ImageJ;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Starts ImageJ once per test run, as the host, with its plugins folder in a temporary folder that
 * holds the Radial Gradient stand-in from stubs/.
 */
class ImageJHost
{
	static File plugins;

	static synchronized File start() throws IOException
	{
		if (plugins == null)
		{
			File home = Files.createTempDirectory("imagej").toFile();
			plugins = new File(home, "plugins");
			plugins.mkdir();
			Files.copy(new File(System.getProperty("stubs.dir"), "Radial_Gradient.class").toPath(), new File(plugins, "Radial_Gradient.class").toPath());
			System.setProperty("plugins.dir", home.getPath());
			new ImageJ(ImageJ.NO_SHOW);
		}
		return plugins;
	}
}
