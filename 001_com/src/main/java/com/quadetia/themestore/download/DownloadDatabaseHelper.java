/*
 * Keeps in-memory lists of active and completed download tasks that mirror the rows of the
 * "downloads" table, and finishes each download once it succeeds. loadFromDatabase rebuilds both
 * lists from the table, insertTask adds a row and an active task, and onTaskChanged writes each
 * state change back. On success, onTaskChanged also moves the task to the completed list, renames
 * its file and hands it to theme, font or APK handling before DownloadManager's listeners are
 * notified. loadFromDatabase and the list readers lock on the class object, while the methods that
 * change single tasks do not take that lock. release nulls both lists, so no list method may be
 * called after it.
 */
package com.quadetia.themestore.download;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.Log;

import com.quadetia.themestore.StoreApplication;
import com.quadetia.themestore.manager.FontManager;
import com.quadetia.themestore.manager.ThemeManager3;
import com.quadetia.themestore.model.LocalItem;
import com.quadetia.themestore.model.OnlineThemeSet;
import com.quadetia.themestore.model.ThemeDataStore;
import com.quadetia.themestore.model.ThemeSet;
import com.quadetia.themestore.util.FileUtil2;
import com.quadetia.themestore.util.HttpImageFetcher;
import com.quadetia.themestore.util.ThemeConstants;
import com.quadetia.themestore.database.ThemeDatabase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;

public class DownloadDatabaseHelper {
	private static final String TAG = "DownloadProviderDbImpl";

	public static final String LOCKSCREEN_DESCRIPTION_FILE = "lockscreen_description.xml";

	public static final int LIST_ALL = 0;

	public static final int LIST_ACTIVE = 1;

	public static final int LIST_COMPLETED = 2;

	private ArrayList<DownloadInfo> activeTasks;

	private ArrayList<DownloadInfo> completedTasks;

	/**
	 * True until the first loadFromDatabase completes. Only while it is true are incomplete rows
	 * deleted together with their files; later reloads keep such rows as tasks.
	 */
	private boolean initialLoad = true;

	private DownloadManager manager;

	public DownloadDatabaseHelper(DownloadManager manager) {
		this.manager = manager;
		activeTasks = new ArrayList<DownloadInfo>();
		completedTasks = new ArrayList<DownloadInfo>();
	}

	/**
	 * Load download info from database.
	 */
	public void loadFromDatabase() {
		// The whole rebuild holds the class lock, so getAllTasks, getTaskStatus and the list
		// getters wait instead of seeing half-filled lists.
		synchronized (DownloadDatabaseHelper.class) {
			activeTasks.clear();
			completedTasks.clear();
			DownloadDatabase db = new DownloadDatabase(StoreApplication.getContext(), "downloads");
			Cursor cursor = db.query( null, null, null,null);
			// A null cursor leaves both lists empty and initialLoad still true, so the next load
			// again drops incomplete rows.
			if (cursor == null) {
				db.close();
				return;
			}
			ArrayList<DownloadInfo> deleteTasks = new ArrayList<DownloadInfo>();
			int idColumn = cursor.getColumnIndexOrThrow("_id");
			int fileIdColumn = cursor.getColumnIndexOrThrow("file_id");
			int nameColumn = cursor.getColumnIndexOrThrow("name");
			int typeColumn = cursor.getColumnIndexOrThrow("type");
			int savePath = cursor.getColumnIndexOrThrow("file_path");
			int sizeColumn = cursor.getColumnIndexOrThrow("file_size");
			int downloadedColumn = cursor.getColumnIndexOrThrow("downloaded_size");
			int statusColumn = cursor.getColumnIndexOrThrow("status");
			int urlColumn = cursor.getColumnIndexOrThrow("from_url");
			int httpRequestColumn = cursor
					.getColumnIndexOrThrow("http_request");
			try {
				while (cursor.moveToNext()) {

					int type = cursor.getInt(typeColumn);
					DownloadEntry entry = new DownloadEntry(type);
					entry.name = cursor.getString(nameColumn);
					entry.url = cursor.getString(urlColumn);
					// resumeTask signs the plain URL again: from_url up to its auth key.
					entry.subtitle = entry.url == null ? null : entry.url.split("\\?auth_key=")[0];
					entry.remoteId = cursor.getString(fileIdColumn);
					entry.setFlags(cursor.getInt(httpRequestColumn));
					DownloadInfo info = new DownloadInfo();
					info.setEntry(entry);

					int status = cursor.getInt(statusColumn);
					final long size = cursor.getLong(sizeColumn);
					info.setId(cursor.getLong(idColumn));
					info.setSavePath(cursor.getString(savePath));
					// A row counts as incomplete when its size is zero or less, its status is none
					// or running, or its saved file is missing. For example, a running row with
					// file_size 5000 is incomplete even if its file exists.
					if (size <= 0 || status == DownloadInfo.STATUS_NONE || status == DownloadInfo.STATUS_RUNNING
							|| info.getSavePath() == null
							|| !(new File(info.getSavePath()).exists())) {
						// Incomplete entries are only dropped on the first load.
						if (!initialLoad) {
							info.setStatus(status);
							info.setTotalSize(size, false);
							info.updateProgress(
									cursor.getLong(downloadedColumn), false);
							if (DownloadInfo.isSuccessStatus(status)) {
								// Inserting at index 0 reverses cursor order, so the last row read
								// ends up first in its list.
								completedTasks.add(0, info);
							} else {
								activeTasks.add(0, info);
							}
						} else {
							// Dropped rows are collected here and deleted from the table by remote
							// id only after the cursor is closed; the partial file is removed at
							// once.
							deleteTasks.add(info);
							if (info.getSavePath() != null) {
								new File(info.getSavePath()).delete();
							}
						}
						continue;
					}
					info.setStatus(status);
					info.setTotalSize(size, false);
					info.updateProgress(cursor.getLong(downloadedColumn), false);
					if (DownloadInfo.isSuccessStatus(status)) {
						completedTasks.add(0, info);
					} else {
						activeTasks.add(0, info);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}

			if (deleteTasks.size() > 0) {
				for (DownloadInfo deleteInfo : deleteTasks) {
					try {
						db.delete("file_id" + "=?",
								new String[] { deleteInfo.getEntry().getRemoteId() });
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			db.close();
			initialLoad = false;

		}
	}

	/**
	 * Builds a new list, completed tasks first and then active ones, so a caller may change it
	 * without touching the helper's lists.
	 */
	public ArrayList<DownloadInfo> getAllTasks() {
		synchronized (DownloadDatabaseHelper.class) {
			ArrayList<DownloadInfo> infos = new ArrayList<DownloadInfo>();
			infos.addAll(completedTasks);
			infos.addAll(activeTasks);
			return infos;
		}
	}

	/**
	 * Returns the helper's own list rather than a copy; the lock covers only the field read.
	 */
	public ArrayList<DownloadInfo> getCompletedTasks() {
		synchronized (DownloadDatabaseHelper.class) {
			return completedTasks;
		}
	}

	/**
	 * Holds both this object's lock and the class lock, and returns the live list like
	 * getCompletedTasks.
	 */
	public synchronized ArrayList<DownloadInfo> getActiveTasks() {
		synchronized (DownloadDatabaseHelper.class) {
			return activeTasks;
		}
	}

	public void onTaskChanged(final DownloadInfo downloadInfo) {
		// The row keeps the task's status and sizes, which loadFromDatabase reads on the next start.
		ContentValues values = new ContentValues();
		values.put("status", downloadInfo.getStatus());
		values.put("file_size", downloadInfo.getTotalSize());
		values.put("downloaded_size", downloadInfo.getCurrentSize());
		if (DownloadInfo.isSuccessStatus(downloadInfo.getStatus())) {
			activeTasks.remove(downloadInfo);
			completedTasks.add(downloadInfo);

			// The save path must contain a dot: lastIndexOf then gives -1 and substring throws.
			// For example, "/d/f12.tmp" becomes "/d/f12"; fonts then get ".zip" or ".ttf", and
			// other types keep no extension.
			String downloadPath = downloadInfo.getSavePath();

			int index = downloadPath.lastIndexOf('.');
			String newPath = downloadPath.substring(0, index);

			if (downloadInfo.getEntry().getType() == DownloadEntry.TYPE_FONT) {
				if (ThemeConstants.FONT_IS_H5) {
					newPath += ".zip";
				} else {
					newPath += ".ttf";
				}
			}

			File downloadFile = new File(downloadPath);
			File newFile = new File(newPath);
			downloadFile.renameTo(newFile);

			File newFontFile = null;

			if (downloadInfo.getEntry().getType() == DownloadEntry.TYPE_FONT
					&& ThemeConstants.FONT_IS_H5) {
				try {
					// H5 fonts arrive as a zip that is unpacked into category directory 8, after
					// which the zip is deleted and newPath switches to ".ttf", for example
					// "/d/f12.zip" to "/d/f12.ttf". If extraction throws, newFontFile stays null
					// and no font is saved below.
					newFontFile = FileUtil2.extractFontFile(newFile,
							StoreUtil.ensureCategoryDir(
									ThemeConstants.BASE_DIR,
									8));
					newFile.delete();
					newPath = newPath.substring(0, newPath.lastIndexOf(".")) + ".ttf";
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}

			downloadInfo.setSavePath(newPath);

			values.put("file_path", newPath);
			values.put("file_id",
					downloadInfo.getEntry().remoteId);

			DownloadDatabase db = new DownloadDatabase(
					StoreApplication.getContext(), "downloads");
			// The row is found by file_id and gets the new path along with the final status and
			// sizes.
			db.update(values, "file_id" + "=?",
					new String[] { downloadInfo.getEntry().getRemoteId() });
			db.close();

			if (downloadInfo.getEntry().getType() == DownloadEntry.TYPE_THEME
					|| downloadInfo.getEntry().getType() == DownloadEntry.TYPE_LOCKSCREEN) {

				// A local theme set is looked up first and an online one second; if neither
				// matches the remote id, no notification is sent.
				ThemeSet set2 = ThemeDataStore.getInstance().findThemeSet(
						downloadInfo.getEntry().getRemoteId());
				if (set2 != null) {
					ThemeManager3.getInstance().notifyDownloaded(set2,
							newFile);
				} else {
					OnlineThemeSet set3 = ThemeDataStore.getInstance()
							.findOnlineThemeSet(downloadInfo.getEntry().getRemoteId());
					if (set3 != null) {
						ThemeManager3.getInstance()
								.notifyDownloaded(set3, newFile);
					}
				}

			} else if (downloadInfo.getEntry().getType() == DownloadEntry.TYPE_FONT) {

				LocalItem info = null;
				// H5 fonts get a fresh LocalItem built from the entry, with the preview URLs kept
				// in tempPath and installPath for CoverSaveTask. Other fonts reuse the stored
				// local item and are skipped when none is found.
				if (ThemeConstants.FONT_IS_H5 && newFontFile != null) {
					info = new LocalItem();
					info.themeId = downloadInfo.getEntry().getRemoteId();
					info.thumbPath = info.name = downloadInfo.getEntry()
							.name + ".fft";
					info.file = newFontFile;
					info.tempPath = downloadInfo.getEntry().getPreUrl();
					info.installPath = downloadInfo.getEntry().getDetailedUrl();
					FontManager.getInstance().saveDownloadedFont(info,
							newFontFile);
				} else if (!ThemeConstants.FONT_IS_H5) {
					info = ThemeDataStore.getInstance().findLocalItem(
							downloadInfo.getEntry().getRemoteId());
					if (info != null) {
						FontManager.getInstance().saveDownloadedFont(info,
								newFile);
					}
				}

				if (info != null) {
					// Cover images are fetched over the network, so they are saved on a separate
					// thread rather than on the caller's.
					CoverSaveTask task = new CoverSaveTask(info);
					Thread coverThread = new Thread(task);
					coverThread.start();
				}
			} else if (downloadInfo.getEntry().getType() == DownloadEntry.TYPE_APK) {
				// APK downloads are announced by broadcast, with the final save path in the "DES"
				// extra.
				Intent intent = new Intent("com.quadetia.themestore.Download_Version_Finished");
				intent.putExtra("DES", downloadInfo.getSavePath());
				StoreApplication.getContext().sendBroadcast(intent);
			}

			// The cached row in "h5padcache" whose uid equals the remote id is removed; failures
			// are only logged.
			ThemeDatabase database = new ThemeDatabase(
					StoreApplication.getContext(), "h5padcache");
			try {
				database.delete("uid" + "=?",
						new String[] { downloadInfo.getEntry().getRemoteId() });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (database != null) {
					database.close();
				}
			}
		} else if (downloadInfo.getStatus() == DownloadInfo.STATUS_CANCELED) {
			// deleteTask removes the task from its list, removes its row, and deletes the partial
			// file when the percent is below 100.
			deleteTask(downloadInfo);
		} else {
			// Any other status only updates the row; the task stays in whichever list holds it.
			DownloadDatabase db = new DownloadDatabase(StoreApplication.getContext(), "downloads");
			db.update(values, "file_id" + "=?", new String[] { downloadInfo.getEntry().getRemoteId() });
			db.close();
		}
		// Listeners are told about every change, cancellations included, after the database work
		// is done.
		manager.notifyListeners(downloadInfo);
	}

	public boolean insertTask(DownloadInfo downloadInfo) {
		DownloadDatabase db = new DownloadDatabase(
				StoreApplication.getContext(), "downloads");
		ContentValues values = new ContentValues();

		values.put("file_id", downloadInfo.getEntry()
				.remoteId);
		values.put("name", downloadInfo.getEntry().name);
		values.put("file_path", downloadInfo.getSavePath());
		values.put("from_url", downloadInfo.getEntry().url);
		values.put("downloaded_size", downloadInfo.getCurrentSize());
		values.put("file_size", downloadInfo.getTotalSize());
		values.put("status", downloadInfo.getStatus());
		values.put("type", downloadInfo.getEntry().getType());
		values.put("http_request", downloadInfo.getEntry().getFlags());
		// A null id means the insert failed: nothing is added to the lists and no listener is
		// told.
		Long id = db.insert(values);

		db.close();

		if (id == null) {
			return false;
		}
		downloadInfo.setId(id);
		activeTasks.add(downloadInfo);
		manager.notifyListeners(downloadInfo);
		return true;
	}

	public void deleteTask(DownloadInfo downloadInfo) {
		// Below 100 percent, the task is treated as active and its partial file is deleted. A
		// finished task keeps its file on disk and only leaves the completed list. The row is
		// deleted in both cases.
		if (downloadInfo.getPercent() < 100) {
			activeTasks.remove(downloadInfo);
			if (downloadInfo.getSavePath() != null) {
				new File(downloadInfo.getSavePath()).delete();
			}
		} else {
			completedTasks.remove(downloadInfo);
		}
		DownloadDatabase db = new DownloadDatabase(
				StoreApplication.getContext(), "downloads");
		db.delete("file_id" + "=?",
				new String[] { downloadInfo.getEntry().getRemoteId() });
		db.close();
	}

	/**
	 * Returns 1 for a completed task of the same type and URL, 2 for an active one, and 0
	 * otherwise. Completed tasks are checked first, so a match in both lists gives 1. URLs must
	 * match exactly, query included, and each stored entry's URL must be non-null.
	 */
	public int getTaskStatus(DownloadEntry downloadEntry) {
		synchronized (DownloadDatabaseHelper.class) {
			for (DownloadInfo info : completedTasks) {
				if (info.getEntry().getType() == downloadEntry.getType()
						&& info.getEntry().getUrl()
								.equals(downloadEntry.getUrl())) {
					return 1;
				}
			}

			for (DownloadInfo info : activeTasks) {
				if (info.getEntry().getType() == downloadEntry.getType()
						&& info.getEntry().getUrl()
								.equals(downloadEntry.getUrl())) {
					return 2;
				}
			}
			return 0;
		}
	}

	/**
	 * Only rows are deleted; downloaded files stay on disk. A failed delete is logged, and the
	 * list is still cleared.
	 */
	public void clearCompletedTasks() {
		if (completedTasks.size() > 0) {
			DownloadDatabase db = new DownloadDatabase(
					StoreApplication.getContext(), "downloads");
			for (DownloadInfo info : completedTasks) {
				try {
					db.delete("file_id" + "=?",
							new String[] { info.getEntry().getRemoteId() });
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			db.close();

			completedTasks.clear();
		}
	}

	/**
	 * Saves two images into category directory 8 for a downloaded font: the cover from tempPath
	 * and an install preview from installPath.
	 */
	public class CoverSaveTask implements Runnable {

		private LocalItem info;

		CoverSaveTask(LocalItem info) {
			this.info = info;
		}

		@Override
		public void run() {
			// The base name drops the file name's last four characters. For example, "abc.ttf"
			// gives "abc_cover" for the cover and "abc" for the preview, each with ".jpg".
			String coverPath = StoreUtil.uniqueFilePath(StoreUtil
					.ensureCategoryDir(ThemeConstants.BASE_DIR,
							8)
					+ "/"
					+ info.file.getName().substring(0, info.file.getName().length() - 4)
					+ "_cover", ".jpg");
			String installPath = StoreUtil.uniqueFilePath(StoreUtil
					.ensureCategoryDir(ThemeConstants.BASE_DIR,
							8)
					+ "/"
					+ info.file.getName().substring(0, info.file.getName().length() - 4),
					".jpg");
			saveBitmap(info.tempPath, coverPath);
			saveBitmap(info.installPath, installPath);
		}

	}

	/**
	 * Fetches the image at the given URL and writes it as a JPEG at quality 100, replacing any
	 * existing file. A null bitmap writes nothing, and every error is logged, not thrown.
	 */
	private void saveBitmap(String string, String coverPath) {
		Bitmap b = null;
		try {
			b = HttpImageFetcher.fetchBitmap(string);
			if (b != null) {
				File f = new File(coverPath);
				if (f.exists()) {
					f.delete();
				}
				try {
					f.createNewFile();
					FileOutputStream fos = new FileOutputStream(f);

					try {
						b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						fos.flush();
					} finally {
						fos.close();
					}
				} catch (FileNotFoundException e) {
					Log.w("ImageFileCache", "FileNotFoundException");
				} catch (IOException e) {
					Log.w("ImageFileCache", "IOException");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void prepare() {

	}

	public void release() {
		if (activeTasks != null) {
			activeTasks.clear();
			activeTasks = null;
		}
		if (completedTasks != null) {
			completedTasks.clear();
			completedTasks = null;
		}
		manager = null;
	}

	/**
	 * Orders files by last-modified time, oldest first. It compares values rather than subtracting
	 * longs, so a large gap cannot overflow an int result.
	 */
	class FileTimeComparator implements Comparator {
		@Override
		public int compare(Object obj1, Object obj2) {
			return compareModifiedTime((File) obj1, (File) obj2);
		}

		public int compareModifiedTime(File o1, File o2) {
			return o1.lastModified() > o2.lastModified() ? 1 : (o1
					.lastModified() == o2.lastModified() ? 0 : -1);
		}
	}
}
