/*
 * Sorts the device's launcher activities into named categories such as dialer, contacts, mms,
 * camera or browser, and keeps the first activity found for each category. scanLauncherActivities
 * asks the package manager for launcher activities and passes each package and class name to
 * classify. classify works through an ordered chain of substring and exact-name tests, and the
 * first test that matches decides the category. Results are kept in static fields: categoryMap
 * maps a category to a "package;class" key, seenKeys records the categories already claimed, and
 * otherApps collects keys that pass every test.
 */
package com.velvotia.android.launcher2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class LauncherAppClassifier {    
	/**
	 * Maps a category name to a "package;class" key; every write happens only after markSeen has
	 * claimed the category, so the first activity wins.
	 */
	public static HashMap<String,String> categoryMap = new HashMap<String, String>();
	/**
	 * Names of the categories already claimed; nothing here clears it, so claims carry over to any
	 * later scan.
	 */
	public static HashSet<String> seenKeys = new HashSet<String>();
	/**
	 * Keys of activities that passed every category test, in scan order; unlike categoryMap, it
	 * has no claim check.
	 */
	public static ArrayList<String> otherApps = new ArrayList<String>();

    public static void scanLauncherActivities(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent activityIntent = new Intent(Intent.ACTION_MAIN, null);
        activityIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> activities = packageManager.queryIntentActivities(activityIntent, 0);
        // An exception while classifying ends the loop without notice; activities after it stay
        // unclassified and earlier results remain.
        try{
	        for (ResolveInfo resolveInfo: activities) {
	        	String pkgName = resolveInfo.activityInfo.packageName;
	        	String clsName = resolveInfo.activityInfo.name; 
	        	classify(clsName, pkgName);
	        }
        }catch(Exception e ){
        	
        }
    }
    
    /**
     * Test-and-claim: returns true if the key was already claimed, otherwise records it and
     * returns false, so "!markSeen(x)" means "x was free and is now taken". This side effect
     * happens even when the call sits inside a condition.
     */
    private static boolean markSeen(String key){
    	boolean b = false;
    	if(seenKeys.contains(key)){
    		b = true;
    	}else{
    		b = false;
    		seenKeys.add(key);
    	}
    	return b;
    }
    
    private static void classify(String clsName, String pkgName){
    	// The key joins package and class with a semicolon, e.g.
    	// "com.android.calculator2;com.android.calculator2.Calculator"; categoryMap and otherApps
    	// store this value.
    	String key = pkgName + ";" + clsName;
    	// Lowercasing makes the contains tests below case-insensitive; the literals that contain
    	// capitals are compared with equalsIgnoreCase.
    	String clsN = clsName.toLowerCase();
    	String pkgN = pkgName.toLowerCase();
		// Three exact package/class pairs are checked first, so they win over the broader
		// substring rules further down.
		if(pkgN.equalsIgnoreCase("com.android.dialer") && clsN.equalsIgnoreCase("com.android.dialer.TwelveKeyDialer")){
			if(!markSeen("dialer"))
				categoryMap.put("dialer", key);
		}else if(pkgN.equalsIgnoreCase("com.android.contacts") && clsN.equalsIgnoreCase("com.android.contacts.DialtactsContactsEntryActivity")){
			if(!markSeen("contacts"))
				categoryMap.put("contacts", key);
		}else if(clsN.equalsIgnoreCase("com.zenlalio.android.contacts.dial.DialActivity") && pkgN.equalsIgnoreCase("com.android.mms")){
			if(!markSeen("dialer"))
				categoryMap.put("dialer", key);				
		}	
		else if(!(clsN.contains(".email") || pkgN.contains(".email")
						|| pkgN.equals("com.google.android.gm") || pkgN.equals("com.tencent.androidqqmail") 
						|| pkgN.equals("com.netease.mail") || pkgN.equals("ru.mail.mailapp")
						|| pkgN.equals("com.netease.mobimail") || pkgN.equals("com.yahoo.mobile.client.android.mail"))){
			// Reached only when the email test failed. Each nested test rules out one category, so
			// order decides ties: a name containing both ".email" and ".calendar" is claimed as
			// email.
			if(!(clsN.contains(".calendar") || pkgN.contains(".calendar")
					|| pkgN.equals("com.google.android.calendar") || pkgN.equals("oms.mmc.fortunetelling.gmpay.almanac2") 
					|| pkgN.equals("cn.etouch.ecalendar2") ))
			{
				if(!(clsN.contains(".gallery3d") || pkgN.contains(".gallery3d")
						|| pkgN.contains(".photos") || pkgN.equals("com.google.android.apps.photos")))
					{
						if(!(clsN.contains(".camera") || pkgN.contains(".camera") 
								|| pkgN.equals("com.google.android.googlecamera")))
							{
								// Example:
								// "com.android.calculator2;com.android.calculator2.Calculator"
								// fails the email, calendar, gallery3d and camera tests and
								// matches here. The first such app claims calculator; a second one
								// is dropped and is not added to otherApps.
								if(!(clsN.contains(".calculator") || pkgN.contains(".calculator")))
								{
									if(!(clsN.contains(".deskclock") || pkgN.contains(".deskclock") || pkgN.contains("com.oppo.alarmclock")
											|| clsN.contains("yulong.xtime.ui.main.xtimeactivity")))
									{
										// Packages containing ".mms", and the messaging package,
										// go to the mms branch below, which may still assign
										// contacts or dialer based on the class name.
										if(!(pkgN.contains(".mms") || pkgN.contains("com.google.android.apps.messaging")))
										{
											 // Activities in this package are split by class: .mms
											 // first, then .contacts without .dial, then .dial. A
											 // class matching none of these is recorded nowhere.
											 if(pkgN.contains("com.zenlalio.coolmessage")){//coolmms
												 if(clsN.contains(".mms")){
													 if(!markSeen("mms"))
														 categoryMap.put("mms", key);
												 }else if(clsN.contains(".contacts") && !clsN.contains(".dial")){
													 if(!markSeen("contacts"))
														 categoryMap.put("contacts", key);
												 }else if(clsN.contains(".dial")){
													 if(!markSeen("dialer"))
														 categoryMap.put("dialer", key);
												 }
											 }else if(pkgN.contains(".contacts")){
												 if(clsN.contains(".mms")){
													 if(!markSeen("mms")){
														 categoryMap.put("mms", key);
														 return;
													 }
												 }else if(clsN.contains("dial")){
													 if(!markSeen("dialer")){
														 categoryMap.put("dialer", key);
														 return;
													 }
												 }
												 if(!markSeen("contacts"))
													 categoryMap.put("contacts", key);
											 }
											 else 
											 {
												if(!(clsN.contains(".projectsactivity") || pkgN.contains(".projectsactivity")))
												{
													if(!(clsN.contains(".voicedialeractivity") || pkgN.contains(".voicedialeractivity")))
													{
														if(!(clsN.contains(".gesture") || pkgN.contains(".gesture")))
														{
															// Passes when the names lack ".development" or
															// contain ".development_settings". The next test
															// sends development_settings names to their own
															// category, so only plain ".development" names reach
															// the outer else.
															if(!(clsN.contains(".development") || pkgN.contains(".development")) || clsN.contains(".development_settings") || pkgN.contains(".development_settings")){
																if(!(clsN.contains(".development_settings")|| pkgN.contains(".development_settings"))){
																	if(!(clsN.contains(".dialer")|| pkgN.contains(".dialer"))){
																		if(!(clsN.contains(".browser")|| pkgN.contains(".browser")|| pkgN.contains(".chrome"))){
																			if(!(clsN.contains(".filemanager") || pkgN.contains(".filemanager") || pkgN.equals("net.micode.fileexplorer"))){
																				if(!(clsN.contains(".video") || pkgN.contains(".video"))){
																					if(!(clsN.contains(".providers.downloads.ui") || pkgN.contains(".providers.downloads.ui"))){
																						if(!(clsN.contains(".quicksearchbox") || pkgN.contains(".quicksearchbox") || pkgN.equals("com.baidu.searchbox"))){
																							if(!(clsN.contains(".contacts") || pkgN.contains(".contacts"))){
																								if(!(clsN.contains(".settings") || pkgN.contains(".settings"))){
																									if(!(clsN.contains(".music") || pkgN.contains(".music"))){
																										if(!(clsN.contains(".mail") || pkgN.contains(".mail"))){
																											if(!(pkgN.equals("com.google.android.apps.maps")
																													|| pkgN.equals("com.autonavi.minimap") 
																													|| pkgN.equalsIgnoreCase("com.baidu.BaiduMap")))
																											{
																												if(!(pkgN.equalsIgnoreCase("com.android.vending")
																														||pkgN.equalsIgnoreCase("com.lenovo.leos.appstore")
																														|| pkgN.equalsIgnoreCase("com.zenlalio.android.coolmart")
																														|| pkgN.equalsIgnoreCase("com.xiaomi.market")
																														|| pkgN.equalsIgnoreCase("com.gionee.aora.market")
																														|| pkgN.equalsIgnoreCase("zte.com.market")
																														|| pkgN.equalsIgnoreCase("com.bbk.appstore")))
																												{
																													if(!(pkgN.contains(".note")
																														|| pkgN.equalsIgnoreCase("com.google.android.keep")
																														|| pkgN.contains(".memo")))
																													{
																														// At this depth only the theme store class gets a
																														// category; every other activity that got this far
																														// is uncategorised and appended to otherApps.
																														if(clsN.equalsIgnoreCase("com.quadetia.themestore.view.mainactivity"))
																														{
																															if(!markSeen("themestore"))
																																categoryMap.put("themestore", key);
																														}else{
																															otherApps.add(key);
																														}
																													}else{//notes..
																														if(!markSeen("notes"))
																															categoryMap.put("notes", key);
																													}			
																												}else{//appstores
																													if(!markSeen("appstore"))
																														categoryMap.put("appstore", key);
																												}
																											}
																											else
																											{//maps
																												if(!markSeen("maps"))
																													categoryMap.put("maps", key);
																											}							
																									}else{//mail
																										if(!markSeen("email")){
																											categoryMap.put("email", key);																									
																										}
																									}	
																								}else{//music
																									if(!markSeen("music"))
																										categoryMap.put("music", key);
																								}
																							}else{//settings
																								if(!markSeen("settings"))
																									categoryMap.put("settings", key);
																							}
																						}else{//contacts 
																							// Short-circuit evaluation matters here. For a
																							// dial-like name, markSeen("dialer") runs inside the
																							// condition and claims dialer; if it was free, the
																							// else branch stores the key. If it was already
																							// taken, the activity is handled as mms or contacts.
																							if(!((pkgN.contains(".dial") 
																									|| clsN.contains(".dial") || clsN.contains("dial")))||markSeen("dialer")){
																									// markSeen runs only for .mms classes; if mms is
																									// already claimed, the activity falls to the
																									// contacts claim.
																									if(clsN.contains(".mms") && !markSeen("mms")){
																										categoryMap.put("mms", key);
																									}else if(!markSeen("contacts"))
																										categoryMap.put("contacts", key);
																									
																								}else{
																									categoryMap.put("dialer", key);	
																								}
																						}
																					}else{//search
																						if(!markSeen("quicksearchbox")){
																							categoryMap.put("quicksearchbox", key);
																						}
																					}
																				}else{
																					if(!markSeen("providers.downloads.ui")){
																						categoryMap.put("providers.downloads.ui", key);
																					}
																				}
																			}else{//video
																				if(!markSeen("videoeditor")){
																					categoryMap.put("videoeditor", key);
																				}
																			}	
																		}else{//file manager
																			if(!markSeen("filemanager")){
																				categoryMap.put("filemanager", key);
																			}
																		}
																	}else{//browser
																		// The named Opera Mini class is skipped without
																		// calling markSeen, so it neither claims browser nor
																		// lands in otherApps.
																		if(!(clsN.equalsIgnoreCase("com.opera.mini.android.Browser")
																				|| markSeen("browser"))){
																			categoryMap.put("browser", key);
																		}
																	}
																}else{//dialer
																	if(!markSeen("dialer")){
																		categoryMap.put("dialer", key);
																	}
																}
															}else{//development settings
																 if(!markSeen("development_settings")){
																			categoryMap.put("development_settings", key);
																		}
															 }
														}else{//development
															if(!markSeen("development")){
																categoryMap.put("development", key);
															}
														}
													}else{//gesture
														if(!markSeen("gesture")){
															categoryMap.put("gesture", key);
														}
													}
												}else{//voiceDialerActivity
													if(!markSeen("voiceDialerActivity")){
														categoryMap.put("voiceDialerActivity", key);
													}
												}
											} else {//projectsActivity
													if(!markSeen("projectsActivity")){
														categoryMap.put("projectsActivity", key);
													}
												}
									}
								}else{//mms
											 // An mms-package activity whose class mentions
											 // contacts or dial claims that category if it is free
											 // and returns. Otherwise, including when that
											 // category is taken, it is offered to mms.
											 if(clsN.contains(".contacts")){
												 if(!markSeen("contacts")){
													 categoryMap.put("contacts", key);
													 return;
												 }
											 }else if(clsN.contains("dial")){
												 if(!markSeen("dialer")){
													 categoryMap.put("dialer", key);
													 return;
												 }
											 }
										if(!markSeen("mms")){
											 categoryMap.put("mms", key);
										 }
											}
								}else{//deskclock
											if(!markSeen("deskclock")){
												categoryMap.put("deskclock", key);
											}
										}
							}else{//calculator
								if(!markSeen("calculator")){
									categoryMap.put("calculator", key);
								}
							}
						}else{//camera
							if(!markSeen("camera")){
								categoryMap.put("camera", key);
							}
						}
					}else{//gallery3d
						
						// The exact GalleryActivity class, or CameraLauncher for camera, returns
						// after claiming its category. Any other gallery or photos activity, or
						// one whose category was already taken, falls through to the gallery3d
						// claim below.
						if("com.android.gallery3d.app.GalleryActivity".equalsIgnoreCase(clsN)){
								if(!markSeen("gallery3d")){
									categoryMap.put("gallery3d", key);
									return;
								}
						}else if("com.android.camera.CameraLauncher".equalsIgnoreCase(clsN))//add an menu "camera" for camera
									{
										if(!markSeen("camera")){
											categoryMap.put("camera", key);
											return;
										}
								} 
							
						if(!markSeen("gallery3d")){
							categoryMap.put("gallery3d", key);
						} 
					}
			}else{//calendar
				if(!markSeen("calendar")){
					categoryMap.put("calendar", key);
				}
			}
		} else {//email
			if(!markSeen("email")){
				categoryMap.put("email", key);
			}
		}
    }
    
    /**
     * Removes only the first equal entry; a name not in the list changes nothing.
     */
    public static void removeOtherApp(String pkgClsName){
    	if(otherApps.contains(pkgClsName)){
    		otherApps.remove(pkgClsName);
    	}
    }
    
    public static void removeLastOtherApp(){
    	// Needs a non-empty list: when it is empty the index is -1 and ArrayList.remove throws
    	// IndexOutOfBoundsException.
    	int index = otherApps.size() -1;
    	otherApps.remove(index);
    }
}
