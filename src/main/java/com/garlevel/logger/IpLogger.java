/*
 * Sets up one process-wide java.util.logging logger whose only handler is a console handler
 * carrying IpLogFormatter, and manages the file that formatter writes to. Construction reads an
 * optional environment setting that can choose the level, the auto-level mode, the retention age
 * and the total size cap, and can turn file logging on. Opening the file first prunes old logs in
 * the log directory, then names the file from the process id and the jar name and writes a header
 * line. The static writer, character count and file names are shared with IpLogFormatter, which
 * calls switchLogFile and then setFileLogging when the size limit is passed.
 */
package com.garlevel.logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public class IpLogger {
	private static IpLogger ipLogger = null;
	/**
	 * IpLogFormatter raises and restores this handler's level. The formatter only runs for records
	 * the handler accepts, so this level also decides what reaches the log file.
	 */
	static ConsoleHandler consoleHandler = new ConsoleHandler();
	private static IpLogFormatter ngFormatter = new IpLogFormatter();
	public Logger ipLog;
	static String partialFileName = ""; //NON-NLS
	static String fullFileName = ""; //NON-NLS
	/**
	 * Opened by setFileLogging, then written, flushed and closed by IpLogFormatter. It stays null
	 * until file logging has been opened.
	 */
	static BufferedWriter buffWrite = null;
	static //this indicates number of log lines written to the current log file so far
	int numLogMsg = 0;
	/**
	 * Characters written since setFileLogging last opened the writer, counting 2 per line break.
	 * IpLogFormatter compares it against the per-file size limit.
	 */
	static int m_iBytesWritten = 0;
	static String m_sJarPath = null;
	private IpLogger() {
		LogManager logManager = LogManager.getLogManager();
		ipLog = Logger.getLogger(IpLoggerConfig.IpLoggerName);
		logManager.addLogger(ipLog);
		ipLog.setLevel(IpLoggerConfig.IpLoggerDefaultLevel);
		consoleHandler.setLevel(IpLoggerConfig.IpLoggerDefaultLevel);
		// With parent handlers off, records go only through this console handler and so through
		// IpLogFormatter.
		ipLog.setUseParentHandlers(false);
		consoleHandler.setFormatter(ngFormatter);
		ipLog.addHandler(consoleHandler);
		readEnvVar();
		if (IpLoggerConfig.IpLoggerFileLoggingEnabled) {
			if (!setFileLogging()) { //if call to setFileLogging returns false then something must have gone wrong, so disable for this session
				IpLoggerConfig.IpLoggerFileLoggingEnabled = false;
			}
		}
	}
	// To ensure that no thread is able to create another instance of singleton class.
	public static synchronized IpLogger getIpLogger() {
		if (ipLogger == null) {
			ipLogger = new IpLogger();
		}
		return ipLogger;
	}
	/**
	 * The arguments are stored only while no instance exists. After the first creation they are
	 * ignored and the existing logger is returned.
	 */
	public static synchronized IpLogger getIpLogger(String m_sLoggerConfiguration, String IpLoggerFileLoggingBasePathName) {
		if (ipLogger == null) {
			IpLoggerConfig.m_sLoggerConfiguration = m_sLoggerConfiguration;
			IpLoggerConfig.IpLoggerFileLoggingBasePathName = IpLoggerFileLoggingBasePathName;
		}
		return (IpLogger.getIpLogger());
	}
	// Method to set level of filtering for log messages. Based on this all log messages will be written .
	synchronized void setLevel(Level newLevel) {
		ipLog.setLevel(newLevel);
		consoleHandler.setLevel(newLevel);
	}
	static boolean setFileLogging() {
		String userHome = ""; //NON-NLS
		// The base-path environment variable, when set, overrides any base path given by the
		// caller. When neither is set, the user's home directory is used.
		String strTmpVal = System.getenv(IpLoggerConfig.IpLoggerEnvVarBasePath);
		if (strTmpVal != null) {
			System.out.println("IpLogger::setFileLogging: "+IpLoggerConfig.IpLoggerEnvVarBasePath+" = "+strTmpVal); //NON-NLS
			IpLoggerConfig.IpLoggerFileLoggingBasePathName = strTmpVal;
		}
		if (IpLoggerConfig.IpLoggerFileLoggingBasePathName == null) {
			try {
				userHome = System.getProperty("user.home"); //NON-NLS
			} catch (Exception eX) {
				System.err.println("IpLogger::setFileLogging: Can't get user.home property, exception "+eX.toString()); //NON-NLS
                eX.printStackTrace();
                return false;
		    }
			if (userHome == null || userHome == "") { //NON-NLS
				return false;
			} else {
				IpLoggerConfig.IpLoggerFileLoggingBasePathName = userHome;
			}
		} else {
			userHome = IpLoggerConfig.IpLoggerFileLoggingBasePathName;
		}
		String fileSep = ""; //NON-NLS
		try {
			fileSep = System.getProperty("file.separator"); //NON-NLS
	    } catch (Exception eX) {
	    	System.err.println("IpLogger::setFileLogging: Can't get file.separator property, exception "+eX.toString()); //NON-NLS
            eX.printStackTrace();
            return false;
	    }
		if (fileSep == null || fileSep == "") { //NON-NLS
			return false;
		} else {
			// Old logs are pruned before the new file is opened. On rotation this includes the
			// file just renamed, which can be deleted if it is stale or past the size cap.
			cleanLogs();
			String applicationName = null;
			try {
				// The code location path is cut to its last '/'-separated segment, lowercased, and
				// mapped to a short tag for known jar names; other names are kept as they are. Any
				// failure leaves the name null, which appears as the text "null" in the file name.
				m_sJarPath = IpLogger.class.getProtectionDomain().getCodeSource().getLocation().getPath()
						.toString();
				if (m_sJarPath != null) {
					applicationName = m_sJarPath.toLowerCase();
					String jarArr[] = applicationName.split("/");
					if (jarArr.length != 0) {
						applicationName = jarArr[jarArr.length - 1];
					}
					if ((applicationName.contains("editableannotationapplet"))//NON-NLS
							|| (applicationName.contains("ivapplet"))) {//NON-NLS
						applicationName = "IVApp"; //NON-NLS
					} else if (applicationName.contains("niplj")) {//NON-NLS
						applicationName = "NIPLJ"; //$NON-NLS-1$
					} else if (applicationName.contains("printapplet1_2")) {//NON-NLS
						applicationName = "PApp2"; //$NON-NLS-1$
					} else if (applicationName.contains("printapplet")) {//NON-NLS
						applicationName = "PApp1"; //$NON-NLS-1$
					}
				}
			} catch (Throwable pX) {
				applicationName = null;
			}

			String pId = null;
			try {
				// The text before the first '@' of the runtime name is kept. On failure this part
				// of the file name becomes "null".
				pId = ManagementFactory.getRuntimeMXBean().getName();
				if (pId != null) {
					String pArr[] = pId.split("@");
					if (pArr.length != 0) {
						pId = pArr[0];
					}
				}
			} catch (Throwable pX) {
				pId = null;
			}

			partialFileName = IpLoggerConfig.IpLoggerFileLoggingBasePathName+fileSep+IpLoggerConfig.IpLoggerFileLoggingRelPathName;
			File newDir = new File(partialFileName);
			if (!newDir.exists()) {
				// mkdir creates only the last directory level, so the base path must already
				// exist.
				if (!newDir.mkdir()) {
					System.err.println("IpLogger::setFileLogging: log directory creation failed "+partialFileName); //NON-NLS
					return false;
				}
			}
			partialFileName += fileSep+pId+"_"+applicationName+"_"+IpLoggerConfig.IpLoggerFileLoggingFileName; //NON-NLS
			fullFileName = partialFileName+IpLoggerConfig.IpLoggerFileLoggingFileExtension;
			try {
				File f = new File(fullFileName);
				// The file is opened in append mode, but the count restarts at 0. A file reused
				// across runs is therefore measured only from this opening.
				buffWrite = new BufferedWriter(new FileWriter(f, true));
				m_iBytesWritten = 0;
				buffWrite.write("Jar Path" + "=" + m_sJarPath + " (version=" + "1.118.215.501" + ")");
				buffWrite.newLine();
				buffWrite.flush();
				m_iBytesWritten += (("Jar Path" + "=" + m_sJarPath + " (version=" + "1.118.215.501" + ")").length() +2);
				numLogMsg++;
			} catch (IOException eX) {
				System.err.println("IpLogger::setFileLogging: Exception while creating buffered writer"); //NON-NLS
                eX.printStackTrace();
                return false;
			}
		}
		return true;
	}
	// Method to switch log file when file roaming concept is used to maintain log files.
	static boolean switchLogFile() {
		try {				
			int iCountOfLogFiles = IpLoggerConfig.iCountOfLogFiles;
			File fCurr = new File(fullFileName);
			// Example with slot 1: _old2 is deleted, _old1 is renamed to _old2, the slot becomes
			// 2, and the current file becomes _old1. The slot wraps from 5 back to 1.
			File fOld = new File(partialFileName+"_old"+IpLoggerConfig.iCountOfLogFiles+IpLoggerConfig.IpLoggerFileLoggingFileExtension); //NON-NLS
			IpLoggerConfig.iCountOfLogFiles++;
			if (IpLoggerConfig.iCountOfLogFiles > IpLoggerConfig.iMaxLogFilesCount) {
				IpLoggerConfig.iCountOfLogFiles = 1;
			}
			File fOn = new File(partialFileName+"_old"+IpLoggerConfig.iCountOfLogFiles+IpLoggerConfig.IpLoggerFileLoggingFileExtension); //NON-NLS
			if (fOn.exists()) {
				fOn.delete();
			}
			fOld.renameTo(fOn);
			fOld = null;
			// A failed rename returns false and leaves numLogMsg unchanged. Either way the caller
			// then reopens the same file name.
			if (!fCurr.renameTo(new File(partialFileName+"_old"+iCountOfLogFiles+IpLoggerConfig.IpLoggerFileLoggingFileExtension))) { //NON-NLS
				System.err.println("IpLogger::switchLogFile: rename operation failed"); //NON-NLS
				return false;
			}
		} catch (Exception eX) {
			System.err.println("IpLogger::switchLogFile: exception caught, "+eX.toString()); //NON-NLS
            eX.printStackTrace();
			return false;
		}
		numLogMsg = 0;
		return true;
	}
	// Method to set level for which log messages will be written in log file, the days threshold and the max total log size in MB
	private void readEnvVar() {
		if (!IpLoggerConfig.IpLoggerEnvVarEnabled) {
			return;
		}
		// The IP_LOGGER value, when set, replaces any configuration passed to getIpLogger. Its
		// format is "XY[,days[,sizeMB]]": X is a level digit 0-4 (ALL, FINE, INFO, WARNING,
		// SEVERE) and Y is 1 to enable auto-level. For example, "21,14,50" gives INFO, auto on, 14
		// days and 50 MB.
		String envVarString = System.getenv(IpLoggerConfig.IpLoggerEnvVarName);
		if (null != envVarString) {
			System.out.println("IpLogger::readEnvVar: "+IpLoggerConfig.IpLoggerEnvVarName+" = "+envVarString); //NON-NLS
			IpLoggerConfig.m_sLoggerConfiguration = envVarString;
		}
		if(IpLoggerConfig.m_sLoggerConfiguration == null) {
			return;
		}
		try {
			String arr[] = IpLoggerConfig.m_sLoggerConfiguration.split(",");
			for (int i = 0; i < arr.length; i++) {
				arr[i] = arr[i].trim();
			}
			// Cases fall through: three parts set the size and then the days, two parts set the
			// days only, and more than three parts change nothing.
			switch (arr.length) {
				case 3:
					if (arr[2].length() != 0) {
						IpLoggerConfig.m_lMaxLogSize = Integer.parseInt(arr[2]);
					}
				case 2:
					if (arr[1].length() != 0) {
						IpLoggerConfig.m_iNumberOfDaysThreshold = Integer.parseInt(arr[1]);
					}
				case 1:
					break;
				default:
					return;
			}
			if (arr[0].length() == 0) {
				return;
			}
			// An empty or -1 first part leaves file logging as configured. Any other number turns
			// it on before the digits are checked, so an invalid digit still leaves file logging
			// enabled. So does a one-character value such as "2", which fails at the second
			// substring.
			if (Integer.parseInt(arr[0]) == -1) {
				return;
			}
			IpLoggerConfig.IpLoggerFileLoggingEnabled =  true;
			// Only the first two characters are read. For example, "31" gives level digit 3 and
			// auto digit 1, and further characters are ignored.
			int filterLevel = Integer.valueOf(arr[0].substring(0, 1));
			int autoEnabled = Integer.valueOf(arr[0].substring(1, 2));
			Level level = Level.ALL;
			boolean m_bauto = false;
			if (filterLevel < 0 || filterLevel > 4) {
				System.err.println("IpLogger::readEnvVar: Invalid filterLevel value = "+filterLevel); //NON-NLS
				return;
			} else {
				switch (filterLevel) {
					case 0:
						level = Level.ALL;
						break;
					case 1:
						level = Level.FINE;
						break;
					case 2:
						level = Level.INFO;
						break;
					case 3:
						level = Level.WARNING;
						break;
					case 4:
						level = Level.SEVERE;
						break;
					default:
						System.err.println("IpLogger::readEnvVar: "+"Invalid filterLevel in switch statement");		
				}
			}
			if (autoEnabled < 0 || autoEnabled > 1) {
				System.err.println("IpLogger::readEnvVar: Invalid autoEnabled value = "+autoEnabled); //NON-NLS
				return;
			} else {
				switch (autoEnabled) {
					case 0:
						m_bauto = false;
						break;
					case 1:
						m_bauto = true;
						break;
					default:
						System.err.println("IpLogger::readEnvVar: "+"Invalid autoEnabled in switch statement");		
				}
			}			
			if (level != IpLoggerConfig.IpLoggerDefaultLevel) { //NON-NLS
				System.out.println("IpLogger::readEnvVar: Going to change default level to "+level); //NON-NLS
			}
			if (m_bauto != IpLoggerConfig.IpLoggerAutoLevelChange) { //NON-NLS
				System.out.println("IpLogger::readEnvVar: Going to change auto level change to "+m_bauto); //NON-NLS
			}
			IpLoggerConfig.setDefaultLevel(level);
			IpLoggerConfig.setAutoLevelChange(m_bauto);
			setLevel(level);

		} catch (Exception eX) {
			System.err.println("Exception caught while parsing environment variable "+IpLoggerConfig.IpLoggerEnvVarName+":" +
					envVarString+" - Continuing with default value of "+IpLoggerConfig.IpLoggerEnvVarName+"..."); //NON-NLS			
		}
	}


	// Return the exception stack trace as a String message
	public String returnExceptionAsString (Throwable th) {
		StringWriter strwr = new StringWriter();
		PrintWriter pw = new PrintWriter(strwr);
		th.printStackTrace(pw);
		return strwr.toString();
	}
	
	/**
	 * Deletes files in the log directory that are older than the day threshold. It then sorts the
	 * rest newest first and deletes every file from the point where their running total passes the
	 * size cap. Every file in the directory is considered, whatever process or application wrote
	 * it.
	 */
	private static void cleanLogs() {
	
		String fileSep = null;
		try {
			fileSep = System.getProperty("file.separator"); //NON-NLS
			if(fileSep == null || fileSep == "") { //NON-NLS
				return;
			}
	    } catch (Exception eX) {
	    	System.err.println("IpLogger::cleanLogs: Can't get file.separator property, exception "+eX.toString()); //NON-NLS
            eX.printStackTrace();
            return;
	    }
		String strLogsPath = IpLoggerConfig.IpLoggerFileLoggingBasePathName+fileSep+IpLoggerConfig.IpLoggerFileLoggingRelPathName;
		File dirLogsPath = new File(strLogsPath);
		if(!dirLogsPath.exists()) {
			return;
		}
		File[] listLogFiles = dirLogsPath.listFiles();
		if(listLogFiles == null) {
			return;
		}
		
		List<File> listLogFilesToDelete = new ArrayList<File>(); //List of Files which we find as not required and would delete only if needed
		
		Date dCurr = Calendar.getInstance().getTime();
	
		// The 24L makes the product long, so large day counts cannot overflow int; 7 days gives
		// 604800000 ms.
		long lFileThresholdTime = (IpLoggerConfig.m_iNumberOfDaysThreshold * 24L * 60 * 60 * 1000);
		
		for(File fCurrentFile:listLogFiles) {
			try {
				Date dFileAge = new Date(fCurrentFile.lastModified());
				// Files at or past the threshold are deleted. Younger files, and any whose
				// deletion fails, stay as candidates for the size cap.
				if(lFileThresholdTime <= (dCurr.getTime() - dFileAge.getTime()) ) {
					if(!fCurrentFile.delete()) {
						listLogFilesToDelete.add(fCurrentFile);
					}
				} else {
					listLogFilesToDelete.add(fCurrentFile);
				}
			} catch (Exception eX) {
				listLogFilesToDelete.add(fCurrentFile);
				if ((eX instanceof SecurityException)||(eX instanceof IOException)) {
					continue;
				} else {
					System.out.println("IpLogger::cleanLogs::Exception:"+eX.getMessage()); //NON-NLS	
				}				
			}						
		}
		
		int iListSize = listLogFilesToDelete.size();
		if(iListSize > 0 ) { //To avoid reading file's file size, if not required
			try {
			
				// Sorts newest first: the comparator returns 1 when f1 is older.
				Collections.sort(listLogFilesToDelete, new Comparator<File>() {
				   public int compare(File f1, File f2) {
				      long result = f1.lastModified() < f2.lastModified()
				    		  ? 1
				    		  :
				    		  f1.lastModified() > f2.lastModified()
				    		  ? -1
				    		  : 0;
				      return (int)result;
				   }
				});
			    
				long lCurrFileSize = 0;
				int i=0;
				// Example with the default 20 MB cap and candidates of 8, 8 and 8 MB, newest
				// first: the total reaches 24 MB at index 2, so the loop stops there. That file
				// and every older one are then deleted.
				long lMaxLogSizeInBytes = (IpLoggerConfig.m_lMaxLogSize * 1024)*1024; //converting MB to Bytes
				for( ; i<iListSize;i++) {
					File fCurrentFile = (File)listLogFilesToDelete.get(i);
					lCurrFileSize+=fCurrentFile.length();
					if(lCurrFileSize > lMaxLogSizeInBytes) {
						break;
					}
				}			
			    for(;i<iListSize;i++) {
			    	File fCurrentFile = (File)listLogFilesToDelete.get(i);
			    	try {
			    		fCurrentFile.delete();				    		 
			    	} catch (Exception eX) {
						if ((eX instanceof SecurityException)||(eX instanceof IOException)) {
							continue;
						} else {
							System.out.println("IpLogger::cleanLogs::Exception:"+eX.getMessage()); //NON-NLS	
						}				
					}
			    }
			    
			} catch (Exception eX) {
				if ((eX instanceof SecurityException)||(eX instanceof IOException)) {
					return;
				} else {
					System.out.println("IpLogger::cleanLogs::Exception:"+eX.getMessage()); //NON-NLS	
				}				
			}
		}
	}
}
