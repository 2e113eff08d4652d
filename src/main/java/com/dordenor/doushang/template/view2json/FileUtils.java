/*
 * Small static file helpers that write a string to a file, move a file into a directory by
 * renaming it, and copy a file byte by byte to a new path. Each method catches its own I/O errors
 * and prints the stack trace. Callers learn of a failure only through a null return from
 * saveStr2File or a false return from Move; Copy reports nothing.
 */
package com.dordenor.doushang.template.view2json;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

	/**
	 * Creates any missing directories, then writes the string's bytes in the platform default
	 * charset, replacing any earlier content because the stream is opened without append. Returns
	 * path, separator and fileName joined, so "/sdcard/out" and "a.json" give
	 * "/sdcard/out/a.json", or null when opening or writing fails.
	 */
	public static String saveStr2File(String str, String path, String fileName) {

		String filePath = path + File.separator + fileName;
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		File file = new File(filePath);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		BufferedOutputStream out = null;
		FileOutputStream fileOutputStream = null;

		try {
			fileOutputStream = new FileOutputStream(file);
			out = new BufferedOutputStream(fileOutputStream);
			out.write(str.getBytes());
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				out.close();
				fileOutputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return filePath;
	}

	// 文件移动
	public static boolean Move(File f, String newPath) {
	    // Keeps the file's name and puts it under the directory newPath; renameTo reports failure
	    // as false rather than throwing.
	    String fileName = f.getName();
	    File newFile = new File(newPath);
	    return  f.renameTo(new File(newFile, fileName));
	}
	
	public static boolean Move(String source, String newPath){
	    File f = new File(source);
	    String fileName = f.getName();
	    File newFile = new File(newPath);
	    return  f.renameTo(new File(newFile, fileName));
	}
	
	public static void Copy(String oldPath, String newPath) {
		
		try {
			File oldfile = new File(oldPath);
			// If the source is missing, the method returns without creating the target file.
			if (!oldfile.exists()) { //文件不存在时
				return;
			}
			
			try (InputStream inStream = new FileInputStream(oldPath); //读入原文件
				FileOutputStream fs = new FileOutputStream(newPath)) {
				byte[] buffer = new byte[1444];
				int length;
				// Only the count returned by each read is written, so a short final chunk adds no
				// stray bytes.
				while ((length = inStream.read(buffer)) != -1) {
					fs.write(buffer, 0, length);
				}
				inStream.close();
				fs.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
	
		}
	
	}

	public static void Copy(File pvfile, String newPath) {
		
		try {
			File oldfile = pvfile;
			if (!oldfile.exists()) { //文件不存在时
				return;
			}
			
			try (InputStream inStream = new FileInputStream(pvfile); //读入原文件
				FileOutputStream fs = new FileOutputStream(newPath)) {
				byte[] buffer = new byte[1444];
				int length;
				int i = 0;
				while ((length = inStream.read(buffer)) != -1) {
					i = i+length ;
					// Prints the running total of bytes copied after each chunk.
					System.out.println(i);
					fs.write(buffer, 0, length);
				}
				inStream.close();
				fs.close();
			}
		} catch (Exception e) {
			System.out.println("error  ");
			e.printStackTrace();
	
		}
	
	}
}
