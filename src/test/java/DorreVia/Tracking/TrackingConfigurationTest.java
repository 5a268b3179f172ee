/*
 * Runs the configuration plugin with scripted dialog answers, checks the saved lines and what
 * GetConfiguration reads back, then checks that pressing Cancel leaves the file as it was.
 */
package DorreVia.Tracking;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import ij.IJ;
import ij.Macro;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class TrackingConfigurationTest
{
	@Test
	public void dialogValuesAreSavedInOrderAndReadBack() throws Exception
	{
		File plugins = ImageJHost.start();
		// GenericDialog takes its answers from the macro options of a "Run$_" thread.
		Thread.currentThread().setName("Run$_configuration");
		// Keys are the first words of the dialog labels; repeated labels take suffixes, so set,
		// set_0 and set_1 land in Track range, Gap range and Minimum circularity.
		Macro.setOptions("light=light which=Huang select=cyan high=Low do=No do_0=Yes minimum=12 maximum=400 set=7 set_0=2 set_1=0.3");
		IJ.runPlugIn("DorreVia.Tracking.Tracking_Configuration", "");
		// Cleared so the later Cancel run shows its dialog instead of reading these answers.
		Macro.setOptions(null);

		List<String> lines = Files.readAllLines(new File(plugins, "TrackingConfiguration.cfg").toPath());
		assertEquals(Arrays.asList("Background set at:light", "Thresholding method:Huang", "Tracking colors:cyan",
			"Noise cutoff:Low", "Save Roi file:No", "Watershedding:Yes", "Minimum object size:12",
			"Maximum object size:400", "Track range:7", "Gap range:2", "Minimum circularity:0.3"), lines);
		// GetConfiguration yields only the text after each colon, in file order.
		assertArrayEquals(new String[] {"light", "Huang", "cyan", "Low", "No", "Yes", "12", "400", "7", "2", "0.3"},
			new Tracking_Configuration().GetConfiguration("TrackingConfiguration"));

		// Cancel keeps the saved settings.
		ImageJHost.cancelSettings();
		IJ.runPlugIn("DorreVia.Tracking.Tracking_Configuration", "");
		assertEquals(lines, Files.readAllLines(new File(plugins, "TrackingConfiguration.cfg").toPath()));
	}
}
