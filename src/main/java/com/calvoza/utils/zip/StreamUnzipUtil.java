/*
 * Extracts a zip archive on one background thread in two passes: unzip starts an UnzipThread,
 * which runs _unzip to call callback.start, count the file entries, then reopen the archive and
 * write each entry under destDir, calling progress before each file. end follows a complete run;
 * any exception stops the run and goes to callback.error instead.
 */
package com.calvoza.utils.zip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.sf.jazzlib.ZipEntry;
import net.sf.jazzlib.ZipInputStream;

public class StreamUnzipUtil {
	
	public static void main(String[] args) throws IOException {
		
		unzip("E:\\test.zip", "E:\\unpackTest", new IUnzipCallback() {
			@Override
			public void start(String zipname) {
				System.out.println("{\"zipname\":\""+zipname+"\"}");
			}
			@Override
			public void progress(int total, int current,String zipname) {
				System.out.println("{\"total\":\""+total+"\",\"current\":\""+current+"\",\"name\":\""+zipname+"\"}");
			}
			@Override
			public void error(Exception e) {
				e.printStackTrace();
			}
			@Override
			public void end(String zipname) {
				System.out.println("{\"zipname\":\""+zipname+"\"}");
			}
			
			@Override
			public InputStream getZipInputStream() throws Exception{
				return null;
			}
		});
	}
	
	/**
	 * Creates missing parent folders by recursion before the folder itself, returning at once when
	 * it already exists.
	 */
	public  static void mkdir(File file) {         
        if (file.exists())
                return;         
        if (!file.getParentFile().exists()) {                              
                 mkdir(file.getParentFile());         
        }          
        file.mkdir();                
	}
	
	/**
	 * Rejects entries whose canonical path leaves destDir: with destDir "/out", "a/../../x"
	 * becomes "/x" and throws IOException, while the trailing separator in the prefix stops
	 * "/out2/x" from counting as inside "/out".
	 */
	private static File entryFile(String destDir, String name) throws IOException {
		File fileobj = new File(destDir + File.separator + name);
		String basePath = new File(destDir + File.separator).getCanonicalPath();
		String filePath = fileobj.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!filePath.equals(basePath) && !filePath.startsWith(prefix)) {
			throw new IOException("Entry is outside of the target dir: " + name);
		}
		return fileobj;
	}
	
	private static void _unzip(String zipFileName,String destDir,IUnzipCallback callback) throws IOException {
		try {
			callback.start(zipFileName);
			//先取文件数
			ZipInputStream zin = new ZipInputStream(callback.getZipInputStream());
			int filecount=0;
			ZipEntry entry = null;
			try {
				while ((entry = zin.getNextEntry()) != null) {
					if(!entry.isDirectory()){
						filecount++;
					}
				}
			} finally {
				zin.close();
			}
			// getZipInputStream is called a second time and must give a new stream from the
			// archive's start, as the first one was read to its end and closed.
			zin = new ZipInputStream(callback.getZipInputStream());
			try {
				int cur=0;
				while ((entry = zin.getNextEntry()) != null) {
					String name = entry.getName();
					File fileobj = entryFile(destDir, name);
					if (entry.isDirectory()) {
						mkdir(fileobj);
					} else {
						cur++;
						// total is the count from the first pass and current runs from 1 up to it,
						// so for 3 files progress sees 1/3, 2/3 and 3/3; directory entries are not
						// counted.
						callback.progress(filecount, cur,name);
						if (!fileobj.getParentFile().exists()) {
							fileobj.getParentFile().mkdirs();
						}
						OutputStream fos = new FileOutputStream(fileobj);
						try {
							byte[] bb = new byte[8 * 1024];
							int num = -1;
							// read returns -1 at the end of the current entry, so each file gets
							// only its own bytes.
							while ((num = zin.read(bb)) != -1) {
								fos.write(bb, 0, num);
							}
						} finally {
							fos.close();
						}
					}
				}
			} finally {
				zin.close();
			}
			callback.end(zipFileName);
		} catch (Exception e) {
			callback.error(e);
		}
	}
	
	

	public static void unzip(String zipFileName, String destDir, IUnzipCallback callback) {
		new UnzipThread(zipFileName, destDir, callback).start();
	}
	
	private static class UnzipThread extends Thread{
		private String zipFileName;
		private String destDir;
		private IUnzipCallback callback;
		
		public UnzipThread(String zipFileName, String destDir, IUnzipCallback callback) {
			this.zipFileName = zipFileName;
			this.destDir = destDir;
			this.callback = callback;
		}

		@Override
		public void run() {
			try {
				StreamUnzipUtil._unzip(zipFileName, destDir, callback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
