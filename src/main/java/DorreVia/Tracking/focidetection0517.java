/*
 * Runs foci detection on a single-channel image that is either a z-stack or a time series. It asks
 * for a file, reads the saved settings, filters and thresholds a working copy, and lets the
 * particle analyzer put the objects of every slice into a new ROI manager. It then saves an
 * average-projection heat map, reopens the original image and measures each ROI on it. The results
 * are saved and returned as a data object. Results go through static fields, so each call
 * overwrites the previous run.
 */
package DorreVia.Tracking;

import ij.IJ;
import ij.ImagePlus;
import ij.WindowManager;
import ij.gui.Roi;
import ij.gui.WaitForUserDialog;
import ij.io.OpenDialog;
import ij.measure.Measurements;
import ij.measure.ResultsTable;
import ij.plugin.filter.ParticleAnalyzer;
import ij.plugin.frame.RoiManager;
import ij.process.ImageProcessor;
import ij.text.TextWindow;

import java.util.Calendar;

public class focidetection0517
{
	static ImagePlus imp;
	static ResultsTable rt = ResultsTable.getResultsTable();
	static RoiManager roiMan = RoiManager.getInstance();
	
	//settings	
	public static int nz, nt, TrL, TrR,GR;
	public int Sizeinframes,B;
	
	public static int objs, Mobjs, numobj;
	public static double MinC;
	public static double[] AreaArray,XMArray,YMArray,SlideArray;
	public static Roi [] RoiArray;

	public static data run()
	{
		IJ.run("Close All", "");
		OpenDialog dialog = new OpenDialog("Open Image", "");
		Calendar cal = Calendar.getInstance();
		IJ.log("Started at "+ cal.getTime());
		String MMdir = dialog.getDirectory();
		String MMfile = dialog.getFileName();
		// A cancelled file dialog gives a null file name.
		if (MMfile == null)
			return null;
		String pathToFile = MMdir+MMfile;
		imp=IJ.openImage(pathToFile);
		imp.show();
		imp=WindowManager.getCurrentImage();
		imp.hide();
		int Slices = imp.getNSlices();
		int Frames = imp.getNFrames();

		if (imp.getNChannels() > 1)
		{
			IJ.log("This tracking plugin was developped for 2-dimensional, 1-channel images.\nPlugin is stopping");
			return null;
		}
		else if (Slices>1 && Frames>1)
		{
			IJ.log("This tracking plugin was developped for 2-dimensional, 1-channel images.\nPlugin is stopping");
			return null;
		}
		else
		{
			nz=1; //Default to be user defined
			objs=10; //needs to be user defined
			TrL=10;//needs to be user defined
			TrR=10;//needs to be user defined
			GR=1;//needs to be user defined
			MinC = 0.5;
			Tracking_Configuration con =new Tracking_Configuration();
			// Null means no file existed and the settings dialog was cancelled. The indexing below
			// needs at least 11 entries, and entries 6 to 10 must parse as numbers.
			String [] Config = con.GetConfiguration("TrackingConfiguration");
			if (Config == null)
				return null;
			String bckSet=Config[0];
			String ThresholdSet=Config[1];
			String ColorSet=Config[2];
			String coSet=Config[3];
			String saSet=Config[4];
			String muSet=Config[5];
			objs=Integer.parseInt(Config[6]);
			Mobjs=Integer.parseInt(Config[7]);
			TrR=Integer.parseInt(Config[8]);
			GR=Integer.parseInt(Config[9]);
			MinC=Double.parseDouble(Config[10]);
			
			IJ.run(imp, "8-bit", "");
			// These measurement settings also apply to the Measure command run later on the
			// reopened image.
			IJ.run(imp, "Set Measurements...", "area center stack redirect=None decimal=5");
			//Optionally increases SN
			if(coSet.equals("Low"))
			{
				// Low signal-to-noise images get contrast stretched before blurring.
				IJ.run(imp, "Enhance Contrast", "saturated=0.35 stack");
				IJ.run(imp, "Apply LUT", "stack");//optional!! -- increases SN
			}
			
			// Five passes of sigma 1 smooth the image before thresholding.
			for(int a=0; a<5; a++)
				IJ.run(imp, "Gaussian Blur...", "sigma=1 stack");
			
			if(coSet.equals("High"))
			{
				// A 7x7 kernel with a positive centre and negative surround, normalized, applied
				// to every slice.
				IJ.run(imp, "Convolve...", "text1=[0 0 -1 -1 -1 0 0\n0 -1 -1 -1 -1 -1 0\n-1 -1 3 3 3 -1 -1\n-1 -1 3 4 3 -1 -1\n-1 -1 3 3 3 -1 -1\n0 -1 -1 -1 -1 -1 0\n0 0 -1 -1 -1 0 0\n] normalize stack");
				if(ThresholdSet.equals("Manual"))
				{
					imp.show();
					IJ.run("Threshold...");
					new WaitForUserDialog("Please press ok after adjusting threshold.").show();
				}
				else
					IJ.setAutoThreshold(imp, ThresholdSet+" "+bckSet);
			}
	
			if(coSet.equals("Low"))
			{
				if(ThresholdSet.equals("Manual"))
				{
					imp.show();
					IJ.run("Threshold...");
					new WaitForUserDialog("Please press ok after adjusting threshold.").show();
				}
				else
					IJ.setAutoThreshold(imp, ThresholdSet+" "+bckSet);
			}
			
			IJ.run(imp, "Options...", "iterations=1 count=1 black edm=Overwrite do=Nothing");
			// After this the working image is a binary mask with a black background.
			IJ.run(imp, "Convert to Mask", "method=Default background=Dark black");
			if(muSet.equals("Yes"))
			{
				IJ.run(imp, "Watershed", "stack");
			}

			//Creating roi overlay and saving the file
			ImageProcessor ipAll = imp.getProcessor();
			// A new manager ensures it holds only this run's ROIs.
			if(roiMan==null)
			{
				roiMan = new RoiManager();
			}
			else
			{				
				roiMan.close();
				roiMan = new RoiManager();
			}
			rt=ResultsTable.getResultsTable();
			rt.reset();

			//Option and measurement flags for the particle analyzer
			ParticleAnalyzer pa = new ParticleAnalyzer(ParticleAnalyzer.ADD_TO_MANAGER | ParticleAnalyzer.SHOW_RESULTS,
					Measurements.AREA | Measurements.CENTER_OF_MASS | Measurements.SHAPE_DESCRIPTORS | Measurements.STACK_POSITION,rt, objs, Mobjs, MinC, 1.0);
			pa.setRoiManager(roiMan);		
			// For 1 slice and 50 frames this gives 50 iterations, one per frame.
			int largestSize = Math.max(Slices, Frames);

			for (int aa=0; aa<largestSize; aa++)
			{
				imp.setSlice(aa+1);
				pa.analyze(imp,ipAll);
			}
			TextWindow ResultsWindow;
			ResultsWindow = ResultsTable.getResultsWindow();
			if (ResultsWindow!=null)
				ResultsWindow.setVisible(false);
			

			// Indices 3 and 4 are slices and frames, so the projection spans the whole stack.
			int [] iDims = imp.getDimensions();
			int largestDim = Math.max(iDims[3], iDims[4]);
			IJ.run(imp, "Z Project...", "start=1 stop="+largestDim+" projection=[Average Intensity]");
		    // The projection opens as the current image, which is how it is picked up here.
		    ImagePlus impROI = IJ.getImage();
		    impROI.hide();
			IJ.run(impROI, "Fire", "");
			IJ.run(impROI, "Enhance Contrast", "saturated=0.00");
			impROI.setTitle("Heat map cells");
			IJ.saveAs(impROI, "Tiff", MMdir+"HeatMap.tif");
			//Roi detection and parameter "measuring"
			imp=IJ.openImage(pathToFile);//Reopen the original image for measuring
			rt.reset();
			imp.show(); 
			imp.getWindow().setVisible(false);

			//Finding the parameters of the ROIs and putting them in arrays
			numobj=(roiMan.getRoisAsArray()).length; 		
			AreaArray = new double[numobj];
			XMArray = new double[numobj];
			YMArray = new double[numobj];
			SlideArray = new double[numobj];
			RoiArray = new Roi[numobj];
			// Sorting fixes the list order before ROIs are picked by index.
			roiMan.runCommand("Sort");
			for (int a=0; a<numobj; a++)
			{
				roiMan.select(imp, a);
				roiMan.runCommand("Measure"); 
				// The table was reset, and each Measure adds one row, so row a belongs to ROI a.
				AreaArray[a] = rt.getValue("Area", a);			
				XMArray[a] = rt.getValue("XM", a);		
				YMArray[a] = rt.getValue("YM", a);
				RoiArray[a] = roiMan.getSelectedRoisAsArray()[0];
				// The Slice column gives the stack position, which becomes the object's frame.
				SlideArray[a] = rt.getValue("Slice", a);

			}
			
			IJ.saveAs("Results", MMdir+"Results.csv");
			if(saSet.equals("Yes"))
				roiMan.runCommand("Save", MMdir+"RoiSet.zip");
			roiMan.runCommand("Deselect");
			roiMan.runCommand("Delete");
			roiMan.close();
			IJ.log("Detection done!");
			// The ROI constructor is used here, so muSet is null in the result.
			return new data(AreaArray,XMArray,YMArray,SlideArray,ColorSet,imp,MMdir,TrR,GR,RoiArray);
		}
		
	}
}
