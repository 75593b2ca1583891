package com.cyrirex.commons.cdn.service;

import com.cyrirex.commons.cdn.FileType;

public interface CdnService {
	/**
	 * 文件保存
	 * @param photoBytes 照片byte数组
	 * @param namespace 命名空间
	 * @param fileType 文件类型
	 * @return path 文件路径
	 * @throws Exception 
	 */
	public String saveFile(byte[] photoBytes, String namespace, FileType fileType) throws Exception;

	/**
	 * Same contract as saveFile, but for saving a picture with a watermark added.
	 */
	public String saveFileWater(byte[] photoBytes, String namespace, FileType fileType) throws Exception;
	
}
