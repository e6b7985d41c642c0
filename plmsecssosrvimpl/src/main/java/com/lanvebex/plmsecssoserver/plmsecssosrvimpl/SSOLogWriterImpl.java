/*
 * Appends log text to SSOLog.trace in the JVM temporary directory, and traces the file name and
 * the data when the monitor traces at level 1.
 */
package com.lanvebex.plmsecssoserver.plmsecssosrvimpl;

import com.lanvebex.catjsystem.catjsymonitor.CATIMonitor;
import com.lanvebex.catjsystem.catjsymonitor.CATMonitorManager;
import com.lanvebex.plmsecssoserver.plmsessosrvinterfaces.ISSOLogContentWriter;

import java.io.File;
import java.io.RandomAccessFile;

public class SSOLogWriterImpl implements ISSOLogContentWriter
{
	private static CATIMonitor mon = CATMonitorManager.get("SSOLogWriter");

	public void saveLogData(String data)
	{
		if (mon.isTracing(1)) {
			String fileName = getFilename();
			mon.traceText("SSOLogFile Name = " + fileName);
		}
		File logFile = getFile();
		RandomAccessFile raf = null;
		try {
			raf = 
				new RandomAccessFile(logFile, "rw");
			// Seeking to the current length makes each write an append, since "rw" mode creates a
			// missing file but does not truncate an existing one.
			raf.seek(raf.length());
			// writeBytes keeps only the low byte of each char.
			raf.writeBytes(data);
			if (mon.isTracing(1))
				mon.traceText(data);
		} catch (Exception ex) {
			// Write errors are printed, not thrown, so the caller still sees success.
			ex.printStackTrace();
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	private File getFile()
	{
		String fileName = getFilename();
		File logFile = new File(fileName);

		return logFile;
	}

	private String getFilename()
	{
		String tempDir = System.getProperty("java.io.tmpdir");
		// For example a temporary directory of /tmp gives /tmp/SSOLog.trace.
		String fileName = new File(tempDir, "SSOLog.trace").getPath();
		return fileName;
	}

}
