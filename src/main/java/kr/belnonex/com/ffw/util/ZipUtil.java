/*
 * Writes a StringBuffer's text to a file in one of several encodings, packs files into ZIP
 * archives, and removes directory trees. Each writer creates the path directory if absent, writes
 * path/fileName, then checks that the file exists; an exception is logged and gives false. Each
 * zip builder returns the archive path, or an empty string on any failure, and the list-based
 * createZip and the srcDelete variant remove sources only after the archive is closed.
 */
package kr.belnonex.com.ffw.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

public class ZipUtil {
	private static Logger logger = Logger.getLogger(ZipUtil.class);

	/**
	 * FileWriter encodes with the platform default charset and truncates an existing file.
	 */
	public static boolean createFile(StringBuffer sb, String path, String fileName) {
		File file = new File(path + "/" + fileName);
		try {
			File f = new File(path);
			if(!f.exists()) f.mkdirs();
			BufferedWriter out = new BufferedWriter(new FileWriter(file));
			out.write(sb.toString());
			out.flush();
			out.close();

			if (!file.exists()) {
				logger.info("File not create : " + path + "/" + fileName);
				return false;
			} else {
				logger.info("File create : " + path + "/" + fileName);
			}
		} catch (Exception e) {
			logger.info("", e);
			return false;
		}
		return true;
	}
	
	/**
	 * The UnicodeLittle charset writes UTF-16 little-endian preceded by a byte-order mark.
	 */
	public static boolean createFileUnicode(StringBuffer sb, String path, String fileName) {
		File file = new File(path + "/" + fileName);
		try {
			File f = new File(path);
			if(!f.exists()) f.mkdirs();
			
			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UnicodeLittle"));
			out.write(sb.toString());
			out.flush();
			out.close();

			if (!file.exists()) {
				logger.info("File not create : " + path + "/" + fileName);
				return false;
			} else {
				logger.info("File create : " + path + "/" + fileName);
			}
		} catch (Exception e) {
			logger.info("", e);
			return false;
		}
		return true;
	}
	
	/**
	 * Overwrite mode uses UnicodeLittle, which starts with a byte-order mark; append mode uses
	 * UTF-16LE, which writes none, so appended text adds no second mark mid-file.
	 */
	public static boolean createFileUTF16(StringBuffer sb, String path, String fileName, boolean append) {
		File file = new File(path + "/" + fileName);
		try {
			File f = new File(path);
			if(!f.exists()) f.mkdirs();
			if(!append) {
				BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, append), "UnicodeLittle"));
				out.write(sb.toString());
				out.flush();
				out.close();
			} else {
				BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, append), "UTF-16LE"));
				out.write(sb.toString());
				out.flush();
				out.close();
			}

			if (!file.exists()) {
				logger.info("File not create : " + path + "/" + fileName);
				return false;
			} else {
				logger.info("File create : " + path + "/" + fileName);
			}
		} catch (Exception e) {
			logger.info("", e);
			return false;
		}
		return true;
	}

	public static boolean createFileUTF8(StringBuffer sb, String path, String fileName) {
		File file = new File(path + "/" + fileName);
		try {
			File f = new File(path);
			if(!f.exists()) f.mkdirs();
			
			OutputStream out = new FileOutputStream(file);
			byte[] convert_msg = null;
			// The bytes are encoded before the mark is written; for the text "한" the file ends up
			// as 3 mark bytes plus 3 character bytes, 6 in all.
			convert_msg = sb.toString().getBytes("UTF-8");

			// BOM
			out.write(new byte[] {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF});
			out.write(convert_msg);
			out.flush();
			out.close();

			if (!file.exists()) {
				logger.info("File not create : " + path + "/" + fileName);
				return false;
			} else {
				logger.info("File create : " + path + "/" + fileName);
			}
		} catch (Exception e) {
			logger.info("", e);
			return false;
		}
		return true;
	}
	
	/**
	 * Replaces every char but a space with a backslash, the letter u and four lowercase hex digits
	 * of its UTF-16 code unit, so the text is ASCII only: "A B" becomes backslash-u0041, space,
	 * backslash-u0042, and a character outside the basic plane gives two escapes.
	 */
	public static boolean createFileConvertUnicode(StringBuffer sb, String path, String fileName) {
		File file = new File(path + "/" + fileName);
		try {
			File f = new File(path);
			if(!f.exists()) f.mkdirs();
			
			StringBuffer escaped = new StringBuffer();
			for (int i=0; i < sb.length(); i++) {
				if (sb.charAt(i) == ' ') escaped.append(" ");
				else {
					escaped.append("\\u");
					// %04x pads with zeros, and a char is at most ffff, so each escape has exactly
					// four digits.
					escaped.append(String.format("%04x", (int) sb.charAt(i)));
				}
			}
			
			BufferedWriter out = new BufferedWriter(new FileWriter(file));
			out.write(escaped.toString());
			out.flush();
			out.close();
			if (!file.exists()) {
				logger.info("File not create : " + path + "/" + fileName);
				return false;
			} else {
				logger.info("File create : " + path + "/" + fileName);
			}
		} catch (Exception e) {
			logger.info("", e);
			return false;
		}
		return true;
	}
	
	/**
	 * Each list element is a String file name read from path and stored under that name; the
	 * archive goes into path too. A non-String element or a repeated name makes this throw, giving
	 * an empty string with no source deleted.
	 */
	public static String createZip(String path, List list, String zipName) {
		byte[] buf = new byte[1024];
		String outFilename = "";
		try {
			outFilename = path + "/" + zipName;

			ZipOutputStream zOS = new ZipOutputStream(new FileOutputStream(outFilename));
			//Compress the files
			for (int i=0; i<list.size(); i++) {
				FileInputStream in = new FileInputStream(path + "/" + list.get(i));

				//Add ZIP entry to output stream.
				zOS.putNextEntry(new ZipEntry((String)list.get(i)));

				//Transfer bytes from the file to the ZIP file
				int len;
				// read returns -1 at end of file; with the 1024-byte buffer a 2500-byte file is
				// copied as 1024, 1024 and 452 bytes.
				while ((len = in.read(buf)) > 0) {
					zOS.write(buf, 0, len);
				}

				zOS.closeEntry();
				in.close();
			}

			//Complete the ZIP file
			zOS.close();

			//파일 삭제
			// The sources are deleted only once every entry is in the closed zip.
			for (int i=0; i<list.size(); i++) {
				new File(path + "/" + list.get(i)).delete();
			}

			if (!new File(outFilename).exists()) {
				logger.info("ZipFile not create : " + outFilename);
				return "";
			} else {
				logger.info("ZipFile create : " + outFilename);
			}
		} catch (Exception e) {
			logger.info("", e);
			return "";
		}
		return outFilename;
	}
	
	/**
	 * Zips the entries directly inside tempPath under their bare names into destPath/zipName; a
	 * subdirectory fails to open as a FileInputStream, so the result is an empty string.
	 */
	public static String createZip(String destPath, String tempPath, String zipName, boolean srcDelete) {
		byte[] buf = new byte[1024];
		String outFilename = "";
		try {
			File[] fileArray = new File(tempPath).listFiles();
			// listFiles gives null when tempPath is not a readable directory, making this throw
			// and return an empty string; an empty directory also returns one.
			if(fileArray.length <= 0) return "";
			
			outFilename = destPath + "/" + zipName;

			ZipOutputStream zOS = new ZipOutputStream(new FileOutputStream(outFilename));
			//Compress the files
			for (int i=0; i<fileArray.length; i++) {
				FileInputStream in = new FileInputStream(fileArray[i]);
				//Add ZIP entry to output stream.
				zOS.putNextEntry(new ZipEntry(fileArray[i].getName()));

				//Transfer bytes from the file to the ZIP file
				int len;
				while ((len = in.read(buf)) > 0) {
					zOS.write(buf, 0, len);
				}

				zOS.closeEntry();
				in.close();
			}

			//Complete the ZIP file
			zOS.close();

			// Runs only once the archive is closed and removes tempPath itself as well as its
			// contents.
			if(srcDelete) ZipUtil.deleteDir(tempPath);
			
			if (!new File(outFilename).exists()) {
				logger.info("ZipFile not create : " + outFilename);
				return "";
			} else {
				logger.info("ZipFile create : " + outFilename);
			}
		} catch (Exception e) {
			logger.info("", e);
			return "";
		}
		return outFilename;
	}
	
	/**
	 * Each list element is a Map: "file_path" names the source file and "file_name" the entry
	 * name, so sources can sit anywhere and be renamed in the archive. Sources are left in place.
	 */
	public static String createImgZip(String path, List list, String zipName) {
		byte[] buf = new byte[1024];
		String outFilename = "";
		try {
			outFilename = path + "/" + zipName;
			File f = new File(path);
			if(!f.exists()) f.mkdirs();

			ZipOutputStream zOS = new ZipOutputStream(new FileOutputStream(outFilename));
			//Compress the files
			for (int i=0; i<list.size(); i++) {
				Map map = (Map)list.get(i);

				File file = new File((String)map.get("file_path"));
				if(file.exists()) {
					FileInputStream in = new FileInputStream((String)map.get("file_path"));

					//Add ZIP entry to output stream.
					zOS.putNextEntry(new ZipEntry((String)map.get("file_name")));

					//Transfer bytes from the file to the ZIP file
					int len;
					while ((len = in.read(buf)) > 0) {
						zOS.write(buf, 0, len);
					}

					zOS.closeEntry();
					in.close();
				}
			}

			//Complete the ZIP file
			zOS.close();

			if (!new File(outFilename).exists()) {
				logger.info("ZipFile not create : " + outFilename);
				return "";
			} else {
				logger.info("ZipFile create : " + outFilename);
			}
		} catch (Exception e) {
			logger.info("", e);
			return "";
		}
		return outFilename;
	}
	
	/**
	 * Like the four-argument createZip but creates path and keeps sources. The archive opens
	 * before imgPath is listed, so a missing imgPath leaves a file at path/zipName yet returns an
	 * empty string.
	 */
	public static String createImgZip(String path, String imgPath, String zipName) {
		byte[] buf = new byte[1024];
		String outFilename = "";
		try {
			outFilename = path + "/" + zipName;
			File f = new File(path);
			if(!f.exists()) f.mkdirs();

			ZipOutputStream zOS = new ZipOutputStream(new FileOutputStream(outFilename));
			File[] fileArray = new File(imgPath).listFiles();
				
			//Compress the files
			for (int i=0; i<fileArray.length; i++) {
				FileInputStream in = new FileInputStream(fileArray[i]);

				//Add ZIP entry to output stream.
				zOS.putNextEntry(new ZipEntry(fileArray[i].getName()));

				//Transfer bytes from the file to the ZIP file
				int len;
				while ((len = in.read(buf)) > 0) {
					zOS.write(buf, 0, len);
				}

				zOS.closeEntry();
				in.close();
			}

			//Complete the ZIP file
			zOS.close();

			if (!new File(outFilename).exists()) {
				logger.info("ZipFile not create : " + outFilename);
				return "";
			} else {
				logger.info("ZipFile create : " + outFilename);
			}
		} catch (Exception e) {
			logger.info("", e);
			return "";
		}
		return outFilename;
	}
	
	public static void deleteDir(String path) {
		deleteDir(new File(path));
	}
	
	/**
	 * Removes depth first, children before the directory, since File.delete cannot remove a
	 * non-empty directory. A missing path is ignored; delete results are not checked.
	 */
	public static void deleteDir(File file) {
		if(!file.exists()) return;
		
		File[] files = file.listFiles();
		
		// For a plain file listFiles returns null, so this loop throws NullPointerException to the
		// caller.
		for (int i=0; i<files.length; i++) {
			if(files[i].isDirectory()) {
				deleteDir(files[i]);
			} else {
				files[i].delete();
			}
		}
		
		file.delete();
	}
}
