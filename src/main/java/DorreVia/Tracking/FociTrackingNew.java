package DorreVia.Tracking;

import java.util.ArrayList;

/**
 * Links the detected foci into tracks and hands them on to the plots. A track goes on to the
 * nearest focus within the track range in the next time point or, when there is none, in up to
 * gap range later time points; a focus that no track reaches starts a new track.
 */
public class FociTrackingNew
{
	/**
	 * Set by trackmyFoci and read by nearest, so two runs at the same time would share them.
	 */
	static double cell;
	static int nx, ny;

	public static void trackmyFoci(data Data)
	{
		// Detection returns null when it refuses the image; its log line ends the run.
		if (Data == null)
			return;
		int timepoints = Data.imp.getStackSize();
		Data.x_max = 0;
		Data.y_max = 0;
		for (int a = 0; a < Data.x.length; a++)
		{
			Data.x_max = Math.max(Data.x_max, Data.x[a]);
			Data.y_max = Math.max(Data.y_max, Data.y[a]);
		}
		// Cells as wide as the track range, so the 3 x 3 cells around a focus hold every candidate.
		cell = Math.max(Data.trackRange, 1);
		// The cell is at least 1, so a track range of 0 does not divide by zero; one cell more
		// than the top index fits x_max, e.g. x_max 127 and cell 10 give 13 cells.
		nx = (int)(Data.x_max / cell) + 1;
		ny = (int)(Data.y_max / cell) + 1;
		space [] grid = new space[timepoints];
		for (int t = 0; t < timepoints; t++)
			grid[t] = new space(nx, ny);
		double sumArea = 0;
		for (int a = 0; a < Data.x.length; a++)
		{
			FociObject F = new FociObject(Data.area[a], Data.x[a], Data.y[a], (int)Data.frame[a], Data.rois[a], a + 1);
			// Frames are 1-based, so a frame outside 1 to the stack size has no grid.
			grid[F.frame - 1].addtospace((int)(F.x_coord / cell), (int)(F.y_coord / cell), F);
			sumArea += F.area;
		}

		ArrayList<FociObject[]> tracks = new ArrayList<FociObject[]>();
		ArrayList<Integer> lastPoint = new ArrayList<Integer>();
		// Linking comes before new tracks: linked foci leave the grid, and only what is left
		// starts new tracks.
		for (int t = 0; t < timepoints; t++)
		{
			// Tracks seen most recently choose first, so a direct link wins over a bridged gap.
			for (int back = 1; back <= Data.gapRange + 1 && back <= t; back++)
				for (int i = 0; i < tracks.size(); i++)
					if (lastPoint.get(i) == t - back)
					{
						FociObject next = nearest(grid[t], tracks.get(i)[t - back], Data.trackRange);
						if (next != null)
						{
							tracks.get(i)[t] = next;
							lastPoint.set(i, t);
						}
					}
			for (int ii = 0; ii < nx; ii++)
				for (int jj = 0; jj < ny; jj++)
					for (FociObject F : grid[t].get(ii, jj))
					{
						// Spans all time points; entries stay null where the track has no focus.
						FociObject [] track = new FociObject[timepoints];
						track[t] = F;
						tracks.add(track);
						lastPoint.add(t);
					}
		}

		OAindices OAi = new OAindices(timepoints, tracks.size());
		ObjectArray OA = new ObjectArray(timepoints, tracks.size());
		for (int i = 0; i < tracks.size(); i++)
			for (int t = 0; t < timepoints; t++)
				if (tracks.get(i)[t] != null)
				{
					OAi.indices[t][i] = tracks.get(i)[t].number;
					OA.objects[t][i] = tracks.get(i)[t];
				}
		// Radius of a circle of the mean area, e.g. 50 gives about 3.99; with no foci this is 0/0,
		// NaN.
		double AvRad = Math.sqrt(sumArea / Data.x.length / Math.PI);
		PlotDataJoost.plot(OAi, OA, Data.ColorSet, Data.imp);
		PlotData.plot(OAi, OA, Data.directory, Data.imp, AvRad);
	}

	//Takes the nearest focus within range out of the cells around the given one, or returns null.
	static FociObject nearest(space grid, FociObject from, double range)
	{
		FociObject best = null;
		int cx = (int)(from.x_coord / cell);
		int cy = (int)(from.y_coord / cell);
		// Clamped to the grid, so foci at the edge look only inward.
		for (int ii = Math.max(cx - 1, 0); ii <= Math.min(cx + 1, nx - 1); ii++)
			for (int jj = Math.max(cy - 1, 0); jj <= Math.min(cy + 1, ny - 1); jj++)
				for (FociObject F : grid.get(ii, jj))
				{
					double dist = Math.hypot(F.x_coord - from.x_coord, F.y_coord - from.y_coord);
					if (dist <= range)
					{
						best = F;
						// Shrinking the range keeps only closer foci; at equal distance the later
						// one found wins.
						range = dist;
					}
				}
		if (best != null)
			grid.remove((int)(best.x_coord / cell), (int)(best.y_coord / cell), best);
		return best;
	}
}
