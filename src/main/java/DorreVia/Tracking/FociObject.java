package DorreVia.Tracking;

import ij.gui.Roi;

/**
 * One detected focus: its calibrated centre as detection measured it, its area, its frame (ImageJ's
 * 1-based slice), its ROI and its 1-based row in the detection results.
 */
public class FociObject
{
	public double area;
	public double x_coord;
	public double y_coord;
	public int frame;
	public Roi roi;
	/**
	 * Kept 1-based so that 0 can mean no focus in OAindices.
	 */
	public int number;

	public FociObject(double area_, double x_, double y_, int frame_, Roi roi_, int number_)
	{
		area = area_;
		x_coord = x_;
		y_coord = y_;
		frame = frame_;
		roi = roi_;
		number = number_;
	}
}
