/* Stand-in for jazzlib (net.sf.jazzlib, not served by any registry): hands the work to java.util.zip. */
package net.sf.jazzlib;

public class ZipEntry extends java.util.zip.ZipEntry {
	public ZipEntry(String name) {
		super(name);
	}
}
