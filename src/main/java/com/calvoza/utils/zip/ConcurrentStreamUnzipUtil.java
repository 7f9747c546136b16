/*
 * Extracts a zip archive on background threads, giving each thread a numbered range of file
 * entries. unzip starts an UnzipThread, which calls callback.start, counts file entries in one
 * pass and builds an ExecuteManager whose constructor creates the workers before start launches
 * them. Every worker reads the whole archive from its own stream but writes only the files
 * numbered in its range, calling progress from its own thread. The manager sends end once every
 * worker is marked finished.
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

public class ConcurrentStreamUnzipUtil {
	
	public static void main(String[] args) throws IOException {
		unzip("E:\\test.zip", "E:\\unpackTest",5,new IUnzipCallback() {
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
				return new FileInputStream(new File("E:\\test.zip"));
			}
		});
	}
	
	/**
	 * Creates missing parent folders first by recursion, then the folder itself; returns at once
	 * when it already exists, so workers can call it repeatedly for the same directory entry.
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
	 * Resolves an entry name under destDir and rejects it if its canonical path leaves that
	 * folder: with destDir "/out", the name "../x" resolves to "/x", which neither equals "/out"
	 * nor starts with "/out/", so IOException is thrown. The added separator keeps "/out2/x" from
	 * passing as inside "/out".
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
	
	private static void multiunzip(final String zipFileName,String destDir,final int threadcount ,IUnzipCallback callback) {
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
			ExecuteManager em = new ExecuteManager(destDir,zipFileName, callback,threadcount,filecount);
			em.start();
		} catch (Exception e) {
			callback.error(e);
		}
	}
	
	
	public static void unzip(String zipFileName, String destDir,int threadcount, IUnzipCallback callback) {
		new UnzipThread(zipFileName, destDir,threadcount, callback).start();
	}
	
	private static class UnzipThread extends Thread{
		private String unzipFileName;
		private int threadcount;
		private String destDir;
		private IUnzipCallback callback;
		
		public UnzipThread(String unzipFileName, String destDir,int threadcount,IUnzipCallback callback) {
			this.threadcount=threadcount;
			this.unzipFileName = unzipFileName;
			this.destDir = destDir;
			this.callback = callback;
		}

		@Override
		public void run() {
			try {
				multiunzip(unzipFileName, destDir,threadcount, callback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private static class ExecuteManager{
		private List<ExecuteThread> executeThreads=new ArrayList<ConcurrentStreamUnzipUtil.ExecuteThread>();
		private String zipFileName;
		private IUnzipCallback callback;
		private long st = System.currentTimeMillis();
		private boolean ended=false;
		
		public ExecuteManager(String destDir,String zipFileName, IUnzipCallback callback,int threadcount,int filecount) {
			this.zipFileName=zipFileName;
			this.callback=callback;
			// Example: 12 files and 5 threads give interval 2 and ranges 1-2 up to 9-10, and the
			// leftover check adds 11-12. With 3 files and 5 threads the interval is 0, the five
			// ranges are empty (start 1, end 0) and one extra thread takes 1-3. A threadcount of 0
			// throws ArithmeticException, which multiunzip reports through callback.error.
			int interval=filecount/threadcount;
			int end=0;
			for(int i=1;i<=threadcount;i++){
				int start=(i-1)*interval+1;
				end=i*interval;
				new ExecuteThread(destDir,callback,filecount,start,end,this);
				System.out.println("start:"+start+",end:"+end);
			}
			if(end<filecount){
				new ExecuteThread(destDir,callback,filecount,end+1,filecount,this);
				System.out.println("start:"+(end+1)+",end:"+filecount);
			}
			
		}
		
		public void addExecuteThread(ExecuteThread et){
			executeThreads.add(et);
		}
		
		/**
		 * Synchronized, and ended is kept, so that two threads finishing together, which can both
		 * see all threads done, send end once.
		 */
		public synchronized void checkFinish(){
			for(ExecuteThread et:executeThreads){
				if(!et.finished()){
					return;
				}
			}
			if(ended){
				return;
			}
			ended=true;
			callback.end(zipFileName);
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
		private int totalCount;
		private ExecuteManager executeManager;
		private boolean _finished=false;
		
		public synchronized boolean finished(){
			return _finished;
		}
		
		public ExecuteThread(String destDir, IUnzipCallback callback,int totalCount,int start,int end,ExecuteManager executeManager) {
			this.totalCount=totalCount;
			this.destDir = destDir;
			this.callback = callback;
			this.start=start;
			this.end=end;
			this.executeManager=executeManager;
			this.executeManager.addExecuteThread(this);
		}

		@Override
		public void run() {
			try {
				// Each call must return a fresh stream positioned at the archive's start, since
				// every worker and the counting pass read it from the beginning.
				ZipInputStream zin = new ZipInputStream(callback.getZipInputStream());
				try {
					ZipEntry entry = null;
					int cur=0;
					while ((entry = zin.getNextEntry()) != null) {
						String name = entry.getName();
						File fileobj = entryFile(destDir, name);
						if (entry.isDirectory()) {
							mkdir(fileobj);
							continue;
						}
						// ranges are numbered over file entries only, matching filecount
						cur++;
						if(start<=cur&&cur<=end){
							// progress can run on several workers at once; current is the entry's
							// number across the whole archive, so values from different threads
							// interleave.
							callback.progress(totalCount, cur,name);
							if (!fileobj.getParentFile().exists()) {
								fileobj.getParentFile().mkdirs();
							}
							OutputStream fos = new FileOutputStream(fileobj);
							try {
								byte[] bb = new byte[8 * 1024];
								int num = -1;
								// read returns -1 at the end of the current entry, not the
								// archive, so this loop copies exactly one file.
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
				// _finished is written under this thread's lock, the same lock finished() takes,
				// so the manager sees the update from another thread.
				synchronized (this) {
					_finished=true;
				}
				executeManager.checkFinish();
			} catch (Exception e) {
				// A worker that throws reports the error and never marks itself finished, so
				// checkFinish never sees all workers done and end is not sent.
				callback.error(e);
			}
		}
	}
}
