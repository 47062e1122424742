/*
 * Handles uncaught exceptions by shutting the application down. On any uncaught exception it
 * clears the image loader's memory cache, has BaseApplication remove all activities, then kills
 * its own process and calls System.exit(1). The thread id check leads to the same steps on both
 * branches.
 */
package com.lemon.sz.util;

import com.lemon.sz.BaseApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;

/********************************************************************* 
 * 作用: 用来处理异常
 *********************************************************************
 */
public class UEHandler implements Thread.UncaughtExceptionHandler {

	private BaseApplication softApp;
	/**
	 * Error log file built from BaseApplication.PATH_ERROR_LOG.
	 */
	private File fileErrorLog;

	public UEHandler(BaseApplication app) {
		this.softApp = app;
		this.fileErrorLog = new File(BaseApplication.PATH_ERROR_LOG);
	}
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (thread.getId() != 1) {
			ImageLoader imgLoader = ImageLoader.getInstance();
			imgLoader.clearMemoryCache();
			softApp.removeAllActivity();
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		} else {
			ImageLoader imgLoader = ImageLoader.getInstance();
			imgLoader.clearMemoryCache();
			softApp.removeAllActivity();
			// 结束进程之前可以把你程序的注销或者退出代码放在这段代码之前
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}
	
	/**
	 * Replaces the file's contents: an existing file is deleted, otherwise its parent directories
	 * are created, then the text is written in the platform default charset. Errors are printed,
	 * and the stream is closed in finally whenever it was opened.
	 */
	private void write2ErrorLog(File file,String content) {
		FileOutputStream fos=null;
		try {
			if (file.exists()) {
				file.delete();
			} else {
				file.getParentFile().mkdirs();
			}
			file.createNewFile();
			fos=new FileOutputStream(file);
			fos.write(content.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (fos!=null) {
				try {
					fos.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
	}
}
