// Stand-in for the outside ImageJ command "Radial Gradient", which ImageJ 1.x does not ship and
// no registry serves. Installed from ImageJ's plugins folder under that command name, it fills
// the image from the foreground colour at the centre to the background colour at the edge.
import ij.ImagePlus;
import ij.gui.Toolbar;
import ij.plugin.filter.PlugInFilter;
import ij.process.ImageProcessor;

import java.awt.Color;

public class Radial_Gradient implements PlugInFilter
{
	public int setup(String arg, ImagePlus imp)
	{
		return DOES_ALL;
	}

	public void run(ImageProcessor ip)
	{
		Color fg = Toolbar.getForegroundColor();
		Color bg = Toolbar.getBackgroundColor();
		int w = ip.getWidth();
		int h = ip.getHeight();
		double radius = Math.min(w, h) / 2.0;
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
			{
				// 0 at the centre, 1 at the edge and beyond it (the corners)
				double t = Math.min(Math.hypot(x + 0.5 - w / 2.0, y + 0.5 - h / 2.0) / radius, 1);
				ip.setColor(new Color(mix(fg.getRed(), bg.getRed(), t), mix(fg.getGreen(), bg.getGreen(), t), mix(fg.getBlue(), bg.getBlue(), t)));
				ip.drawPixel(x, y);
			}
	}

	static int mix(int from, int to, double t)
	{
		return (int)Math.round(from + (to - from) * t);
	}
}
