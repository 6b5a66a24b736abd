/*
 * Scans every file in a log directory for timing tags of the form "$TimeTag$<ms>", as built by
 * IpLogPerformanceTime.getAPITime. It groups the times by the source method name taken from each
 * formatted line. It then writes a pipe-separated table of call count, average, maximum and
 * minimum per method to an output file. parseIpLogs reads and writes, getAPIName extracts the
 * method name, and getMinMaxValues computes the statistics.
 */
package com.garlevel.logger;

import com.garlevel.niplj.generic.NGIMException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class IpLoggerParser {
	protected static final String strTagForTime = "TimeTag";
	protected static final String strTimeTagSeparator = "$"; //NON-NLS
	
	/**
	 * Returns 1 on success, -7055 for a null log path, -7070 if the path is not a directory, -7056
	 * for a null output path, and -1 on any exception. The output file is overwritten.
	 */
	public static int parseIpLogs(String sIpLogPath, String sNgOutputPath) {
		if (sIpLogPath == null) {			
			return -7055;
		}
		File ipDir = new File(sIpLogPath);
		if(!ipDir.isDirectory()){
			return -7070;
		}
		if (sNgOutputPath == null) {			
			return -7056;
		}
		BufferedWriter bw = null;
		BufferedReader br = null;
		FileWriter fw = null;
		String strReadLine = null;
		String strAPIName=null;
		HashMap<String,LinkedList<Long>> hmLogData=new HashMap<String,LinkedList<Long>>();
		String sWriteString = null;
		try {
			File ngOutFile = new File(sNgOutputPath);
			File[] files = new File(sIpLogPath).listFiles();

			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile()) {
					String absolutePath = files[i].getAbsolutePath();
					br = new BufferedReader(new FileReader(absolutePath));
					while ((strReadLine = br.readLine()) != null) {
						if(strReadLine.contains("$TimeTag$")) { //NON-NLS
							// Example: a message ending "open$TimeTag$42" splits on '$' into ...,
							// "TimeTag", "42", so 42 ms is recorded under the line's method name.
							String[] strArr = strReadLine.split("\\$"); //NON-NLS
							for(int j=0 ; j<strArr.length; j++){
								if(strArr[j].equals(strTagForTime)) {
									strAPIName=getAPIName(strReadLine);
									String strAPITime=strArr[j+1];
									if(hmLogData.containsKey(strAPIName)){
										LinkedList<Long> llGetData=(LinkedList<Long>) hmLogData.get(strAPIName);
										llGetData.add(Long.valueOf(strAPITime));
										hmLogData.put(strAPIName, llGetData);
										llGetData=null;
									}
									else{
										LinkedList<Long> llSetData=new LinkedList<Long>();
										llSetData.add(Long.valueOf(strAPITime));
										hmLogData.put(strAPIName, llSetData);
										llSetData=null;
									}									
								}
							}
						}
					}
					if(br!=null){
						br.close();
						br=null;
					}
				}
			}
			sWriteString = String.format("%20s|%20s|%20s|%20s|%20s|","Function Name", "Number of Calls", "Average Time", "MaxTime", "MinTime"); //NON-NLS
			fw = new FileWriter(ngOutFile);
			bw = new BufferedWriter(fw);
			bw.write(sWriteString);
			Iterator<Map.Entry<String, LinkedList<Long>>> itIterate = hmLogData.entrySet().iterator();
			while (itIterate.hasNext()) {
				Integer callCount = Integer.valueOf(0);
				Double avgTime = Double.valueOf(0.0D);
				Long maxTime = Long.valueOf(0L);
				Long minTime = Long.valueOf(0L);
				Map.Entry<String, LinkedList<Long>> entry = (Map.Entry<String, LinkedList<Long>>) itIterate.next();
				String strCallName = entry.getKey();
				LinkedList<Long> llTemp = entry.getValue();
				// getMinMaxValues returns count, average, minimum and maximum in that order. Here
				// the minimum lands in maxTime and the maximum in minTime, and the format call
				// below swaps them back so the MaxTime column gets the maximum.
				Iterator<Object> minMaxValues = getMinMaxValues(llTemp).iterator();
				while(minMaxValues.hasNext()){
					callCount = (Integer) minMaxValues.next();
					avgTime = (Double) minMaxValues.next();
					maxTime = (Long) minMaxValues.next();
					minTime = (Long) minMaxValues.next();
				}
				sWriteString = String.format("\n%20s|%20d|%20.3f|%20d|%20d|", strCallName, callCount, avgTime, minTime, maxTime); //NON-NLS
				bw.write(sWriteString);
			}

		} catch (Exception eX) {
			eX.printStackTrace();
			return -1;
		} finally {
			try {
				if(br!=null){
				br.close();
				br=null;
				}
				if(bw!=null){
				bw.close();
				bw=null;
				}
			} catch (Exception eX) {
				eX.printStackTrace();
				return -1;
			}
		}

		return 1;
	}
	private static LinkedList<Object> getMinMaxValues(LinkedList<Long> llTemp) {
		int callCount=0;
		// A maxTime of 0 counts as unset, so any value replaces it while it is still 0. The
		// minimum instead takes the first element.
		long maxTime=0;
		long minTime=0;
		double avgTime=0;
		long CallTotalTime=0;		
		LinkedList<Object> arrRetinfo = new LinkedList<Object>();
		try {
			// Lists from parseIpLogs always hold at least one time, so that caller never reaches
			// this case.
			if (llTemp == null || llTemp.size() == 0) {
				throw new NGIMException(-7037);
			}
			Iterator<Long> it=llTemp.iterator();
			while(it.hasNext()){
				callCount++;
				long currentTime=(long)it.next();
				CallTotalTime += currentTime ;
				if(callCount==1 || minTime>currentTime){
					minTime=currentTime;
				}
				if(maxTime==0 || maxTime<currentTime){
					maxTime=currentTime;
				}
			}
			avgTime=(double)CallTotalTime/callCount;
			arrRetinfo.add((Integer)callCount);
			arrRetinfo.add((Double)avgTime);
			arrRetinfo.add((Long)minTime);
			arrRetinfo.add((Long)maxTime);
		} catch (Exception eX) {
			eX.printStackTrace();
			return null;
		}

		return arrRetinfo;

	}
	/**
	 * Relies on the formatter's layout "name[date|level|thread|class|method]: message": index 4 is
	 * "method]: message...", which is cut at "]:". A '|' inside the date, level, thread or class
	 * would shift the index.
	 */
	private static String getAPIName(String strReadLine) {
		String[] strArr=strReadLine.split("\\|"); //NON-NLS
		String strApiName = strArr[4];
		strApiName=strApiName.substring(0,strApiName.indexOf("]:")); //NON-NLS
		return strApiName;
	}
}
