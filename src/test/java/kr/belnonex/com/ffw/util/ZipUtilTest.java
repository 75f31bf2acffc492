/*
 * Tests for ZipUtil's text writers, each in its own encoding, and for zips built from name lists,
 * folders and image maps, including when their sources get deleted. Fixtures are written under a
 * TemporaryFolder. The entries helper reads each zip back as sorted name=content strings, so the
 * checks do not depend on the order of entries in the archive.
 */
package kr.belnonex.com.ffw.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipUtilTest {
	/**
	 * The rule gives each test a new root folder and deletes it afterwards, so file names never
	 * clash between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static byte[] bytes(File file) throws Exception {
		return Files.readAllBytes(file.toPath());
	}

	/**
	 * Concatenates two arrays, a first: for example, the two BOM bytes joined with the four
	 * UTF-16LE bytes of "hé" give six bytes.
	 */
	private static byte[] join(byte[] a, byte[] b) {
		byte[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	/** Entry names of a zip, sorted, each with its content. */
	private static List<String> entries(String zip) throws Exception {
		List<String> names = new ArrayList<String>();
		try (ZipFile file = new ZipFile(zip)) {
			for (ZipEntry entry : Collections.list(file.entries())) {
				// Content is decoded with the platform default charset, which matches here because
				// every fixture is ASCII.
				names.add(entry.getName() + "=" + new String(file.getInputStream(entry).readAllBytes()));
			}
		}
		// Sorting makes the result independent of the order in which the zip stores its entries.
		Collections.sort(names);
		return names;
	}

	private File write(String name, String text) throws Exception {
		File file = new File(tmp.getRoot(), name);
		// Creates any subfolder in the relative name, such as keep/ or img/, before writing.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes());
		return file;
	}

	@Test
	public void filesAreWrittenInTheirEncodings() throws Exception {
		String dir = tmp.getRoot() + "/out";
		byte[] utf16 = "h\u00e9".getBytes("UTF-16LE");
		assertTrue(ZipUtil.createFile(new StringBuffer("plain"), dir, "a.txt"));
		assertArrayEquals("plain".getBytes(), bytes(new File(dir, "a.txt")));
		// The target folder would pass through the existing file a.txt, so createFile must return
		// false without throwing.
		assertFalse("a file stands where its folder should be", ZipUtil.createFile(new StringBuffer("x"), dir + "/a.txt", "f.txt"));

		ZipUtil.createFileUnicode(new StringBuffer("h\u00e9"), dir, "b.txt");
		// createFileUnicode puts the FF FE little-endian byte order mark before the UTF-16LE text.
		assertArrayEquals(join(new byte[] {(byte) 0xFF, (byte) 0xFE}, utf16), bytes(new File(dir, "b.txt")));

		ZipUtil.createFileUTF16(new StringBuffer("h\u00e9"), dir, "c.txt", false);
		ZipUtil.createFileUTF16(new StringBuffer("h\u00e9"), dir, "c.txt", true);
		// Expected result after both calls: the BOM and text, then the text again with no second
		// BOM, so the call passing true appends.
		assertArrayEquals(join(join(new byte[] {(byte) 0xFF, (byte) 0xFE}, utf16), utf16), bytes(new File(dir, "c.txt")));

		ZipUtil.createFileUTF8(new StringBuffer("h\u00e9"), dir, "d.txt");
		// The UTF-8 writer puts the EF BB BF byte order mark before the text.
		assertArrayEquals(join(new byte[] {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF}, "h\u00e9".getBytes("UTF-8")), bytes(new File(dir, "d.txt")));

		ZipUtil.createFileConvertUnicode(new StringBuffer("a b\u00e9"), dir, "e.txt");
		assertEquals("\\u0061 \\u0062\\u00e9", new String(bytes(new File(dir, "e.txt"))));
	}

	@Test
	public void zipsFromANameListDeleteTheirSources() throws Exception {
		String dir = tmp.getRoot().getPath();
		write("one.txt", "1");
		write("two.txt", "2");
		String zip = ZipUtil.createZip(dir, Arrays.asList("one.txt", "two.txt"), "list.zip");
		// The returned path is the folder and the zip name joined by a slash.
		assertEquals(dir + "/list.zip", zip);
		assertEquals(Arrays.asList("one.txt=1", "two.txt=2"), entries(zip));
		assertFalse(new File(dir, "one.txt").exists() || new File(dir, "two.txt").exists());

		write("three.txt", "3");
		// An empty string signals failure when a listed file is missing, and the source that did
		// exist must survive.
		assertEquals("", ZipUtil.createZip(dir, Arrays.asList("three.txt", "missing.txt"), "broken.zip"));
		assertTrue("a source of a failed zip was deleted", new File(dir, "three.txt").exists());
	}

	@Test
	public void zipsFromAFolderDeleteItOnlyWhenAsked() throws Exception {
		String dir = tmp.getRoot().getPath();
		write("keep/k.txt", "k");
		write("drop/d.txt", "d");
		// Entries are named relative to the zipped folder, so keep/k.txt is stored as k.txt. The
		// boolean decides whether the folder is removed afterwards.
		assertEquals(Arrays.asList("k.txt=k"), entries(ZipUtil.createZip(dir, dir + "/keep", "keep.zip", false)));
		assertTrue(new File(dir, "keep/k.txt").exists());
		assertEquals(Arrays.asList("d.txt=d"), entries(ZipUtil.createZip(dir, dir + "/drop", "drop.zip", true)));
		assertFalse(new File(dir, "drop").exists());
	}

	@Test
	public void imageZipsSkipMissingFilesAndTakeWholeFolders() throws Exception {
		String dir = tmp.getRoot().getPath();
		List<Map<String, String>> images = new ArrayList<Map<String, String>>();
		String[][] pairs = {{write("img/p1.png", "p1").getPath(), "first.png"}, {dir + "/img/missing.png", "missing.png"}};
		for (String[] pair : pairs) {
			Map<String, String> image = new HashMap<String, String>();
			image.put("file_path", pair[0]);
			image.put("file_name", pair[1]);
			images.add(image);
		}
		// Each map supplies file_path as the source and file_name as the entry name. The missing
		// path is skipped without failing the zip.
		assertEquals(Arrays.asList("first.png=p1"), entries(ZipUtil.createImgZip(dir + "/zips", images, "list.zip")));
		write("img/p2.png", "p2");
		// The folder variant names entries by their file names and leaves the sources in place.
		assertEquals(Arrays.asList("p1.png=p1", "p2.png=p2"), entries(ZipUtil.createImgZip(dir + "/zips", dir + "/img", "all.zip")));
		assertTrue(new File(dir, "img/p1.png").exists());

		// deleteDir removes a folder that still holds files.
		ZipUtil.deleteDir(dir + "/img");
		assertFalse(new File(dir, "img").exists());
	}
}
