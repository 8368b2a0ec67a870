/*
 * Installs lockscreen and wallpaper theme zips into directories supplied by FrameworkCfg's dir
 * getter, and chooses which lockscreen dex to load. Each unzip writes a "success" marker file that
 * records a complete extraction. After that, applyMainDexInTheme copies the highest eligible
 * numbered package from the theme's "dat" folder into the "update" directory. getLoadDexPath picks
 * from three places: a dex inside the theme, the newest complete package under "update", or a
 * package unpacked from the raw "lockscreen" resource into "apk/107". Lock names come from the
 * LockName element of lockInfo.xml, which lets a theme that is already installed be skipped.
 */
package com.velvotia.framework.util;

import android.content.Context;
import android.os.Build;
import android.util.Xml;

import com.velvotia.framework.cfg.FrameworkCfg;
import com.velvotia.framework.pub.LoadDexInfo;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;

public class ThemeAndDexUtils
{
	public static final String TAG = "ThemeAndDexUtils";

	/**
	 * Returns newTheme=false when the zip's lock name matches the installed one, and newTheme=true
	 * when the zip was applied. Otherwise it falls back to the bundled asset. An empty name never
	 * counts as a match, so a zip with no LockName is always applied.
	 */
	public static ThemeInfo checkApplyLockscreen(Context context, File zipFile) 
	{
		ThemeInfo result = new ThemeInfo();
		String lockName = null;
		try 
		{
			lockName = getLockNameFromThemeFile(zipFile);
			result.themeID = lockName;
			String currentLockName = getLockName(context);
			if(!lockName.equals("") && lockName.equals(currentLockName))
			{
				result.newTheme = false;
				return result;
			}

			boolean applied = applyLockscreen(context, zipFile);
			if(applied)
			{
				result.newTheme = true;
				return result;
			}
		} 
		catch (Exception e) 
		{
			LogEx.getInstance().e(TAG, "apply "+lockName+"\u3000theme failed!!");
		}

		// Reached when applying returned false or when anything above threw.
		result =  applyDefLockscreen(context);
		return result;
	}

	/**
	 * Always reports themeID "lockscreen.zip" and newTheme false, even when copying the asset
	 * fails; a failure shows only in the log.
	 */
	public static ThemeInfo applyDefLockscreen(Context context)
	{
		ThemeInfo result = new ThemeInfo();
		result.themeID = "lockscreen.zip";
		result.newTheme = false;

		try 
		{
			applyLockscreen(context, context.getResources().getAssets().open("lockscreen.zip"));
		} 
		catch (Exception e) 
		{
			LogEx.getInstance().e(TAG, "applydefaultheme failed!!");
			e.printStackTrace();
		}

		return result;
	}
	/**
	 * themeID holds the LockName, or "lockscreen.zip" for the default; newTheme tells whether a
	 * different theme was just installed.
	 */
	public static final class ThemeInfo
	{
		public String themeID;
		public boolean newTheme; 
	}

	public static boolean applyLockscreen(Context context, File zipFile)
	{
		File lockscreenDir = FrameworkCfg.getDirGetter().getDir(context, "lockscreen");
		return applyTheme(context, zipFile, lockscreenDir);
	}

	public static boolean applyLockscreen(Context context, InputStream in)
	{
		File lockscreenDir = FrameworkCfg.getDirGetter().getDir(context, "lockscreen");
		return applyTheme(context, in, lockscreenDir);
	}
	/**
	 * Returns false when the file cannot be opened; the stream opened here is closed in the
	 * finally block.
	 */
	public static boolean applyTheme(Context context, File zipFile, File dstDir) 
	{
		FileInputStream fis = null;
		try 
		{
			fis = new FileInputStream(zipFile);
			boolean result = applyTheme(context, fis, dstDir);
			return result;
		} 
		catch (Exception e) 
		{

		} 
		finally 
		{
			if(fis != null)
			{
				try 
				{
					fis.close();
				} 
				catch (Exception e2) 
				{
				}
			}
		}
		return false;
	}

	public static boolean applyTheme(Context context, InputStream in, File dstDir)
	{
		// Unzipped beside dstDir first: a file that is not a zip keeps the current theme
		File newDir = new File(dstDir.getPath() + ".new");
		// Clears leftovers from an earlier attempt that was interrupted.
		FileUtil.deleteFile(newDir);

		boolean success = FileUtil.unzipFile(in, newDir);
		if(success)
		{
			// The swap happens only after a full unzip: the old directory is deleted and the
			// ".new" one renamed into its place.
			FileUtil.deleteFile(dstDir);
			newDir.renameTo(dstDir);
			try 
			{
				// getLockName and getLoadDexPath treat the directory as installed only when this
				// marker exists.
				FileUtil.createNewFile(new File(dstDir.getAbsoluteFile()+"/success"));
			} 
			catch (Exception e) 
			{
			}

			// The result is ignored, so a theme with no newer dex in "dat" still counts as
			// applied.
			applyMainDexInTheme(context);
		}
		// After a successful rename newDir no longer exists; this mainly removes a failed
		// extraction.
		FileUtil.deleteFile(newDir);

		return success;
	}

	public static boolean applyWallpaper(Context context, File dir,File dstDir) 
	{
		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream(dir);
			boolean result = applyWallpaper(context, fis,dstDir);
			return result;
		} 
		catch (Exception e)
		{

		} 
		finally 
		{
			if(fis != null)
			{
				try 
				{
					fis.close();
				} 
				catch (Exception e2) 
				{
				}
			}
		}
		return false;
	}

	/**
	 * Unlike applyTheme, this wipes the target before unzipping, so a failed unzip leaves neither
	 * the old files nor a marker.
	 */
	public static boolean applyWallpaper(Context context, InputStream in, File dstDir)
	{
		FileUtil.deleteFile(dstDir);
		FileUtil.mkdirs(dstDir);

		boolean success = FileUtil.unzipFile(in, dstDir);
		if(success)
		{
			try 
			{
				FileUtil.createNewFile(new File(dstDir.getAbsoluteFile()+"/success"));
			} 
			catch (Exception e) 
			{
			}

			// The dex source comes from the getter's "wallpaper" directory, not from dstDir; the
			// two agree only when the caller passes that same directory.
			File wallpaperdir = FrameworkCfg.getDirGetter().getDir(context, "wallpaper");
			File dexDirFile = new File(wallpaperdir.getAbsolutePath()+"/dat");

			applyMainDexInTheme(context,dexDirFile);
		}

		return success;
	}


	/**
	 * Returns the text of the first LockName start tag, or "" when there is none or parsing fails.
	 * For example, <Lock><LockName>Blue</LockName></Lock> yields "Blue".
	 */
	public static String getLockNameFromThemeInputStream(InputStream istream)
	{
		try
		{
			XmlPullParser parser = Xml.newPullParser();

			parser.setInput(istream, "UTF-8");
			int eventType = parser.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT) 
			{
				switch (eventType) {
					case XmlPullParser.START_TAG:
					{
						String sName = parser.getName();
						if(sName.equals("LockName")) 
						{
							return parser.nextText();
						}
						break;
					}

				}
				eventType = parser.next();
			}
		} 
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return "";
	}

	public static String getLockNameFromThemeFile(File file)
	{
		ZipFile zfile = null;
		InputStream istream = null;
		try 
		{
			zfile = new ZipFile(file);

			// lockInfo.xml must sit at the zip root; any error along the way ends in "".
			ZipEntry xml = zfile.getEntry("lockInfo.xml");
			istream = zfile.getInputStream(xml);

			return getLockNameFromThemeInputStream(istream);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		finally 
		{
			if(istream != null)
			{
				try 
				{
					istream.close();
				}
				catch (Exception e){	
				}
			}

			if(zfile != null)
			{
				try 
				{
					zfile.close();
				}
				catch (Exception e){
				}
			}
		}

		return "";
	}

	public static String getLockName(Context context) 
	{
		File lockscreenDir = FrameworkCfg.getDirGetter().getDir(context, "lockscreen");
		return getLockName(context, lockscreenDir);
	}

	public static String getLockName(Context context, File lockscreenDir) 
	{
		String path = lockscreenDir.getAbsolutePath()+"/";

		InputStream istream = null;
		try
		{
			// Without the marker the theme counts as not installed, and the "" result makes
			// checkApplyLockscreen apply the new zip.
			File successFile = new File(path+"success");
			if(!successFile.exists())
			{
				return "";
			}

			// read the lock name from lockInfo.xml
			File lockinfo = new File(path+"lockInfo.xml");
			istream = new FileInputStream(lockinfo);
			XmlPullParser parser = Xml.newPullParser();

			parser.setInput(istream, "UTF-8");
			int eventType = parser.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT) 
			{
				switch (eventType) {
					case XmlPullParser.START_TAG:
					{
						String sName = parser.getName();
						if(sName.equals("LockName")) 
						{
							return parser.nextText();
						}
						break;
					}
				}
				eventType = parser.next();
			}
		} 
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally 
		{
			if(istream != null)
			{
				try 
				{
					istream.close();
				}
				catch (Exception e){
				}
			}
		}
		return "";
	}

	public static boolean applyMainDexInTheme(Context context) 
	{
		File lockscreenDir = FrameworkCfg.getDirGetter().getDir(context, "lockscreen");
		File dexDirFile = new File(lockscreenDir.getAbsolutePath()+"/dat");

		return applyMainDexInTheme(context,dexDirFile);
	}

	/**
	 * Only entries in dexDirFile whose names parse as integers are candidates; each one is
	 * unzipped as an archive.
	 */
	public static boolean applyMainDexInTheme(Context context, File dexDirFile) 
	{
		if(!dexDirFile.exists())
		{
			return false;
		}

		File[] dexs = dexDirFile.listFiles(new FileFilter() {

			@Override
			public boolean accept(File pathname) {
				String name = pathname.getName();
				try 
				{
					Integer.parseInt(name);
					return true;
				} 
				catch (Exception e) 
				{
				}

				return false;
			}
		});

		if(dexs == null)
		{
			return false;
		}

		File tempdir = null;
		// The baseline is 107 unless "update" already holds a newer complete package, so only
		// packages newer than the current one get copied.
		int currentdexversion = Integer.parseInt("107");
		LoadDexInfo currentInfo = getMaxUpdateDex(context);
		if(currentInfo != null)
		{
			try 
			{
				currentdexversion = Integer.parseInt(currentInfo.version);
			} catch (Exception e)
			{
			}
		}

		int maxdexversion = currentdexversion;
		for(File file:dexs)
		{
			LogEx.getInstance().d(TAG, "file == "+file);
			String name = file.getName();

			try 
			{
				int version = Integer.parseInt(name);
				if(version > maxdexversion)
				{
					//对比版本
					if(version / 10000 == currentdexversion / 10000)
					{
						LogEx.getInstance().d(TAG, "version == "+version);
						maxdexversion = version;
						tempdir = file;
					}
				}
			} 
			catch (Exception e)
			{

			}
		}

		if(tempdir == null)
		{
			return false;
		}

		File updatedir = FrameworkCfg.getDirGetter().getDir(context, "update");
		String updatedir_path = updatedir.getAbsolutePath();
		// The destination is named after the version, so dat/112 lands in update/112, where
		// getMaxUpdateDex finds it.
		File unzipDir = new File(updatedir_path+"/"+maxdexversion);

		FileUtil.deleteFile(unzipDir);
		boolean result = FileUtil.unzipFile(tempdir, unzipDir);
		if(!result)
		{
			return false;
		}

		try
		{
			// This marker is what lets getMaxUpdateDex accept the folder.
			FileUtil.createNewFile(new File(unzipDir+"/success"));
		} catch (IOException e)
		{
		}
		return true;
	}

	public static LoadDexInfo getLoadDexPath(Context context) 
	{
		return getLoadDexPath(context, "lockscreen");
	}

	public static LoadDexInfo getLoadDexPath(Context context, String fstDir) 
	{
		LogEx.getInstance().d(TAG, "getLoadDexPath -");
		LoadDexInfo info = new LoadDexInfo();

		// The theme's own dex is used only outside two channel exclusions, and only when both
		// lockscreen.dex and the success marker exist.
		if(!"qiku".equals(FrameworkCfg.getChannel()) && !isLenovoAndroidNorM())
		{
			File themeDir = FrameworkCfg.getDirGetter().getDir(context, fstDir);
			String file_dir = themeDir.getAbsolutePath();
			String dexPath = file_dir+"/lockscreen.dex";
			File dexFile = new File(dexPath);
			File successFile = new File(file_dir+"/success");
			if(dexFile.exists() && successFile.exists())
			{
				
				info.path = dexPath;
				// Version "0" marks a dex taken straight from the theme directory.
				info.version = "0";

				LogEx.getInstance().d(TAG, "getLoadDexPath + "+info);
				return info;
			}
		}
		
		File apkDir = FrameworkCfg.getDirGetter().getDir(context, "apk");
		String dstPath = apkDir.getAbsolutePath()+"/"+"107";
		
		// apk/107 is extracted before it is referenced, even when an update package then replaces
		// the result.
		checkApkDex(context);
		info.path = dstPath+"/lockscreen.dex";
		info.version = "107";

		// A complete update package with a higher version in the same bucket wins over the bundled
		// one.
		LoadDexInfo maxUpdateInfo = getMaxUpdateDex(context);
		if(maxUpdateInfo != null)
		{
			info = maxUpdateInfo;
		}

		LogEx.getInstance().d(TAG, "getLoadDexPath + "+info);
		return info;
	}

	private static boolean isLenovoAndroidNorM() {
		return "lenovo".equals(FrameworkCfg.getChannel()) && Build.VERSION.SDK_INT>23;

	}

	/**
	 * Returns null when the directory cannot be listed or no folder beats 107.
	 */
	public static LoadDexInfo getMaxUpdateDex(Context context)
	{
		LoadDexInfo info = null;

		File updatedir = FrameworkCfg.getDirGetter().getDir(context, "update");

		File[] dexs = updatedir.listFiles(new FileFilter()
		{
			@Override
			public boolean accept(File pathname)
			{
				if(!pathname.isDirectory())
				{
					return false;
				}

				String name = pathname.getName();
				try
				{
					Integer.parseInt(name);
					return true;
				}
				catch (Exception e)
				{
					return false;
				}
			}
		});
		LogEx.getInstance().d(TAG, "dexs == "+dexs);
		if(dexs == null)
		{
			return info;
		}

		LogEx.getInstance().d(TAG, "dexs.length == "+dexs.length);
		int cversion = Integer.parseInt("107");

		int maxdexversion = cversion;
		for(File file:dexs)
		{
			LogEx.getInstance().d(TAG, "file == "+file);
			String name = file.getName();

			try
			{
				int version = Integer.parseInt(name);
				// A folder is skipped unless it holds both the success marker and lockscreen.dex.
				File successFile = new File(file.getAbsolutePath()+"/success");
				if(!successFile.exists())
				{
					continue;
				}
				File dexFile = new File(file.getAbsolutePath()+"/lockscreen.dex");
				if(!dexFile.exists())
				{
					continue;
				}

				// This follows the same bucket rule as applyMainDexInTheme: update/150 wins over
				// update/120, and update/20000 is ignored.
				if(version > maxdexversion)
				{
					//对比版本
					if(version / 10000 == cversion / 10000)
					{
						LogEx.getInstance().d(TAG, "version == "+version);
						maxdexversion = version;

						if(info == null)
						{
							info = new LoadDexInfo();
						}
						info.path = file.getAbsolutePath()+"/lockscreen.dex";
						info.version = maxdexversion+"";
					}
				}
			}
			catch (Exception e)
			{

			}
		}

		return info;
	}

	/**
	 * Re-extracts when the marker or the dex is missing. The whole "apk" directory is deleted
	 * first, so any other folders in it go too.
	 */
	public static void checkApkDex(Context context) 
	{
		try 
		{
			File apkDir = FrameworkCfg.getDirGetter().getDir(context, "apk");
			String dstPath = apkDir.getAbsolutePath()+"/"+"107";
			File successFile = new File(dstPath+"/success");
			if(successFile.exists())
			{
				File dstlockscreenfile = new File(dstPath+"/lockscreen.dex");
				if(dstlockscreenfile.exists())
				{
					return;
				}
			}

			FileUtil.deleteFile(apkDir);
			InputStream in = null;
			// getIdentifier returns 0 for a missing resource; openRawResource then throws, and the
			// outer catch handles it.
			int identifier = context.getResources().getIdentifier("lockscreen", "raw", context.getPackageName());
			in = context.getResources().openRawResource(identifier);

			boolean unzipFile = FileUtil.unzipFile(in, new File(dstPath));
			try 
			{
				in.close();
			} 
			catch (Exception e)
			{
			}

			if(unzipFile)
			{
				try 
				{
					// The marker is written only after a successful unzip, so the next call
					// retries a failed one.
					FileUtil.createNewFile(new File(dstPath+"/success"));
				} 
				catch (Exception e) 
				{
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
