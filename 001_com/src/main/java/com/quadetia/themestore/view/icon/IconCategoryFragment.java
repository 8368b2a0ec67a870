/*
 * Icon category listing that sets its category id to 2400 when constructed and marks analytics
 * page start and end in onResume and onPause.
 */
package com.quadetia.themestore.view.icon;

import com.umeng.analytics.MobclickAgent;
import com.quadetia.themestore.view.CategoryFragment;

public class IconCategoryFragment extends CategoryFragment {
    public IconCategoryFragment() {
        super();
        setCategoryId(2400);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("IconCategoryFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("IconCategoryFragment");
    }
}
