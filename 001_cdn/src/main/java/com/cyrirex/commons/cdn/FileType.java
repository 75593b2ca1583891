/*
 * Lists the supported file types, each carrying the extension that ends stored file names.
 */
package com.cyrirex.commons.cdn;

/** 文件类型，getType()为文件扩展名 */
public enum FileType {
	JPEG(".jpg");

	private final String type;

	private FileType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
