/*
 * Extracts a zip archive on background threads, splitting its file entries into five ranges plus
 * one leftover range. unzip starts an UnzipThread that calls callback.start, counts file entries
 * in a first pass and builds worker threads that register with an ExecuteManager before it starts
 * them all. Each worker reads the whole archive from its own stream and writes only the files
 * numbered in its range. The worker threads never call progress, and end carries the elapsed time.
 */
package com.calvoza.utils.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import net.sf.jazzlib.ZipEntry;
import net.sf.jazzlib.ZipInputStream;

public class MultiStreamUnzipUtil {
	
	public static void main(String[] args) throws IOException {
		unzip("D:\\工具\\adt-bundle-windows-x86_64.zip", "E:\\unpackTest",new IUnzipCallback() {
			@Override
			public void start(String zipname) {
				System.out.println("start {\"zipname\":\""+zipname+"\"}");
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
				System.out.println("end {\"zipname\":\""+zipname+"\"}");
			}
			
			@Override
			public InputStream getZipInputStream() throws Exception{
				return new FileInputStream(new File("D:\\工具\\adt-bundle-windows-x86_64.zip"));
			}
		});
	}
	
	/**
	 * Creates missing parent folders by recursion before the folder itself, returning at once when
	 * it already exists, so repeated calls for one directory are harmless.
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
		long st = System.currentTimeMillis();
		try {
			callback.start(zipFileName);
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
						callback.progress(filecount, cur,name);
						if (!fileobj.getParentFile().exists()) {
							fileobj.getParentFile().mkdirs();
						}
						OutputStream fos = new FileOutputStream(fileobj);
						try {
							byte[] bb = new byte[8 * 1024];
							int num = -1;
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
		System.out.println("cost:"+(System.currentTimeMillis()-st));
	}
	
	private static void multiunzip(final String zipFileName,String destDir,IUnzipCallback callback) {
		try {
			callback.start(zipFileName);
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
			// For 23 files the interval is 4, the five ranges are 1-4 to 17-20, and end stays 20,
			// so a sixth thread takes 21-23. With fewer than five files the interval is 0, the
			// five ranges are empty (start 1, end 0) and the sixth thread takes them all; with no
			// files only the five empty workers run.
			int interval=filecount/5;
			ExecuteManager em = new ExecuteManager(zipFileName, callback);
			int end=0;
			for(int i=1;i<=5;i++){
				int start=(i-1)*interval+1;
				end=i*interval;
				// Constructing the thread adds it to em, so every worker is listed before em.start
				// runs and checkFinish sees the full set.
				new ExecuteThread(destDir,callback,start,end,em);
			}
			if(end<filecount){
				new ExecuteThread(destDir,callback,end+1,filecount,em);
			}
			em.start();
		} catch (Exception e) {
			callback.error(e);
		}
	}
	
	
	public static void unzip(String zipFileName, String destDir, IUnzipCallback callback) {
		new UnzipThread(zipFileName, destDir, callback).start();
	}
	
	private static class UnzipThread extends Thread{
		private String unzipFileName;
		private String destDir;
		private IUnzipCallback callback;
		
		public UnzipThread(String unzipFileName, String destDir,IUnzipCallback callback) {
			this.unzipFileName = unzipFileName;
			this.destDir = destDir;
			this.callback = callback;
		}

		@Override
		public void run() {
			try {
				multiunzip(unzipFileName, destDir, callback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private static class ExecuteManager{
		private List<ExecuteThread> executeThreads=new ArrayList<MultiStreamUnzipUtil.ExecuteThread>();
		private String zipFileName;
		private IUnzipCallback callback;
		
		/**
		 * Taken when the manager is built, after the counting pass, so the cost reported in end
		 * covers only the worker phase.
		 */
		private long st = System.currentTimeMillis();
		private boolean ended=false;
		
		public ExecuteManager(String zipFileName, IUnzipCallback callback) {
			this.zipFileName=zipFileName;
			this.callback=callback;
		}
		
		public void addExecuteThread(ExecuteThread et){
			executeThreads.add(et);
		}
		
		public synchronized void checkFinish(ExecuteThread curet){
			for(ExecuteThread et:executeThreads){
				if(!et.finished()){
					return;
				}
			}
			// two threads finishing together can both see all threads done: end is sent once
			if(ended){
				return;
			}
			ended=true;
			// end receives the name with the elapsed milliseconds appended, for example "a.zip
			// cost:1234".
			callback.end(zipFileName+" cost:"+(System.currentTimeMillis()-st));
		}
		
		public void start(){
			for(ExecuteThread et:executeThreads){
				et.start();
			}
		}
	}
	
	private static class ExecuteThread extends Thread{
		private String destDir;
		private IUnzipCallback callback;
		private int start;
		private int end;
		private ExecuteManager executeManager;
		private boolean _finished=false;
		
		public synchronized boolean finished(){
			return _finished;
		}
		
		public ExecuteThread(String destDir, IUnzipCallback callback,int start,int end,ExecuteManager executeManager) {
			this.destDir = destDir;
			this.callback = callback;
			this.start=start;
			this.end=end;
			this.executeManager=executeManager;
			this.executeManager.addExecuteThread(this);
			
		}

		@Override
		public void run() {
			long st = System.currentTimeMillis();
			try {
				// Every worker opens its own stream here, so getZipInputStream must hand out a new
				// stream from the archive's start on each call and may be called from several
				// threads at once.
				ZipInputStream zin = new ZipInputStream(callback.getZipInputStream());
				try {
					ZipEntry entry = null;
					int cur=0;
					while ((entry = zin.getNextEntry()) != null) {
						String name = entry.getName();
						File fileobj = entryFile(destDir, name);
						if (entry.isDirectory()) {
							// Every worker creates every directory entry; mkdir returns early once
							// the folder exists, so the folder ends up made whichever worker gets
							// there first.
							mkdir(fileobj);
							continue;
						}
						// ranges are numbered over file entries only, matching filecount
						cur++;
						if(start<=cur&&cur<=end){
							if (!fileobj.getParentFile().exists()) {
								fileobj.getParentFile().mkdirs();
							}
							OutputStream fos = new FileOutputStream(fileobj);
							try {
								byte[] bb = new byte[16 * 1024];
								int num = -1;
								// read returns -1 at the end of the current entry, so this copies
								// one file through a 16 KB buffer.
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
				// _finished is set under this thread's lock, matching the synchronized finished(),
				// so checkFinish running on another thread sees it.
				synchronized (this) {
					_finished=true;
				}
				executeManager.checkFinish(this);
			} catch (Exception e) {
				// A failing worker reports through error and never marks itself finished, so end
				// is not sent for that archive.
				callback.error(e);
			}
		}
	}
}
