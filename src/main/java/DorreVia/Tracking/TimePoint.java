/*
 * Holds a two-dimensional FociObject array sized by the constructor's two arguments.
 */
package DorreVia.Tracking;



public class TimePoint
{
	public int xs;
	public int ys;
	public FociObject[][] alist;

	
	public TimePoint(int xsize,int ysize)
	{
		xs=xsize;
		ys=ysize;
		alist = new FociObject[xs][ys];
	}
}
