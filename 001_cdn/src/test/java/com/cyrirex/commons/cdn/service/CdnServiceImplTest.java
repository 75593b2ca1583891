/*
 * Exercises CdnServiceImpl against a temporary root directory. Plain saving must place the bytes
 * unchanged in the namespace's dated folder with a .jpg name. Watermarking must keep the picture's
 * size, brighten its lower-right corner, pick the big or small mark by size, and reject bytes that
 * are not an image. setUp points the shared static root at each test's temporary folder before any
 * save, which works because the service reads that root on every call.
 */
package com.cyrirex.commons.cdn.service;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.cyrirex.commons.cdn.CdnConstants;
import com.cyrirex.commons.cdn.ContentHanlderException;
import com.cyrirex.commons.cdn.FileType;

public class CdnServiceImplTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final CdnService service = new CdnServiceImpl();

	@Before
	public void setUp() {
		CdnConstants.directory = tmp.getRoot().getPath();
	}

	@Test
	public void saveFile() throws Exception {
		byte[] bytes = "photo".getBytes();
		String path = service.saveFile(bytes, CdnConstants.PROJECT_SHOW, FileType.JPEG);
		// Folder is root, namespace, "01" and the current year-month, matching the id prefix.
		String folder = CdnConstants.directory + "/show/01" + new SimpleDateFormat("yyMM").format(new Date()) + "/";
		assertTrue(path, path.startsWith(folder) && path.endsWith(".jpg"));
		assertArrayEquals(bytes, Files.readAllBytes(Paths.get(path)));
	}

	/** 在黑色图片上加水印，右下角应被水印覆盖 */
	private BufferedImage saveFileWater(int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A fresh TYPE_INT_RGB image is all black, so any bright pixel after saving comes from the
		// mark.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
		BufferedImage saved = ImageIO.read(new File(service.saveFileWater(out.toByteArray(), "show", FileType.JPEG)));
		assertEquals(width, saved.getWidth());
		assertEquals(height, saved.getHeight());
		// The point 5 pixels in from the bottom-right corner must lie under whichever mark was
		// used.
		assertTrue(marked(saved, width - 5, height - 5));
		return saved;
	}

	private static boolean marked(BufferedImage image, int x, int y) {
		int rgb = image.getRGB(x, y);
		// Adds blue, green and red channels; a sum above 150 out of 765 counts as marked.
		return (rgb & 0xff) + (rgb >> 8 & 0xff) + (rgb >> 16 & 0xff) > 150;
	}

	@Test
	public void saveFileWaterChoosesMarkBySize() throws Exception {
		// 该点在大水印(240x80)内、小水印(120x40)外
		assertFalse(marked(saveFileWater(300, 200), 300 - 200, 200 - 60));
		assertTrue(marked(saveFileWater(1200, 1000), 1200 - 200, 1000 - 60));
	}

	@Test(expected = ContentHanlderException.class)
	public void saveFileWaterRejectsNoPicture() throws Exception {
		service.saveFileWater("no picture".getBytes(), "show", FileType.JPEG);
	}
}
