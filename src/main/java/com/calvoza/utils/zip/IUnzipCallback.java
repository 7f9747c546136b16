/*
 * Contract between the unzip utilities and their caller: supplies archive streams and receives
 * start, progress, error and end.
 */
package com.calvoza.utils.zip;

import java.io.InputStream;

public interface IUnzipCallback {
	InputStream getZipInputStream() throws Exception;
	void start(String zipname);
	void progress(int total, int current,String zipname);
	void error(Exception e);
	void end(String zipname);
}
