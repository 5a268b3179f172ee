package DorreVia.Tracking;

/**
 * Which track has a focus at which time point, indexed [time point][track]: the focus's 1-based row
 * in the detection results, or 0 where the track has no focus.
 */
public class OAindices
{
	/**
	 * Counts time points, not tracks.
	 */
	public int sizeofOAindices;
	int [][] indices;

	public OAindices(int timepoints, int tracks)
	{
		sizeofOAindices = timepoints;
		indices = new int[timepoints][tracks];
	}

	//Number of tracks at time point j; every time point holds all tracks.
	public int size(int j)
	{
		return indices[j].length;
	}

	public boolean get(int j, int i)
	{
		// True where the track has a focus, as focus numbers start at 1.
		return indices[j][i] != 0;
	}

	public int getreal(int j, int i)
	{
		return indices[j][i];
	}
}
