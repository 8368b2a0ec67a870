/*
 * Finds the storage root where theme and APK files live, matches launcher components to theme icon
 * keys, and normalizes resource paths taken from theme packages. getStoragePath asks
 * StorageManager, through reflection, for a mounted removable volume first and a mounted
 * non-removable one second. getThemeDirectory, deleteThemeFiles and getApkDirectory then append
 * fixed suffixes to that root. matchAppKey turns a component and package name into a value from
 * appKeyMap, and most results pass through claimName, so the shared usedNames set hands each name
 * out at most once while it stays recorded. mapSystemActivities must run before
 * getActivityForClass can return anything, because it fills classNameToActivity from package
 * manager queries.
 */
package com.velvotia.android.launcher2.theme;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.velvotia.android.launcher2.LauncherAppstate;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Every member is static, so the path fields, the lookup maps and usedNames are shared by all
 * callers in the process.
 */
@TargetApi(3)
public class ThemeHelper {
	
	/**
	 * resolveThemeDirectory overwrites this on every call with the storage root plus
	 * usingThemeDirName, whether or not that directory exists, so the initial value only holds
	 * until the first lookup.
	 */
	public static String themeDataPath = "data/data/velvotia_theme";
	/**
	 * Appended directly to a storage root that has no trailing slash, hence the leading slash;
	 * deleteThemeFiles builds the same path, so both work on one directory.
	 */
	public static String usingThemeDirName ="/Velvotia/using_theme_files";
    /**
     * getApkDirectory appends this and then a trailing slash.
     */
    public static String apkDirName = "/Velvotia/apk" ;
	/**
	 * mapSystemActivities fills this with lowercased activity class names as keys;
	 * getActivityForClass lowercases its argument, so lookups ignore case.
	 */
	private static HashMap<String, String> classNameToActivity = new HashMap<String, String>();
	private static HashMap<String, String> packageNameToActivity = new HashMap<String, String>();
	
	/* App keys mapped to the names returned by matchAppKey. */
	private static HashMap<String, String> appKeyMap = new HashMap<String, String>();
	/**
	 * Keys are the lookup words used in matchAppKey and values are what it returns. Most values
	 * equal their key, but calculator yields calculator2 and projectsActivity yields a full class
	 * name, so callers receive the value, not the key.
	 */
	static
	{
		// email, hash map to email
		appKeyMap.put("email", "email");
		// calendar
		appKeyMap.put("calendar", "calendar");
		// gallery
		appKeyMap.put("gallery3d", "gallery3d");
		// camera
		appKeyMap.put("camera", "camera");
		// music
		appKeyMap.put("music", "music");
		// settings
		appKeyMap.put("settings", "settings");
		// calculator
		appKeyMap.put("calculator", "calculator2");
		// deskclock
		appKeyMap.put("deskclock", "deskclock");
		// mms
		appKeyMap.put("mms", "mms");
		// contacts
		appKeyMap.put("contacts", "contacts");
		//projectsActivity
		appKeyMap.put("projectsActivity", "com.android.videoeditor.ProjectsActivity");
		appKeyMap.put("voiceDialerActivity", "com.android.videoeditor.VoiceDialerActivity");
		//gesture
		appKeyMap.put("gesture", "gesture");
		//customlocale2
		appKeyMap.put("customlocale2", "customlocale2");
		//development
		appKeyMap.put("development", "development");
		//development_settings
		appKeyMap.put("development_settings", "development_settings");
		//dialer 
		appKeyMap.put("dialer", "dialer");
		//browser
		appKeyMap.put("browser", "browser");
		//filemanager
		appKeyMap.put("filemanager", "filemanager");
		//videoeditor
		appKeyMap.put("videoeditor", "videoeditor");
		//providers.downloads.ui
		appKeyMap.put("providers.downloads.ui", "providers.downloads.ui");
		//quicksearchbox
		appKeyMap.put("quicksearchbox", "quicksearchbox");
		//maps
		appKeyMap.put("maps","maps");
		//appstore
		appKeyMap.put("appstore","appstore");
		//notes
		appKeyMap.put("notes", "notes");
		//theme store
		appKeyMap.put("themestore","themestore");
	}

	/**
	 * Holds each name that claimName has handed out; nothing in this class removes entries, so a
	 * name stays claimed until some caller clears the set.
	 */
	public static HashSet<String> usedNames = new HashSet<String>();

	/**
	 * Returns the using-theme directory under the storage root when it already exists, and
	 * otherwise the default directory from ThemePaths.
	 */
	public static String getThemeDirectory(Context context) {
		String themePath = resolveThemeDirectory(context);
		if (themePath == null) {
			themePath = ThemePaths.getDefaultThemeDir();
		}
		return themePath;
	}
	
	private static String resolveThemeDirectory(Context context) {
		// Rebuilt on each call; for example the root /storage/sdcard1 gives
		// /storage/sdcard1/Velvotia/using_theme_files, which is also stored in themeDataPath.
		themeDataPath = getStoragePath(context) + usingThemeDirName;
		File fileDir = new File(themeDataPath);
		if (fileDir.exists()) {
			return themeDataPath;
		}
		// Null makes getThemeDirectory fall back to the default theme directory.
		return null;
	}
	
	public static void deleteThemeFiles(Context context) {
		File dir = new File(getStoragePath(context) + usingThemeDirName);
		// The isDirectory check keeps a plain file at this path away from the recursive delete; a
		// missing directory leaves nothing to do.
		if (dir.exists() && dir.isDirectory()) {
			ThemeFiles.deleteRecursively(dir);
		}
	}



    /*get apk files dir*/
    public static String getApkDirectory(){
        // Uses the application-wide context from LauncherAppstate, since this method takes no
        // context argument.
        String storagePath = getStoragePath(LauncherAppstate.getContext());
        // getStoragePath gives null when no mounted volume is found by either lookup; the primary
        // external storage directory then serves as the root.
        if (storagePath == null) {
            storagePath = Environment.getExternalStorageDirectory().getPath();
        }
        // Example: the root /mnt/sdcard gives /mnt/sdcard/Velvotia/apk/, which ends in a slash so
        // a file name can be appended directly.
        return storagePath + apkDirName + "/";
    }

    public static String getActivityForClass(String intentAction) {
        // Returns null unless mapSystemActivities has already stored this lowercased name; a null
        // argument throws on toLowerCase.
        return classNameToActivity.get(intentAction.toLowerCase());
    }

    public static String getThemeForPackage(String componentName) {
        return packageNameToActivity.get(componentName.toLowerCase());
    }
	
	// Returns the name only the first time it is claimed, null afterwards.
	private static String claimName(String name) {
		// The first call with a name adds it and returns it; each later call with the same name
		// returns null.
		if (usedNames.contains(name)) {
			return null;
		} else {
			usedNames.add(name);
			return name;
		}
	}
	
    /**
     * Branches are tested top to bottom and only the first match runs, so order settles overlaps:
     * .development_settings is tested before .development because the shorter string is inside the
     * longer one. The contains tests are case-sensitive, while the equalsIgnoreCase tests are not.
     * Null arguments throw. The result is null when nothing matches, or when the matched name was
     * already claimed.
     */
    public static String matchAppKey(String componentName, String packageName) {
    	String matched = null;
    	// Exact matches for known dialer and contacts entry points come first, so the looser
    	// substring tests below never reclassify them.
    	if(packageName.equalsIgnoreCase("com.android.dialer")
    			&& componentName.equalsIgnoreCase("com.android.dialer.TwelveKeyDialer")) {
    		matched = claimName(appKeyMap.get("dialer"));
    	}else if(packageName.equalsIgnoreCase("com.android.contacts")
    			&& componentName.equalsIgnoreCase("com.android.contacts.DialtactsContactsEntryActivity")) {
    		matched = claimName(appKeyMap.get("contacts"));
    	}else if(componentName.equalsIgnoreCase("com.zenlalio.android.contacts.dial.DialActivity")
    			&& packageName.equalsIgnoreCase("com.android.mms")) {
    		matched = claimName(appKeyMap.get("dialer"));
    	}else if(componentName.contains(".email") || packageName.contains(".email")
    			|| packageName.equals("com.google.android.gm")
    			|| packageName.equals("com.tencent.androidqqmail")
    			|| packageName.equals("com.netease.mail")
    			|| packageName.equals("ru.mail.mailapp")
    			|| packageName.equals("com.netease.mobimail")
    			|| packageName.equals("com.yahoo.mobile.client.android.mail")) {
    		matched = claimName(appKeyMap.get("email"));
    	}else if(componentName.contains(".calendar") || packageName.contains(".calendar")
    			|| packageName.equals("com.google.android.calendar")
    			|| packageName.equals("oms.mmc.fortunetelling.gmpay.almanac2")
    			|| packageName.equals("cn.etouch.ecalendar2")) {
    		// calendar, calculator, deskclock and themestore skip claimName, so any number of
    		// components can receive these names.
    		matched = appKeyMap.get("calendar");
    	}else if(componentName.contains(".gallery3d") || packageName.contains(".gallery3d")
    			|| packageName.contains(".photos")
    			|| packageName.equals("com.google.android.apps.photos")) {
    		// Inside the gallery and photos branch, the camera launcher component gets the camera
    		// name, and every other component gets gallery3d.
    		if("com.android.gallery3d.app.GalleryActivity".equalsIgnoreCase(componentName)) {
        		matched = claimName(appKeyMap.get("gallery3d"));
        	}else if("com.android.camera.CameraLauncher".equalsIgnoreCase(componentName)) {
        		matched = claimName(appKeyMap.get("camera"));
        	}else {
        		matched = claimName(appKeyMap.get("gallery3d"));
        	}
    	}else if(componentName.contains(".camera") || packageName.contains(".camera")
    			|| packageName.equals("com.google.android.googlecamera")) {
    		matched = claimName(appKeyMap.get("camera"));
    	}else if(componentName.contains(".calculator") || packageName.contains(".calculator")) {
    		matched = appKeyMap.get("calculator");
    	}else if(componentName.contains(".deskclock") || packageName.contains(".deskclock") || packageName.contains("com.oppo.alarmclock")
    			|| componentName.contains("yulong.xtime.ui.main.XTimeActivity")) {
    		matched = appKeyMap.get("deskclock");
    	}else if(packageName.contains(".mms") || packageName.contains("com.google.android.apps.messaging")) {
    		// Example: package com.android.mms with component com.android.mms.ui.ConversationList
    		// contains neither .contacts nor dial, so mms is claimed; a second component reaching
    		// this point then gets null.
    		if(componentName.contains(".contacts")) {
    			matched = claimName(appKeyMap.get("contacts"));
    		}else if(componentName.contains("dial")){
    			matched = claimName(appKeyMap.get("dialer"));
    		}else {
    			matched = claimName(appKeyMap.get("mms"));
    		}
    	}else if(packageName.contains("com.zenlalio.coolmessage")) {
    		if(componentName.contains(".mms")) {
    			matched = claimName(appKeyMap.get("mms"));
    		}else if(componentName.contains(".contacts") && !componentName.contains(".dial")) {
    			matched = claimName(appKeyMap.get("contacts"));
    		} else if(componentName.contains(".dial")) {
    			matched = claimName(appKeyMap.get("dialer"));
    		}
    	}else if(packageName.contains(".contacts")) {
    		if(componentName.contains(".mms")) {
    			matched = claimName(appKeyMap.get("mms"));
    		}else if(componentName.contains("dial")){
    			matched = claimName(appKeyMap.get("dialer"));
    		}else {
    			matched = claimName(appKeyMap.get("contacts"));
    		}
    	}else if(componentName.contains(".ProjectsActivity") || packageName.contains(".ProjectsActivity")) {
    		matched = claimName(appKeyMap.get("projectsActivity"));
    	}else if(componentName.contains(".VoiceDialerActivity") || packageName.contains(".VoiceDialerActivity")) {
    		matched = claimName(appKeyMap.get("voiceDialerActivity"));
    	}else if(componentName.contains(".gesture") || packageName.contains(".gesture")) {
    		matched = claimName(appKeyMap.get("gesture"));
    	}else if(componentName.contains(".development_settings") || packageName.contains(".development_settings")) {
    		matched = claimName(appKeyMap.get("development_settings"));
    	}else if(componentName.contains(".development") || packageName.contains(".development")) {
    		matched = claimName(appKeyMap.get("development"));
    	}else if(componentName.contains(".dialer") || packageName.contains(".dialer")) {
    		matched = claimName(appKeyMap.get("dialer"));
    	}else if(componentName.contains(".browser") || packageName.contains(".browser") || packageName.contains(".chrome")) {
    		// This single browser component is left unmatched, and browser is not claimed for it.
    		if(!componentName.equalsIgnoreCase("com.opera.mini.android.Browser")) {
    			matched = claimName(appKeyMap.get("browser"));
    		}
    	}else if(componentName.contains(".filemanager") || packageName.contains(".filemanager") || packageName.equals("net.micode.fileexplorer")) {
    		matched = claimName(appKeyMap.get("filemanager"));
    	}else if(componentName.contains(".video") || packageName.contains(".video")) {
    		// Any .video substring leads here, so video players as well as the editor claim the
    		// videoeditor name.
    		matched = claimName(appKeyMap.get("videoeditor"));
    	}else if(componentName.contains(".providers.downloads.ui") || packageName.contains(".providers.downloads.ui")) {
    		matched = claimName(appKeyMap.get("providers.downloads.ui"));
    	}else if(componentName.contains(".quicksearchbox") || packageName.contains(".quicksearchbox") || packageName.equals("com.baidu.searchbox")) {
    		matched = claimName(appKeyMap.get("quicksearchbox"));
    	}else if(componentName.contains(".contacts") || packageName.contains(".contacts")) {
    		if(packageName.contains(".dial") || componentName.contains(".dial") || componentName.contains("dial")) {
    			matched = claimName(appKeyMap.get("dialer"));
    		}else if(componentName.contains(".mms")) {
    			matched = claimName(appKeyMap.get("mms"));
    		}else {
    			matched = claimName(appKeyMap.get("contacts"));
    		}
    	}else if(componentName.contains(".settings") || packageName.contains(".settings")) {
    		matched = claimName(appKeyMap.get("settings"));
    	}else if(componentName.contains(".music") || packageName.contains(".music")) {
    		matched = claimName(appKeyMap.get("music"));
    	}else if(componentName.contains(".mail") || packageName.contains(".mail")) {
    		// A generic .mail fallback after the specific email packages above; it claims the same
    		// email name.
    		matched = claimName(appKeyMap.get("email"));
    	}else if(packageName.equals("com.google.android.apps.maps") || packageName.equals("com.autonavi.minimap") || packageName.equalsIgnoreCase("com.baidu.BaiduMap")) {
    		matched = claimName(appKeyMap.get("maps"));
    	}else if(packageName.equalsIgnoreCase("com.android.vending") || packageName.equalsIgnoreCase("com.lenovo.leos.appstore")
				|| packageName.equalsIgnoreCase("com.zenlalio.android.coolmart") || packageName.equalsIgnoreCase("com.xiaomi.market")
				|| packageName.equalsIgnoreCase("com.gionee.aora.market") || packageName.equalsIgnoreCase("zte.com.market")
				|| packageName.equalsIgnoreCase("com.bbk.appstore")) {
			matched = claimName(appKeyMap.get("appstore"));
		}else if(packageName.contains(".note") || packageName.equalsIgnoreCase("com.google.android.keep")
				|| packageName.contains(".memo")) {
			matched = claimName(appKeyMap.get("notes"));
		}else if(componentName.equalsIgnoreCase("com.quadetia.themestore.view.mainactivity")) {
			matched = appKeyMap.get("themestore");
		}
		
    	return matched;
    }

	// Cuts "-v..." qualifiers off path segments; hdpi segments become drawable-xxhdpi.
	public static String normalizeResourcePath(String fileName) {
		String tempfileName = "";
		// split drops trailing empty segments, so a trailing slash is lost, while a leading slash
		// survives as an empty first segment.
		String[] names = fileName.split("/");
		for (int i = 0; i < names.length; i++) {
			if (names[i].contains("-v")) {
				int end = names[i].indexOf("-v");
				names[i] = names[i].substring(0, end);
				if(names[i].contains("hdpi")) {
					names[i]="drawable-xxhdpi";
				}
			}
			if (i == names.length - 1) {
				tempfileName += names[i];
			} else {
				tempfileName += (names[i] + "/");
			}
		}
		// An empty join happens for input such as a lone slash, which splits into no segments; the
		// original string is then returned.
		if (tempfileName.equals("")) {
			tempfileName = fileName;
		}
		return tempfileName;
	}

    /**
     * MAPPING OF SYSTEM ACTIVITIES TO ACTIONS.
     * Gets the activity name for certain common activity actions
     *
     * @param context - to get the android package manager.
     */
    public static void mapSystemActivities(Context context) {
        // Each intent below is resolved to one system activity, and its action chooses the fixed
        // activity name that is recorded.
        ArrayList<Intent> listOfActionsToCheckFor = new ArrayList<Intent>();
        Intent dialer = new Intent();
        dialer.setAction(Intent.ACTION_DIAL);
        dialer.addCategory(Intent.CATEGORY_LAUNCHER);
        listOfActionsToCheckFor.add(dialer);
        Intent messages = new Intent();
        messages.setAction(Intent.ACTION_VIEW);
        messages.setType("vnd.android-dir/mms-sms");
        listOfActionsToCheckFor.add(messages);
        Intent contacts = new Intent();
        contacts.setAction(Intent.ACTION_GET_CONTENT);
        contacts.setType("vnd.android.cursor.item/phone");
        listOfActionsToCheckFor.add(contacts);
        Intent gallery = new Intent();
        gallery.setAction("");
        listOfActionsToCheckFor.add(gallery);
        Intent camera = new Intent();
        camera.setAction(Intent.ACTION_CAMERA_BUTTON);
        listOfActionsToCheckFor.add(camera);
        Intent music = new Intent();
        music.setAction("");
        listOfActionsToCheckFor.add(music);
        Intent video = new Intent();
        video.setAction("");
        listOfActionsToCheckFor.add(video);
        Intent settings = new Intent();
        settings.setAction("");
        listOfActionsToCheckFor.add(settings);

        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfoAllList;

        int appFlags = 0;
        for (Intent iterIntent : listOfActionsToCheckFor) {

            ResolveInfo resInfo = null;
            String componentName = null;
            // GET_INTENT_FILTERS asks the package manager to include the matching filter data in
            // each ResolveInfo.
            resolveInfoAllList = pm.queryIntentActivities(iterIntent, PackageManager.GET_INTENT_FILTERS);
            for (ResolveInfo info :  resolveInfoAllList) {
                appFlags = info.activityInfo.applicationInfo.flags;
                // Only activities from applications with FLAG_SYSTEM count; other applications are
                // skipped.
                if ((appFlags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    continue;
                }
                resInfo = info;
                String packageName = info.activityInfo.packageName;

                pm.getLaunchIntentForPackage(packageName);
                try {
                    // A NameNotFoundException here only prints a stack trace, and the activity is
                    // still recorded below.
                    pm.getApplicationInfo(packageName, PackageManager.GET_ACTIVITIES);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // Get the activity name
                componentName = info.activityInfo.name.toLowerCase();

                // Stops at the first system activity, so the order returned by
                // queryIntentActivities decides which class is recorded.
                break;
            }
            // No system activity resolved this intent, so nothing is stored for it.
            if (resInfo == null || componentName == null) {
                continue;
            }

            // Keys are the lowercased resolved class names and values are fixed activity names; a
            // later intent that resolves to the same class overwrites the earlier entry.
            if (iterIntent.getAction().equals(Intent.ACTION_DIAL)) {
                classNameToActivity.put(componentName, "com.android.dialer.DialtactsActivity");
            } else if (iterIntent.getAction().equals(Intent.ACTION_VIEW)) {
                classNameToActivity.put(componentName, "com.android.mms.ui.ConversationList");

            } else if (iterIntent.getAction().equals(Intent.ACTION_GET_CONTENT)) {
                classNameToActivity.put(componentName, "com.android.contacts.activities.PeopleActivity");

            }else if (iterIntent.getAction().equals("")) {
                classNameToActivity.put(componentName, "com.android.gallery3d.app.gallery");

            } else if (iterIntent.getAction().equals(Intent.ACTION_CAMERA_BUTTON)) {
                classNameToActivity.put(componentName, "com.android.camera.camera");

            }else if (iterIntent.getAction().equals("")) {
                classNameToActivity.put(componentName, "com.android.music.musicplayertab");

            }else if (iterIntent.getAction().equals("")) {
                classNameToActivity.put(componentName, "com.android.gallery3d.app.galleryforvideo");

            }
			else if (iterIntent.getAction().equals("")) {
				classNameToActivity.put(componentName, "com.android.settings.settings");

			}

        }

  }


    /**
     * Prefers a mounted removable volume and otherwise takes a mounted non-removable one; null
     * results from the lookups pass straight through to the caller.
     */
    public static String getStoragePath(Context context){
        String storagePath;
        if(hasExternalStorage(context)){
            storagePath=getExternalStoragePath(context);

        } else{

            storagePath=getInternalStoragePath(context);
        }

        return storagePath;
    }
    public static boolean hasExternalStorage( Context service ){
        // True means at least one removable volume reports MEDIA_MOUNTED, which is the same test
        // getExternalStoragePath applies.
        return isExternalStorageMounted(service);
    }
    /**
     * Scans every volume and keeps overwriting result, so with several mounted removable volumes
     * the last one in the list wins. A null state for a removable volume ends the scan early and
     * returns whatever was found before it; any exception gives null.
     */
    public static String getExternalStoragePath( Context service )
    {
        StorageManager sm;
        StorageVolume[] volumeStorages;
        String strStorageState;
        String result;

        result = null;
        try
        {
            sm = (StorageManager)service.getSystemService(Context.STORAGE_SERVICE);
            if( sm == null )
                return result;

            volumeStorages = getVolumeList( sm );
            if( volumeStorages == null )
                return result;

            for( int i = 0, count = volumeStorages.length; i < count; i++ )
            {
                if( true == volumeStorages[i].isRemovable() )
                {
                    strStorageState = getVolumeState( sm, volumeStorages[i].getPath() );
                    if( strStorageState == null )
                        return result;

                    if( strStorageState.equals( Environment.MEDIA_MOUNTED ) == true )
                    {
                        result = volumeStorages[i].getPath();


                    }
                }
            }
        }
        catch( Exception e )
        {
            result = null;
        }

        return result;
    }

    /**
     * Unlike getExternalStoragePath, this returns true at the first mounted removable volume. A
     * null state ends the scan with false, and exceptions are swallowed and also give false.
     */
    public static boolean isExternalStorageMounted( Context service ){
        StorageManager sm;
        StorageVolume[] volumeStorages;
        String strStorageState;
        boolean result;

        result = false;
        try
        {
            sm = (StorageManager)service.getSystemService(Context.STORAGE_SERVICE);
            if( sm == null )
                return result;

            volumeStorages = getVolumeList( sm );
            if( volumeStorages == null )
                return result;

            for( int i = 0, count = volumeStorages.length; i < count; i++ )
            {
                if( true == volumeStorages[i].isRemovable() )
                {
                    strStorageState = getVolumeState( sm, volumeStorages[i].getPath() );
                    if( strStorageState == null )
                        return result;

                    if( strStorageState.equals( Environment.MEDIA_MOUNTED ) == true )
                        return true;
                }
            }
        }
        catch( Exception e )
        {
        }

        return result;
    }

    /**
     * Mirrors getExternalStoragePath for non-removable volumes: the last mounted one wins, a null
     * state stops the scan with the result so far, and an exception gives null.
     */
    public static String getInternalStoragePath( Context service )
    {
        StorageManager sm;
        StorageVolume[] volumeStorages;
        String strStorageState;
        String result;

        result = null;
        try
        {
            sm = (StorageManager)service.getSystemService(Context.STORAGE_SERVICE);
            if( sm == null )
                return result;

            volumeStorages = getVolumeList( sm );
            if( volumeStorages == null )
                return result;

            for( int i = 0, count = volumeStorages.length; i < count; i++ )
            {
                if( false == volumeStorages[i].isRemovable() )
                {
                    strStorageState = getVolumeState( sm, volumeStorages[i].getPath() );
                    if( strStorageState == null )
                        return result;

                    if( strStorageState.equals( Environment.MEDIA_MOUNTED ) == true )
                        result = volumeStorages[i].getPath();
                }
            }
        }
        catch( Exception e )
        {
            result = null;
        }

        return result;
    }

    /**
     * Calls StorageManager.getVolumeList through reflection; any failure prints a stack trace and
     * returns null, which the three scans treat as having no volumes.
     */
    private static StorageVolume[] getVolumeList( Object sm )
    {
        StorageVolume[] result;
        Method method;
        Class<?> classStorageManager;

        result = null;

        try
        {
            classStorageManager = Class.forName( "android.os.storage.StorageManager" );
            method = classStorageManager.getMethod( "getVolumeList" );
            result = (StorageVolume[])method.invoke( sm );


        }
        catch( Exception e )
        {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Calls getVolumeState(String) through reflection for one mount path; a failure gives null,
     * which makes the calling scan stop early.
     */
    private static String getVolumeState( Object sm, String mountPoint )
    {
        String result;
        Method method;
        Class<?> classStorageManager;

        result = null;

        try
        {
            classStorageManager = Class.forName( "android.os.storage.StorageManager" );
            method = classStorageManager.getMethod( "getVolumeState",  new Class[] { String.class } );
            result = (String)method.invoke( sm, mountPoint );


        }
        catch( Exception e )
        {
            e.printStackTrace();
        }

        return result;
    }




}
