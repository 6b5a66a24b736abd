package com.garlevel.logger;

/**
 * Measures elapsed wall-clock time from construction until getAPITime is called.
 */
public class IpLogPerformanceTime{
	
	private long startTime=0;
	private long endTime=0;
	
	/**
	 * Constructor of the class
	 */
	public IpLogPerformanceTime() {
		startTime=System.currentTimeMillis();
	}
	
	/**
	 * Method to generate log msg with time taken for each API to complete
	 * @return API execution time
	 */
	public String getAPITime(){
		endTime=System.currentTimeMillis();
		StringBuilder strBuilder=new StringBuilder();
		// Produces "$TimeTag$<millis>", the marker IpLoggerParser searches for.
		strBuilder.append(IpLoggerParser.strTimeTagSeparator).append(IpLoggerParser.strTagForTime).append(IpLoggerParser.strTimeTagSeparator).append((endTime-startTime));
		return strBuilder.toString();
	}
}
