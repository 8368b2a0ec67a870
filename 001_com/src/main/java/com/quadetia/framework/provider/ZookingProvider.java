/*
 * Exposes a small command interface through standard ContentProvider calls; insert, delete, update
 * and openFile first require the bare authority ZookingProvider, and query and getType only log
 * and return null. insert reads a "cmd" value that can schedule the process to kill itself, delete
 * removes one file, update reports the newest complete version under the update directory, and
 * openFile returns a descriptor for a file. Paths are written relative to two private app
 * directories, a leading /lockscreen/ or /update/ choosing which one, and isInsideDir rejects any
 * path that resolves outside that directory. Files that openFile creates in the update directory
 * are the ones getLatestVersion later looks for.
 */
package com.quadetia.framework.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.os.Process;

import com.velvotia.framework.util.FileUtil;
import com.velvotia.framework.util.LogEx;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ZookingProvider extends ContentProvider {

	public static final Uri CONTENT_URI = Uri.parse("content://ZookingProvider"); //$NON-NLS-1$

	@Override
	public boolean onCreate() {
		LogEx.getInstance().i("ZookingProvider", "onCreate()"); //$NON-NLS-1$ //$NON-NLS-2$
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		LogEx.getInstance().i("ZookingProvider", "query(), uri=" + uri.toString()); //$NON-NLS-1$ //$NON-NLS-2$
		return null;
	}

	@Override
	public String getType(Uri uri) {
		LogEx.getInstance().i("ZookingProvider", "getType()"); //$NON-NLS-1$ //$NON-NLS-2$
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		LogEx.getInstance().i("ZookingProvider", "insert(), uri=" + uri.toString()); //$NON-NLS-1$ //$NON-NLS-2$
		if (!"ZookingProvider".equals(uri.getEncodedAuthority())) { //$NON-NLS-1$
			return null;
		}

		if (values != null) {
			return handleCommand(values);
		}

		return null;
	}

	private Uri handleCommand(ContentValues values) {
		Uri result = null;
		String cmd = values.getAsString("cmd"); //$NON-NLS-1$
		if (cmd != null) {
			// The do/while(false) lets each branch break out once it has matched, and the checks
			// use contains, not equals. "killself" is tested first, so a cmd such as
			// "test-killself" schedules the kill.
			do {
				if (cmd.contains("killself")) { //$NON-NLS-1$
					LogEx.getInstance().i("ZookingProvider", "insert(), path contain killself. so delay kill self!"); //$NON-NLS-1$ //$NON-NLS-2$
					// Posting to the main looper with a 100 ms delay lets insert return its
					// success Uri to the caller before the process ends.
					Handler h = new Handler(getContext().getMainLooper());
					h.postDelayed(new Runnable() {

						@Override
						public void run() {
							LogEx.getInstance().i("ZookingProvider", "now kill self process!"); //$NON-NLS-1$ //$NON-NLS-2$
							Process.killProcess(Process.myPid());
						}
					}, 100);
					result = Uri.withAppendedPath(CONTENT_URI, "success"); //$NON-NLS-1$
					break;
				}

				if (cmd.contains("test")) { //$NON-NLS-1$
					result = Uri.withAppendedPath(CONTENT_URI, "success"); //$NON-NLS-1$
					break;
				}
			} while (false);
		}
		return result;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		LogEx.getInstance().i("ZookingProvider", "delete(), uri=" + uri.toString()); //$NON-NLS-1$ //$NON-NLS-2$
		if (!"ZookingProvider".equals(uri.getEncodedAuthority())) { //$NON-NLS-1$
			return 0;
		}
		// The selection argument carries the file path, for example "/lockscreen/a.png"; delete
		// returns 1 only when that file was actually removed, otherwise 0.
		String path = selection;
		if (path != null) {
			if (deleteLocalFile(path)) {
				return 1;
			}
		}
		return 0;
	}

	private boolean deleteLocalFile(String path) {
		if (path != null) {
			// Only the two prefixes with a trailing slash are accepted, so a bare "/update" or
			// "/updates/x" returns false.
			if (path.startsWith("/lockscreen/") || path.startsWith("/update/")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				String subpath = null;
				String dirname = null;
				if (path.startsWith("/lockscreen/")) { //$NON-NLS-1$
					// The substring keeps the leading slash: "/lockscreen/a.png" gives subpath
					// "/a.png", which is appended directly to the directory path.
					subpath = path.substring("/lockscreen".length()); //$NON-NLS-1$
					dirname = "lockscreen"; //$NON-NLS-1$
				} else if (path.startsWith("/update/")) { //$NON-NLS-1$
					subpath = path.substring("/update".length()); //$NON-NLS-1$
					dirname = "update"; //$NON-NLS-1$
				}
				String dir = getContext().getDir(dirname, Context.MODE_PRIVATE).getAbsolutePath();
				String fpath = dir + subpath;
				File f = new File(fpath);
				// Directories are never deleted, since the target must exist and be a plain file.
				if (isInsideDir(f, dir) && f.exists() && f.isFile()) {
					return f.delete();
				}
			}
		}
		return false;
	}

	// Rejects paths that resolve outside the given directory (e.g. via "..").
	private static boolean isInsideDir(File file, String dir) {
		try {
			// Appending the separator keeps a sibling such as "lockscreen2" from passing the
			// prefix test against "lockscreen".
			String base = new File(dir).getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		LogEx.getInstance().i("ZookingProvider", "update(), uri=" + uri.toString()); //$NON-NLS-1$ //$NON-NLS-2$
		if (!"ZookingProvider".equals(uri.getEncodedAuthority())) { //$NON-NLS-1$
			return -1;
		}
		// Returns -1 for a foreign authority and 0 when no complete version exists; values and
		// selection are ignored.
		return getLatestVersion();
	}

	/**
	 * Picks the highest numeric subdirectory name of the update directory and returns it only if
	 * that directory holds both lockscreen.dex and a success marker. With dirs "2", "5" and "tmp",
	 * it returns 5 when both files exist under update/5; otherwise it returns 0 and does not fall
	 * back to 2.
	 */
	private int getLatestVersion() {
		File updatedir = getContext().getDir("update", Context.MODE_PRIVATE); //$NON-NLS-1$
		int maxver = 0;
		if (updatedir.exists()) {
			VersionDirFilter filter = new VersionDirFilter();
			File[] versiondirs = updatedir.listFiles(filter);
			// The filter records the maximum as a side effect of listFiles, so it is read only
			// after listing finishes.
			maxver = filter.maxVersion;
			if (versiondirs != null && versiondirs.length > 0) {
				String maxvdexpath = updatedir.getAbsolutePath() + "/" + maxver + "/lockscreen.dex"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				String maxvsuccesspath = updatedir.getAbsolutePath() + "/" + maxver + "/success"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				File maxvdex = new File(maxvdexpath);
				File success = new File(maxvsuccesspath);
				if (maxvdex.exists() && success.exists()) {
					return maxver;
				}
			}
		}
		return 0;
	}

	private class VersionDirFilter implements FileFilter {
		/**
		 * Starts at 0, so names of zero or below are accepted but never become the maximum.
		 */
		private int maxVersion = 0;

		@Override
		public boolean accept(File pathname) {
			if (pathname.isDirectory()) {
				String name = pathname.getName();
				try {
					// A non-numeric name such as "tmp" throws here, gets logged, and the directory
					// is left out.
					int num = Integer.valueOf(name);
					if (num > maxVersion) {
						maxVersion = num;
					}
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return false;
		}
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		LogEx.getInstance().i("ZookingProvider", "openFile(), uri=" + uri.toString() + ",mode=" + mode); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (!"ZookingProvider".equals(uri.getEncodedAuthority())) { //$NON-NLS-1$
			return null;
		}
		if (mode != null) {
			return openCommandFile(mode);
		}
		return null;
	}

	private ParcelFileDescriptor openCommandFile(String cmdstring) {
		ParcelFileDescriptor descriptor = null;
		try {
			// The mode argument has the form "<flags>;<path>", for example
			// "rw;/update/3/lockscreen.dex". The limit of 2 keeps any further ';' inside the path,
			// and a mode with no ';' yields null.
			String[] cmd = cmdstring.split(";", 2); //$NON-NLS-1$
			if (cmd != null && cmd.length == 2) {
				String path = cmd[1];
				LogEx.getInstance().i("ZookingProvider", "openFile(), opened file is " + path); //$NON-NLS-1$ //$NON-NLS-2$
				if (path != null && path.length() != 0) {
					if (path.startsWith("/lockscreen/") || path.startsWith("/update/")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						String subpath = null;
						String dirname = null;
						if (path.startsWith("/lockscreen/")) { //$NON-NLS-1$
							subpath = path.substring("/lockscreen".length()); //$NON-NLS-1$
							dirname = "lockscreen"; //$NON-NLS-1$
						} else if (path.startsWith("/update/")) { //$NON-NLS-1$
							subpath = path.substring("/update".length()); //$NON-NLS-1$
							dirname = "update"; //$NON-NLS-1$
						}

						String dir = getContext().getDir(dirname, Context.MODE_PRIVATE).getAbsolutePath();
						String fpath = dir + subpath;
						File file = new File(fpath);
						// The containment check runs before the file is created, so a path like
						// "/update/../x" leaves nothing on disk.
						if (!isInsideDir(file, dir)) {
							return null;
						}
						// A missing file is created before opening, so a read-only request still
						// leaves an empty file behind.
						if (!file.exists()) {
							FileUtil.createNewFile(file);
						}

						String md = cmd[0];
						// MODE_CREATE is always set. "r" and "w" together add both the read-only
						// and write-only bits, which together make up the read-write mode, and "+"
						// and "t" add append and truncate.
						int flags = ParcelFileDescriptor.MODE_CREATE;
						if (md.contains("r")) { //$NON-NLS-1$
							flags |= ParcelFileDescriptor.MODE_READ_ONLY;
						}
						if (md.contains("w")) { //$NON-NLS-1$
							flags |= ParcelFileDescriptor.MODE_WRITE_ONLY;
						}
						if (md.contains("+")) { //$NON-NLS-1$
							flags |= ParcelFileDescriptor.MODE_APPEND;
						}
						if (md.contains("t")) { //$NON-NLS-1$
							flags |= ParcelFileDescriptor.MODE_TRUNCATE;
						}

						descriptor = ParcelFileDescriptor.open(file, flags);
					}
				}
			}
		} catch (Throwable e) {
			// Any failure, including an invalid flag combination, is only logged, and the method
			// returns null instead of throwing.
			e.printStackTrace();
		}
		return descriptor;
	}

}
