/*
 * Test screen that lists lockscreen files from external storage in a ListView. Tapping a row
 * applies that file through Lockscreen.applyLockscreen, and the clean button disables the
 * lockscreen. getData fills the two list fields in the same step, so a row position indexes both
 * the shown name and the file path. testThemeAdnDexUtils logs the dex path lookup and the result
 * of a dex install.
 */
package com.velvotia.framework.testlib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.ads.R;
import com.velvotia.framework.cfg.FrameworkCfg;
import com.velvotia.framework.dirgetter.StorageDirGetter;
import com.velvotia.framework.lockscreen.common.Lockscreen;
import com.velvotia.framework.pub.LoadDexInfo;
import com.velvotia.framework.util.LogEx;
import com.velvotia.framework.util.ThemeAndDexUtils;

import java.io.File;
import java.util.ArrayList;

public class TestActivity extends Activity{
	/**
	 * Index i holds the file name shown in row i.
	 */
	private ArrayList<String> mLockNameList;
	/**
	 * Index i holds the absolute path for row i; the click handler uses it to pick the file to
	 * apply.
	 */
	private ArrayList<String> mLockFileList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.framework_test_activity);
		ListView list_app = (ListView) findViewById(R.id.framework_test_list);
		ArrayAdapter<String> lockInfoadapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_expandable_list_item_1, getData());
		list_app.setAdapter(lockInfoadapter);
		list_app.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				// The row position matches both lists because getData adds to them together.
				Lockscreen.applyLockscreen(getApplicationContext(), mLockFileList.get(position),  mLockNameList.get(position));
				Toast.makeText(getApplicationContext(), "设置锁屏成功", Toast.LENGTH_SHORT).show();
			}
		});

		Button setbutton = (Button) findViewById(R.id.framework_test_set);
		setbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}

		});


		Button cleanbutton = (Button) findViewById(R.id.framework_test_clean);
		cleanbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Lockscreen.disableLockscreen(getApplicationContext());
			}

		});
	}

	private ArrayList<String> getData()
	{
		// Both lists are recreated on each call, so calling getData again drops earlier entries.
		mLockNameList = new ArrayList<String>();
		mLockFileList = new ArrayList<String>();
		File lockRes = new File(Environment.getExternalStorageDirectory()+"/lockscreen");
		File[] subFiles = lockRes.listFiles();
		// listFiles returns null when the directory is missing or unreadable, which leaves both
		// lists empty.
		if(subFiles != null)
		{
			for (File file : subFiles)
			{
				// Directories and files ending in "_info.zip" are skipped, so "a.zip" is listed
				// and "a_info.zip" is not.
				if(!file.getName().endsWith("_info.zip") && !file.isDirectory())
				{
					mLockFileList.add(file.getAbsolutePath());
					mLockNameList.add(file.getName());
				}

			}
		}
		// The names list itself is returned, so the adapter shows the same object that
		// mLockNameList holds.
		return mLockNameList;
	}
	public void testThemeAdnDexUtils()
	{

		getData();
		// Later getDir calls, including those inside ThemeAndDexUtils, resolve through this
		// StorageDirGetter.
		FrameworkCfg.setDirGetter(new StorageDirGetter());
		LoadDexInfo loaddexinfo = ThemeAndDexUtils.getLoadDexPath(TestActivity.this);
		LogEx.getInstance().e("aaaaa", "loadDexinfo == "+loaddexinfo);

		boolean result = ThemeAndDexUtils.applyMainDexInTheme(TestActivity.this);
		LogEx.getInstance().e("aaaaa", "result == "+result);
	}
}
