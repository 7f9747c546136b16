/* Stand-in for jazzlib (net.sf.jazzlib, not served by any registry): hands the work to java.util.zip. */
package net.sf.jazzlib;

import java.io.IOException;
import java.io.InputStream;

public class ZipInputStream extends java.util.zip.ZipInputStream {
	public ZipInputStream(InputStream in) {
		super(in);
	}

	@Override
	public ZipEntry getNextEntry() throws IOException {
		return (ZipEntry) super.getNextEntry();
	}

	@Override
	protected ZipEntry createZipEntry(String name) {
		return new ZipEntry(name);
	}
}
