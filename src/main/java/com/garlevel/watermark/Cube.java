/*
 * Holds one cube's lower and upper bounds, count, level and per-channel red/green/blue minimum and
 * maximum as public fields, with a one-line text dump of them.
 */
package com.garlevel.watermark;

public class Cube
{
    public int lower  ;
    public int upper  ;
    public int count = 0;
    public int level;
    public int rmin, rmax;
    public int gmin, gmax;
    public int bmin, bmax;
    
	public String toString()
	{
		String data = "lower="+lower+" upper="+upper ;
		data += " count="+count+" level="+level ;
		data += " rmin="+rmin+" rmax="+rmax ;
		data += " gmin="+gmin+" gmax="+gmax ;
		data += " bmin="+bmin+" bmax="+bmax ;
		return data ;
	}     
	                

}
