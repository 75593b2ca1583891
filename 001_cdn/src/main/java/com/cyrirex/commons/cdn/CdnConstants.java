/*
 * Constants for CDN storage: watermark image names and a side-length threshold, folder name parts,
 * a root directory, a separator and project namespaces; directory and SEP are not final, so any
 * code can reassign them.
 */
package com.cyrirex.commons.cdn;

public class CdnConstants {
	
	//水印文件名1 水印文件名2 水印文件边长阀值
	public static final String WATER_SMALL = "water.png";
	public static final String WATER_BIG = "water2.png";
	public static final Integer WATER_LEN = 1000;
	
	public static final String SOURCE = "sourcepic";

	public static final String COMMON = "common";
	
	public static final String IMAGE = "image";
	
	public static final String BAK = "bak";
		
	public static String directory = "/home/www/deploy/SAN/";
		
	public static String SEP = "/";
	
	// 晒晒 - 图片保存
	public static final String PROJECT_SHOW = "show";
	
	// 活动项目
	public static final String PROJECT_WANPAO = "wanpao";
}
