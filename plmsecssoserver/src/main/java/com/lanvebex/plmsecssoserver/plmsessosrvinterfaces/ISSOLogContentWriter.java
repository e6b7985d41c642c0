package com.lanvebex.plmsecssoserver.plmsessosrvinterfaces;

/**
 * Inject the log data in a persistent storage
 */
public interface ISSOLogContentWriter {

	/**
	 * Receives log content to be written to persistent storage.
	 */
	public void saveLogData(String content);
}
