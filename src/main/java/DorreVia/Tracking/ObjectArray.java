package DorreVia.Tracking;

/**
 * The foci of all tracks, indexed [time point][track]; null where the track has no focus.
 */
public class ObjectArray
{
	FociObject [][] objects;

	public ObjectArray(int timepoints, int tracks)
	{
		// Entries start null, which means no focus.
		objects = new FociObject[timepoints][tracks];
	}

	public FociObject getreal(int j, int i)
	{
		return objects[j][i];
	}
}
