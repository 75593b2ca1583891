/*
 * Builds ids and disk paths for stored files. uuid() makes a dated random id, getFullFileName
 * turns it into a path under directory/namespace/01yyMM and creates that folder, and getTargetDir
 * takes a folder back out of such a file name.
 */
package com.cyrirex.commons.cdn;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.UUID;

public class CdnUtil {
	private static final DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("yyMMdd");

	private static final DateTimeFormatter yearFormat = DateTimeFormatter.ofPattern("yy");

	private static final DateTimeFormatter monthFormat = DateTimeFormatter.ofPattern("MM");
		
	public static String uuid() {
		String randomUuid = UUID.randomUUID().toString();
        // The result is "01", then the yyMMdd date, then the 32 hex digits of the random UUID with
        // its four dashes (at 8, 13, 18, 23) skipped, 40 chars in all; for 2013-06-25 it starts
        // "01130625".
        return getVersion()+ dateFormat.format(LocalDate.now())+ randomUuid.substring(0, 8)
                + randomUuid.substring(9, 13) + randomUuid.substring(14, 18)
                + randomUuid.substring(19, 23) + randomUuid.substring(24);
    }
	
	/** 获取文件全名 */
	public static String getFullFileName(String directory, String namespace,
			String uuid, FileType fileType) {
		String year = yearFormat.format(LocalDate.now());
		String month = monthFormat.format(LocalDate.now());
		StringBuilder builder = new StringBuilder(128);

		// 磁盘文件的根目录
		builder.append(directory).append(File.separator);

		// 命名空间
		builder.append(namespace).append(File.separator);

		// 版本号
		String version = getVersion();
		builder.append(version).append(year).append(month).append(File.separator);

		// 文件夹
		initDir(builder.toString());
        builder.append(uuid).append(fileType.getType());
		
		return builder.toString();
	}

	private static String getVersion() {
		//TODO 这里需要其调用者将版本号传递进来，根据版本号存入不同的文件夹
		return "01";
	}
	/** 如果文件夹不存在，就初始化该路径的文件夹目录 */
	public static void initDir(String path) {
		File dirTemp = new File(path);
		if (!dirTemp.exists()) {
			// mkdirs also creates any missing parent folders.
			dirTemp.mkdirs();
		}
	}
	public static void main(String args[]){
		System.out.println(getFullFileName("aaa", "bbb", "01130625aaaaadfdsafdfdfdfdf", FileType.JPEG));
		System.out.println(getTargetDir("01130625aaaaadfdsafdfdfdfdf.jpg"));
	}
	
	public static String getTargetDirOld(String uuid){
	    int len = 6;
        String dir = null;
        // Returns the first six chars, or null when uuid is null or no longer than six.
        if(uuid !=null && uuid.length() > len){
            dir = uuid.substring(0, len);
        }
	    return dir;
	}
	
	public static String getTargetDir(String fileName) {
		String targetDir = "";
		// A 40-char id from uuid() plus a four-char suffix such as ".jpg" reaches 44; "01130625…"
		// then gives "011306/25".
		if (fileName.length() >= 44) {
			targetDir = fileName.substring(0, 6) + "/" + fileName.substring(6, 8);
		}
		
		return targetDir;
	}

	/** 从输入流中获取字节数组 */
	public static byte[] readInputStream(InputStream inStream) throws IOException {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		// Reads until read returns -1 at end of stream, writing only the len bytes filled in each
		// pass.
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		
		// Closes the caller's stream, so it cannot be read again afterwards.
		inStream.close();
		return outStream.toByteArray();
	}
}
