package com.velvotia.android.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alphagolauncher.launcher.R;
import com.velvotia.android.launcher2.AllApps.AppLayoutConfig;
import com.velvotia.android.launcher2.AllApps.SortModel;
import com.velvotia.android.launcher2.items.AllAppsButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AllAppsAndEffectsTest {

    private static void install(String label, String pkg) {
        ResolveInfo ri = new ResolveInfo();
        ri.nonLocalizedLabel = label;
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Main";
        ri.activityInfo.applicationInfo = new ApplicationInfo();
        ri.activityInfo.applicationInfo.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);
    }

    private static View find(ViewGroup group, Class<?> tagType) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (tagType.isInstance(v.getTag())) {
                return v;
            }
            if (v instanceof ViewGroup && find((ViewGroup) v, tagType) != null) {
                return find((ViewGroup) v, tagType);
            }
        }
        return null;
    }

    private static List<String> sections(ListView list) {
        List<String> letters = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            SortModel section = (SortModel) list.getAdapter().getItem(i);
            StringBuilder sb = new StringBuilder(section.getSortLetters()).append(':');
            for (int j = 0; j < section.apps.size(); j++) {
                sb.append(j == 0 ? "" : ",").append(section.apps.get(j).getTitle());
            }
            letters.add(sb.toString());
        }
        return letters;
    }

    @Test
    public void allAppsListsByLetterFindsByNameAndPinyinAndLaunches() {
        install("Camera", "com.example.camera");
        install("\u5fae\u4fe1", "com.example.weixin");
        Launcher launcher = LauncherTest.startLauncher();
        View button = find(launcher.getWorkspace(), AllAppsButton.class);
        assertNotNull(button);
        button.performClick();
        LauncherTest.idle();

        ListView list = (ListView) launcher.findViewById(R.id.all_app_listview);
        List<String> all = sections(list);
        // A (26 apps), C, T (this package's own store) and W (by the pinyin of the name).
        assertEquals(all.toString(), 4, all.size());
        assertEquals("C:Camera", all.get(1));
        assertEquals("W:\u5fae\u4fe1", all.get(3));
        assertEquals(3, ((android.widget.SectionIndexer) list.getAdapter()).getPositionForSection('W'));

        EditText search = (EditText) launcher.findViewById(R.id.app_search);
        search.setText("mer");
        assertEquals(List.of("C:Camera"), sections(list));
        search.setText("weix");
        assertEquals(List.of("W:\u5fae\u4fe1"), sections(list));

        // Tapping the app launches it and keeps it as recent.
        View row = list.getAdapter().getView(0, null, list);
        TextView app = (TextView) ((ViewGroup) row.findViewById(R.id.apps)).getChildAt(0);
        assertEquals(AppLayoutConfig.iconSize, app.getCompoundDrawables()[1].getIntrinsicWidth());
        app.performClick();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals("com.example.weixin", started.getComponent().getPackageName());
        assertEquals("com.example.weixin", launcher.getSharedPreferences("recent_name", Context.MODE_PRIVATE)
                .getString("recent_key", null));
        search.setText("");
        assertEquals("$:\u5fae\u4fe1", sections(list).get(0));
    }

    @Test
    public void effectChosenInEditModeIsSavedAndTurnsThePages() {
        Launcher launcher = LauncherTest.startLauncher();
        Workspace workspace = launcher.getWorkspace();
        workspace.getChildAt(0).performLongClick();
        LauncherTest.idle();
        launcher.findViewById(R.id.edit_title_change_anim).performClick();
        LauncherTest.idle();

        View box = null;
        ViewGroup picker = (ViewGroup) launcher.findViewById(R.id.edit_anim_select_viewpager);
        for (int id : new int[]{R.id.edit_anim_item_1, R.id.edit_anim_item_2, R.id.edit_anim_item_3}) {
            View item = picker.findViewById(id);
            if (Integer.valueOf(3).equals(item.getTag())) {
                box = item;
            }
        }
        assertEquals(getString(launcher, R.string.edit_layout_effect_box),
                ((TextView) box.findViewById(R.id.edit_anim_item_name)).getText().toString());
        box.performClick();
        assertEquals(3, LauncherPrefs.getInstance().getScrollAnimation(launcher));

        // Half way to the second page, the box effect turns both pages by 45 degrees.
        workspace.scrollTo(workspace.getWidth() / 2, 0);
        assertEquals(-45f, workspace.getChildAt(0).getRotationY(), 0.5f);
        assertEquals(45f, workspace.getChildAt(1).getRotationY(), 0.5f);
    }

    private static String getString(Context c, int id) {
        return c.getString(id);
    }
}
