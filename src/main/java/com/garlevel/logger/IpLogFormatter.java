/*
 * Formats each record into one line of logger name, timestamp, level, thread, source class, source
 * method and message, and appends that line to the shared log file that IpLogger opened. It
 * returns nothing to the console handler it is attached to, so the console prints nothing. Before
 * writing, it can open the logger and handler to every level after a SEVERE record, then count
 * records back down to the default level. Size is tracked in IpLogger's shared counter, and a
 * write past the limit first rotates the file.
 */
package com.garlevel.logger;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

class IpLogFormatter extends Formatter {

	private static final DateFormat format = new SimpleDateFormat("dd-MMM HH:mm:ss z");
	private static int countLogMsg = 0;
	private Logger logger;
	public IpLogFormatter() {
		logger = Logger.getLogger(IpLoggerConfig.IpLoggerName);
	}

	@Override
	public String format(LogRecord reccord) {
		StringBuilder buf = new StringBuilder(256);
		// IpLoggerParser's getAPIName splits this line on the '|' separators and the ']: ' marker,
		// so changing the layout breaks timing parsing.
		buf.append(IpLoggerConfig.IpLoggerName).append("[").append(format.format(new Date(reccord.getMillis())))
				.append('|').append(reccord.getLevel()).append('|').append(Thread.currentThread().getName()).append('|')
				.append(reccord.getSourceClassName()).append('|').append(reccord.getSourceMethodName()).append("]: ")
				.append(reccord.getMessage()).append("\n");
		
		try {
			if (IpLoggerConfig.IpLoggerAutoLevelChange) { 
				//we are to determine auto log level
				if (reccord.getLevel() == Level.SEVERE) {
					// A SEVERE record resets the countdown to 200 and opens both the logger and
					// the handler to every level. For example, the 200th non-SEVERE record after
					// it drops both back to the default level.
					countLogMsg = IpLoggerConfig.countDownLogMsg;
					logger.setLevel(Level.ALL);
					IpLogger.consoleHandler.setLevel(Level.ALL);
				} else {
					countLogMsg--;
					if (countLogMsg == 0) {
						logger.setLevel(IpLoggerConfig.IpLoggerDefaultLevel);
						IpLogger.consoleHandler.setLevel(IpLoggerConfig.IpLoggerDefaultLevel);
					}
				}
			}
		} catch (Exception eX) {
			System.err.println("IpLogFormatter::format: Exception Occurred: "+eX.getMessage()); //NON-NLS
		}

		if (IpLoggerConfig.IpLoggerFileLoggingEnabled == true) {
			try {
				synchronized(IpLogger.buffWrite) { //sync write to buff writer
					// Rotation is checked before writing, so a file can end one record past the
					// limit. The writer is closed first because switchLogFile renames the current
					// file; setFileLogging then opens a fresh file under the same name.
					if (IpLogger.m_iBytesWritten > IpLoggerConfig.IpLoggerFileLoggingMaxLogFileSize) {
						System.out.println("IpLogger::setFileLogging: current log file size is more than limit of "+IpLoggerConfig.IpLoggerFileLoggingMaxLogFileSize+" bytes, going to switch"); //NON-NLS
						IpLogger.buffWrite.close();
						IpLogger.switchLogFile();
						IpLogger.setFileLogging();
					}
				}
				IpLogger.buffWrite.write(buf.toString());
				IpLogger.buffWrite.newLine();
				IpLogger.buffWrite.flush();				
				// Adds 2 to the string length for the line break, so the count is in characters,
				// not encoded bytes.
				IpLogger.m_iBytesWritten += buf.toString().length() + 2;
				IpLogger.numLogMsg++;
			} catch (IOException eX) {
				System.err.println("IpLogFormatter::format: buffWrite IOException Occurred:"+eX.getMessage()); //NON-NLS
			} catch (SecurityException eX) {
				System.err.println("IpLogFormatter::format: buffWrite SecurityException Occurred: "+eX.getMessage()); //NON-NLS					
			}
		}
		return ""; //NON-NLS
	}
}
