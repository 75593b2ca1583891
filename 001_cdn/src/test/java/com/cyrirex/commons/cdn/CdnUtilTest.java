/*
 * Checks CdnUtil's helpers for id generation, the dated folder built from an id, both
 * directory-parsing variants and reading a stream to the end. Tests share only the temporary
 * folder rule, which gives each test a fresh root.
 */
package com.cyrirex.commons.cdn;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CdnUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static String today(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	@Test
	public void uuid() {
		String uuid = CdnUtil.uuid();
		// An id is "01", today's yyMMdd and 32 lowercase hex digits, 40 characters in all; two
		// calls must differ.
		assertTrue(uuid, uuid.matches("01" + today("yyMMdd") + "[0-9a-f]{32}"));
		assertNotEquals(uuid, CdnUtil.uuid());
	}

	@Test
	public void getFullFileName() {
		String uuid = CdnUtil.uuid();
		// The expected folder is namespace, "01" and year-month, and getFullFileName must create
		// it as a side effect.
		File folder = new File(tmp.getRoot(), "show/01" + today("yyMM"));
		assertEquals(folder.getPath() + "/" + uuid + ".jpg",
				CdnUtil.getFullFileName(tmp.getRoot().getPath(), "show", uuid, FileType.JPEG));
		assertTrue(folder.isDirectory());
	}

	@Test
	public void targetDir() {
		String uuid = CdnUtil.uuid();
		assertEquals(uuid.substring(0, 6) + "/" + uuid.substring(6, 8), CdnUtil.getTargetDir(uuid + ".jpg"));
		// A name not shaped like a generated id yields an empty string, not null.
		assertEquals("", CdnUtil.getTargetDir("01130625aaaaadfdsafdfdfdfdf.jpg"));
		assertEquals(uuid.substring(0, 6), CdnUtil.getTargetDirOld(uuid));
		// The old variant returns the first six characters of an id, but null for a bare
		// six-character string.
		assertNull(CdnUtil.getTargetDirOld("012306"));
	}

	@Test
	public void readInputStream() throws Exception {
		byte[] bytes = new byte[3000];
		new Random().nextBytes(bytes);
		// An array lets the anonymous subclass record the close, since captured locals cannot be
		// reassigned.
		final boolean[] closed = { false };
		assertArrayEquals(bytes, CdnUtil.readInputStream(new ByteArrayInputStream(bytes) {
			@Override
			public void close() {
				closed[0] = true;
			}
		}));
		assertTrue(closed[0]);
	}
}
