package DorreVia.Tracking;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

//This class is a template for organizing the space in a 2D plane. Allow for a generation of list per space array. These arrays can then
//be used to easily find objects in space.
public class space 
{
	/**
	 * Outer key is the x cell and inner key the y cell; each cell keeps its own list.
	 */
	Map<Integer,Map <Integer, ArrayList<FociObject>>> spacemap = new HashMap<Integer,Map <Integer, ArrayList<FociObject>>>();
	
	/**
	 * Every cell from 0 to size-1 is created up front, so get, add and remove with an index
	 * outside that range hit a null map and throw.
	 */
	public space(int sizex, int sizey) //defines the x- and y-size of the space. 
	{
		Map <Integer, ArrayList<FociObject>> internalmap;
		ArrayList<FociObject> FArray;
		for (int i=0; i<sizex; i++)
		{
			internalmap = new HashMap<Integer, ArrayList<FociObject>>();
			for (int j=0; j<sizey; j++)
			{
				FArray=new ArrayList<FociObject>();
				internalmap.put(j,FArray);
			}
			spacemap.put(i,internalmap);
		}
		
	}
	
	
	//Method for adding objects into the right array. All arrays are initialized already in the main array.
	public void addtospace(int ii, int jj, FociObject F)
	{
		Map <Integer, ArrayList<FociObject>> internalmap = spacemap.get(ii);
		ArrayList<FociObject> FArray = internalmap.get(jj);
		FArray.add(F);
		internalmap.put(jj, FArray);
		spacemap.put(ii, internalmap);
	}
	
	//Method for obtaining the arraylist at the right index (ii&jj)
	public ArrayList<FociObject>get (int ii, int jj) //ii-x location, jj- y location
	{
		return spacemap.get(ii).get(jj);
	}
	
	//Removes a certain object at certain x-y in space
	public void remove(int ii, int jj, FociObject F)
	{
		Map <Integer, ArrayList<FociObject>> internalmap = spacemap.get(ii);
		ArrayList<FociObject> FArray = internalmap.get(jj);
		// Removes only the first match by equals; if the object is not in this cell, nothing
		// changes.
		FArray.remove(F);
	}
	
	//This method gets the size of the space array
	public int size()
	{
		int sizing = 0;
		Map <Integer, ArrayList<FociObject>> internalmap;
		// Walks keys 0 to n-1, which relies on the constructor having filled them without gaps;
		// after empty() it returns 0.
		for (int i=0; i<spacemap.size(); i++)
		{
			internalmap=spacemap.get(i);
			for (int j=0; j<internalmap.size(); j++)
			{	
				ArrayList<FociObject> FArray = get(i, j);
				sizing=sizing+FArray.size();
			}
		}
		return sizing;
	}
	
	public void empty()
	{
		// Removes every cell, not just the objects, so later adds or gets throw until a new space
		// is built.
		spacemap.clear();
	}
	
}
