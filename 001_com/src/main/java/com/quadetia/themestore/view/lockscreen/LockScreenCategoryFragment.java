/*
 * Category tab of the lock screen pager: a CategoryFragment given category id 2300 in its
 * constructor, which reports page start and end to MobclickAgent as it resumes and pauses.
 */
package com.quadetia.themestore.view.lockscreen;

import com.umeng.analytics.MobclickAgent;
import com.quadetia.themestore.view.CategoryFragment;

public class LockScreenCategoryFragment extends CategoryFragment {


    public LockScreenCategoryFragment() {
        super();
        setCategoryId(2300);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("LockScreenCategoryFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("LockScreenCategoryFragment");
    }
}
