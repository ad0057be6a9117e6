/*
 * Callbacks DownloadRunnable uses to parse a response and persist it.
 */
package com.ixvilio.libs.http;

public interface ParserFactory {
	public Object parseInBackground(Object inObject);
	public void writeDbInBackground(String key, Object inObject, Object outObject);
}
