package com.velvotia.framework.util;

import com.velvotia.android.launcher2.theme.ThemeFiles;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * File and zip helpers of the lockscreen and wallpaper framework.
 */
public class FileUtil
{
	public static void deleteFile(File file)
	{
		ThemeFiles.deleteRecursively(file);
	}

	public static void mkdirs(File dir)
	{
		dir.mkdirs();
	}

	public static void createNewFile(File file) throws IOException
	{
		file.getParentFile().mkdirs();
		file.createNewFile();
	}

	public static boolean unzipFile(File zipFile, File dstDir)
	{
		return ThemeFiles.unzip(zipFile, dstDir);
	}

	/**
	 * Extracts the zip stream under dstDir, skipping entries that would land outside it. The
	 * stream is left open for the caller. False when nothing was extracted (not a zip).
	 */
	public static boolean unzipFile(InputStream in, File dstDir)
	{
		try
		{
			dstDir.mkdirs();
			String base = dstDir.getCanonicalPath() + File.separator;
			ZipInputStream zin = new ZipInputStream(in);
			byte[] buf = new byte[8192];
			ZipEntry entry;
			boolean unzipped = false;
			while ((entry = zin.getNextEntry()) != null)
			{
				File file = new File(dstDir, entry.getName());
				if (!file.getCanonicalPath().startsWith(base))
				{
					continue;
				}
				unzipped = true;
				if (entry.isDirectory())
				{
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				try
				{
					int n;
					while ((n = zin.read(buf)) > 0)
					{
						out.write(buf, 0, n);
					}
				}
				finally
				{
					out.close();
				}
			}
			return unzipped;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The dex version an update zip carries: the highest numeric top folder of its entries
	 * (e.g. "108/lockscreen.dex" gives 108), or 0 if there is none.
	 */
	public static int getDexVersionFromZip(File zip)
	{
		int version = 0;
		ZipFile zfile = null;
		try
		{
			zfile = new ZipFile(zip);
			Enumeration<? extends ZipEntry> entries = zfile.entries();
			while (entries.hasMoreElements())
			{
				String name = entries.nextElement().getName();
				int slash = name.indexOf('/');
				try
				{
					version = Math.max(version, Integer.parseInt(slash < 0 ? name : name.substring(0, slash)));
				}
				catch (NumberFormatException e)
				{
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (zfile != null)
			{
				try
				{
					zfile.close();
				}
				catch (IOException e)
				{
				}
			}
		}
		return version;
	}
}
