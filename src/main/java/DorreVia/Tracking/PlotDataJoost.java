/*
 * Draws each object's track as line segments onto the active image, converting it to RGB first.
 * Segments join consecutive present positions, converted from calibrated units to pixels. Each
 * segment is drawn on its own time point's slice and every later slice, so tracks grow through the
 * stack. ColorSet picks the colour by time point, by object, or by a fixed name, and "none" draws
 * nothing.
 */
package DorreVia.Tracking;

import ij.IJ;
import ij.ImagePlus;
import ij.WindowManager;
import ij.gui.Line;
import ij.measure.Calibration;

public class PlotDataJoost
{

	static String[] LineColor = { "black", "blue", "cyan", "green", "yellow", "orange", "red", "magenta", "white" };
	static double oldy;
	static double oldx;
	static double curX;
	static double curY;
	static int modIndex, sliceIndex, colorIndex;
	static ImagePlus imp;
	static int counter;

	
	
	static public void plot(OAindices OAi, ObjectArray OA, String ColorSet, ImagePlus imp)
	
	{
		counter = 0;
		// The image parameter is overwritten here, so drawing uses whichever image window is
		// active.
		imp = WindowManager.getCurrentImage();
		imp.hide();
		IJ.run(imp, "RGB Color", "");
		IJ.run(imp, "Line Width...", "line=1");
		for (int i = 0; i < OAi.size(0); i++)

		{
			counter = counter + 1;
			// Cycles 1..8, so object colouring never picks black.
			if (counter > 8)
				counter = 1;
			oldy = 0;
			oldx = 0;
			
			modIndex=0;
			
			for (int j = 0; j < OAi.sizeofOAindices; j++)
			{
				modIndex = j;
				
				if (OAi.get(j, i))
				{
					if (ColorSet.equals("timed"))
					{
						// Equivalent to j % 7, so timed colours cycle through the first seven
						// names, black to red.
						while (modIndex - 7 >= 0)
							modIndex = modIndex - 7;
						
						colorIndex = modIndex;
						IJ.run("Colors...", "foreground="+LineColor[colorIndex]+" background=orange selection=magenta");
					}
					else if (ColorSet.equals("Object"))
					{
						IJ.run("Colors...", "foreground="+LineColor[counter]+" background=orange selection=magenta");

					}
					else
					{
						
						for (int q = 0; q < LineColor.length; q++) {
							if (LineColor[q].equals(ColorSet)) {

								IJ.run("Colors...", "foreground="+LineColor[q]+" background=orange selection=magenta");
								
							}
						}
						
					}
					// While oldy is 0 the point only seeds the segment start, so a point at y = 0
					// is replaced as start by the next present point.
					if (oldy > 0){
						
						imp.setSlice(j+1);

						
							Calibration cal = imp.getCalibration();
							curX = OA.getreal(j, i).x_coord;
							curY = OA.getreal(j, i).y_coord;
							imp.setRoi(new Line(oldx/cal.pixelWidth, oldy/cal.pixelHeight, curX/cal.pixelWidth, curY/cal.pixelHeight));
							sliceIndex = j;

							while (sliceIndex < OAi.sizeofOAindices)
							{
								imp.setSlice(sliceIndex+1);
								if (!ColorSet.equals("none"))
									IJ.run(imp, "Draw", "slice");
								sliceIndex++;
							}
							oldx = curX;
							oldy = curY;

					}
					else
					{
						oldy = OA.getreal(j, i).y_coord;
						oldx = OA.getreal(j, i).x_coord;
					}
				}
			}
		}
		imp.show();
	}
}
