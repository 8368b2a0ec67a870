/*
 * Static helpers that read device configuration without a compile-time dependency on the classes
 * that hold it. Feature switches and a lock level come from classes looked up by name through
 * reflection. Brand and UI-theme checks go through the hidden SystemProperties.get, and an online
 * flag comes from an XML file on the system partition. Nothing is shared between calls, so they
 * can be made in any order. Every method catches all exceptions, prints them and returns a fixed
 * fallback instead of throwing.
 */
package com.quadetia.themestore.channel.coolpad;

import com.quadetia.themestore.util.ValuesXmlParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;

/**
 * featureconfig 相关方法封装
 */
public class CoolpadFeatureConfig {
    // featureconfig 反射包装
    public static int getIntValue(String key){
	int value = -1;
	try {
        // The class is resolved by name at run time, so on a device without it Class.forName
        // throws and the catch returns -1; newInstance also needs an accessible no-argument
        // constructor.
        Class cls = Class.forName("com.zenlalio.android.feature.FeatureConfig");
        Object insta = cls.newInstance();
	Method method;
    	method = cls.getMethod("getIntValue", new Class[] {java.lang.String.class});
    	// The cast unboxes the Integer from invoke; a null result would throw here and also end in
    	// the catch with -1.
    	value = (int) method.invoke(insta, key);
	} catch (Exception e ) {
    	e.printStackTrace();
    	value = -1;
	    }
	return value;
    }
    
    // FeatureConfig
    public static boolean getBooleanValue(String key) {
	boolean wvalue = false;
	try {
        Class cls = Class.forName("com.zenlalio.android.feature.FeatureConfig"); //通过java反射调用FeatureConfig类
        Object insta = cls.newInstance();
	Method method;
	
    	method = cls.getMethod("getBooleanValue", new Class[] {java.lang.String.class}); //执行getBooleanValue方法来获取开关
    	// Same lookup as getIntValue with a false fallback, so an unreachable switch reads as off.
    	wvalue = (boolean) method.invoke(insta, key);
	} catch (Exception e ) {
    	e.printStackTrace();
    	wvalue = false;
	}
	return wvalue;
    }

    public static String getValue(String key) {
        String value = null;
        try {
            Class cls = Class.forName("com.zenlalio.android.feature.FeatureConfig");
            Object insta = cls.newInstance();
            Method method = null; 
            method = cls.getMethod("getValue", new Class[] {String.class});
            // Unlike the int and boolean readers, the fallback here is null, so callers must check
            // before using the string.
            value = (String)method.invoke(insta, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
    
    public static String getLockLevel() {
        String value = null;
        try {
            Class cls = Class.forName("com.zenlalio.android.server.systeminterface.util.SystemUtil");
        	Object insta = cls.newInstance();
	Method method;
        method = cls.getMethod("getLockLevel", new Class[] {});
        // The method is looked up with no parameters and invoked on a fresh instance of the
        // utility class; any failure yields null.
        value = (String)method.invoke(insta);
        } catch (Exception e) {
       	    e.printStackTrace();
        }
        return value;
    }
    
	 /*
	 * if the packet supports Oversea;
	 * return true;
	 * else
	 * return false;
	 */
	public static boolean isAbroad(){
		// Delegates to the boolean switch, so this is false whenever the feature class can't be
		// reached.
		return getBooleanValue("is_support_oversea");
	}
	
	
	public static boolean isCoolPad(){
		try {
		    Class<?> systemProperties = Class.forName("android.os.SystemProperties");
		    // SystemProperties.get(String, String) is reached by reflection and invoked statically
		    // with a null receiver; the empty default makes an unset property compare unequal,
		    // giving false.
		    Method get = systemProperties.getMethod("get",
		            new Class<?>[] { String.class, String.class });
		    String romTypeString = (String) get.invoke(null,
		            "ro.product.brand", "");
		    if(romTypeString.equalsIgnoreCase("Coolpad")){
		    	return true;
		    }
		    } catch (Exception e) {
		        e.printStackTrace();
		    }	
		return false;
	}
	
	public static boolean isGold(){
		try {
		    Class<?> systemProperties = Class.forName("android.os.SystemProperties");
		    Method get = systemProperties.getMethod("get",
		            new Class<?>[] { String.class, String.class });
		    String romTypeString = (String) get.invoke(null,
		            "ro.coolpad.ui.theme", "");
		    // Exact match on the UI theme property, ignoring case; any other value, including the
		    // empty default, returns false.
		    if(romTypeString.equalsIgnoreCase("UGOLD_V8.0_R0000")){
		    	return true;
		    }
		    } catch (Exception e) {
		        e.printStackTrace();
		    }	
		return false;
	}
	
	// 判断是否爱唯
	public static boolean isIvvi() {
	    try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get",
                    new Class<?>[] { String.class, String.class });
            String romTypeString = (String) get.invoke(null,
                    "ro.product.brand", "");
            if(romTypeString.equalsIgnoreCase("ivvi")){
                return true;
            }
            } catch (Exception e) {
                e.printStackTrace();
            }
	    return false;
	}

	/**
	 * 读取cfg.xml判断机器是否有在线功能
	 */
	public static boolean hasOnlineFuntion() {
	    // Defaults to true, so a missing or unreadable file or a parse error reports the online
	    // function as present.
	    boolean bHas = true;
	    ValuesXmlParser cfgParser = new ValuesXmlParser();
	    File file = new File("/system/lib/uitechno/cfg.xml");
	    InputStream fileContentStream = null;
	    try {
	        fileContentStream = new FileInputStream(file);
	        cfgParser.parse(fileContentStream);
	        String isOnline = cfgParser.getValue("isOnline");
	        // Only the exact string false turns the flag off; a value such as FALSE or 0 keeps it
	        // on.
	        if (isOnline.equals("false")) {
	            bHas = false;
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    } finally {
	        // The stream is closed in finally whether parsing succeeded or not; a failure to close
	        // is printed and ignored.
	        if (fileContentStream != null) {
	            try {
	                fileContentStream.close();
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
	    }   
        return bHas;
	}
}
