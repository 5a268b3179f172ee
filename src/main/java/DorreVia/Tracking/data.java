/*
 * Holds one detection run's results as parallel arrays, where index i of area, x, y and frame
 * describes the same object. The second constructor adds ROIs; each constructor leaves the field
 * it doesn't take (rois or muSet) null.
 */
package DorreVia.Tracking;

import ij.ImagePlus;
import ij.gui.Roi;

public class data 
{
	double [] area;
	double [] x;
	double [] y;
	double [] frame;
	Roi [] rois;
	String directory;
	String ColorSet;
	ImagePlus imp;
	double x_max;
	double y_max;
	String muSet;
	int trackRange;
	int gapRange;
	
	/**
	 * Arrays are stored by reference, not copied.
	 */
	data(double [] area_, double [] x_, double [] y_, double [] frame_, String ColorSet_, ImagePlus imp_, String directory_, String muSet_, int TrR,int GR)
	{
		area = area_;
		x = x_;
		y = y_;
		frame = frame_;
		directory = directory_;
		ColorSet = ColorSet_;
		imp = imp_;
		muSet = muSet_;
		trackRange=TrR;
		gapRange=GR;
	}
	
	data(double [] area_, double [] x_, double [] y_, double [] frame_, String ColorSet_, ImagePlus imp_, String directory_, int TrR,int GR,Roi [] rs)
	{
		area = area_;
		x = x_;
		y = y_;
		frame = frame_;
		directory = directory_;
		ColorSet = ColorSet_;
		imp = imp_;
		rois = rs;
		trackRange=TrR;
		gapRange=GR;
	}

}
