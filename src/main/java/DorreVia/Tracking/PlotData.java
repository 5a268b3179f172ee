/*
 * Turns tracked object positions into per-object time series and plots. It fills shared static
 * matrices indexed [object][time point] with coordinates, ROIs, lag-wise mean squared
 * displacement, cumulative path length and single step lengths. It saves the ROIs as one archive
 * and plots every object's path length and MSD, each with a red mean curve. It then hands the
 * coordinate matrices to SpeedHeatMap and writes the matrices as CSV files into dir. The matrices
 * are reallocated on each call, so they hold only the latest run's data.
 */
package DorreVia.Tracking;

import ij.IJ;
import ij.ImagePlus;
import ij.gui.Plot;
import ij.gui.Roi;
import ij.plugin.frame.RoiManager;

import java.awt.Color;
import java.io.PrintWriter;
import java.util.Arrays;


public class PlotData
{
	/**
	 * Row i, column j holds object i's mean squared displacement at lag j+1; the last column is
	 * never written and stays 0, which the MSD.csv export relies on.
	 */
	static double[][] MSDmatrix;
	/**
	 * Cumulative path length up to step j to j+1. A gap before any movement keeps 0, a gap after
	 * movement yields NaN, and that NaN then carries into every later column of the row.
	 */
	static double[][] Distmatrix;
	static double[][] Movematrix;
	/**
	 * Left at 0 where an object is absent, and SpeedHeatMap reads a (0,0) pair as a gap.
	 */
	static float[][] XMatrix;
	static float[][] YMatrix;
	static Roi[][] RoiMatrix;
	static double[] AvDis;
	static double[] AvMSD;
	static public void plot(OAindices OAi, ObjectArray OA, String dir, ImagePlus imp, double AvRad)
	
	{
		MSDmatrix = new double[OAi.size(0)][OAi.sizeofOAindices];
		Distmatrix = new double[OAi.size(0)][OAi.sizeofOAindices];
		Movematrix = new double[OAi.size(0)][OAi.sizeofOAindices];
		XMatrix = new float[OAi.size(0)][OAi.sizeofOAindices];
		YMatrix = new float[OAi.size(0)][OAi.sizeofOAindices];
		RoiMatrix = new Roi[OAi.size(0)][OAi.sizeofOAindices];
		AvDis = new double[OAi.sizeofOAindices];
		AvMSD = new double[OAi.sizeofOAindices];
		double x_val = 0, x_val_next, y_val, y_val_next;
		double summsd, maxDist = 0, prevd, maxMSD = 0;
		int count;
		double sumd;
		int k;
		int iter;
		int j;
		int i;
		RoiManager sortRoi = new RoiManager();
		int countRois = 0;
		imp.hide();
		// The image stays hidden while ROIs are added; each ROI is selected by the running count
		// so the rename applies to the one just added.
		for (int ii = 0; ii < OAi.size(0); ii++)
		{
			for (int jj = 0; jj < OAi.sizeofOAindices; jj++)
				if (OAi.getreal(jj, ii) != 0)
				{
					XMatrix[ii][jj] = (float)OA.getreal(jj, ii).x_coord;
					YMatrix[ii][jj] = (float)OA.getreal(jj, ii).y_coord;
					RoiMatrix[ii][jj] = OA.getreal(jj, ii).roi;
					sortRoi.addRoi(OA.getreal(jj, ii).roi);
					sortRoi.select(countRois);
					sortRoi.runCommand("Rename","Obj " + ii + ", Part " + jj);
					countRois++;
				}
		}
		// dir must end with a path separator, since file names are appended to it directly.
		sortRoi.runCommand("Save",dir + "RoiTracks.zip");
		int index;
		imp.show();
		for (i = 0; i < OAi.size(0); i++)
		{
			index = 1;
			for (j = 0; j < OAi.sizeofOAindices - 1; j++)
			{
				summsd = 0;
				count = 0;
				// Averages squared displacement over every pair of present time points index
				// apart. Example: positions (0,0), (1,0), (3,0) give lag 1 as (1+4)/2 = 2.5 and
				// lag 2 as 9/1 = 9. With no valid pair, 0/0 gives NaN, which the maxMSD test
				// ignores.
				for (k = 0; k < OAi.sizeofOAindices - index; k++)
				{
					if (OAi.getreal(k, i) != 0)
						if (OAi.getreal(k + index, i) != 0)
						{
							count++;
							x_val = OA.getreal(k, i).x_coord;
							y_val = OA.getreal(k, i).y_coord;
							x_val_next = OA.getreal(k + index, i).x_coord;
							y_val_next = OA.getreal(k + index, i).y_coord;
							summsd += ((x_val - x_val_next) * (x_val - x_val_next)) + ((y_val - y_val_next) * (y_val - y_val_next));
						}
				}
				MSDmatrix[i][j] = summsd / count;
				if (MSDmatrix[i][j] > maxMSD)
					maxMSD = MSDmatrix[i][j];
				index++;
				if (j == 0)
				{
					prevd = 0;
				}
				else
				{
					prevd = Distmatrix[i][j - 1];
				}
				// Steps use consecutive time points only; for the example above the Distmatrix row
				// reads 1, 3 and Movematrix holds 1, 2.
				if (OAi.getreal(j, i) != 0 && OAi.getreal(j + 1, i) != 0)
					{
						Distmatrix[i][j] = prevd
								+ Math.sqrt((OA.getreal(j, i).x_coord - OA.getreal(j + 1, i).x_coord)
										* (OA.getreal(j, i).x_coord - OA.getreal(j + 1, i).x_coord)
										+ (OA.getreal(j, i).y_coord - OA.getreal(j + 1, i).y_coord)
												* (OA.getreal(j, i).y_coord - OA.getreal(j + 1, i).y_coord));
						Movematrix[i][j] = Math.sqrt((OA.getreal(j, i).x_coord - OA.getreal(j + 1, i).x_coord)
										* (OA.getreal(j, i).x_coord - OA.getreal(j + 1, i).x_coord)
										+ (OA.getreal(j, i).y_coord - OA.getreal(j + 1, i).y_coord)
												* (OA.getreal(j, i).y_coord - OA.getreal(j + 1, i).y_coord));
						if (Distmatrix[i][j] > maxDist)
							maxDist = Distmatrix[i][j];
					}
					else
					{
						if (prevd == 0)
							Distmatrix[i][j] = prevd;
						else
							Distmatrix[i][j] = Double.NaN;
					}
			}
		}
		IJ.log("MSDmatrix done!");
		double[] xval = new double[OAi.sizeofOAindices];
		for (int m = 0; m < OAi.sizeofOAindices; m++)
			xval[m] = m;
		// x runs 0..n-1 while the limits stop at n-2, so the unwritten last column falls outside
		// the plotted range.
		Plot plot = new Plot("Total Displacement", "dt", "Displacement", xval, Distmatrix[0]);
		plot.setLimits(0, OAi.sizeofOAindices - 2, 0, maxDist);
		for (iter = 1; iter < OAi.size(0); iter++)
		{
			plot.addPoints(xval, Distmatrix[iter], Plot.LINE);
			plot.draw();
		}
		sumd = 0;
		for (j = 0; j < OAi.sizeofOAindices; j++)
		{
			k = 0;
			for (i = 0; i < OAi.size(0); i++)
			{
				// NaN fails >= 0, so only defined path lengths, zeros included, enter the mean; a
				// column with none averages to 0.
				if (Distmatrix[i][j] >= 0)
				{
					k++;
					sumd += Distmatrix[i][j];
				}
			}
			if (k > 0)
				AvDis[j] = sumd / k;
			else
				AvDis[j] = 0;
			sumd = 0;
		}
		plot.setLineWidth(2);
		plot.setColor(Color.red);
		plot.addPoints(xval, AvDis, Plot.LINE);
		plot.setColor(Color.black);
		plot.show();
		Plot plot2 = new Plot("MSD", "dt", "Displacement", xval, MSDmatrix[0]);
		plot2.setLimits(0, OAi.sizeofOAindices - 2, 0, maxMSD);
		for (iter = 1; iter < OAi.size(0); iter++)
		{
			plot2.addPoints(xval, MSDmatrix[iter], Plot.LINE);
			plot2.draw();
		}
		sumd = 0;
		for (j = 0; j < OAi.sizeofOAindices - 1; j++)
		{
			k = 0;
			for (i = 0; i < MSDmatrix.length; i++)
			{
				// Unlike the AvDis loop, the > 0 test drops zero values as well as NaN.
				if (MSDmatrix[i][j] > 0)
				{
					k++;
					sumd += MSDmatrix[i][j];
				}
			}
			if (k > 0)
				AvMSD[j] = sumd / k;
			else
				AvMSD[j] = 0;
			sumd = 0;
		}
		plot2.setLineWidth(2);
		plot2.setColor(Color.red);
		plot2.addPoints(xval, AvMSD, Plot.LINE);
		plot2.setColor(Color.black);
		plot2.show();
		SpeedHeatMap SHM = new SpeedHeatMap();
		try {
			// Heat map failures are logged and do not stop the CSV export below.
			SHM.run(XMatrix, YMatrix, imp, AvRad, dir);
		} catch (Exception e)
		{
			IJ.log(e.toString());
		}
		try
		{
			PrintWriter out = new PrintWriter(dir + "Locations.csv");
				out.println("\"sep=,\"");
			// Rows become lines; deepToString's ", " separators leave a space after each comma.
			String CSVout =Arrays.deepToString(XMatrix).replace("[","").replace("],","\n").replace("]]","");
				out.println(CSVout);
				out.println("\n\n");
			String CSVout2 = Arrays.deepToString(YMatrix).replace("[","").replace("],","\n").replace("]]","");
				out.println(CSVout2);
				out.close();
			out = new PrintWriter(dir + "MSD.csv");
				out.println("\"sep=,\"");
			// Worked on [[a, b, 0.0], [c, d, 0.0]]: brackets go, each row's trailing 0.0 is cut,
			// the row break becomes a new line starting with 0, and spaces are removed, giving
			// 0,a,b then 0,c,d. NaN cells become empty fields in this file only.
			String MSDout = "0," + Arrays.deepToString(MSDmatrix).replace("[[","").replace("[","").replace(", 0.0]]","").replace(", 0.0],","\n0,").replace("NaN","").replace(" ","");
				out.println(MSDout);
				out.close();
			out = new PrintWriter(dir + "TD.csv");
				out.println("\"sep=,\"");
			// Same layout as MSD.csv, but NaN stays as text.
			String DistOut = "0," + Arrays.deepToString(Distmatrix).replace("[[","").replace("[","").replace(", 0.0]]","").replace(", 0.0]","\n0").replace(" ","");
				out.println(DistOut);
				out.close();
			out = new PrintWriter(dir + "Steps.csv");
				out.println("\"sep=,\"");
			String MoveOut = "0," + Arrays.deepToString(Movematrix).replace("[[","").replace("[","").replace(", 0.0]]","").replace(", 0.0]","\n0").replace(" ","");
				out.println(MoveOut);
			out.close();
		} catch (Exception e)
		{
			IJ.log(e.toString());
		}
	}
}
