/*
 * Copies an input stream to an output stream in 1 KB chunks. Errors are logged, not thrown, and
 * neither stream is closed.
 */
package com.garnera.config;

import java.io.InputStream;
import java.io.OutputStream;

import com.garnera.iyf.HomeBaseActivity;

public class StreamUtils {
	public static void copyStream(InputStream in, OutputStream out) {
		try {
			byte[] buffer = new byte[1024];
			int count;
			while (true) {
				count = in.read(buffer);
				// A read returning -1 (end) or 0 ends the copy.
				if (count <= 0) {
					break;
				}
				out.write(buffer, 0, count);
			}
		} catch (Exception ex) {

			HomeBaseActivity.logError(ex);
		}
	}
}
