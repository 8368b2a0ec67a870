/*
 * Hosts the edit panel's two tabbed pages, a widget-and-shortcut picker and an EditAnimSelectView,
 * side by side in one container, and slides between them. onFinishInflate finds the tabs and the
 * container. initViews then inflates and adds both pages, and showPage sets the tab styling and
 * the page offsets, either at once or through animateToPage. Tab clicks call showPage with 0 for
 * widgets or 1 for animations. pageWidth is shared by all of these and is the distance each page
 * moves.
 */
package com.velvotia.android.launcher2.edit;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alphagolauncher.launcher.R;
import com.velvotia.android.launcher2.Launcher;
import com.velvotia.android.launcher2.LauncherConfig;
import com.velvotia.android.launcher2.LauncherModel;
import com.velvotia.android.launcher2.ShortCutAndWidgetPagedView;

public class EditLayout extends RelativeLayout implements View.OnClickListener {
    private Context context;
    private TextView addWidgetTab;
    private TextView changeAnimTab;
    private FrameLayout rootContainer;

    /**
     * Horizontal distance each page slides; 0 means the width is not yet known.
     */
    private float pageWidth;
    private ViewGroup widgetPage;
    private EditAnimSelectView animSelectView;
    private ShortCutAndWidgetPagedView widgetContent;
    /**
     * Pixel height read from dimension resources, used for bounds.bottom.
     */
    private int layoutHeight;

    private Rect bounds;

    public EditLayout(Context context) {
        this(context, null);
    }

    public EditLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Resources resource = context.getResources();
        this.context = context;
        layoutHeight = resource.getDimensionPixelSize(R.dimen.edit_layout_height);

        bounds = new Rect();
        bounds.left = 0;
        // 26 scaled by the screen density, which is 26 dp in pixels. The bottom edge leaves out
        // the navigation bar height.
        bounds.top = (int) (26 * LauncherConfig.screenDensity);
        bounds.right = LauncherConfig.screenWidth;
        bounds.bottom = layoutHeight - LauncherConfig.navigationBarHeight;
    }

    protected void onFinishInflate() {
        super.onFinishInflate();

        addWidgetTab = (TextView)findViewById(R.id.edit_title_add_widget);
        addWidgetTab.setOnClickListener(this);

        changeAnimTab = (TextView)findViewById(R.id.edit_title_change_anim);
        changeAnimTab.setOnClickListener(this);

        rootContainer = (FrameLayout)findViewById(R.id.edit_layout_root_container);
        // Before the first layout pass this is usually 0, which showPage treats as unknown.
        pageWidth = rootContainer.getMeasuredWidth();

        // initViews must run before showPage, because showPage moves both pages.
        initViews();
        showPage(currentPosition, false);
    }

    
    /**
     * Index of the shown page: 0 is the widget page and 1 is the animation picker.
     */
    private int currentPosition = 0;
    private void showPage(final int position, boolean anim) {
        currentPosition = position;

        // Retries with the laid-out width, so a width that was unknown at inflation is picked up
        // by the first later switch.
        if(pageWidth == 0)
            pageWidth =  rootContainer.getWidth();

        if (position == 0) {
            addWidgetTab.setBackgroundResource(R.drawable.edit_title_forcus_bg);
            addWidgetTab.setTextColor(0xFFFFFFFF);

            changeAnimTab.setBackgroundResource(R.drawable.edit_title_normal_bg);
            changeAnimTab.setTextColor(0x55FFFFFF);
            
            // Without animation, the widget page sits in place and the picker waits one page to
            // the right, hidden.
            if (!anim) {
                widgetPage.setVisibility(View.VISIBLE);
                widgetPage.setTranslationX(0);

                animSelectView.setTranslationX(pageWidth);
                animSelectView.setVisibility(View.GONE);
            } else {
                animateToPage(position);
            }
        } else if (position == 1) {
            changeAnimTab.setBackgroundResource(R.drawable.edit_title_forcus_bg);
            changeAnimTab.setTextColor(0xFFFFFFFF);

            addWidgetTab.setBackgroundResource(R.drawable.edit_title_normal_bg);
            addWidgetTab.setTextColor(0x55FFFFFF);
            if (!anim) {
                // The widget page is pushed one page to the left while the picker takes its place.
                widgetPage.setTranslationX(-pageWidth);

                animSelectView.setTranslationX(0);
            } else {
                // The picker is made visible first, because showing page 0 without animation, as
                // onFinishInflate does, leaves it GONE.
                animSelectView.setVisibility(View.VISIBLE);
                animateToPage(position);
            }
        }
    }

    private void animateToPage(final int position) {
        // process runs from 0 to 1 over 300 ms. With pageWidth 1080 and process 0.5, going to page
        // 0 places the widget page at -540 and the picker at 540, each halfway to its end
        // position.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float process = (Float) animation.getAnimatedValue();
                // Any position other than 0 slides toward the picker.
                if (position == 0) {
                    widgetPage.setTranslationX(-pageWidth * (1 - process));
                    animSelectView.setTranslationX(pageWidth * process);
                } else {
                    animSelectView.setTranslationX(pageWidth * (1 - process));
                    widgetPage.setTranslationX(-pageWidth * process);
                }
            }
        });
        valueAnimator.start();
    }

    private void initViews() {
        // The widget page is filled from the launcher model's widgets and shortcuts and wired to
        // the launcher's drag controller. Long clicks on the page go to the paged content view.
        widgetPage = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.widget_and_shortcut, null, false);
        widgetContent = (ShortCutAndWidgetPagedView) widgetPage.findViewById(R.id.widgets_customize_pane_content);
        widgetPage.setOnLongClickListener(widgetContent);
        widgetContent.setup(Launcher.getInstance(), Launcher.getInstance().getDragController());
        if (widgetContent != null) {
            widgetContent.setWidgetsAndShortcuts(LauncherModel.getWidgetsAndShortcuts(Launcher.getInstance()));
        }

        // Inflating the picker runs its onFinishInflate, which builds its effect pages.
        animSelectView = (EditAnimSelectView) LayoutInflater.from(context).inflate(R.layout.edit_anim_select_view, null, false);

        // The picker is added last, so it is drawn above the widget page where the two overlap.
        rootContainer.addView(widgetPage);
        rootContainer.addView(animSelectView);
    }

    @Override
    public void onClick(View v) {
        if (v == addWidgetTab) {
            showPage(0, true);
        } else if (v == changeAnimTab) {
            showPage(1, true);
        }
    }
}
