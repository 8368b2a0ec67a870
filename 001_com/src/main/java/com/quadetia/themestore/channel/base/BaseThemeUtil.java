/*
 * Builds the store's local lists of theme archives, wallpapers and fonts by scanning fixed
 * directories, turning each file into a model object, and recording each item in the app's local
 * content-provider tables. For a theme, the archive is opened as a zip, description.xml is read
 * with SAX, preview images and an optional video are extracted to disk, and the theme id is looked
 * up in the downloads database. For wallpapers and fonts, the metadata comes from the file name,
 * size and date. Themes, wallpapers and fonts are each marked when their id matches the id stored
 * in preferences. movePriority and the two theme-list loaders share three fields, so that one
 * chosen theme file can be pulled forward in the scan and reported to a callback on the main
 * thread.
 */
package com.quadetia.themestore.channel.base;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Handler;
import android.os.Looper;

import com.quadetia.themestore.StoreApplication;
import com.quadetia.themestore.database.StoreConfig;
import com.quadetia.themestore.database.ThemeDatabase;
import com.quadetia.themestore.download.DownloadDatabase;
import com.quadetia.themestore.manager.ThemeListCallback;
import com.quadetia.themestore.model.LocalItem;
import com.quadetia.themestore.model.LocalThemeSet;
import com.quadetia.themestore.model.OnlineThemeSet;
import com.quadetia.themestore.model.ThemeDataStore;
import com.quadetia.themestore.model.ThemeSet;
import com.quadetia.themestore.model.ThemeStatus;
import com.quadetia.themestore.util.DeviceUtils;
import com.quadetia.themestore.util.FileUtil2;
import com.quadetia.themestore.util.ThemeConstants;
import com.quadetia.themestore.util.ThemeLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Holds the priority-request state per instance, so a movePriority call only affects list loads
 * that run on the same instance.
 */
public class BaseThemeUtil {
    /**
     * Absolute path of the theme file requested through movePriority. Null means no request is
     * pending. It is reset to null once the match has been posted to the callback.
     */
    private String mfilePath = null;
    private ThemeListCallback mCallback = null;
    /**
     * Set to true when the pending request is matched. It stays true until the next movePriority
     * call resets it.
     */
    private boolean isCallbacked = false;
    /**
     * Bound to the main looper, so runnables posted here run on the main thread whichever thread
     * runs the directory scan.
     */
    public Handler mMainThreadHandler = new Handler(Looper.getMainLooper());
    
	private static final String WALLPAPER_EXT_1 = ".jpg";
	private static final String WALLPAPER_EXT_2 = ".png";

	/**
	 * Entry names inside a theme archive. loadLocalThemeInfo extracts them to disk, and also joins
	 * each to the archive path with "$" to build the preview references stored on the ThemeSet.
	 */
	public static final String VIDEO_THUMBNAIL_FILE_NAME = "res/preview.mp4";
	public static final String THEME_COVER_FILE_NAME = "preview/min_preview.jpg";
	public static final String ICON_COVER_FILE_NAME = "res/preview_icons_small.jpg";
	public static final String LOCKSCREEN_COVER_FILE_NAME = "res/preview01.jpg";

	public static final String ICON_THUMBNAIL_FILE_NAME_1 = "res/preview02.jpg";
	public static final String ICON_THUMBNAIL_FILE_NAME_2 = "res/preview03.jpg";

	private static final String THEME_DESCRIPTION_FILE_NAME = "description.xml";

	public static final String FONT_EXT = ".ttf";
	public static final String THEME_EXT = ".theme";
	/**
	 * Entries under this prefix that end in ".jpg" are gathered as extra wallpapers during the
	 * archive scan.
	 */
	private static final String THEME_PREVIEW_DIR = "res/";

	/**
	 * Pages over the raw directory listing, not over theme files only. Index i counts every entry,
	 * so directories and non-".theme" files use up slots, and a page can hold fewer than limit
	 * themes. The result is null when the directory is missing or unreadable.
	 */
	public ArrayList<ThemeSet> loadLocalThemeInfos(int offset, int limit) {
		ArrayList<ThemeSet> infoList = new ArrayList<ThemeSet>();
		File themesDir = new File(ThemeConstants.THEMES_DIR);

		if (!themesDir.exists() || !themesDir.isDirectory()) {
			return null;
		}

		File[] files = themesDir.listFiles();
		if (files == null) {
			return null;
		}
		
		// With 25 entries: offset 25 gives an empty list, offset 26 gives null, and offset 20 with
		// limit 10 clamps the end to 25, so indices 20 to 24 are scanned.
		if(offset >files.length) return null;

		int loadThemesCount = 0;
		if(offset + limit > files.length) 
			loadThemesCount = files.length;
		else
			loadThemesCount = offset + limit;
		
		for (int i = offset; i < loadThemesCount; i++) { 
			if (files[i].isFile()) {
				// just load the theme file
				if (files[i].getName().endsWith(THEME_EXT)) {
					ThemeSet info = null;
					try {
						// loadLocalThemeInfo rethrows any failure unchanged, so this catch is what
						// confines a broken archive to a stack trace and lets the loop go on to
						// the next file.
						info = loadLocalThemeInfo(files[i],false,false);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (info != null) {
						infoList.add(info);
					}
					
					// Runs after every theme file while a request is pending. It first looks for
					// the requested file among the themes loaded so far on this page.
					if(mfilePath != null) {
						for (final ThemeSet loadedInfo : infoList) {
							if(loadedInfo.file.getAbsolutePath().equals(mfilePath)) {
								//回调需在主线程运行，故加入到主消息队列运行
								final ThemeListCallback callback = mCallback;
								// The callback is copied into a final local before posting, so the
								// runnable uses the callback that was current at the match, even
								// if movePriority replaces mCallback before the runnable runs.
								mMainThreadHandler.post(new Runnable() {
									@Override
									public void run() {
										ThemeDataStore.getInstance().addThemeSet(100, loadedInfo);
										callback.onListResult(100, 0, 1, true);
									}
								});
								isCallbacked = true;
								// Clearing the path makes the post happen once per movePriority
								// request, because the outer check skips all later files.
								mfilePath = null;
								break;
							}
						}
		            //如果当前没有查询到
						if(!isCallbacked) {
							//在原list后与当前位置交换
							for(int j = offset; j < loadThemesCount; j++) {
								// When the requested file is further on in this page, it is
								// swapped into slot i+1 so that the next iteration loads it. If
								// i+1 is already past the page end, the search stops and nothing
								// moves.
								if(files[j].getAbsolutePath().equals(mfilePath)) {
									if((i+1) < loadThemesCount) {
										File tmpFile = files[i+1];
										files[i+1] = files[j];
										files[j] = tmpFile;
									}
									else break;
								}
							}
						}
					}
				}
			}
		}

		return infoList;
	}

	/**
	 * Returns null when the file does not exist or has no description.xml. Any other exception,
	 * checked ones included, reaches the caller unchanged through sneakyThrow. Callers must pass a
	 * zip archive; isInside sets isDownloaded and isAllowBuy sets isPaid.
	 */
	public ThemeSet loadLocalThemeInfo(File themeFile,boolean isInside,boolean isAllowBuy) {
		try {
			ZipFile zipFile = null;
			ZipInputStream zis = null;
			if (themeFile.exists()) {
				zipFile = new ZipFile(themeFile);
				final ThemeSet its = new ThemeSet();
				its.file = themeFile;
				// versionName receives the formatted file size and packageName the modification
				// date as yyyy-MM-dd, formatted with Locale.US so the digits do not depend on the
				// device locale.
				its.versionName = DeviceUtils.formatFileSize(themeFile.length());
				its.packageName = new SimpleDateFormat("yyyy-MM-dd",
						Locale.US).format(new Date(themeFile.lastModified()));
				// Starts at 8. It is raised to 16 further down when this theme matches the
				// applied-theme preference.
				its.progress = 8;
				its.isDownloaded = isInside;
				its.isPaid = isAllowBuy;
				//调整temppath及online    path
				its.tempPath = themeFile.getAbsolutePath()+"$"+ THEME_COVER_FILE_NAME;
				its.onlinePath = themeFile.getAbsolutePath()+"$"+ LOCKSCREEN_COVER_FILE_NAME;
				its.localWallpapers.add(its.onlinePath);
				its.localPath2 = themeFile.getAbsolutePath()+"$"+ ICON_COVER_FILE_NAME;
				its.extraWallpapers.add(themeFile.getAbsolutePath()+"$"+ ICON_THUMBNAIL_FILE_NAME_1);
				its.extraWallpapers.add(themeFile.getAbsolutePath()+"$"+ ICON_THUMBNAIL_FILE_NAME_2);
				
				Cursor c = null;
				DownloadDatabase db = null;
				try {
					db = new DownloadDatabase(StoreApplication.getContext(), "downloads");
					// The path is quoted with sqlEscapeString so it forms a single SQL string
					// literal in the file_path comparison.
					c = db.query(null, "file_path=" + DatabaseUtils.sqlEscapeString(themeFile.getAbsolutePath()), null, null);
					int columnIndex = c.getColumnIndexOrThrow("file_id");
					// If no row matches, the cursor stays before the first row, getString throws,
					// and the catch below supplies the id instead.
					c.moveToFirst();
					its.themeId = c.getString(columnIndex);
				} catch (Exception e) {
					// Falls back to the file name up to its first dot, so "ocean.v2.theme" gets
					// the id "ocean". Callers only pass names ending in ".theme", so a dot is
					// always present.
					its.themeId = themeFile.getName().substring(0,themeFile.getName().indexOf("."));
				}finally {
					if(c!=null){
						c.close();
					}
					if(db!=null){
						db.close();
					}
				}
				File coverFile = null;
				File iconFile = null;
				File lockscreenFile = null;
				try {
				    // Each optional preview is written under LOCALELEMENT_COVER_DIR, named by
				    // theme id with a suffix: "<id>.jpg", "<id>_icon.jpg" or
				    // "<id>_lockscreen.jpg". A later file with the same id overwrites the earlier
				    // one.
				    ZipEntry themeCoverEntry = zipFile.getEntry(THEME_COVER_FILE_NAME);
					if (themeCoverEntry != null) {
						InputStream ins = zipFile.getInputStream(themeCoverEntry);
						coverFile = new File(ThemeConstants.LOCALELEMENT_COVER_DIR + its.themeId +".jpg");
						FileUtil2.createFile(coverFile);
						FileUtil2.writeStreamToFile(ins, coverFile);
					}
					
					ZipEntry themeIconEntry = zipFile.getEntry(ICON_COVER_FILE_NAME);
				
					if (themeIconEntry != null) {
						InputStream ins = zipFile.getInputStream(themeIconEntry);
						iconFile = new File(ThemeConstants.LOCALELEMENT_COVER_DIR + its.themeId + "_icon.jpg");
						FileUtil2.createFile(iconFile);
						FileUtil2.writeStreamToFile(ins, iconFile);
					}
					
					ZipEntry themeLockscreenEntry = zipFile.getEntry(LOCKSCREEN_COVER_FILE_NAME);
					if (themeLockscreenEntry != null) {
						InputStream ins = zipFile.getInputStream(themeLockscreenEntry);
						lockscreenFile = new File(ThemeConstants.LOCALELEMENT_COVER_DIR + its.themeId + "_lockscreen.jpg");
						FileUtil2.createFile(lockscreenFile);
						FileUtil2.writeStreamToFile(ins, lockscreenFile);
					}
					
					ZipEntry descriptionEntry = zipFile.getEntry(THEME_DESCRIPTION_FILE_NAME);
					// 没有描述文件的主题不予加载
					if(descriptionEntry == null) {
						// This return still runs the finally block, so the zip is closed. Previews
						// already extracted stay on disk, but no table rows are written for them.
						return null;
					}

					SAXParserFactory factory = SAXParserFactory.newInstance();
					SAXParser parse = factory.newSAXParser();
					// Every element is tested against all keys through its "key" and "value"
					// attributes. Values go into fields as the code assigns them: the localized
					// intro into themeAuthor, author into themeName, themeVersion into themeIcon,
					// keyword into themeVersion, and ischarge equal to "1" into isNew.
					parse.parse(zipFile.getInputStream(descriptionEntry),new DefaultHandler() {
					    private String defaultZhTitle = null;
					    private String defaultEnTitle = null;
					    private String defaultZhDescription = null;
					    private String defaultEnDescription = null;

					    @Override
					    public InputSource resolveEntity(String publicId, String systemId) {
					        // 不解析外部实体
					        return new InputSource(new StringReader(""));
					    }

					    @Override
						public void startElement(String uri, String localName,
								String qName, Attributes attributes)
								throws SAXException {
							super.startElement(uri, localName, qName, attributes);
							//get theme name
							if(("label_" + StoreApplication.getLanguage()).equals(attributes.getValue("key"))) {
								its.name = attributes.getValue("value");
							}
							//get theme description
							if(("intro_" + StoreApplication.getLanguage()).equals(attributes.getValue("key"))) {
								its.themeAuthor = attributes.getValue("value");
							}
							//获取作者
							if("author".equals(attributes.getValue("key"))){
								its.themeName=attributes.getValue("value");
							}
							//获取主题版本
							if("themeVersion".equals(attributes.getValue("key"))){
								its.themeIcon=attributes.getValue("value");
							}
							if("ischarge".equals(attributes.getValue("key"))){
							    its.isNew = "1".equals(attributes.getValue("value"));
							}
							//获取keyword列表
							if("keyword".equals(attributes.getValue("key"))){
								its.themeVersion=attributes.getValue("value");
							}
							//若type＝＝vlife,设置themeCount为1，视为vlife
							if("type".equals(attributes.getValue("key"))){
								//使用themecount 存储是否为vlife
								if("vlife".equals(attributes.getValue("value"))){
									// Records the type in themeCount: 1 when type equals "vlife",
									// and 0 for any other type value. The field stays unchanged
									// when no type key appears.
									its.themeCount=1;
								} else {
									its.themeCount=0;
								}
							}
							try {
							    if("cp_themestyle".equals(attributes.getValue("key"))) {
							        its.themeCategory = attributes.getValue("value");
							    }
							} catch(Exception e){
							    e.printStackTrace();
							}
							//默认的中英文标题及描述
							if("label-zh-rCN".equals(attributes.getValue("key"))){
								defaultZhTitle = attributes.getValue("value");
							}
							if("label_en".equals(attributes.getValue("key"))){
								defaultEnTitle = attributes.getValue("value");
							}
							if("intro".equals(attributes.getValue("key"))){
								defaultZhDescription = attributes.getValue("value");
							}
							if("intro_en".equals(attributes.getValue("key"))){
								defaultEnDescription = attributes.getValue("value");
							}
						}

						@Override
						public void endDocument() throws SAXException {
							// Runs after the whole document, so the localized label wins whenever
							// one was found. Otherwise, for example on a Chinese locale with only
							// "label_en" present, the zh default is null and the name falls back
							// to the English title. The description follows the same rule.
							if(its.name == null || "".equals(its.name)){
							    if(DeviceUtils.isChineseLocale()){
							        its.name = defaultZhTitle == null ? defaultEnTitle : defaultZhTitle;
							    } else {
							        its.name = defaultEnTitle == null ? defaultZhTitle : defaultEnTitle;
							    }
							}
							//如果themeAuthor为null或""，则使用默认的描述信息
							if(its.themeAuthor==null||"".equals(its.themeAuthor)){
								if(DeviceUtils.isChineseLocale()){
	                                its.themeAuthor = defaultZhDescription == null ? defaultEnDescription : defaultZhDescription;
	                            } else {
	                                its.themeAuthor = defaultEnDescription == null ? defaultZhDescription : defaultEnDescription;
	                            }
							}
							super.endDocument();
						}
					});
					// Streams the archive again to list all entries in order. Names containing
					// "preview_" are skipped, so "res/preview_icons_small.jpg" is left out, while
					// "res/preview01.jpg" and "res/wall.jpg" are added in the form path$/res/name.
					if(!StoreApplication.isAlphaGoLockscreen()){
		                BufferedInputStream bis = new BufferedInputStream(new FileInputStream(themeFile));
		                zis = new ZipInputStream(bis);
		                
		                ZipEntry ze;
		                while ((ze = zis.getNextEntry()) != null) {
		                    if (!ze.isDirectory()) {
		                        if (ze.getName().startsWith(THEME_PREVIEW_DIR)) {
		                            if (ze.getName().endsWith(WALLPAPER_EXT_1)) {
		                                if (!ze.getName().contains("preview_")) {
		                                	its.onlineWallpapers.add(themeFile.getAbsolutePath()+"$"+"/"+ze.getName());
		                                }
		                            }
		                        }
		                    }
		                }                    
		            } else {
	                    its.onlineWallpapers.add(its.onlinePath);
		            }
					// A preview video, when present, is extracted to CACHE_DIR as "<id>.mp4" and
					// inserted at index 0 of both wallpaper lists, ahead of every image.
					ZipEntry videoEntry = zipFile.getEntry(VIDEO_THUMBNAIL_FILE_NAME);
	                if (videoEntry != null) {
	                    InputStream ins = zipFile.getInputStream(videoEntry);
	                    File videoFile = new File(ThemeConstants.CACHE_DIR + its.themeId +".mp4");
	                    FileUtil2.createFile(videoFile);
	                    FileUtil2.writeStreamToFile(ins, videoFile);
	                    its.onlineWallpapers.add(0, videoFile.getAbsolutePath());
	                    its.localWallpapers.add(0, videoFile.getAbsolutePath());
	                }
					//检查本地主题是否在应用
					final SharedPreferences sp = StoreConfig.getInstance().getPreferences();
					// Progress becomes 16 when the stored applied-theme id equals this theme's id.
					// When nothing is stored, the default "0" means a theme with isPaid true is
					// treated as applied instead.
					String uid = sp.getString("applytheme", "0");
					if(uid.equals(its.themeId)){
					    its.progress = 16;	
					}else if(uid.equals("0")&&its.isPaid){
					    its.progress=16;
					}
					    
				} finally {
					// Closes both readers on every path out of the try, including the early return
					// for a missing description and a parse error.
					if (zis!=null) {
						zis.closeEntry();
						zis.close();
					}
					if (zipFile!=null) {
						zipFile.close();
					}
				}
				//把解压出的图片以uid为键名写入数据库
				if(coverFile!=null) {
				    ContentResolver conResolver = StoreApplication.getContext().getContentResolver();
			        Cursor ccr = conResolver.query( ThemeDatabase.LocalThemeColumns.CONTENT_URI, null,"uid=?",new String[]{String.valueOf(its.themeId)}, null);
			        ContentValues cvv = new ContentValues();
			        cvv.put("uid", its.themeId);
			        cvv.put("title", its.name);
			        cvv.put("thumbnail_path", coverFile.getAbsolutePath());
			        cvv.put("path", its.file.getAbsolutePath());
			
			        if(!(ccr.getCount()==0)){
			            conResolver.update(ThemeDatabase.LocalThemeColumns.CONTENT_URI, cvv, "uid=?",new String[]{String.valueOf(its.themeId)});
			        }else{
			            conResolver.insert(ThemeDatabase.LocalThemeColumns.CONTENT_URI, cvv);
			        }
			        ccr.close();
				}
				
				if(iconFile != null) {
	                ContentResolver conResolver = StoreApplication.getContext().getContentResolver();
	                Cursor ccr = conResolver.query( ThemeDatabase.LocalIconColumns.CONTENT_URI, null,"uid=?",new String[]{String.valueOf(its.themeId)}, null);
	                ContentValues cvv = new ContentValues();
	                cvv.put("uid", its.themeId);
	                cvv.put("title", its.name);
	                cvv.put("thumbnail_path", iconFile.getAbsolutePath());
	                cvv.put("path", its.file.getAbsolutePath());
	    
	                if(!(ccr.getCount()==0)){
	                    conResolver.update(ThemeDatabase.LocalIconColumns.CONTENT_URI, cvv, "uid=?",new String[]{String.valueOf(its.themeId)});
	                }else{
	                    conResolver.insert(ThemeDatabase.LocalIconColumns.CONTENT_URI, cvv);
	                }
	                ccr.close();
	            }
				
				if(lockscreenFile != null) {
	                ContentResolver conResolver = StoreApplication.getContext().getContentResolver();
	                Cursor ccr = conResolver.query( ThemeDatabase.LocalLockscreenColumns.CONTENT_URI, null,"uid=?",new String[]{String.valueOf(its.themeId)}, null);
	                ContentValues cvv = new ContentValues();
	                cvv.put("uid", its.themeId);
	                cvv.put("title", its.name);
	                cvv.put("thumbnail_path", lockscreenFile.getAbsolutePath());
	                cvv.put("path", its.file.getAbsolutePath());
	    
	                if(!(ccr.getCount()==0)){
	                    conResolver.update(ThemeDatabase.LocalLockscreenColumns.CONTENT_URI, cvv, "uid=?",new String[]{String.valueOf(its.themeId)});
	                }else{
	                    conResolver.insert(ThemeDatabase.LocalLockscreenColumns.CONTENT_URI, cvv);
	                }
	                ccr.close();
	            }
				return its;
			}

			return null;
		} catch (Exception e) {
			// 受检异常原样抛出，无需声明
			throw sneakyThrow(e);
		}
	}

	/**
	 * Works like loadLocalThemeInfos but reads a fixed system directory and skips names containing
	 * "default.theme". It passes isInside true, so every preset theme gets isDownloaded true.
	 */
	public ArrayList<ThemeSet> loadPresetThemeInfos(int offset, int limit) {
		ArrayList<ThemeSet> infoList = new ArrayList<ThemeSet>();
		File themesDir = new File("/system/lib/uitechno/theme/");

		if (!themesDir.exists() || !themesDir.isDirectory()) {
			return null;
		}

		File[] files = themesDir.listFiles();
		if (files == null) {
			return null;
		}

		if(offset >files.length) return null;

        int loadThemesCount = 0;
        if(offset + limit > files.length) 
        	loadThemesCount = files.length;
        else
        	loadThemesCount = offset + limit;
        
        for (int i = offset; i < loadThemesCount; i++) { 
			if (files[i].isFile()) {
				// just load the theme file
                if (files[i].getName().endsWith(THEME_EXT) && !files[i].getName().contains("default.theme")) {
					ThemeSet info = null;
					try {
						info = loadLocalThemeInfo(files[i],true,false);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (info != null) {
						infoList.add(info);
					}
					
					// Same priority handling as in loadLocalThemeInfos, sharing the same request
					// fields, so a request can be satisfied by whichever list scan reaches the
					// file first.
					if(mfilePath != null) {
						for (final ThemeSet loadedInfo : infoList) {
							if(loadedInfo.file.getAbsolutePath().equals(mfilePath)) {
								//回调需在主线程运行，故加入到主消息队列运行
								final ThemeListCallback callback = mCallback;
								mMainThreadHandler.post(new Runnable() {
									@Override
									public void run() {
										ThemeDataStore.getInstance().addThemeSet(100, loadedInfo);
										callback.onListResult(100, 0, 1, true);
									}
								});
								isCallbacked = true;
								mfilePath = null;
								break;
							}
						}
		            //如果当前没有查询到
						if(!isCallbacked) {
							//在原list后与当前位置交换
							for(int j = offset; j < loadThemesCount; j++) {
								if(files[j].getAbsolutePath().equals(mfilePath)) {
									if((i+1) < loadThemesCount) {
										File tmpFile = files[i+1];
										files[i+1] = files[j];
										files[j] = tmpFile;
									}
									else break;
								}
							}
						}
					}
				}
			}
		}

		return infoList;
	}
	
	/**
	 * Arms a one-shot request: later list loads on this instance report the theme at filePath to
	 * callback once it is loaded. Calling this again replaces any pending request and allows
	 * another report.
	 */
	public void movePriority(String filePath,ThemeListCallback callback) {
	    mfilePath = filePath;
	    mCallback = callback;
	    isCallbacked = false;
	}

	/**
	 * Uses the same paging and null rules as the theme list, applied to ".jpg" and ".png" files in
	 * WALLPAPERS_DIR. Every wallpaper is loaded with isAllowBuy false.
	 */
	public ArrayList<ThemeStatus> loadLocalWallpaperInfos(int offset, int limit) {
		ArrayList<ThemeStatus> infoList = new ArrayList<ThemeStatus>();
		File wallpapersDir = new File(ThemeConstants.WALLPAPERS_DIR);

		if (!wallpapersDir.exists() || !wallpapersDir.isDirectory()) {
			return null;
		}

		File[] files = wallpapersDir.listFiles();
		if (files == null) {
			return null;
		}

		int loadCount = 0;
		if(offset > files.length) return null;
	        
	    if((offset + limit) > files.length)
	        loadCount = files.length;
	    else
	        loadCount = offset + limit;
	        
		for (int i = offset; i < loadCount; i++) { 
			if (files[i].isFile()) {
				// just load the wallpaper file
				if (files[i].getName().endsWith(WALLPAPER_EXT_1)|| files[i].getName().endsWith(WALLPAPER_EXT_2)) {
					ThemeStatus info = null;
					try {
						info = loadLocalWallpaperInfo(files[i],false);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (info != null) {
						infoList.add(info);
					}
				}
			}
		}

		return infoList;
	}

	/**
	 * Returns null only when the file does not exist. Otherwise it builds the status object and
	 * upserts the wallpaper table by uid before returning.
	 */
	public ThemeStatus loadLocalWallpaperInfo(File file,boolean isAllowBuy) {
		ThemeStatus its = null;
		if (file.exists()) {
			its = new ThemeStatus();

			its.file = file;
			// Drops the last four characters, so "sea.jpg" gives "sea" as both id and name. This
			// assumes a three-letter extension, as the callers' filters guarantee.
			its.themeId = its.name = file.getName().substring(0, file.getName().length()-4);
			its.packageName = new SimpleDateFormat("yyyy-MM-dd",
					Locale.US).format(new Date(file.lastModified()));
			its.versionName = DeviceUtils.formatFileSize(file.length());
			
			its.tempPath = file.getAbsolutePath();
			its.backupPath = file.getAbsolutePath();
			its.progress = 8;
			its.isPaid	= isAllowBuy;
			
			final SharedPreferences sp = StoreConfig.getInstance().getPreferences();
			String wall_desktop_uid = sp.getString("applywallpaper_desktop", "0");
			String wall_lockscreen_uid = sp.getString("applywallpaper_lockscreen", "0");
			
			// resultCode 1 marks a match with the desktop preference and 2 a match with the
			// lockscreen preference. When both match, the lockscreen check runs second, so
			// resultCode ends as 2.
			if(wall_desktop_uid.equals(its.themeId)){
				its.resultCode = 1;
				its.progress = 16;	
			}
			
			if(wall_lockscreen_uid.equals(its.themeId)){
				its.resultCode = 2;
				its.progress = 16;	
			}
			
			//updateLocal Database
            ContentResolver conResolver = StoreApplication.getContext().getContentResolver();
            Cursor ccr = conResolver.query( ThemeDatabase.LocalWallpaperColumns.CONTENT_URI, null,"uid=?",new String[]{its.themeId}, null);
            ContentValues cvv = new ContentValues();
            cvv.put("uid", its.themeId);
            cvv.put("title", its.name);
            // is_default mirrors isAllowBuy, so wallpapers from loadDefaultWallpaperInfos are
            // stored with "1" and those from WALLPAPERS_DIR with "0".
            cvv.put("is_default", isAllowBuy?"1":"0");
            cvv.put("thumbnail_path", its.file.getAbsolutePath());
            cvv.put("path", its.file.getAbsolutePath());

            if(!(ccr.getCount()==0)){
                conResolver.update(ThemeDatabase.LocalWallpaperColumns.CONTENT_URI, cvv, "uid=?",new String[]{its.themeId});
            }else{
                conResolver.insert(ThemeDatabase.LocalWallpaperColumns.CONTENT_URI, cvv);
            }
            ccr.close();
		}

		return its;
	}
	
	/**
	 * Loads every image in the fixed system wallpaper directory, with no paging, and flags each
	 * one through isAllowBuy true.
	 */
	public ArrayList<ThemeStatus> loadDefaultWallpaperInfos() {
		ArrayList<ThemeStatus> infoList = new ArrayList<ThemeStatus>();
		File wallpapersDir = new File("/system/lib/uitechno/wallpaper");
		if (!wallpapersDir.exists() || !wallpapersDir.isDirectory()) {
			return null;
		}
		File[] files = wallpapersDir.listFiles();
		if (files == null) {
			return null;
		}
		for (int i = 0; i < files.length; i++) { 
			if (files[i].isFile()) {
				// just load the wallpaper file
				if (files[i].getName().endsWith(WALLPAPER_EXT_1)
						|| files[i].getName().endsWith(WALLPAPER_EXT_2)) {
					ThemeStatus info = null;
					try {
						info = loadLocalWallpaperInfo(files[i],true);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (info != null) {
						infoList.add(info);
					}
				}
			}
		}

		return infoList;
	}
	
	public ArrayList<LocalItem> loadLocalFontInfos(int offset, int limit) {
		ArrayList<LocalItem> infoList = new ArrayList<LocalItem>();
		File fontsDir = new File(ThemeConstants.FONTS_DIR);

		if (!fontsDir.exists() || !fontsDir.isDirectory()) {
			return null;
		}

		File[] files = fontsDir.listFiles();
		if (files == null) {
			return null;
		}

		if(offset > files.length) return null;
		
		int loaldCount = 0;
		if(offset + limit > files.length) 
			loaldCount = files.length;
		else 
			loaldCount= offset + limit;
	        
		for (int i = offset; i < loaldCount; i++) {
			if (files[i].isFile()) {
				// just load font file
				if (files[i].getName().endsWith(FONT_EXT)) {
					LocalItem info = null;
					try {
						// With no previous item, the id comes from the downloads database or from
						// the file name.
						info = loadLocalFontInfo(null, files[i],false);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (info != null) {
						infoList.add(info);
					}
				}
			}
		}

		return infoList;
	}

	/**
	 * When pre is given, its themeId and sourceDir replace the parsed id and the database lookup
	 * is skipped. Returns null only for a missing file.
	 */
	public LocalItem loadLocalFontInfo(LocalItem pre,File file,boolean isAllowBuy) {
        LocalItem its = null;
        if (file.exists()) {
            its = new LocalItem();
            its.file = file;
            its.thumbPath = file.getName();
            
            try {
                // Splits at the last underscore: "Roboto_123.ttf" gives name "Roboto" and id
                // "123". Without an underscore, lastIndexOf returns -1, substring throws, the name
                // becomes the file name without its last four characters, and themeId stays null.
                its.name = file.getName().substring(0, file.getName().lastIndexOf("_"));
                its.themeId = file.getName().substring(file.getName().lastIndexOf("_") + 1, file.getName().lastIndexOf("."));
            } catch (Exception e) {
                its.name = file.getName().substring(0, file.getName().length()-4);
            }
            
            its.packageName = new SimpleDateFormat("yyyy-MM-dd",
                    Locale.US).format(new Date(file.lastModified()));
            its.versionName = DeviceUtils.formatFileSize(file.length());
            its.backupPath = file.getAbsolutePath();
            its.progress = 8;
            its.isPaid	=	isAllowBuy;
            
            if(pre != null){
            	its.themeId=pre.themeId;
            	its.sourceDir = pre.sourceDir;
            } else {
            	Cursor c = null;
                DownloadDatabase db = null;
                try {
                	db = new DownloadDatabase(StoreApplication.getContext(), "downloads");
                	c = db.query(null, "file_path=" + DatabaseUtils.sqlEscapeString(file.getAbsolutePath()), null, null);
                	int columnIndex = c.getColumnIndexOrThrow("file_id");
                	c.moveToFirst();
                	its.themeId = c.getString(columnIndex);
        		} catch (Exception e) {
        			// A lookup miss keeps an id already parsed from the file name. Only when none
        			// was parsed does the name become the id. A successful lookup replaces the
        			// parsed id.
        			if (its.themeId == null) {
        				its.themeId = its.name;
        			}
        		}finally {
                    if(c!=null){
                        c.close();
                    }
            		if(db!=null){
            		   db.close();
            		}
            	}
            }
            
            //2.设置预览与安装时图片路径
            its.tempPath = file.getParent()+"/"+its.thumbPath.substring(0,its.thumbPath.length()-4)+"_cover.jpg";
            its.installPath = file.getParent()+"/"+its.thumbPath.substring(0,its.thumbPath.length()-4)+".jpg";
            
			final SharedPreferences sp = StoreConfig.getInstance().getPreferences();
			String uid = sp.getString("applyfont", "0");
			// Uses the same applied rule as themes, read from the "applyfont" preference.
			if(uid.equals(its.themeId)){
			    its.progress = 16;	
			}else if(uid.equals("0")&&its.isPaid){
				its.progress=16;
			}
			
			//将查询到的数据插入至数据库
            ContentResolver conResolver = StoreApplication.getContext().getContentResolver();
            Cursor ccr = conResolver.query( ThemeDatabase.LocalFontColumns.CONTENT_URI, null,"uid=?",new String[]{String.valueOf(its.themeId)}, null);
            ContentValues cvv = new ContentValues();
            cvv.put("uid", its.themeId);
            cvv.put("title", its.name);
            // The author column receives sourceDir, which is only set when a previous item was
            // passed in, and is_default is always "0" for fonts.
            cvv.put("author", its.sourceDir);
            cvv.put("is_default", "0");
            cvv.put("thumbnail_path", its.file.getAbsolutePath());
            cvv.put("path", its.file.getAbsolutePath());

            if(!(ccr.getCount()==0)){
                conResolver.update(ThemeDatabase.LocalFontColumns.CONTENT_URI, cvv, "uid=?",new String[]{String.valueOf(its.themeId)});
            }else{
                conResolver.insert(ThemeDatabase.LocalFontColumns.CONTENT_URI, cvv);
            }
            ccr.close();
        }

        return its;
    }

	public boolean applyTheme(ThemeSet set, ApplyCallBack call) {
	    ThemeLog.debug("applyTheme: " + set.name);
	    return true;
	}
	
	public boolean restoreDefaultTheme() {
	    ThemeLog.debug("restoreDefaultTheme");
	    return true;
	}
	
	public boolean applyWallpaper(ThemeStatus set, ApplyCallBack call, boolean isDesktop, boolean isLockscreen) {
	    ThemeLog.debug("applyWallpaper: " + set.name + ", setToDesktop=" + isDesktop + ",setToLockscreen=" + isLockscreen);
	    return true;
	}
	
	public boolean applyLockscreen(OnlineThemeSet set, ApplyCallBack call) {
	    ThemeLog.debug("applyLockscreen: " + set.name);
	    return true;
	}
	
	public boolean applyIcon(LocalThemeSet set, ApplyCallBack call) {
	    ThemeLog.debug("applyIcon: " + set.name);
	    return true;
	}
	
	public boolean applyFont(LocalItem set, ApplyCallBack call) {
	    ThemeLog.debug("applyFont: " + set.name);
	    return true;
	}

	/**
	 * Rethrows any Throwable, checked ones included, without wrapping it or declaring it, because
	 * the cast to the type parameter is unchecked. The declared RuntimeException return type lets
	 * callers write "throw sneakyThrow(e)", so the compiler sees the path end.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
	    throw (T) thrown;
	}
	
	public interface ApplyCallBack {
	    /**
	     * Called when begin to copy a wallpaper etc.
	     */
	    public void onApplyPreExecute();
	    
	    /**
	     * Called when Apply Success
	     */
	    public void onApplySuccess(String path);
	    
	    public void onApplyFail();
	    
	    /**
	     * Error handler
	     */
	    public void onError(String errorMsg);
	}
}
