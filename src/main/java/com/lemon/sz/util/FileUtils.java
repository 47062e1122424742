/*
 * Wraps java.io.File for existence checks, creating directories and files, recursive deletion and
 * recursive size. Deletion and size walk directories depth first through listFiles, which returns
 * null for plain files and so ends the recursion.
 */
package com.lemon.sz.util;

import java.io.File;
import java.io.IOException;

/**
 * 文件与目录操作。
 */
public class FileUtils {

	public static boolean isFileExists(String path) {
		return new File(path).exists();
	}

	/** 创建多级目录 */
	public static boolean createDirMul(String dir) {
		// mkdirs returns false when the directory already exists, as well as on failure.
		return new File(dir).mkdirs();
	}

	/** 创建文件（连同所缺的上级目录）；已存在时不变。 */
	public static void createFile(String path) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try {
			// createNewFile returns false and changes nothing if the file exists; an IOException
			// is only printed.
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 删除文件；是目录时连同其中的一切。 */
	public static void DeleteFile(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				DeleteFile(child);
			}
		}
		file.delete();
	}

	/** 文件或目录（含其中一切）的字节数 */
	public static long getFileSize(File file) {
		File[] children = file.listFiles();
		if (children == null) {
			return file.length();
		}
		long size = 0;
		for (File child : children) {
			size += getFileSize(child);
		}
		return size;
	}
}
