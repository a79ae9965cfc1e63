/*
 * Lists, extracts and builds zip archives with java.util.zip. unzip reads the archive twice: first
 * it counts the file entries, then it writes each entry under the target directory, checking every
 * destination through resolveEntry and reporting whole-number percentages. zip walks a file or
 * directory tree recursively through addToZip and names each entry relative to the tree's parent
 * directory.
 */
package cn.com.dranerio.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class XZip {
	/**
	 * Builds Files from entry names only, so they are relative and nothing on disk is touched; the
	 * two flags choose which kinds of entry are kept.
	 */
	public static List<File> listEntries(String zipPath, boolean includeDir, boolean includeFile) throws Exception {
		List files = new ArrayList();
		ZipInputStream zipIn = new ZipInputStream(new FileInputStream(zipPath));
		while (true) {
			ZipEntry entry = zipIn.getNextEntry();
			if (entry == null)
				break;
			String name = entry.getName();
			if (entry.isDirectory()) {
				// strip the trailing separator of directory entries
				File dir = new File(name.substring(0, -1 + name.length()));
				if (includeDir)
					files.add(dir);
			} else {
				File file = new File(name);
				if (includeFile)
					files.add(file);
			}
		}
		zipIn.close();
		return files;
	}

	public static void unzip(String zipPath, String targetPath, ZipProgressListener progressListener) throws Exception {
		// first pass: count the file entries for progress reporting
		ZipInputStream countStream = new ZipInputStream(new FileInputStream(zipPath));
		// The divisor for progress; it is never zero when used, because progress is reported only
		// after a file entry has been written.
		int fileCount = 0;
		while (true) {
			ZipEntry entry = countStream.getNextEntry();
			if (entry == null)
				break;
			if (!entry.isDirectory())
				fileCount++;
		}
		countStream.close();
		ZipInputStream inputStream = new ZipInputStream(new FileInputStream(zipPath));
		int nowCount = 0;
		while (true) {
			ZipEntry zentry = inputStream.getNextEntry();
			if (zentry == null)
				break;
			String entryName = zentry.getName();
			if (zentry.isDirectory()) {
				String subName = entryName.substring(0, -1 + entryName.length());
				// Directory entries lose their trailing separator and are created together with
				// their parents.
				resolveEntry(targetPath, subName).mkdirs();
			} else {
				File curFile = resolveEntry(targetPath, entryName);
				// Parents are created because a file entry can come before its directory entry, or
				// without one.
				curFile.getParentFile().mkdirs();
				curFile.createNewFile();
				FileOutputStream outputStream = new FileOutputStream(curFile);
				byte[] buffer = new byte[1024];
				while (true) {
					int bytesRead = inputStream.read(buffer);
					if (bytesRead == -1)
						break;
					outputStream.write(buffer, 0, bytesRead);
					outputStream.flush();
				}
				outputStream.close();
				nowCount++;
				if (progressListener != null)
					progressListener.onProgress(100 * nowCount / fileCount);
			}
		}
		inputStream.close();
	}

	/**
	 * Compares canonical paths, so an entry such as "../x" that leaves the target throws
	 * IOException and stops the extraction; the target itself is accepted.
	 */
	private static File resolveEntry(String targetPath, String entryName) throws IOException {
		String basePath = new File(targetPath + File.separator).getCanonicalPath();
		File file = new File(targetPath + File.separator + entryName);
		String filePath = file.getCanonicalPath();
		// The separator is added so that a sibling such as "/out2" is not taken as lying inside
		// "/out".
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!filePath.equals(basePath) && !filePath.startsWith(prefix))
			throw new IOException("Zip entry is outside of the target directory: " + entryName);
		return file;
	}

	public static InputStream openEntry(String zipPath, String entryName) throws Exception {
		ZipFile zipFile = new ZipFile(zipPath);
		return zipFile.getInputStream(zipFile.getEntry(entryName));
	}

	/**
	 * basePath must end with a separator; files are copied in 4096-byte blocks, and directories
	 * recurse into each child.
	 */
	private static void addToZip(String basePath, String entryName, ZipOutputStream zipOut) throws Exception {
		if (zipOut == null)
			return;
		File currentFile = new File(basePath + entryName);
		if (currentFile.isFile()) {
			ZipEntry zipEntry = new ZipEntry(entryName);
			FileInputStream inputStream = new FileInputStream(currentFile);
			zipOut.putNextEntry(zipEntry);
			byte[] buffer = new byte[4096];
			while (true) {
				int read = inputStream.read(buffer);
				if (read == -1)
					break;
				zipOut.write(buffer, 0, read);
			}
			inputStream.close();
			zipOut.closeEntry();
		} else {
			String[] listFiles = currentFile.list();
			// empty directories get an entry of their own
			if (listFiles.length <= 0) {
				zipOut.putNextEntry(new ZipEntry(entryName + File.separator));
				zipOut.closeEntry();
			}

			for (int i = 0; i < listFiles.length; i++)
				addToZip(basePath, entryName + File.separator + listFiles[i], zipOut);
		}
	}

	/**
	 * Packs the tree at outputZipPath into an archive written to targetPath; for "/a/b/dir" the
	 * base is "/a/b/" and entries are named "dir/...".
	 */
	public static void zip(String outputZipPath, String targetPath) throws Exception {
		ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(targetPath));
		File targetFile = new File(outputZipPath);
		String basePath = targetFile.getParent();
		String rootName = targetFile.getName();
		addToZip(basePath + File.separator, rootName, zipOut);
		zipOut.finish();
		zipOut.close();
	}

	public void finalize() throws Throwable {
	}
}
