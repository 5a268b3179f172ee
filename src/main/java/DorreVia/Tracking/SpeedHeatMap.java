/*
 * Builds per-pixel maps from object tracks: how many steps cross each pixel, their mean step
 * length, and their mean direction as an RGB colour, plus a polar histogram of step directions and
 * a per-track angle table. Tracks arrive as [track][time point] coordinate matrices in calibrated
 * units, where (0,0) marks a missing point. The main loop accumulates into 16-bit images and a
 * 360-bin histogram. Later steps divide the sums by the crossing count, merge the three direction
 * channels and save TIFFs, Angles.csv and the track polylines into dir. Several steps find images
 * by title or as the active window, so their order matters.
 */
package DorreVia.Tracking;

import ij.IJ;
import ij.ImagePlus;
import ij.gui.Line;
import ij.gui.PolygonRoi;
import ij.gui.Roi;
import ij.measure.Calibration;
import ij.plugin.ImageCalculator;
import ij.plugin.RGBStackMerge;
import ij.plugin.frame.RoiManager;
import ij.process.ImageProcessor;

import java.awt.Rectangle;
import java.io.PrintWriter;

import org.apache.commons.lang3.ArrayUtils;

public class SpeedHeatMap {
    
    static ImagePlus imp10;

      /**
       * avRad sets the line width and pads the pixel search box; dir is prefixed directly to every
       * output file name.
       */
      public void run(float[][] xMatrix, float[][] yMatrix, ImagePlus imp, double avRad, String dir) {

        Calibration calib = imp.getCalibration();
        
        // imp2 sums truncated step lengths, imp3 counts crossings, imp4 to imp6 sum red, green and
        // blue direction weights, and imp7 sums angle+180; all match the source image size.
        ImagePlus imp2 = IJ.createImage("summed", "16-bit black", imp.getWidth(), imp.getHeight(), 1);
        ImagePlus imp3 = IJ.createImage("Track Heat Map", "16-bit black", imp.getWidth(), imp.getHeight(), 1);
        
        ImagePlus imp4 = IJ.createImage("Red Direction", "16-bit black", imp.getWidth(), imp.getHeight(), 1);
        ImagePlus imp5 = IJ.createImage("Green Direction", "16-bit black", imp.getWidth(), imp.getHeight(), 1);
        ImagePlus imp6 = IJ.createImage("Blue Direction", "16-bit black", imp.getWidth(), imp.getHeight(), 1);
        ImagePlus imp7 = IJ.createImage("All Direction", "16-bit black", imp.getWidth(), imp.getHeight(), 1);
        imp2.setCalibration(calib);
        imp3.setCalibration(calib);
        imp4.setCalibration(calib);
        ImageProcessor ip2 = imp2.getProcessor();
        ImageProcessor ip3 = imp3.getProcessor();
        ImageProcessor ip4 = imp4.getProcessor();
        ImageProcessor ip5 = imp5.getProcessor();
        ImageProcessor ip6 = imp6.getProcessor();
        ImageProcessor ip7 = imp7.getProcessor();
        RoiManager mgr = new RoiManager(true);
        mgr.setVisible(true);
        int[] dirHist = new int[360];
        double[] avgAngle = new double[xMatrix.length];
        double[][] angles = new double[xMatrix.length][0];
        double[] angleChange = new double[xMatrix.length];


        // Tracks and points run from the end, so removing index i from xVal and yVal leaves lower
        // indices aligned with the matrix columns.
        for (int j = xMatrix.length - 1; j >= 0; j--) {
            float[] xVal = xMatrix[j];
            float[] yVal = yMatrix[j];
            double avgAngleTot = 0;
            double avgAngleChangeTot = 0;
            int count = 0;
            angles[j] = new double[xMatrix[j].length];

            double prevAngle = 0;

            for (int i = xMatrix[j].length - 2; i >= 0; i--) {


                // A step needs both endpoints present; otherwise only the polyline arrays are
                // pruned.
                if ((xMatrix[j][i] == 0 && yMatrix[j][i] == 0) || (xMatrix[j][i + 1] == 0 && yMatrix[j][i + 1] == 0)) {

                    if (xMatrix[j][i] == 0 && yMatrix[j][i] == 0) {

                        xVal = ArrayUtils.remove(xVal, i);
                        yVal = ArrayUtils.remove(yVal, i);
                    }
                    // Point i+1 was dropped one step earlier, unless it is the last point.
                    if (i == xMatrix[j].length - 2 && xMatrix[j][i + 1] == 0 && yMatrix[j][i + 1] == 0) {

                        xVal = ArrayUtils.remove(xVal, xVal.length - 1);
                        yVal = ArrayUtils.remove(yVal, yVal.length - 1);
                    }
                } else {
                    // Step length in calibrated units, truncated to int before it is added into
                    // imp2.
                    int linewidth = (int) Math.sqrt(((xMatrix[j][i] - xMatrix[j][i + 1]) * (xMatrix[j][i] - xMatrix[j][i + 1])) + ((yMatrix[j][i] - yMatrix[j][i + 1]) * ((yMatrix[j][i] - yMatrix[j][i + 1]))));




                    Line line = new Line(xMatrix[j][i] / (calib.pixelWidth), yMatrix[j][i] / (calib.pixelHeight), xMatrix[j][i + 1] / (calib.pixelWidth), yMatrix[j][i + 1] / (calib.pixelHeight));
                    // The angle uses the calibrated coordinates truncated to int, not the pixel
                    // positions the line was built from.
                    double angle = line.getAngle((int) xMatrix[j][i], (int) yMatrix[j][i], (int) xMatrix[j][i + 1], (int) yMatrix[j][i + 1]);

                    int gangle=0, bangle=0, rangle=0;

                    angles[j][i] = angle;
                    // prevAngle starts at 0 and the differences telescope, so the summed change
                    // equals the angle of the last step processed, the earliest in time.
                    double angleStep = angle - prevAngle;
                    prevAngle = angle;
                    avgAngleChangeTot = avgAngleChangeTot + angleStep;
                    avgAngleTot = avgAngleTot + angle;
                    count++;
                    // Maps an angle in (-180, 180] to bins 0..359. For example, 45.7 goes to bin
                    // 224, and -179.5 shares bin 359 with 180.
                    int index = ((int) Math.floor(angle) + 179 + 360) % 360;
                    dirHist[index]++;
                    // The red, green and blue weights each range 0..240 and peak 120 degrees
                    // apart: red at 0, green at 120, blue at -120. Example: angle 60 gives red
                    // 120, green 120, blue 0.
                    if (angle > -120 && angle < 120) {
                        rangle = (int) (240 - Math.abs(2 * angle));

                    }
                    if (angle < 0 || angle > 120) {
                        if (angle > 120) {
                            bangle = (int) ((angle - 120) * 2);
                        } else if (angle < -120) {
                            bangle = (int) (240 + ((120 + angle) * 2));
                        } else
                            bangle = (int) (Math.abs(angle) * 2);
                    }
                    if (angle > 0 || angle < -120) {
                        if (angle < 120 && angle > 0) {
                            gangle = (int) (angle * 2);
                        } else if (angle > 0 && angle < 180) {
                            gangle = (int) (240 - ((angle - 120) * 2));
                        } else if (angle < -120)
                            gangle = (int) Math.abs((angle + 120) * 2);
                    }

                    Line.setWidth((int) avRad);
                    imp2.setRoi(line);

                    Rectangle bounds = line.getBounds();

                    // Only pixels in the line's bounding box, padded by avRad and clipped to the
                    // image, are tested with contains.
                    int minx = (int) Math.max(bounds.x - avRad, 0);
                    int maxx = (int) Math.min(bounds.x + bounds.width + avRad, imp.getWidth());
                    int miny = (int) Math.max(bounds.y - avRad, 0);
                    int maxy = (int) Math.min(bounds.y + bounds.height + avRad, imp.getHeight());

                    for (int k = minx; k < maxx; k++) {
                        for (int m = miny; m < maxy; m++) {
                            if (line.contains(k, m)) {
                                ip2.set(k, m, linewidth + ip2.getPixel(k, m));
                                // Each crossed pixel gains one in imp3, which later divides the
                                // other sums to turn them into means.
                                ip3.set(k, m, 1 + ip3.get(k, m));

                                ip4.set(k, m, rangle + ip4.get(k, m));

                                ip5.set(k, m, gangle + ip5.get(k, m));

                                ip6.set(k, m, bangle + ip6.get(k, m));

                                ip7.set(k, m, (int) angle + 180 + ip7.get(k, m));
                            }

                        }
                    }
                }
            }
            // A track with no complete step gives 0/0, so NaN is stored for both averages.
            avgAngle[j] = (avgAngleTot / count);

            angleChange[j] = (avgAngleChangeTot / count);

            // The polyline uses the pruned coordinates as they are, without dividing by the pixel
            // size.
            Roi roi = new PolygonRoi(xVal, yVal, xVal.length, Roi.POLYLINE);
            roi.setName("" + j);
            mgr.addRoi(roi);
        }
        try {
            PrintWriter out = new PrintWriter(dir + "Angles.csv");
            out.println("\"sep=,\"");
            // Each row holds the two averages and then one angle per time point, with 0 where no
            // step was computed; rows follow matrix order.
            out.println("Average Angle, Average Angle Change, Angles");
            for (int i = 0; i < avgAngle.length; i++) {
                out.print(avgAngle[i] + ",");
                out.print(angleChange[i] + ",");
                for (int j = 0; j < angles[i].length; j++) {
                    out.print(angles[i][j] + ",");
                }
                out.print("\n");
            }
            out.close();

        } catch (Exception e) {
            IJ.log(e.toString());
        }
        int max = 0;
        for (int i = 0; i < 360; i++) {
            if (dirHist[i] > max) {
                max = dirHist[i];
            }
        }

        // Square canvas of side 2*max+1, so the longest bar, max pixels from the centre, fits.
        ImagePlus angleHist = IJ.createImage("Untitled", "8-bit black", max * 2 + 1, max * 2 + 1, 1);
        ImagePlus mask = IJ.createImage("Untitled", "RGB black", max * 2 + 1, max * 2 + 1, 1);
        IJ.setForegroundColor(0,0,0);
        IJ.setBackgroundColor(255,255,255);
        // The radial gradient, ANDed in later, shades the bars by their distance from the centre.
        IJ.run(mask, "Radial Gradient", "");
        IJ.setForegroundColor(255,255,255);
        IJ.setBackgroundColor(0,0,0);
        // one bar per degree, length proportional to the number of steps in that direction
        for (int i = 0; i < 360; i++) {
            if (dirHist[i] != 0) {
                // Each bar is a one-pixel-high selection starting at the centre, with width equal
                // to the bin count, rotated by the bin index before filling.
                IJ.run(angleHist, "Specify...", "width=" + dirHist[i] + " height=1 x=" + (max+1) + " y=" + (max+1));
                IJ.run(angleHist, "Rotate...", "rotate angle=" + i);
                IJ.run(angleHist, "Fill", "slice");
            }
        }
        IJ.run(angleHist, "Rotate... ", "angle=180 grid=1 interpolation=Bilinear");
        new ImageCalculator().run("AND", angleHist, mask);
        angleHist.show();
        IJ.run(angleHist, "8-bit","");
        IJ.run(angleHist, "Enhance Contrast", "saturated=0.0");
        IJ.run(angleHist, "Fire", "");
        IJ.saveAs(angleHist, "Tiff", dir + "Direction_Histogram.tif");
        mgr.runCommand("Save", dir + "TrackSet.zip");

				
				
				

				
            


            IJ.run(imp2, "Enhance Contrast", "saturated=0.0");
            IJ.run(imp3, "Enhance Contrast", "saturated=0.0");

            IJ.run(imp2, "Fire", "");
            IJ.run(imp3, "Fire", "");

            ImageCalculator ICalc = new ImageCalculator();
            // Dividing the sums by the crossing count gives per-pixel means: imp8 mean step
            // length, imp9, imp11 and imp12 mean colour weights, imp13 mean angle+180.
            ImagePlus imp8 = ICalc.run("Divide create 32-bit", imp2, imp3);
            ImagePlus imp9 = ICalc.run("Divide create 32-bit", imp4, imp3);
            ImagePlus imp11 = ICalc.run("Divide create 32-bit", imp5, imp3);
            ImagePlus imp12 = ICalc.run("Divide create 32-bit", imp6, imp3);
            ImagePlus imp13 = ICalc.run("Divide create 32-bit", imp7, imp3);
            


				


            // A display range of 0..240 matches the weight range, so a full weight maps to full
            // channel intensity.
            IJ.setMinAndMax(imp9, 0, 240);
            IJ.setMinAndMax(imp11, 0, 240);
            IJ.setMinAndMax(imp12, 0, 240);
            imp9.setTitle("Red Direction");
            imp11.setTitle("Green Direction");
            imp12.setTitle("Blue Direction");

            ImagePlus shownWheel = null;
				
            // color wheel legend, later overlaid on the direction map
            ImagePlus impColorWheel = IJ.createImage("wheel", "8-bit black", 100, 100, 1);
            // Inside radius 50 each pixel's value is its polar angle scaled to 0..255, shown
            // through the Spectrum LUT; the mask below blacks out the rest.
            IJ.run(impColorWheel, "Macro...", "code=[if (d>=00 && d<=50) v=floor(a*256/2/PI)]");
            impColorWheel.show();

            IJ.run("Spectrum");
            IJ.run(impColorWheel, "RGB Color", "");

            ImagePlus impToRemove = IJ.createImage("mask", "8-bit black", 100, 100, 1);
            IJ.run(impToRemove, "Macro...", "code=[if (d>00 && d<50) v=255]");
            IJ.run(impToRemove, "RGB Color", "");
            new ImageCalculator().run("AND", impColorWheel, impToRemove);

            shownWheel = IJ.getImage();
            imp13.show();
            ImagePlus[] imps = {imp9, imp11, imp12};
            ImagePlus rgb = RGBStackMerge.mergeChannels(imps, false);

            rgb.show();
            IJ.run(rgb, "Stack to RGB", "");
            // The RGB result of Stack to RGB is taken as the active image.
            ImagePlus imp21 = IJ.getImage();

            // Add Image finds the legend by its title "wheel", so impColorWheel must still be open
            // under that name here.
            IJ.run(imp21, "Add Image...", "image=wheel x=0 y=0 opacity=100 zero");
            rgb.hide();
            rgb.close();

            // imp3 already has contrast and the Fire LUT applied above, so the saved heat map
            // carries that display.
            IJ.saveAs(imp3, "Tiff", dir + "TrackHeatMap.tif");

            IJ.run(imp8, "Enhance Contrast", "saturated=0.0");
            IJ.run(imp8, "Fire", "");
            imp8.setTitle("Speed Map");
            imp21.setTitle("Direction Map");
            IJ.saveAs(imp8, "Tiff", dir + "SpeedMap.tif");
            IJ.saveAs(imp21, "Tiff", dir + "DirectionMap.tif");


            imp21.hide();
            mgr.close();
            impToRemove.hide();
            imp13.hide();
            imp8.close();
            imp3.close();
            imp9.close();
            imp11.close();
            imp12.close();
            imp21.close();
            impToRemove.close();
            shownWheel.hide();

        }
}
