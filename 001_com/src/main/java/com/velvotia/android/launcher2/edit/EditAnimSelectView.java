/*
 * Shows the workspace scroll-animation effects as tappable icon-and-label items spread over
 * ViewPager pages of up to four, and stores and applies the one the user taps. The constructor
 * works out the page count and reads the saved effect before inflation. onFinishInflate then
 * builds every page through createPages, and bindItem draws each item from the three static maps
 * and remembers it. A tap in onClick saves the new effect, redraws every remembered item through
 * refreshItems so only the chosen one is highlighted, and passes the effect to the launcher
 * workspace.
 */
package com.velvotia.android.launcher2.edit;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alphagolauncher.launcher.R;
import com.velvotia.android.launcher2.Launcher;
import com.velvotia.android.launcher2.LauncherPrefs;

import java.util.ArrayList;
import java.util.HashMap;

public class EditAnimSelectView extends LinearLayout implements View.OnClickListener {
    /**
     * Effect type ids in display order. The index decides the item's place: index i goes to page i
     * / 4, slot i % 4. Each id needs an entry in all three maps below.
     */
    private static int[] effectTypes = {1, 3, 4, 9, 2, 7};

    /**
     * Each map is keyed by effect type id. A missing key makes the int unboxing in getIconResource
     * or getNameResource throw NullPointerException.
     */
    private static HashMap<Integer, Integer> normalIcons = new HashMap<Integer, Integer>();
    private static HashMap<Integer, Integer> focusIcons;
    private static HashMap<Integer, Integer> nameResources;
    static {
        normalIcons.put(effectTypes[0], R.drawable.anim_effect_default);
        normalIcons.put(effectTypes[1], R.drawable.anim_effect_box);
        normalIcons.put(effectTypes[2], R.drawable.anim_effect_box_in);
        normalIcons.put(effectTypes[3], R.drawable.anim_effect_rotate);
        normalIcons.put(effectTypes[4], R.drawable.anim_effect_layer);
        normalIcons.put(effectTypes[5], R.drawable.anim_effect_windmill);
        
        nameResources = new HashMap<Integer, Integer>();
        nameResources.put(effectTypes[0], R.string.edit_layout_effect_default);
        nameResources.put(effectTypes[1], R.string.edit_layout_effect_box);
        nameResources.put(effectTypes[2], R.string.edit_layout_effect_box_in);
        nameResources.put(effectTypes[3], R.string.edit_layout_effect_rotate);
        nameResources.put(effectTypes[4], R.string.edit_layout_effect_layer);
        nameResources.put(effectTypes[5], R.string.edit_layout_effect_windmill);

        focusIcons = new HashMap<Integer, Integer>();
        focusIcons.put(effectTypes[0], R.drawable.anim_effect_default_focus);
        focusIcons.put(effectTypes[1], R.drawable.anim_effect_box_focus);
        focusIcons.put(effectTypes[2], R.drawable.anim_effect_box_in_focus);
        focusIcons.put(effectTypes[3], R.drawable.anim_effect_rotate_focus);
        focusIcons.put(effectTypes[4], R.drawable.anim_effect_layer_focus);
        focusIcons.put(effectTypes[5], R.drawable.anim_effect_windmill_focus);
    }

    private int pageCount;
    private int itemsInLastPage;
    private ViewPager viewPager;
    private LayoutInflater inflater;
    /**
     * Effect type id currently shown as chosen. Only the item whose tag equals it gets the focus
     * icon and the opaque label.
     */
    private int selectedTag;
    private Context context;

    private AnimPagerAdapter adapter;

    public EditAnimSelectView(Context context) {
        this(context, null);
    }

    public EditAnimSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditAnimSelectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        // With six effect types, 6 % 4 = 2, so two items go on the last page, and pageCount = 6 /
        // 4 + 1 = 2. An exact multiple such as eight would put 4 items on the last page and add no
        // extra page.
        if (effectTypes.length % 4 == 0) {
            itemsInLastPage = 4;
        } else {
            itemsInLastPage = effectTypes.length % 4;
        }
        pageCount = effectTypes.length / 4;
        pageCount = pageCount + (effectTypes.length % 4 == 0 ? 0 : 1);
        // A saved value of -1 falls back to type 1, the first entry of effectTypes.
        selectedTag = LauncherPrefs.getInstance().getScrollAnimation(this.context);
        if(selectedTag == -1){
        	selectedTag = 1;
        }
    }

    public int getPageCount() {
        return pageCount;
    }

    /**
     * Returns -1 until onFinishInflate has found the pager.
     */
    public int getCurrentPage() {
        if (viewPager == null)
            return -1;
        else
            return viewPager.getCurrentItem();
    }

    protected void onFinishInflate() {
        super.onFinishInflate();

        // The pager must exist in this view's inflated layout. Pages are built once here and stay
        // fixed afterwards.
        viewPager = (ViewPager) findViewById(R.id.edit_anim_select_viewpager);
        ArrayList<View> pageViews = createPages();
        adapter = new AnimPagerAdapter(pageViews);
        viewPager.setAdapter(adapter);
    }

    public ArrayList<View> createPages() {
        ArrayList<View> pageViews = new ArrayList<View>();
        // Page i takes effectTypes[i*4] up to effectTypes[i*4+3]. With six types, page 0 shows 1,
        // 3, 4 and 9, and page 1 shows 2 and 7.
        for (int i = 0; i < pageCount; i++) {
            View item;
            if (i == pageCount - 1) {
                // last page: only the first two items are bound
                item = inflater.inflate(R.layout.edit_anim_select_item, null, false);
                View item_1 = item.findViewById(R.id.edit_anim_item_1);
                item_1.setTag(effectTypes[i*4 + 0]);
                item_1.setOnClickListener(this);
                bindItem(item_1);

                View item_2 = item.findViewById(R.id.edit_anim_item_2);
                item_2.setTag(effectTypes[i*4 + 1]);
                item_2.setOnClickListener(this);
                bindItem(item_2);

                pageViews.add(item);
            } else {
                // Full pages bind all four slots of the item layout. Each slot is tagged with its
                // effect id so that onClick and bindItem can read it back.
                item = inflater.inflate(R.layout.edit_anim_select_item, null, false);
                View item_1 = item.findViewById(R.id.edit_anim_item_1);
                item_1.setTag(effectTypes[i*4 + 0]);
                item_1.setOnClickListener(this);
                bindItem(item_1);

                View item_2 = item.findViewById(R.id.edit_anim_item_2);
                item_2.setTag(effectTypes[i*4 + 1]);
                item_2.setOnClickListener(this);
                bindItem(item_2);

                View item_3 = item.findViewById(R.id.edit_anim_item_3);
                item_3.setTag(effectTypes[i*4 + 2]);
                item_3.setOnClickListener(this);
                bindItem(item_3);

                View item_4 = item.findViewById(R.id.edit_anim_item_4);
                item_4.setTag(effectTypes[i*4 + 3]);
                item_4.setOnClickListener(this);
                bindItem(item_4);
                pageViews.add(item);
            }
        }
        return pageViews;
    }

    /**
     * Every bound item across all pages, kept so refreshItems can redraw them after the selection
     * changes. The contains check stops a rebind from adding duplicates.
     */
    private ArrayList<View> itemViews = new ArrayList<View>();
    private void bindItem(View item) {
        ImageView imageview = (ImageView) item.findViewById(R.id.edit_anim_item_image);
        TextView textView = (TextView) item.findViewById(R.id.edit_anim_item_name);
        // The tag set in createPages is the effect id, and it picks both the icon and the name.
        int tag = (Integer) item.getTag();
        imageview.setImageResource(getIconResource(tag));
        textView.setText(getNameResource(tag));
        // The chosen effect gets opaque white text and the others get a mostly transparent white.
        if (tag == selectedTag) {
            textView.setTextColor(0xFFFFFFFF);
        } else {
            textView.setTextColor(0x47FFFFFF);
        }
        if (!itemViews.contains(item)) {
            itemViews.add(item);
        }
    }

    /**
     * Picks the focus icon for the chosen effect and the normal icon otherwise.
     */
    private int getIconResource(int tag) {
        if (selectedTag == tag)
            return focusIcons.get(tag);
        else
            return normalIcons.get(tag);
    }

    private int getNameResource(int tag) {
        return nameResources.get(tag);
    }

    /**
     * Rebinds every remembered item on every page, so the old selection loses its highlight and
     * the new one gains it.
     */
    private void refreshItems() {
        for (int i = 0; i < itemViews.size(); i++) {
            bindItem(itemViews.get(i));
        }
    }

    @Override
    public void onClick(View v) {
        // Only views tagged with an Integer are effect items; other views are ignored.
        if (v.getTag() != null && v.getTag() instanceof Integer) {
            int tag = (Integer) v.getTag();
            // selectedTag must change before refreshItems runs, because bindItem compares each
            // item against it.
            selectedTag = tag;
            LauncherPrefs.getInstance().saveScrollAnimation(context, tag);
            refreshItems();
            // The workspace receives the same id that was just saved.
            Launcher.getInstance().getWorkspace().setScrollAnimation(selectedTag);
        }
    }

    /**
     * Serves the prebuilt page views in order. Pages are added to and removed from the pager
     * container but stay in the list, so a destroyed page comes back as the same view object.
     */
    private class AnimPagerAdapter extends PagerAdapter {
        private ArrayList<View> views;

        public AnimPagerAdapter(ArrayList<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewGroup) container).removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed when the data set is
            // reported changed, so it rebuilds them all.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            View view = views.get(position);
            ((ViewGroup) container).addView(view);
            return view;
        }
    }
}
