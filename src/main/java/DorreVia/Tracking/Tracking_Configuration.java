/*
 * Collects the tracking settings in a dialog, keeps them in a text file in the plugins folder and
 * reads them back as an array of values. SetConfiguration shows the dialog, writes one
 * "label:value" line per setting and returns the same values in an 11-entry array.
 * GetConfiguration reads the file line by line and keeps only the text after each line's first
 * colon, so its result is valid only while the file's line order matches the array order
 * SetConfiguration writes. When the file is missing, GetConfiguration falls back to
 * SetConfiguration, so the dialog appears on first use.
 */
package DorreVia.Tracking;

import ij.IJ;
import ij.gui.GenericDialog;
import ij.plugin.PlugIn;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

public class Tracking_Configuration implements PlugIn
{
	@Override
	public void run(String arg0) 
	{
		// A null result means the dialog was cancelled; otherwise the freshly written file is read
		// back, which logs every saved line.
		if (SetConfiguration("TrackingConfiguration") != null)
			GetConfiguration("TrackingConfiguration");
	}
	
	/**
	 * Returns null on cancel, otherwise the 11 settings as strings in fixed positions: choices at
	 * 0 to 5, numbers at 6 to 10.
	 */
	public String[] SetConfiguration(String title)
	{
		String Pdir = IJ.getDirectory("plugins");
		
		//Possible presets
		String [] coChoice = {"High","Low"};
		String [] bckChoice = {"dark","light"};
		String [] ThresholdOption = {"Manual", "Default", "Huang", "Intermodes","IsoData", "Li", "MaxEntropy",
			"Mean", "MinError", "Minimum", "Moments", "Otsu", "Percentile", "RenyiEntropy", "Shanbhag", "Triangle", "Yen" };	
		String [] ColorOption = {"Object", "timed", "black", "cyan", "blue", "green", "yellow", "orange", "red", "magenta", "white", "none"};
		String [] saChoice = {"Yes", "No"};
		String [] muChoice = {"Yes", "No"};
		
		//Defining the dialogs
		GenericDialog gd = new GenericDialog("Settings");
		// The dialog always starts from these values, not from the saved file.
		int nz=1,objs=10,Mobjs=500,TrL=10,TrR=10,GR=1;
		double MinC=0.5;
		
		gd.addChoice("Light or dark background", bckChoice, bckChoice[0]);
		gd.addChoice("Which thresholding method do you want to use", ThresholdOption, ThresholdOption[1]);
		gd.addChoice("Select the color of your tracks", ColorOption, ColorOption[0]);
		gd.addChoice("High or low signal to noise; cutoff=3", coChoice, coChoice[0]);
		gd.addChoice("Do you want the detected foci saved as ROI file?", saChoice, saChoice[0]);
		gd.addChoice("Do you want watershedding?", muChoice, muChoice[1]);
		
		gd.addNumericField("minimum object size:", objs, 0);
		gd.addNumericField("maximum object size:", Mobjs, 0);
		gd.addNumericField("Set track range:", TrR, 0);
		gd.addNumericField("Set gap range:", GR, 0);
		gd.addNumericField("Set minimum circulartity:", MinC, 2);
		
		gd.showDialog();
		
		// Cancel keeps the saved settings.
		if (gd.wasCanceled())
			return null;

		//Setting the data form the dialogs into a string array
		String bckSet = gd.getNextChoice();
		// getNextChoice returns choices in the order they were added, so these reads must follow
		// the addChoice calls above.
		String ThresholdSet = gd.getNextChoice();
		String ColorSet = gd.getNextChoice();
		String coSet= gd.getNextChoice();
		String saSet = gd.getNextChoice();
		String muSet = gd.getNextChoice();
		
		// The cast truncates, so entering 10.7 stores 10.
		objs=(int)gd.getNextNumber();
		Mobjs=(int)gd.getNextNumber();
		TrR=(int)gd.getNextNumber();
		GR=(int)gd.getNextNumber();
		MinC=gd.getNextNumber();
		
		// Entry a holds the value written on line a+1 of the file, which lets readers index by
		// position.
		String [] Config = new String[11];
		//writing settings to a file
		try{
			// Opening the file replaces any earlier configuration; if opening fails, the catch
			// below runs before any entry is filled, so every entry stays null.
			PrintWriter writer = new PrintWriter(Pdir+title+".cfg", "UTF-8");
			//Writing data form the dialog box
			writer.println("Background set at:"+bckSet);
			Config[0]=bckSet;
			writer.println("Thresholding method:"+ThresholdSet);
			Config[1]=ThresholdSet;
			writer.println("Tracking colors:"+ColorSet);
			Config[2]=ColorSet;
			writer.println("Noise cutoff:"+coSet);
			Config[3]=coSet;
			writer.println("Save Roi file:"+saSet);
			Config[4]=saSet;
			writer.println("Watershedding:"+muSet);
			Config[5]=muSet;
			
			writer.println("Minimum object size:"+objs);
			Config[6]=""+objs;
			writer.println("Maximum object size:"+Mobjs);
			Config[7]=""+Mobjs;
			writer.println("Track range:"+TrR);
			Config[8]=""+TrR;
			writer.println("Gap range:"+GR);
			Config[9]=""+GR;
			writer.println("Minimum circularity:"+MinC);
			Config[10]=""+MinC;
			writer.close();
		}
		catch (IOException e) 
		{
			IJ.showMessage("Currently unable to write the configuration\nPlease try again after restarting imageJ");
		}
		return Config; //Return the configuration as string array
	}
	
	public String[] GetConfiguration(String title)
	{
		String Pdir = IJ.getDirectory("plugins");
		//Reading file after finding out if there IS a file
		ArrayList<String> configList=new ArrayList<String>();
		try
		{
			// Every line is kept, so the array length equals the file's line count.
			BufferedReader BR = new BufferedReader(new FileReader(Pdir+title+".cfg"));
			String currentLine = BR.readLine();
			
			while (currentLine != null)
			{
				configList.add(currentLine);
				currentLine = BR.readLine();
			}
			BR.close();
		}
		catch (FileNotFoundException ex)
		{
			IJ.log("There is no configuration, creating a configuration");
			// This returns null when the user cancels the dialog.
			return SetConfiguration(title);
			
		}
		catch (Exception e)
		{
			IJ.log (e.toString());
		}
		
		//Splitting the parameters and the value
		String [] Config = new String[configList.size()];
		for (int a=0;a<configList.size(); a++)
		{
			// Keeps the text after the first colon, so "Minimum object size:10" gives "10"; a line
			// with no colon gives indexOf -1, start 0, and the whole line.
			Config[a]=configList.get(a).substring(configList.get(a).indexOf(":")+1);
			IJ.log(configList.get(a));
		}

		return Config;
	}

}
