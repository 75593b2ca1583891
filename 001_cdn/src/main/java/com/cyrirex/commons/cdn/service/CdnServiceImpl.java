/*
 * Stores image bytes under a newly generated path below the configured root directory, either
 * unchanged or with a watermark stamped in the lower-right corner. Both save methods first build
 * the path through getPath, write the result there, and return that same path to the caller. The
 * watermark variant decodes the bytes with JMagick and picks a large or small mark by the image's
 * size. It composites that mark, then writes the image to the path, and any JMagick failure
 * surfaces as ContentHanlderException.
 */
package com.cyrirex.commons.cdn.service;

import java.awt.Dimension;
import java.nio.file.Files;
import java.nio.file.Paths;

import magick.CompositeOperator;
import magick.ImageInfo;
import magick.MagickException;
import magick.MagickImage;

import com.cyrirex.commons.cdn.CdnConstants;
import com.cyrirex.commons.cdn.CdnUtil;
import com.cyrirex.commons.cdn.ContentHanlderException;
import com.cyrirex.commons.cdn.FileType;

public class CdnServiceImpl implements CdnService {

	@Override
	public String saveFile(byte[] photoBytes, String namespace, FileType fileType) throws Exception {
		String path = getPath(namespace, fileType);
		Files.write(Paths.get(path), photoBytes);
		return path;
	}

	@Override
	public String saveFileWater(byte[] photoBytes, String namespace, FileType fileType) throws Exception {
		String path = getPath(namespace, fileType);
		try {
			MagickImage image = new MagickImage(new ImageInfo(), photoBytes);
			Dimension size = image.getDimension();
			// 边长达到阀值的图片用大水印
			String water = size.width >= CdnConstants.WATER_LEN || size.height >= CdnConstants.WATER_LEN
					? CdnConstants.WATER_BIG : CdnConstants.WATER_SMALL;
			// Loads the chosen mark from the classpath root on every call, so the mark file must
			// sit at the top of the resources.
			MagickImage mark = new MagickImage(new ImageInfo(),
					CdnUtil.readInputStream(getClass().getResourceAsStream("/" + water)));
			Dimension markSize = mark.getDimension();
			// 水印放在右下角
			image.compositeImage(CompositeOperator.OverCompositeOp, mark,
					size.width - markSize.width, size.height - markSize.height);
			image.setFileName(path);
			// The target file name was set just above, so the write goes to the generated path.
			image.writeImage(new ImageInfo());
		} catch (MagickException e) {
			throw new ContentHanlderException("加水印失败", e);
		}
		return path;
	}

	/** 磁盘根目录每次调用时读取，可在运行时修改 */
	private String getPath(String namespace, FileType fileType) {
		return CdnUtil.getFullFileName(CdnConstants.directory, namespace, CdnUtil.uuid(), fileType);
	}
}
