/*
 * Runs as an Android service that hands its lifecycle to LockscreenSDK. On creation it reads a
 * channel from the app's manifest meta-data into FrameworkCfg, checks the dex class loader, and
 * calls serviceOnCreate. Each start command and the destroy event then go to the SDK as well. For
 * the "lingge_overseas" channel, each start first makes sure the bundled lockscreen asset has been
 * unpacked into the framework's "lockscreen" directory.
 */
package com.velvotia.framework.lockscreen.common;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;

import com.velvotia.framework.cfg.FrameworkCfg;
import com.velvotia.framework.util.FileUtil;

import java.io.File;

public class LockService extends Service 
{

	@Override
	public IBinder onBind(Intent intent) 
	{
	    return new Binder();
	}
	@Override
	public void onCreate() 
	{
	    super.onCreate();
	    
	    try
	    {
	    	// If anything here throws, setChannel is skipped and FrameworkCfg keeps the channel it
	    	// already held.
	    	ApplicationInfo appinfo = getPackageManager().getApplicationInfo(getPackageName(),PackageManager.GET_META_DATA);
	    	FrameworkCfg.setChannel(appinfo.metaData.getString("IBIMUYUCHANNEL"));
	    }
	    catch(Exception e)
	    {

	    }

	    LockscreenSDK.checkDexClassLoader(getApplicationContext(),"serviceDex","com.velvotia.lockscreen.common.LockscreenInterfaceImpl");
		LockscreenSDK.serviceOnCreate(FrameworkCfg.getChannel(),this);
	}

	// Unpacks the bundled default lockscreen if it has not been unpacked successfully yet
	private void checkFile(Intent intent)
	{
		File file = FrameworkCfg.getDirGetter().getDir(this, "lockscreen");
		// The "success" marker is written only after a complete unzip, so a partial extraction is
		// wiped and retried on the next start.
		String filepath = file.getAbsolutePath()+"/"+"success";
		File successfile = new File(filepath);
		if(!successfile.exists())
		{
			boolean success = false;
			try
			{
				FileUtil.deleteFile(file);
				FileUtil.mkdirs(file);
				
				success = FileUtil.unzipFile(getResources().getAssets().open("lockscreen.zip"), file);
				if(success)
				{
					FileUtil.createNewFile(new File(filepath));
					// Only the start that actually unpacked the theme passes "param"="enable" on
					// to serviceOnStartCommand.
					intent.putExtra("param", "enable");
				}
			}
			catch(Exception ex)
			{
				
			}
		}
	}	

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
	    super.onStartCommand(intent, flags, startId);
		if(FrameworkCfg.getChannel().equals("lingge_overseas"))
		{
			checkFile(intent);
		}
	    return LockscreenSDK.serviceOnStartCommand(intent,flags,startId);
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		LockscreenSDK.serviceOnDestroy();
	    
	}
}
