/*
 * Adds up the byte size of a single file or a whole folder tree, and formats a byte count into B,
 * KB, MB or GB using 1024-based steps and two decimals.
 */
package com.solrenix.newapp;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 缓存大小工具：统计文件或文件夹的字节数，并格式化成 B/KB/MB/GB
 */
public class FileSizeUtil {

	/**
	 * 文件或整个文件夹(含子目录)的大小，单位字节；路径不存在时为0
	 */
	public static long getAutoFileOrFilesSize(String filePath) {
		File file = new File(filePath);
		if (file.isDirectory()) {
			return getFileSizes(file);
		}
		// File.length returns 0 for a path that does not exist.
		return file.length();
	}

	private static long getFileSizes(File dir) {
		long size = 0;
		// listFiles returns null for a folder that cannot be read, which then counts as 0 bytes.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				size += f.isDirectory() ? getFileSizes(f) : f.length();
			}
		}
		return size;
	}

	/**
	 * 字节数转成可读的大小，如 "0B"、"1.50KB"、"12.30MB"
	 */
	public static String FormetFileSize(long fileS) {
		DecimalFormat df = new DecimalFormat("0.00");
		// Thresholds are 1024, 1024² and 1024³. Example: 1536 bytes is below 1,048,576, and 1536 /
		// 1024 formats to "1.50KB".
		if (fileS < 1024) {
			return fileS + "B";
		} else if (fileS < 1048576) {
			return df.format((double) fileS / 1024) + "KB";
		} else if (fileS < 1073741824) {
			return df.format((double) fileS / 1048576) + "MB";
		}
		return df.format((double) fileS / 1073741824) + "GB";
	}
}
