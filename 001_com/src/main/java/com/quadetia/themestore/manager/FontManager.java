/*
 * Fetches font lists and font details from the store server, and hands font files to
 * ThemeManager2's handler as messages. Each request goes through DownloadManager.post. Its
 * callback passes the body to mainHandler, so parsing, ThemeDataStore updates and
 * ThemeListCallback calls run on the main thread. List requests keep a page counter per list key
 * in ThemeDataStore and share failCount for host switching. Loading, applying and rescanning fonts
 * only queue messages for ThemeManager2. Deleting removes the files, the entry in list 7100, the
 * database row and the download records, and downloading starts a task in the download-package
 * DownloadManager.
 */
package com.quadetia.themestore.manager;

import android.os.Message;

import com.quadetia.themestore.StoreApplication;
import com.quadetia.themestore.channel.base.BaseThemeUtil;
import com.quadetia.themestore.database.ThemeDatabase;
import com.quadetia.themestore.download.DownloadDatabase;
import com.quadetia.themestore.download.DownloadEntry;
import com.quadetia.themestore.download.DownloadInfo;
import com.quadetia.themestore.model.LocalItem;
import com.quadetia.themestore.model.ResourceItem;
import com.quadetia.themestore.model.ThemeDataStore;
import com.quadetia.themestore.analytics.StatisticsTracker;
import com.quadetia.themestore.network.StoreApi;
import com.quadetia.themestore.network.response.ResponseCallback;
import com.quadetia.themestore.util.ThemeConstants;
import com.quadetia.themestore.util.ThemeLog;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.client.HttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;

public class FontManager extends RequestManager{

	private static volatile FontManager instance = null;
	// connection failures counted across requests; the host is switched after more than 3
	private int failCount = 0;
	
	public static FontManager getInstance(){
		if(instance == null){
			synchronized (FontManager.class) {
				if(instance == null){
					instance = new FontManager();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Picks the list key, reads that list's next page and posts the request. A section id gives
	 * 7600 plus the section record's likes, so likes 3 gives 7603. Otherwise "new" gives 7300,
	 * "hot" gives 7400, offset 1 gives 7200 and anything else gives 7999.
	 */
	public void loadOnlineFonts(String sectionId, String orderBy, String sortType, int offset, String userId,ThemeListCallback callback){
		int key = -1;
		if(sectionId != null && !"".equals(sectionId)){
			key = ThemeDataStore.getInstance().findRecord(2500, sectionId).likes + 7600;
		} else {
			if("new".equals(orderBy)){
				key = 7300 ;
			} else if("hot".equals(orderBy)){
				key = 7400 ;
			} else {
				if(offset == 1){
					key = 7200 ;
				} else {
					key = 7999;
				}
			}
		}
		
		final int finalKey = key;
		// The page stored under the key is sent with the request and reported back. It advances
		// only after a successful parse, so a failed request repeats the same page and the next
		// successful call asks for the following one.
		final int page = ThemeDataStore.getInstance().getIntValue(finalKey);
		DownloadManager.getInstance().post(StoreApi.getInstance().buildListUrl(4, sectionId, orderBy, sortType, offset, page, userId), new ResponseCallback<String>(){

			@Override
			public void onSuccess(final String content) {
				ThemeLog.debug(content);
				mainHandler.post(new Runnable(){

					@Override
					public void run() {
						ArrayList<ResourceItem> items = new ArrayList<ResourceItem>();
						String result = StoreApi.getInstance().parseItems(content, 4, finalKey, items);
						if("true".equals(result)){
							// A page with fewer than 18 items counts as the last one. With 12
							// items the call is onListResult(key, page, 12, true), while 18 or
							// more items pass false.
							if(items.size()<18){
								if(callback!=null){
									callback.onListResult(finalKey, page, items.size(), true);
								}
							}else{
								if(callback!=null){
									callback.onListResult(finalKey, page, items.size(), false);
								}
							}
							ThemeDataStore.getInstance().setIntValue(finalKey, page + 1);
						} else {
							if(callback!=null){
								callback.onListError(finalKey, null, -1, result);
							}
						}
					}
					
				});
				super.onSuccess(content);
			}

			@Override
			public void onFailure(Throwable error, int errorNo, final String strMsg) {
				ThemeLog.error("onFailure,Throwable:" + error + ",errorNo:" + errorNo + ",strMsg:" + strMsg);
				// Classes are compared exactly, so subclasses of these exceptions are not counted.
				// With failCount at 3, the next counted failure makes it 4, switches the host and
				// resets the count to 0.
				if(error.getClass().equals(ConnectTimeoutException.class)||error.getClass().equals(HttpResponseException.class)||error.getClass().equals(ConnectionPoolTimeoutException.class)){
					failCount++;
					if(failCount > 3){
						StoreApi.getInstance().switchHost();
						failCount = 0;
					}
				}
				final Throwable throwable = error;
				mainHandler.post(new Runnable(){

					@Override
					public void run() {
						if(callback!=null){
							callback.onListError(finalKey, throwable, errorNo, strMsg);
						}
					}
					
				});
				super.onFailure(error, errorNo, strMsg);
			}
			
		});
	}
	
	/**
	 * Clears list 7700 and requests the label's items. A successful parse is reported as page 0
	 * with last set to true, while failures are reported under key -1 instead of 7700.
	 */
	public void loadFontsByCategory(String labelId, ThemeListCallback callback){
		int key = 7700 ;
		ThemeDataStore.getInstance().clearLocalItems(key);
		
		final int finalKey = key;
		DownloadManager.getInstance().post(StoreApi.getInstance().buildLikeUrl(4, labelId, -1), new ResponseCallback<String>(){

			@Override
			public void onSuccess(final String content) {
				ThemeLog.debug(content);
				mainHandler.post(new Runnable(){

					@Override
					public void run() {
						ArrayList<ResourceItem> items = new ArrayList<ResourceItem>();
						String result = StoreApi.getInstance().parseAndCacheItems(content, 4, finalKey, items);
						if("true".equals(result)){
							if(callback!=null){
								callback.onListResult(finalKey, 0, items.size(), true);
							}
						} else {
							if(callback!=null){
								callback.onListError(finalKey, null, -1, result);
							}
						}
					}
					
				});
				super.onSuccess(content);
			}

			@Override
			public void onFailure(Throwable error, int errorNo, final String strMsg) {
				ThemeLog.error("onFailure,Throwable:" + error + ",errorNo:" + errorNo + ",strMsg:" + strMsg);
				final Throwable throwable = error;
				mainHandler.post(new Runnable(){

					@Override
					public void run() {
						if(callback!=null){
							callback.onListError(-1, throwable, errorNo, strMsg);
						}
					}
					
				});
				super.onFailure(error, errorNo, strMsg);
			}
			
		});
	}
	
	/**
	 * Used by loadFontFile when no local file matches. parseFontDetail handles the body, and the
	 * outcome reaches the callback under key -1 with a count of 0.
	 */
	private void loadFontById(String id, ThemeListCallback callback){
		
		DownloadManager.getInstance().post(StoreApi.getInstance().buildDetailUrl(4, id), new ResponseCallback<String>(){

			@Override
			public void onSuccess(final String content) {
				ThemeLog.debug(content);
				mainHandler.post(new Runnable(){

					@Override
					public void run() {
						String result = StoreApi.getInstance().parseFontDetail(content);
						if("true".equals(result)){
							if(callback!=null){
								callback.onListResult(-1, 0, 0, true);
							}
						} else {
							if(callback!=null){
								callback.onListError(-1, null, -1, result);
							}
						}
					}
					
				});
				super.onSuccess(content);
			}

			@Override
			public void onFailure(Throwable error, int errorNo, final String strMsg) {
				ThemeLog.error("onFailure,Throwable:" + error + ",errorNo:" + errorNo + ",strMsg:" + strMsg);
				final Throwable throwable = error;
				mainHandler.post(new Runnable(){

					@Override
					public void run() {
						if(callback!=null){
							callback.onListError(-1, throwable, errorNo, strMsg);
						}
					}
					
				});
				super.onFailure(error, errorNo, strMsg);
			}
			
		});
	}
	
	/**
	 * Pairs a font file path with its callback, for ThemeManager2's handler under
	 * MSG_LOAD_FONT_PATH.
	 */
	public class FontPathMessage{
		String path;
		ThemeListCallback callback;
		
		public FontPathMessage(String path, ThemeListCallback callback){
			this.path = path;
			this.callback = callback;
		}
	}
	
	/**
	 * Message.obtain takes a message from the global pool. sendMessage only queues it, so the font
	 * is loaded on the handler's thread and not inside this call.
	 */
	private synchronized void sendFontApplyMessage(String path, ThemeListCallback callback){
		Message msg = Message.obtain();
		msg.what = ThemeManager2.MSG_LOAD_FONT_PATH;
		msg.obj = new FontPathMessage(path, callback);
		ThemeManager2.getInstance().getHandler().sendMessage(msg);
	}
	
	/**
	 * Returns true when a load message for a file was queued. Returns false for a null item or
	 * when a detail fetch was started instead.
	 */
	public synchronized boolean loadFontFile(LocalItem item, ThemeListCallback callback){
		if(item!=null){
			
			// Without state 8 or 16 and a file, the font is searched for in FONTS_DIR. The first
			// name "<themeId>.ttf" or "<name>_<themeId>.ttf" is used, in listFiles order.
			if(!(item.progress==8||item.progress==16)||item.file==null){
				File dir = new File(ThemeConstants.FONTS_DIR);
				if(dir.exists()&&dir.isDirectory()){
					File[] files = dir.listFiles();
					if(files!=null){
						for(File f : files){
							if(f.getName().equals(item.themeId+".ttf")||f.getName().endsWith("_"+item.themeId+".ttf")){
								sendFontApplyMessage(f.getAbsolutePath(), callback);
								return true;
							}
						}
					}
				}
				
				loadFontById(item.themeId, callback);
				return false;
			} else {
				sendFontApplyMessage(item.file.getAbsolutePath(), callback);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The paused flag lets only one MSG_SCAN_FONTS through: the first call sends it and sets
	 * paused, and while paused stays true later calls send nothing.
	 */
	public synchronized void sendFontRefresh(ThemeListCallback callback){
		if(!ThemeDataStore.getInstance().paused){
			Message msg = Message.obtain();
			msg.what = ThemeManager2.MSG_SCAN_FONTS;
			msg.obj = callback;
			ThemeManager2.getInstance().getHandler().sendMessage(msg);
			ThemeDataStore.getInstance().paused = true;
		}
	}
	
	public void saveDownloadedFont(LocalItem item, File file){
		// Message 25 reads the font from this file and puts it in list 7100, once.
		item.file = file;
		StatisticsTracker.getInstance().logDownload(item);
		
		Message msg = Message.obtain();
		msg.what = ThemeManager2.MSG_LOAD_FONT_FILE;
		msg.obj = item;
		ThemeManager2.getInstance().getHandler().sendMessage(msg);
	}
	
	public void applyFont(LocalItem item, BaseThemeUtil.ApplyCallBack callback){
		// Logs the apply with 0, then queues MSG_APPLY_FONT with a request that carries both the
		// item and the callback to ThemeManager2's handler.
		StatisticsTracker.getInstance().logApply(item, 0);
		
		Message msg = Message.obtain();
		msg.what = ThemeManager2.MSG_APPLY_FONT;
		msg.obj = new ThemeManager2.ApplyFontRequest(item, callback);
		ThemeManager2.getInstance().getHandler().sendMessage(msg);
	}
	
	/**
	 * Success depends only on deleting item.file. If item.file is null or already gone, this
	 * returns false and leaves the list entry, database row and download records in place, even
	 * though the temp and install files may already be removed.
	 */
	public boolean deleteFont(LocalItem item){
		boolean suc = false;
		suc = deleteFontFiles(item);
		
		if(suc){
			ThemeDataStore.getInstance().removeLocalItem(7100, item);
			StoreApplication.getContext().getContentResolver().delete(ThemeDatabase.LocalFontColumns.CONTENT_URI, "uid=?", new String[]{String.valueOf(item.themeId)});
			removeDownloadRecords(item);
		}
		
		return suc;
	}
	
	private boolean deleteFontFiles(LocalItem item){
		// new File(String) throws NullPointerException on a null path, so tempPath and installPath
		// must be set. The delete results for these two files are ignored.
		File temp = new File(item.tempPath);
		if(temp != null && temp.isFile() && temp.exists()){
			temp.delete();
		}
		
		File install = new File(item.installPath);
		if(install != null && install.isFile() && install.exists()){
			install.delete();
		}
		
		File icon = item.file;
		if(icon != null && icon.isFile() && icon.exists()){
			return icon.delete();
		}
		
		return false;
	}
	
	// removes the font's download record and its entry in the completed task list
	private void removeDownloadRecords(LocalItem item){
		// Failures of the row delete are printed and swallowed, and the database is closed in
		// either case.
		DownloadDatabase downloadDatabase = new DownloadDatabase(StoreApplication.getContext(),"downloads");
		try {
			downloadDatabase.delete("file_id='"+item.themeId+"'", null);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(downloadDatabase!=null){
				downloadDatabase.close();
			}
		}
		// The download-package DownloadManager is named in full because the unqualified
		// DownloadManager in this package is the one that posts HTTP requests.
		ArrayList<DownloadInfo> completedtaskc =
				com.quadetia.themestore.download.DownloadManager.getInstance().getDatabase().getCompletedTasks();
		if (completedtaskc.size() > 0) {
			// Only the first completed task whose remote id equals themeId is removed. Each
			// checked entry needs a non-null remote id, or equals throws.
			for(int i=0;i<completedtaskc.size();i++){
			    DownloadEntry entry = completedtaskc.get(i).getEntry();
			    if(entry.getRemoteId().equals(item.themeId)){
			    	completedtaskc.remove(i);
			    	break;
			    }
			}
		}
	}
	
	/**
	 * fileId becomes the entry's remote id, which removeDownloadRecords compares with themeId. So
	 * deleteFont finds this task only when fileId equals the item's themeId.
	 */
	public void downloadFont(String uid, String sName, String fileId){
		DownloadEntry entry = new DownloadEntry(DownloadEntry.TYPE_FONT);
		entry.setName(uid);
		entry.setSubtitle(sName);
		entry.setRemoteId(fileId);
		entry.setFlags(1);
		com.quadetia.themestore.download.DownloadManager.getInstance().startDownload(entry);
	}
}
