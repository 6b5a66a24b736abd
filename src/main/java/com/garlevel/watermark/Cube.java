package com.garlevel.watermark;

/**
 * Plain holder of a range, a count, a level and per-channel bounds. toString lists every field.
 */
class Cube
{
    int lower  ;
    int upper  ;
    int count = 0;
    int level;
    int rmin, rmax;
    int gmin, gmax;
    int bmin, bmax;
    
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
