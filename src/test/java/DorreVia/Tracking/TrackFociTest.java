package DorreVia.Tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ij.IJ;
import ij.ImagePlus;
import ij.Prefs;
import ij.WindowManager;
import ij.gui.OvalRoi;
import ij.gui.PlotWindow;
import ij.gui.Roi;
import ij.gui.WaitForUserDialog;
import ij.plugin.frame.RoiManager;
import ij.plugin.frame.ThresholdAdjuster;
import ij.process.ImageProcessor;

import java.awt.EventQueue;
import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TrackFociTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static File plugins;

	@BeforeClass
	public static void startImageJ() throws Exception
	{
		plugins = ImageJHost.start();
		// A Swing Open dialog, which the test answers from another thread.
		Prefs.useJFileChooser = true;
	}

	/**
	 * Written in the order the settings dialog saves them, one "label:value" per line.
	 */
	static void saveConfiguration(String noise, String threshold) throws Exception
	{
		PrintWriter writer = new PrintWriter(new File(plugins, "TrackingConfiguration.cfg"), "UTF-8");
		for (String line : new String[] {"Background set at:dark", "Thresholding method:" + threshold, "Tracking colors:Object",
			"Noise cutoff:" + noise, "Save Roi file:Yes", "Watershedding:No", "Minimum object size:10",
			"Maximum object size:500", "Track range:10", "Gap range:1", "Minimum circularity:0.5"})
			writer.println(line);
		writer.close();
	}

	// Runs Track Foci as ImageJ does, picking the image in its Open dialog, or cancelling it when
	// there is none.
	static void trackFoci(final File image)
	{
		// The Swing Open dialog, shown as a JDialog because Prefs.useJFileChooser is set.
		ImageJHost.whenShown(w -> w instanceof JDialog && ((JDialog)w).getContentPane().getComponent(0) instanceof JFileChooser, w -> {
			JFileChooser fc = (JFileChooser)((JDialog)w).getContentPane().getComponent(0);
			EventQueue.invokeLater(() -> {
				if (image == null)
					fc.cancelSelection();
				else
				{
					fc.setSelectedFile(image);
					fc.approveSelection();
				}
			});
		});
		// Blocks until the plugin returns, while the watcher thread answers its dialog.
		IJ.runPlugIn("DorreVia.Tracking.Track_Foci", "");
	}

	// Three round spots moving a few pixels per frame; the third is missing in frame 5.
	static File spots(File dir)
	{
		ImagePlus imp = IJ.createImage("spots", "8-bit black", 128, 128, 10);
		for (int s = 1; s <= 10; s++)
		{
			ImageProcessor ip = imp.getStack().getProcessor(s);
			ip.setColor(200);
			// Steps of 2, 3 and 3 pixels stay within the track range of 10, and the one missing
			// frame fits the gap range of 1, so each spot gives one track.
			ip.fillOval(20 + 2 * s, 20, 9, 9);
			ip.fillOval(80, 20 + 3 * s, 9, 9);
			if (s != 5)
				ip.fillOval(90 - 3 * s, 90, 9, 9);
		}
		File image = new File(dir, "spots.tif");
		IJ.saveAsTiff(imp, image.getPath());
		return image;
	}

	@Test
	public void trackFociWritesItsFilesWithOneTrackPerSpot() throws Exception
	{
		saveConfiguration("High", "Default");
		File dir = tmp.newFolder();

		trackFoci(spots(dir));

		for (String name : new String[] {"HeatMap.tif", "Results.csv", "RoiSet.zip", "RoiTracks.zip", "Locations.csv", "MSD.csv",
			"TD.csv", "Steps.csv", "Angles.csv", "Direction_Histogram.tif", "TrackSet.zip", "TrackHeatMap.tif", "SpeedMap.tif", "DirectionMap.tif"})
			assertTrue(name, new File(dir, name).exists());
		List<String> locations = Files.readAllLines(new File(dir, "Locations.csv").toPath());
		// The x rows of the tracks come before the first blank line.
		assertEquals(3, locations.indexOf("") - 1);
		for (String name : new String[] {"MSD.csv", "TD.csv", "Steps.csv"})
		{
			List<String> rows = Files.readAllLines(new File(dir, name).toPath());
			// One header row and one row per track.
			assertEquals(name, 3, rows.size() - 1);
			for (String row : rows.subList(1, rows.size()))
				assertTrue(name + ": " + row, row.matches("0,[0-9].*"));
		}
		// Every track is drawn in the MSD plot as in the total displacement plot.
		assertEquals(((PlotWindow)WindowManager.getWindow("Total Displacement")).getPlot().getNumPlotObjects(),
			((PlotWindow)WindowManager.getWindow("MSD")).getPlot().getNumPlotObjects());
		assertTrue(IJ.getLog().contains("Detection done!"));
	}

	@Test
	public void theManualThresholdIsAdjustedOnTheShownImage() throws Exception
	{
		// A Manual threshold makes the plugin wait for the user with the Threshold window open.
		saveConfiguration("Low", "Manual");
		final ImagePlus[] adjusted = new ImagePlus[1];
		// Records the image that is current while the plugin waits, then closes both windows so
		// the run goes on.
		ImageJHost.whenShown(w -> w instanceof WaitForUserDialog, w -> {
			adjusted[0] = WindowManager.getCurrentImage();
			((ThresholdAdjuster)WindowManager.getWindow("Threshold")).close();
			((WaitForUserDialog)w).close();
		});

		trackFoci(spots(tmp.newFolder()));

		assertNotNull(adjusted[0]);
	}

	/**
	 * Folder of the last track call, for tests that read its files.
	 */
	File out;

	// Tracks foci given as {frame, x, y} on a 6-frame image and returns each track's x positions.
	float[][] track(int trackRange, int gapRange, double[][] foci) throws Exception
	{
		out = tmp.newFolder();
		int n = foci.length;
		double[] area = new double[n], x = new double[n], y = new double[n], frame = new double[n];
		Roi[] rois = new Roi[n];
		for (int a = 0; a < n; a++)
		{
			frame[a] = foci[a][0];
			x[a] = foci[a][1];
			y[a] = foci[a][2];
			area[a] = 50;
			rois[a] = new OvalRoi(x[a] - 4, y[a] - 4, 8, 8);
		}
		ImagePlus imp = IJ.createImage("foci", "8-bit black", 128, 128, 6);
		imp.show();
		// Calls tracking directly, so detection and its settings are skipped.
		FociTrackingNew.trackmyFoci(new data(area, x, y, frame, "Object", imp, out.getPath() + File.separator, trackRange, gapRange, rois));
		// Static, so it holds the result of this run only until the next one.
		return PlotData.XMatrix;
	}

	@Test
	public void jumpsBeyondTheTrackRangeAndGapsBeyondTheGapRangeStartNewTracks() throws Exception
	{
		// The first spot moves 3 per frame, then jumps 40; the second is missing in frame 3.
		double[][] foci = {{1, 20, 20}, {2, 23, 20}, {3, 26, 20}, {4, 66, 20}, {1, 20, 80}, {2, 23, 80}, {4, 29, 80}};
		// The 40 jump exceeds the range of 10, so 66 starts a third track; the second spot bridges
		// frame 3, 6 from 23 to 29.
		float[][] tracks = track(10, 1, foci);
		assertEquals(3, tracks.length);
		// Tracks are made in grid cell order, so the spot at y 80 is the second, and index 3 is
		// frame 4.
		assertEquals(29, tracks[1][3], 0);
		// Gap range 0 splits the second spot in two.
		assertEquals(4, track(10, 0, foci).length);
	}

	@Test
	public void aStepJustBelowMinus179DegreesIsBinnedAndAGapDropsOnlyItsPoint() throws Exception
	{
		// A step 60 left and 1 down, then a gap in frame 3.
		track(70, 1, new double[][] {{1, 90, 50}, {2, 30, 51}, {4, 20, 52}});

		assertTrue(new File(out, "TrackSet.zip").exists());
		RoiManager trackSet = new RoiManager(true);
		trackSet.open(new File(out, "TrackSet.zip").getPath());
		// Three foci on one track give three points; the gap frame adds none.
		assertEquals(3, trackSet.getRoi(0).getFloatPolygon().npoints);
	}

	@Test
	public void twoChannelImageIsRefusedWithoutOutput() throws Exception
	{
		File dir = tmp.newFolder();
		File image = new File(dir, "channels.tif");
		// Two channels, one slice, one frame.
		IJ.saveAsTiff(IJ.createImage("channels", "8-bit black", 64, 64, 2, 1, 1), image.getPath());

		trackFoci(image);

		assertTrue(IJ.getLog().contains("Plugin is stopping"));
		// Only the saved image is in the folder.
		assertEquals(1, dir.list().length);

		// Cancelling the Open dialog, or the settings dialog when none are saved, stops the run.
		trackFoci(null);
		assertTrue(IJ.getLog().contains("Finished at"));
		// With no saved settings the plugin shows its settings dialog, which is cancelled.
		new File(plugins, "TrackingConfiguration.cfg").delete();
		ImageJHost.cancelSettings();
		trackFoci(spots(dir));
		assertTrue(IJ.getLog().contains("Finished at"));
		// The two saved images and no output.
		assertEquals(2, dir.list().length);
	}
}
