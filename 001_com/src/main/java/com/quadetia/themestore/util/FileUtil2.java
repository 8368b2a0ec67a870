package com.quadetia.themestore.util;

import android.system.Os;

import com.quadetia.themestore.download.StoreUtil;
import com.velvotia.android.launcher2.theme.ThemeFiles;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** File helpers of the store. */
public class FileUtil2 {

	public static void makeDirs(String path) {
		new File(path).mkdirs();
	}

	/** Creates the file and its folders when missing; false if it could not. */
	public static boolean createFile(File file) {
		try {
			File parent = file.getParentFile();
			if (parent != null) parent.mkdirs();
			return file.exists() || file.createNewFile();
		} catch (IOException e) {
			ThemeLog.error("createFile " + file + ": " + e);
			return false;
		}
	}

	/** Copies the stream into the file and closes both. */
	public static void writeStreamToFile(InputStream in, File file) {
		StoreUtil.writeStreamToFile(in, file);
	}

	/** Copies source to target and gives the copy the permission bits (e.g. 0755). */
	public static boolean copyFile(File source, File target, int permission) {
		if (source == null || !source.isFile()) return false;
		try {
			createFile(target);
			writeStreamToFile(new FileInputStream(source), target);
		} catch (IOException e) {
			ThemeLog.error("copyFile " + source + ": " + e);
			return false;
		}
		setFilePermissions(target.getPath(), permission);
		return target.length() == source.length();
	}

	public static void setFilePermissions(String path, int permission) {
		try {
			Os.chmod(path, permission);
		} catch (Exception e) {
			ThemeLog.error("chmod " + path + ": " + e);
		}
	}

	public static void unzipFile(String zipPath, String destDir) throws IOException {
		if (!ThemeFiles.unzip(new File(zipPath), new File(destDir))) {
			throw new IOException("cannot unzip " + zipPath);
		}
	}

	public static void deleteDirectory(String path) {
		StoreUtil.deleteRecursively(new File(path));
	}

	/** Deletes what the folder holds and keeps the folder. */
	public static void clearDirectory(String path) {
		File[] files = new File(path).listFiles();
		if (files == null) return;
		for (File f : files) {
			StoreUtil.deleteRecursively(f);
		}
	}

	/**
	 * A font that arrives zipped: its first .ttf entry is written as "<zip name>.ttf" in dir,
	 * the name the download was to have.
	 */
	public static File extractFontFile(File zip, String dir) throws IOException {
		ZipFile zipFile = new ZipFile(zip);
		try {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				if (entry.isDirectory() || !entry.getName().toLowerCase().endsWith(".ttf")) continue;
				String name = zip.getName();
				int dot = name.lastIndexOf('.');
				File font = new File(dir, (dot > 0 ? name.substring(0, dot) : name) + ".ttf");
				writeStreamToFile(zipFile.getInputStream(entry), font);
				return font;
			}
		} finally {
			zipFile.close();
		}
		throw new IOException("no font in " + zip);
	}
}
