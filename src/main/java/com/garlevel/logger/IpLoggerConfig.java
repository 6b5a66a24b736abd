/*
 * Holds the static settings shared by IpLogger and IpLogFormatter: logger name, levels, per-file
 * and total size limits, retention age, rotation slots and environment variable names.
 * IpLogger.readEnvVar overwrites several of them at startup, and the formatter reads them on every
 * record.
 */
package com.garlevel.logger;

import java.util.logging.Level;

class IpLoggerConfig {
	
	/**
	 * Also the prefix of every formatted line, trailing space included.
	 */
	static final String IpLoggerName = "IP_LOG ";
	
	static Level IpLoggerDefaultLevel = Level.WARNING;
	
	static boolean IpLoggerFileLoggingEnabled = false;
	/**
	 * Per-file limit in characters; passing it makes IpLogFormatter rotate the file.
	 */
	static int IpLoggerFileLoggingMaxLogFileSize = 2097152; // 2MB, for 1GB make this to 1073741824
	static int IpLoggerFileLoggingMaxLogMsg = IpLoggerFileLoggingMaxLogFileSize / 100;
	static String IpLoggerFileLoggingBasePathName = null;
	static final String IpLoggerFileLoggingRelPathName = "NewgenIpLogs"; //NON-NLS
	static final String IpLoggerFileLoggingFileName = "NewgenIp"; //NON-NLS
	static final String IpLoggerFileLoggingFileExtension = ".log"; //NON-NLS
	
	static final boolean IpLoggerSystemOutEnabled = false;
	
	static final boolean IpLoggerConsoleLoggingEnabled = false;
	
	static boolean IpLoggerAutoLevelChange = true;
	static final int countDownLogMsg = 200;
	
	static final boolean IpLoggerEnvVarEnabled = true;
	static final String IpLoggerEnvVarName = "IP_LOGGER"; //NON-NLS
	static final String IpLoggerEnvVarBasePath = "IP_LOGGER_BASE_PATH"; //NON-NLS
	static final int IpLoggerEnvVarReadTimeOut = 10000;

	/**
	 * Rotation slot used by switchLogFile, cycling from 1 to iMaxLogFilesCount.
	 */
	static int iCountOfLogFiles = 1;
	static final int iMaxLogFilesCount = 5;
	
	/**
	 * Age in days past which cleanLogs deletes a file; the next field is the total cap in MB.
	 */
	static int m_iNumberOfDaysThreshold=7; //Default 1 week
	
	static long m_lMaxLogSize=20;   // Default 20 MiB
	
	static String m_sLoggerConfiguration=null;
	
	static final void setDefaultLevel(Level m_toLevel) {
		IpLoggerDefaultLevel = m_toLevel;
	}
	
	static final void setAutoLevelChange(Boolean m_toAuto) {
		IpLoggerAutoLevelChange = m_toAuto;
	}
	
}
