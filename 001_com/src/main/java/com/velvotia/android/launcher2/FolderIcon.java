/*
 * Draws a folder as one home-screen view: a background image with its items' icons scaled down
 * onto a three-column grid, clipped to three rows, plus a title. createFolderIcon inflates the
 * view, binds it to its FolderInfo, builds the paired Folder and a PreviewHelper, and registers as
 * the FolderInfo listener, so model changes post a repaint. On each repaint, dispatchDraw reads
 * the Folder's views in reading order and draws them over the children. Drops go through
 * acceptDrop, highlightForDrop or onDragExit, then animateDragInfo or animateDropIntoPreview,
 * which add the item and keep it out of the preview for 400 ms. The preview geometry fields are
 * shared by computeItemParams, drawPreviewItem and the drop code, and must be refreshed through
 * updatePreviewLayout* before slot positions are read.
 */
package com.velvotia.android.launcher2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alphagolauncher.launcher.R;
import com.velvotia.android.launcher2.dynamic.DynamicIconView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A LinearLayout holding the background image and title, which also acts as its FolderInfo's
 * listener so that changes to the contents reach this view.
 */
@SuppressLint("NewApi")
public class FolderIcon extends LinearLayout implements FolderInfo.FolderListener {
	
	private Launcher launcher;
	/**
	 * The expanded folder view built in createFolderIcon; dispatchDraw reads its item views to
	 * paint the preview.
	 */
	Folder folder;
    private FolderInfo folderInfo;
    /**
     * Built with a null label view, so its animations hide and restore only this icon's background
     * and title.
     */
    PreviewHelper previewHelper = null;
    public ImageView previewImage;
    public BubbleTextView titleView;
    /**
     * Pixel side at which each preview drawable is drawn before scaling; taken from an item icon's
     * intrinsic width in updatePreviewLayout.
     */
    public int drawableSize;
    /**
     * Side of the background image in pixels, set by setDrawableSize; the preview content area is
     * this minus padding on both sides.
     */
    public int previewSize;
    public int previewContentSize;
    /**
     * Starts at -1 so that the first updatePreviewLayout call always sees a change and computes
     * the offsets.
     */
    public int totalSize = -1;
    /**
     * Left edge of the preview content area, which centres previewContentSize inside the view's
     * width.
     */
    public int previewOffsetX;
    /**
     * Top edge of the preview content area: the icon's top padding plus the preview padding.
     */
    public int previewOffsetY;
    /**
     * Scale applied to each item icon in the preview; 0.221 on the workspace and scaled down in
     * proportion for the hotseat (see setDrawableSize).
     */
    public float previewScale;
    public float previewSpacingRatio;
    /**
     * While true, dispatchDraw paints only animParams (the icon animating into slot 0) and skips
     * every other item.
     */
    boolean animatingPreview = false;
    /**
     * Reused holder for each slot's position, so drawing allocates nothing per item;
     * computePreviewPosition also overwrites it.
     */
    private IconParams previewParams = new IconParams(0, 0, 0, 0);
    private IconParams animParams = new IconParams(0, 0, 0, 0);
    /**
     * Item infos dropped in the last 400 ms; dispatchDraw skips TextView items whose tag is in
     * this list, so an item does not appear before its drop animation ends.
     */
    private ArrayList<CellInfo> hiddenItems = new ArrayList<CellInfo>();
    private Rect tempRect = new Rect(0, 0, 0, 0);
    protected int baseOffset = 0;
    protected HashMap<Integer, Object> viewTagMap = new HashMap<Integer, Object>();
    protected int modeFlags = 0;
    private Rect touchBounds = new Rect();
    private boolean pressedInside = false;
    private boolean initialized = false;
    private boolean checkedIconVisible = true;
    /**
     * Vertical shift added to every preview row, letting callers scroll the grid inside the
     * clipped three-row area.
     */
    private float previewScrollY = 0.0f;
    /**
     * When true, dispatchDraw reads the folder's trailing items in place of the full reading-order
     * list; resetPreviewScroll clears it.
     */
    private boolean useAlternateItems = false;
    private LongPressHelper longPressHelper;
    /**
     * Pixel pitch of one preview cell, rounded; drawPreviewItem clips to a square three spans
     * wide.
     */
    private int previewSpan = 0;
    private int defaultSize = 240;
    private float unusedOffset = 0.0f;
    /**
     * Set by setOpened; while true, the preview is drawn only during the closing fade or when
     * FolderManager.folderState is not 1.
     */
    private boolean opened = false;
    private Context context;

    /**
     * Static, so all folder icons share it; loaded by the first PreviewHelper that runs a resource
     * load.
     */
    public static Drawable portalRingDrawable = null;

    /**
     * Static and true at start; chooses the scale-up animation on hover, versus swapping the
     * background to the open-folder bitmap.
     */
    private static boolean animationsEnabled = true;

    /**
     * Static flag: while true, the next PreviewHelper constructor reloads the shared bitmaps and
     * sizes, then clears it; onSaveInstanceState sets it again.
     */
    private static boolean needsResourceLoad = true;

    /**
     * Told by PreviewHelper when its drop animation ends. The helper also casts the callback to
     * View to invalidate it, so an implementation must be a View.
     */
    public interface PreviewCallback {
        void onDropAnimationEnd(PreviewHelper helper);
    }
    
    public FolderIcon(Context context) {
    	super(context);
    	this.context = context;
    	initialize(); 
    }

    public FolderIcon(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        context = ctx;
        initialize();
    }

    /**
     * The drawing canvas is static and is created only by the first icon; its filter turns on
     * bitmap filtering for scaled drawing.
     */
    private void initialize() {
        longPressHelper = new LongPressHelper(this);
        if (drawCanvas == null){
            drawCanvas = new Canvas();
            PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);
            drawCanvas.setDrawFilter(pfd);
        }
        // Stored in a static field, so the latest constructed icon sets the value for all icons.
        folderTextSize = computeFontSizeFromSettings(context);
    }
    
    /**
     * Reads the system font scale and falls back to 1.0 when the setting is absent, then maps it
     * to a dimension.
     */
    private int computeFontSizeFromSettings(Context context2) {
    	float scale = 1.0f;
    	try {
    		scale = Settings.System.getFloat(context2.getContentResolver(), Settings.System.FONT_SCALE);
    		Log.d("FolderIcon", "fontScale = "+scale);
    	} catch(Settings.SettingNotFoundException ex) {
    		ex.printStackTrace();
    	}
    	return computeFontSize(scale);
	}
    
    /**
     * Scales below 1.0 give the small size, exactly 1.0 the standard size, values up to 1.15 the
     * medium size, and anything larger the big size; for example 1.1 gives medium and 1.3 gives
     * big.
     */
    private int computeFontSize(float scale) {
    	int size = context.getResources().getDimensionPixelSize(R.dimen.workspace_font_size_standard);
    	if (scale < 1.0f) {
    		size = context.getResources().getDimensionPixelSize(R.dimen.workspace_font_size_small);
    	} else if (scale <= 1.0f) {
    		size = context.getResources().getDimensionPixelSize(R.dimen.workspace_font_size_standard);
    	} else if (scale <= 1.15f) {
    		size = context.getResources().getDimensionPixelSize(R.dimen.workspace_font_size_medium);
    	} else {
    		size = context.getResources().getDimensionPixelSize(R.dimen.workspace_font_size_big);
    	}
		return size;
	}

	/**
	 * Builds a folder icon in order: views, text and size, tag and model binding, then the Folder,
	 * the PreviewHelper and the listener. The listener is registered last, after every field that
	 * its callbacks touch has been set.
	 */
	static FolderIcon createFolderIcon(int layoutId, Launcher launcher, ViewGroup group, FolderInfo folderInfo, IconCache iconCache) {
        FolderIcon icon = (FolderIcon) LayoutInflater.from(launcher).inflate(layoutId, group, false);
        icon.titleView = (BubbleTextView) icon.findViewById(R.id.folder_icon_name);
        icon.previewImage = (ImageView) icon.findViewById(R.id.preview_background);
        // The background comes from a shared BitmapUtils drawable, not from PreviewHelper's ring
        // bitmap.
        icon.previewImage.setImageDrawable(BitmapUtils.getPreviewBackground());
        CharSequence folderTitle = folderInfo.title;
        icon.titleView.setText(folderTitle);
        icon.titleView.setTextSize(LauncherConfig.iconTextSize);
        // Must run after previewImage is assigned, because setDrawableSize writes its layout
        // params.
        icon.setDrawableSize(LauncherConfig.workspaceIconWidth);
        icon.setTag(folderInfo);
        icon.setOnClickListener(launcher);
        icon.folderInfo = folderInfo;
        // The icon's tag was already set to this info above, and setTag binds an ItemInfo too, so
        // the view is bound through both paths.
        icon.folderInfo.bindView((View) icon);
        icon.launcher = launcher;
        
        if (folderTitle != null) {
        	icon.setContentDescription(String.format(launcher.getString(R.string.folder_name_format), folderTitle));
        } else {
            icon.setContentDescription(String.format(launcher.getString(R.string.folder_name_format), folderInfo.title));
        }

        // Each icon owns one Folder, added to the launcher's folder container and pointing back at
        // this icon.
        Folder folder = Folder.inflateFolder(launcher);
        folder.setFolderIcon(icon);
        folder.bindFolderInfo(folderInfo, true);
        launcher.getFolderContainer().addFolder(folder);
        icon.folder = folder;

        icon.previewHelper = new PreviewHelper(launcher, icon, null);
        folderInfo.addListener(icon);
        return icon;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Forces the next PreviewHelper to reload the static bitmaps and sizes, which are shared
        // by all icons.
        needsResourceLoad = true;
        return super.onSaveInstanceState();
    }

    Folder getFolder() {
    	return folder;
    }

    FolderInfo getFolderInfo() {
    	return folderInfo;
    }

	/**
	 * Item type 0 is always accepted. Type 1 is accepted only while the folder holds fewer than
	 * 360 items, is not the target folder itself, and the target is closed. Every other type is
	 * refused.
	 */
	private boolean canAcceptItem(ItemInfo info) {
        int objectType = info.itemType;
        return objectType == 0
        		|| (objectType == 1 && folderInfo.contents.size() < 360
        		    && info != folderInfo && !folderInfo.opened);
    }

	/**
	 * The drag info is cast without a check, so anything other than an ItemInfo throws
	 * ClassCastException.
	 */
	public boolean acceptDrop(Object dragInfo) {
        ItemInfo item = (ItemInfo) dragInfo;
        return canAcceptItem(item);
    }

    public void addItem(CellInfo item) {
    	folderInfo.add(item);
    }

    /**
     * Does nothing for items that canAcceptItem refuses. Otherwise the icon grows to 1.2x over 100
     * ms and hides its title, or, with animations off, shows the open-folder bitmap.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void highlightForDrop(Object dragInfo) {
        if (canAcceptItem((ItemInfo)dragInfo)) {
            if (animationsEnabled) {
            	animate().scaleX(1.2f).scaleY(1.2f).setDuration(100).start();
            	titleView.setVisibility(GONE);
            } else {
            	previewImage.setImageBitmap(PreviewHelper.openFolderBitmap);
            }
        }
    }

    /**
     * Used when an item is dropped onto another item to form a folder. The target's icon (a
     * snapshot for dynamic views, the top compound drawable otherwise) sets the layout and
     * animates from its full-size centred spot into slot 0 over 350 ms. The dragged item then goes
     * to slot 1.
     */
    public void animateDropIntoPreview(CellInfo destInfo, View destView, CellInfo srcInfo, final DragView dragView, Rect initialPos, float scaleRelativeToDragLayer, Runnable afterFinishedAnimationRunnable) {
    	Drawable d;
    	if (destView instanceof DynamicIconView) {
    		d = ((DynamicIconView) destView).snapshotDrawable;
    	} else {
    		// Index 1 of getCompoundDrawables is the top drawable, where a launcher TextView keeps
    		// its icon.
    		d = ((TextView) destView).getCompoundDrawables()[1];
    	}
    	
    	updatePreviewLayout(d.getIntrinsicWidth(), destView.getMeasuredWidth());
    	animateToPreview(d, 350, false, null);
    	addItem(destInfo);
		animateItemIntoPreview(srcInfo, dragView, initialPos, scaleRelativeToDragLayer, 1, afterFinishedAnimationRunnable, null);
    }

    public void onDragExit(Object dragInfo) {
        // The ring bitmap is restored even when animations are off, undoing the bitmap swap made
        // in highlightForDrop.
        previewImage.setImageBitmap(PreviewHelper.ringBitmap);
        if (animationsEnabled) {
        	animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
        	previewImage.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();  
            // Hotseat folders keep their title hidden after a hover.
            if (folderInfo.container != Launcher.CONTAINER_HOTSEAT) {
            	titleView.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Adds a dragged item to the folder. With a drag view, it measures where this icon sits in the
     * drag layer, removes the drag view, adds the item and hides it from the preview for 400 ms.
     * Without one, it only adds the item.
     */
    private void animateItemIntoPreview(final CellInfo triesorry, DragView animateView, Rect finalRect, float scaleRelaltiveToDragLayer, int index, Runnable onCompleteRunnable, DragController.DragObject dragObject) {
        final CellInfo item = (triesorry);
        // -1 cell coordinates mark the item as no longer placed on a grid cell.
        item.cellX = -1;
        item.cellY = -1;
        
        if (animateView != null) {
            DragLayer dragLayer = launcher.getDragLayer();
            Rect from = new Rect();
            dragLayer.getViewRectRelativeToSelf(animateView, from);
    		Rect to = finalRect;
    		float scale = scaleRelaltiveToDragLayer;
    		if (to == null) {
    			to = new Rect();
    			try {
    				// Three parents up being the Workspace means the icon sits in a workspace
    				// CellLayout. Measuring there uses that layout's final transition transform at
    				// scale 1.
    				if (getParent().getParent().getParent() instanceof Workspace) {
        				Workspace workspace = launcher.getWorkspace();
        				workspace.setFinalTransitionTransform((CellLayout) getParent().getParent());
        				float cellScaleX = getScaleX();
        				float cellScaleY = getScaleY();
        				setScaleX(1.0f);
        				setScaleY(1.0f);
        				scale = dragLayer.getDescendantRectRelativeToSelf(this, to);
        				workspace.resetTransitionTransform((CellLayout) getParent().getParent());
        			} else {
        				scale = dragLayer.getDescendantRectRelativeToSelf(this, to);
        			}
    			} catch(Exception ex) {
    				ex.printStackTrace();
    				scale = dragLayer.getDescendantRectRelativeToSelf(this, to);
    			}
    		}

            // An empty folder has no item icon to size the layout from, so the background drawable
            // is used.
            if (folderInfo.contents.size() == 0) {
                updatePreviewLayoutForDrawable(previewImage.getDrawable());
            }

            final int[] center = new int[2];
            float scaleRelativeToDragLayer = scale;
            // Gives the centre of slot index in icon-local pixels. Multiplying by the drag-layer
            // scale converts it, for example 43 at scale 1.5 becomes 65 after rounding.
            float finalScale = computePreviewPosition(index, center);
            center[0] = Math.round(scaleRelativeToDragLayer * center[0]);
            center[1] = Math.round(scaleRelativeToDragLayer * center[1]);
            // Moves the target rect so that the drag view's centre lands on the slot centre.
            to.offset(center[0] - animateView.getMeasuredWidth() / 2, center[1] - animateView.getMeasuredHeight() / 2);
            dragLayer.removeDragView(animateView);

            addItem(item);
            hiddenItems.add(item);
            
            // Keep the dropped item out of the preview until the drop animation settles
            postDelayed(new Runnable() {
            	public void run() {
            		hiddenItems.remove(item);
            		invalidate();
            	}
            }, 400L);
        } else {
            addItem(item);
        }
    }

    /**
     * Same measuring as animateItemIntoPreview, for a dragged folder. It does not add the folder
     * itself; it hides that folder's contents from the preview for 400 ms and restores the icon's
     * scale after measuring.
     */
    final private void animateFolderIntoPreview(final FolderInfo triesorry, DragView animateView, Rect finalRect, float scaleRelaltiveToDragLayer, int index, Runnable onCompleteRunnable, DragController.DragObject dragObject) {
        final FolderInfo item = (triesorry);
        item.cellX = -1;
        item.cellY = -1;
        
        if (animateView != null) {
            DragLayer dragLayer = launcher.getDragLayer();
            Rect from = new Rect();
            dragLayer.getViewRectRelativeToSelf(animateView, from);
    		Rect to = finalRect;
    		float scale = scaleRelaltiveToDragLayer;
    		if (to == null) {
    			to = new Rect();
    			try {
    				if (getParent().getParent().getParent() instanceof Workspace) {
        				Workspace workspace = launcher.getWorkspace();
        				workspace.setFinalTransitionTransform((CellLayout) getParent().getParent());
        				float cellScaleX = getScaleX();
        				float cellScaleY = getScaleY();
        				setScaleX(1.0f);
        				setScaleY(1.0f);
        				scale = dragLayer.getDescendantRectRelativeToSelf(this, to);
        				setScaleX(cellScaleX);
        				setScaleY(cellScaleY);
        				workspace.resetTransitionTransform((CellLayout) getParent().getParent());
        			} else {
        				scale = dragLayer.getDescendantRectRelativeToSelf(this, to);
        			}
    			} catch(Exception ex) {
    				ex.printStackTrace();
    				scale = dragLayer.getDescendantRectRelativeToSelf(this, to);
    			}
    		}

            if (folderInfo.contents.size() == 0) {
                updatePreviewLayoutForDrawable(previewImage.getDrawable());
            }

            final int[] center = new int[2];
            float scaleRelativeToDragLayer = scale;
            float finalScale = computePreviewPosition(index, center);
            center[0] = Math.round(scaleRelativeToDragLayer * center[0]);
            center[1] = Math.round(scaleRelativeToDragLayer * center[1]);
            to.offset(center[0] - animateView.getMeasuredWidth() / 2, center[1] - animateView.getMeasuredHeight() / 2);
            float finalScaleOnDragLayer = finalScale * scaleRelativeToDragLayer;
            dragLayer.removeDragView(animateView);
            // Hides the dragged folder's contents by identity; the delayed removeAll reads
            // item.contents again, so it removes whatever the list holds 400 ms later.
            hiddenItems.addAll(item.contents);
            
            postDelayed(new Runnable() {
            	public void run() {
            		hiddenItems.removeAll(item.contents);
            		invalidate();
            	}
            }, 400L);
        }
    }

	/**
	 * The slot index is the current count of items in reading order, so the dropped item takes the
	 * next free slot.
	 */
	public void animateDragInfo(DragController.DragObject dragObject) {
		if(dragObject.dragInfo instanceof FolderInfo){
			final FolderInfo item = (FolderInfo) dragObject.dragInfo;
			animateFolderIntoPreview(item, dragObject.dragView, null, 1, folder.getItemsCountInReadingOrder(), dragObject.postAnimationRunnable, dragObject);
		}else{
			final CellInfo info = (CellInfo) dragObject.dragInfo;
			animateItemIntoPreview(info, dragObject.dragView, null, 1, folder.getItemsCountInReadingOrder(), dragObject.postAnimationRunnable, dragObject);
		}
	}

    /**
     * Added to every row's vertical offset in computeItemParams; takes effect on the next draw.
     */
    public void setPreviewIconScrollY(float transY) {
    	previewScrollY = transY;
    }

    public void resetPreviewScroll() {
    	previewScrollY = 0;
    	useAlternateItems = false;
    }

    /**
     * Recomputes geometry only when the drawable size or view width changed. Example: previewSize
     * 120 and padding 10 give content 100; a width of 160 gives offsetX 30. On the hotseat,
     * padding 10 with widths 96/120 becomes (int)(8 + 0.5) = 8.
     */
    private void updatePreviewLayout(int drawableSize, int totalSize) {
        if (this.drawableSize != drawableSize || this.totalSize != totalSize) {
	    	this.drawableSize = drawableSize;
	    	this.totalSize = totalSize;
	    	int paddingSize = previewSize;
	    	int previewPadding = PreviewHelper.previewPaddingValue;
	    	if (folderInfo.container == Launcher.CONTAINER_HOTSEAT) {
	            previewPadding = (int) ((float) previewPadding * LauncherConfig.hotseatIconWidth / LauncherConfig.workspaceIconWidth + 0.5f);
	    	}
	    	previewContentSize = paddingSize - previewPadding * 2;
	    	previewOffsetX = (this.totalSize - previewContentSize) / 2;
	    	int iconPaddingTop = PreviewHelper.defaultPadding;
	    	if (folderInfo.container == Launcher.CONTAINER_HOTSEAT) {
	    		iconPaddingTop = LauncherConfig.hotseatIconTopPadding;
	    	}
	    	previewOffsetY = iconPaddingTop + previewPadding;
        }
    }

    /**
     * Same geometry as updatePreviewLayout, but always recomputed and based on the measured width;
     * drawableSize and totalSize stay unchanged. Used when the folder has no items.
     */
    private void updatePreviewLayoutFromMeasure() {
        int paddingSize = previewSize;
    	int previewPadding = PreviewHelper.previewPaddingValue;
    	if (folderInfo.container == Launcher.CONTAINER_HOTSEAT) {
            previewPadding = (int) ((float) previewPadding * LauncherConfig.hotseatIconWidth / LauncherConfig.workspaceIconWidth + 0.5f);
    	}
    	previewContentSize = paddingSize - previewPadding * 2;
    	previewOffsetX = (getMeasuredWidth() - previewContentSize) / 2;
    	int iconPaddingTop = PreviewHelper.defaultPadding;
    	if (folderInfo.container == Launcher.CONTAINER_HOTSEAT) {
    		iconPaddingTop = LauncherConfig.hotseatIconTopPadding;
    	}
    	previewOffsetY = iconPaddingTop + previewPadding;
    }

    /**
     * Uses the drawable's intrinsic width as the per-item draw size and the measured width to
     * centre the preview.
     */
    private void updatePreviewLayoutForDrawable(Drawable d) {
        updatePreviewLayout(d.getIntrinsicWidth(), getMeasuredWidth());
    }

    /**
     * Returns the slot's scale and writes its centre, in icon-local pixels, into position.
     * Example: slot 0 with previewOffsetX 30, scale 0.221 and drawableSize 120 gives x = 30 +
     * 13.26, rounded to 43. The shared previewParams is overwritten as a side effect.
     */
    private float computePreviewPosition(int overlap, int[] position) {
    	previewParams = computeItemParams(overlap, previewParams);
    	previewParams.offsetX += previewOffsetX;
    	previewParams.offsetY += previewOffsetY;
    	float offsetX = previewParams.offsetX + (previewParams.scale * drawableSize) / 2;
    	float offsetY = previewParams.offsetY + (previewParams.scale * drawableSize) / 2;
    	position[0] = Math.round(offsetX);
    	position[1] = Math.round(offsetY);
    	return previewParams.scale;
    }

    // Items are laid out on a grid of three columns
    public IconParams computeItemParams(int i, IconParams parent) {
        // Slot i sits in row i / 3 and column i % 3. Offsets are relative to the preview content
        // origin, and rows are shifted by previewScrollY.
        float scale = previewScale;
        float scaleUp = LauncherConfig.workspaceIconWidth * scale;
        float space = LauncherConfig.iconSpacing * previewSpacingRatio;
        // Pitch of one cell. Example: icon width 120 x 0.221 = 26.52, plus spacing 10 x 0.022 =
        // 0.22, gives 26.74, so slot 4 (row 1, column 1) lands at (26.74, 26.74 + scroll).
        float factor = scaleUp + space;
        float transY = i / 3 * factor + previewScrollY;
        float transX = i % 3 * factor;
        // Reuses the caller's holder when given one. Its drawable field is left as it was, so
        // callers set it after this returns.
        if (parent == null) {
        	parent = new IconParams(transX, transY, scale, 0);
        } else {
        	parent.offsetX = transX;
        	parent.offsetY = transY;
        	parent.scale = scale;
        	parent.overlayAlpha = 0;
        }   
        return parent;
    }

    /**
     * Reused clip rect, so drawing each item allocates nothing.
     */
    Rect clipRect = new Rect();
    /**
     * Clips to a square three spans wide at the preview origin, so items below the third row or
     * scrolled out of it are cut off. drawProgress shrinks each icon around its slot centre: at 1
     * it fills the slot; at 0.5 it is half size and shifted by a quarter of its scaled size.
     */
    private void drawPreviewItem(Canvas canvas, IconParams iconParams) {
        canvas.save();
        clipRect.set(previewOffsetX, previewOffsetY, previewOffsetX + previewSpan * 3, previewOffsetY + previewSpan * 3);
        canvas.clipRect(clipRect);
        canvas.translate(iconParams.offsetX + (1 - drawProgress)
        				 * (iconParams.scale * drawableSize / 2) + previewOffsetX, iconParams.offsetY + (1 - drawProgress)
        				 * (iconParams.scale * drawableSize / 2) + previewOffsetY);
        canvas.scale(iconParams.scale * drawProgress, iconParams.scale * drawProgress);
        Drawable drawable = iconParams.drawable;
        if (drawable != null) {
            // Bounds are forced to a drawableSize square whatever the drawable's own size; scale
            // then shrinks it into the slot.
            drawable.setBounds(0, 0, drawableSize, drawableSize);
            drawable.setFilterBitmap(true);
            drawable.setAlpha((int) (previewAlphaValue));
            drawable.draw(canvas);
            // The drawable belongs to the item's own view, so filtering is switched back off after
            // drawing. Alpha stays at the value set above.
            drawable.clearColorFilter();
            drawable.setFilterBitmap(false);
        }
        canvas.restore();
    }

    /**
     * Position, scale and drawable for one preview slot; computeItemParams fills the offsets
     * relative to the preview content origin.
     */
    class IconParams {
    	float offsetX;
    	float offsetY;
    	float scale;
    	int overlayAlpha;
    	Drawable drawable;

    	IconParams(float x, float y, float scale, int overlay) {
		  offsetX = x;
		  offsetY = y;
		  this.scale = scale;
		  overlayAlpha = overlay;
		}
    }

	/**
	 * Shared by all instances and created once, in the first initialize call.
	 */
	private static Canvas drawCanvas = null;
    
    public void setIconAlpha(float alpha) {
    	previewImage.setAlpha(alpha);
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
    	super.dispatchDraw(canvas);
    	
    	// The preview is not drawn while the folder is open, except during the closing fade
    	if (folder != null && (!opened || closing || FolderManager.folderState != 1)) {
    		// Refills the folder's grid if it was emptied, before its items are read below.
    		onPreviewDraw();
    		ArrayList<View> items = folder.getItemsInReadingOrder();
            if (useAlternateItems) {
            	items = folder.getTrailingItems();
            }
    	    // With no items there is nothing to draw; only the geometry is refreshed from the
    	    // measured width.
    	    if (items.size() == 0) {
    	        updatePreviewLayoutFromMeasure();
				
			} else {
    	        if (animatingPreview) {
    	        	updatePreviewLayoutForDrawable(animParams.drawable);
    	        } else {
    	        	Drawable d;
    	        	// The first item's icon sets drawableSize, which every slot uses, so items of
    	        	// different sizes are all drawn at the first item's size.
    	        	if (items.get(0) instanceof TextView) {
    	        		TextView theItem = (TextView) items.get(0);
    	        		d = theItem.getCompoundDrawables()[1];
    	        		updatePreviewLayoutForDrawable(d);
    	        	} else if (items.get(0) instanceof DynamicIconView) {
    	        		previewParams = computeItemParams(0, previewParams);
    	            	d = ((DynamicIconView) items.get(0)).snapshotDrawable;
    	            	previewParams.drawable = d;
    	            	updatePreviewLayoutForDrawable(d);
    	        	}
    	        }
    	        int nItemsInPreview = items.size();
    	        if (!animatingPreview) {
    	            // Iterates from the last slot to the first, so lower slots are painted last.
    	            for (int i = nItemsInPreview - 1; i >= 0; i--) {
    	                if (items.get(i) instanceof TextView) {
    	                	TextView v = (TextView) items.get(i);
    	                	// Only TextView items are checked against hiddenItems; DynamicIconView
    	                	// items are always drawn.
    	                	if (!hiddenItems.contains(v.getTag())) {
    	                		Drawable d = v.getCompoundDrawables()[1];
    	                		previewParams = computeItemParams(i, previewParams);
    	                        previewParams.drawable = d;
    	                        drawPreviewItem(canvas, previewParams);
    	                	}
    	                } else if (items.get(i) instanceof DynamicIconView) {
    	                	DynamicIconView v = (DynamicIconView) items.get(i);
    	                	previewParams = computeItemParams(i, previewParams);
    	                	previewParams.drawable = ((DynamicIconView) v).snapshotDrawable;
    	                    drawPreviewItem(canvas, previewParams);
    	                }
    	            }
    	        } else {
    	            // During animateToPreview, only the animating drawable is painted.
    	            drawPreviewItem(canvas, animParams);
    	        }
                
	            int x = getScrollX();
	            int y = getScrollY();
	            canvas.save();
	            canvas.translate(x, y);
	            canvas.restore();
    	    }
    	}
    }

    /**
     * Moves d from full size, centred in the content area below the icon's top padding, to slot
     * 0's position and scale. Example: content 100 and an 80-pixel icon start at x = 10 (integer
     * division), and scale goes from 1 to previewScale. With reverse, progress runs backward and
     * the background fades out with it.
     */
    private void animateToPreview(Drawable d, int duration, boolean reverse, Runnable onCompleteRunnable) {
        IconParams finalParams = computeItemParams(0, null);
        float transX0 = (previewContentSize - d.getIntrinsicWidth()) / 2;
        int iconPaddingTop = PreviewHelper.defaultPadding;
    	if (folderInfo.container == Launcher.CONTAINER_HOTSEAT) {
    		iconPaddingTop = LauncherConfig.hotseatIconTopPadding;
    	}
        float transY0 = (previewContentSize - d.getIntrinsicHeight()) / 2 + iconPaddingTop;

        animParams.drawable = d;
        ValueAnimator va = AnimatorFactory.ofFloat(new float[] { 0, 1 });
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = ((Float) animation.getAnimatedValue()).floatValue();
                if (reverse) {
                    progress = 1 - progress;
                    previewImage.setAlpha(progress);
                }
                animParams.offsetX = transX0 + progress * (finalParams.offsetX - transX0);
                animParams.offsetY = transY0 + progress * (finalParams.offsetY - transY0);
                animParams.scale = 1 + progress * (finalParams.scale - 1);
                invalidate();
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Setting the flag at start makes dispatchDraw switch to the animParams-only path
                // for the whole run.
                animatingPreview = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animatingPreview = false;
                if (onCompleteRunnable != null) {
                    onCompleteRunnable.run();
                }
            }
        });
        va.setDuration(duration);
        va.start();
    }

    /**
     * INVISIBLE, not GONE, so the title keeps its space and the layout does not shift.
     */
    public void setTextVisible(boolean visible) {
        if (visible) {
        	titleView.setVisibility(View.VISIBLE);
        } else {
        	titleView.setVisibility(View.INVISIBLE);
        }
    }

    public boolean getTextVisible() {
    	return titleView.getVisibility() == View.VISIBLE;
    }

    /** Closing a folder empties its grid, which the preview reads: a closed folder's grid is filled again. */
    public void onPreviewDraw() {
        // Refreshes only when the grid is empty while the model still has items, so a folder with
        // no contents never triggers a refresh.
        if (folder.gridView.getTopViews().isEmpty() && !folderInfo.contents.isEmpty()) {
            folder.refresh();
        }
    }

    @Override
    public void onContentsChanged() {
        // Posting runs the repaint on a later UI-thread turn, after the model change that
        // triggered it has finished.
        post(new Runnable() {
			public void run() {
				invalidate();
				requestLayout();
        	}
        });
    }
    
    @Override
    public void onItemAdded(CellInfo output) {
    	// Same deferred repaint as onContentsChanged; the added item is not read here, because
    	// dispatchDraw takes items from the Folder views.
    	post(new Runnable() {
			public void run() {
				invalidate();
				requestLayout();
        	}
        });
    }
    
    @Override
    public void onItemRemoved(CellInfo output) {
    	// Same deferred repaint as onContentsChanged; the removed item is not read here.
    	post(new Runnable() {
			public void run() {
				invalidate();
				requestLayout();
        	}
        });
    }
    
    @Override
	public void setTitle(CharSequence text) {
    	// text must be non-null, since toString is called on it.
    	titleView.setText(text.toString());
        setContentDescription(String.format(getContext().getString(R.string.folder_name_format),text));
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// The event still goes to the superclass first, and its result is returned, so click
    	// handling is unchanged.
    	boolean result = super.onTouchEvent(event);
    	int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // pressedInside records whether the press began inside touchBounds.
                if (touchBounds.contains((int) event.getX(), (int) event.getY())) {
                    pressedInside = true;
                } else  {
                    pressedInside = false;
                }
                longPressHelper.postCheckForLongPress();
                // Dims the background while the finger is down; ACTION_UP or ACTION_CANCEL
                // restores full alpha.
                previewImage.setAlpha(0.375f);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            	if (!touchBounds.contains((int) event.getX(), (int) event.getY())) {
                    pressedInside = false;
                }
            	// A long press that has not fired by the time the finger lifts or the gesture is
            	// cancelled is dropped.
            	longPressHelper.cancelLongPress();
            	previewImage.setAlpha(1.0f);
                invalidate();
                break;
        }
        return result;
    }

    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        // Also cancels the check posted by longPressHelper, which the framework's cancel would not
        // reach.
        longPressHelper.cancelLongPress();
    }
    
    @Override
    public void setTag(Object tag) {
        // Binding before storing ties an ItemInfo to this view whenever it becomes the tag.
        if (tag instanceof ItemInfo) {
            ItemInfo info = (ItemInfo) tag;
            info.bindView(this);
        }
        super.setTag(tag);
    }

    /**
     * Runs only when the size changes. The hotseat size scales the preview ratios by
     * hotseat/workspace width, for example 96/120 gives previewScale 0.1768. previewSpan rounds
     * the cell pitch: 120 x 0.221 + 10 x 0.022 = 26.74, giving 27.
     */
    public void setDrawableSize(int size) {
    	if (previewSize != size) {
        	previewSize = size;
        	previewImage.getLayoutParams().width = previewSize;
        	previewImage.getLayoutParams().height = previewSize;
        	if (size == LauncherConfig.hotseatIconWidth) {
        		previewScale = LauncherConfig.hotseatIconWidth * 0.221f / LauncherConfig.workspaceIconWidth;
        		previewSpacingRatio = LauncherConfig.hotseatIconWidth * 0.022f / LauncherConfig.workspaceIconWidth;
        	} else {
        		previewScale = 0.221f;
        		previewSpacingRatio = 0.022f;
        	}
        	previewSpan = (int) ((LauncherConfig.workspaceIconWidth * previewScale + LauncherConfig.iconSpacing * previewSpacingRatio) + 0.5f);
        }
    }
    
    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        super.setOnLongClickListener(l);
        // The superclass call makes the view long-clickable, so this turns that off again;
        // onTouchEvent posts its own check through longPressHelper.
        setLongClickable(false);
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int top, int right, int bottom) {
    	int w = right - l;
    	super.onLayout(changed, l, top, right, bottom);
    }

	public void setTextColor(int color) {
		titleView.setTextColor(color);
	}

	public TextView getFolderNameView() {
		return titleView;
	}

	/**
	 * Static, so it holds the last size set on any icon; the title is updated when either this or
	 * the title's own size differs.
	 */
	private static int folderTextSize;
	public void setScaleTextSize(int textSize) {
		if (folderTextSize != textSize || (titleView != null && titleView.getTextSize() != textSize)) {
			folderTextSize = textSize;
			if (titleView != null) {
				// The size is in raw pixels, not scaled sp.
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			}
		}
	}

	/**
	 * Assumes this view sits two levels below a CellLayout; any other hierarchy throws
	 * ClassCastException or NullPointerException.
	 */
	public CellLayout getCellLayout() {
		ViewGroup cll = (ViewGroup) getParent();
		CellLayout cl = (CellLayout) cll.getParent();
		return cl;
	}

	/**
	 * Per-item scale factor in drawPreviewItem; 1 draws each icon at full slot size.
	 */
	float drawProgress = 1.0f;
	/**
	 * True while the closing fade runs; it lets dispatchDraw keep drawing while opened is still
	 * set.
	 */
	boolean closing = false;
	/**
	 * Alpha, 0 to 255, applied to each preview drawable.
	 */
	float previewAlphaValue = 255;
	public void setCheckedIconVisible(boolean visibility) {
		checkedIconVisible = visibility;
	}

	public boolean getCheckedIconVisible() {
		return checkedIconVisible;
	}
	
	/**
	 * Opening only stores the flag. Closing fades preview alpha from 100 to 255 over 200 ms; for
	 * example, value 0.5 gives 177.5, which drawPreviewItem truncates to 177.
	 */
	public void setOpened(boolean opened) {
		this.opened = opened;
		if (!opened) {
			// Fade the preview icons back in after the folder closes
			ValueAnimator va = ValueAnimator.ofFloat(0f, 1f);
			va.setDuration(200);
			va.setInterpolator(new DecelerateInterpolator());
			va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
	            @Override
	            public void onAnimationUpdate(ValueAnimator animation) {
	            	// closing is set on each frame, not when the animation starts, and cleared
	            	// when it ends.
	            	closing = true;
	            	final float value = (Float) animation.getAnimatedValue();
	            	Log.d("FolderIcon", "setOpened...value="+value);
	            	previewAlphaValue = 100 + 155*value;
	            	invalidate();
	            }
	        });
	        va.addListener(new AnimatorListenerAdapter() {
	            @Override
	            public void onAnimationStart(Animator animation) {
	            }
	
	            @Override
	            public void onAnimationEnd(Animator animation) {
	            	closing = false;
	            }
	        });
	        va.start();
		}
	}
	
	/**
	 * Hover and drop animations for a folder preview, plus bitmaps and sizes held in static fields
	 * shared by all folders and loaded once per needsResourceLoad cycle.
	 */
	public static class PreviewHelper {
		public static int defaultPadding;
		public static Drawable openFolderDrawable = null;
		public static Drawable previewRingDrawable = null;
		public static Drawable placeholderDrawable = null;
		public static Drawable unusedDrawable = null;
		public static Bitmap openFolderBitmap = null;
		public static Bitmap ringBitmap = null;
		/**
		 * -1 until the first resource load.
		 */
		public static int previewSizeValue = -1;
		public static int previewPaddingValue = -1;
		
		private ValueAnimator dropAnimator;
		private ValueAnimator hoverAnimator;
		
		public FolderIcon folderIcon = null;
		public View labelView = null;
		public int offsetX;
		public int offsetY;
		
		public float previewWidth;
		public float previewHeight;
		
		private PreviewCallback callback;
		private Launcher launcher;
		private CharSequence savedTitle;
		/**
		 * Loads the shared resources only while needsResourceLoad is set, so later helpers reuse
		 * them. The ring bitmap falls back to a packaged resource when BitmapUtils returns none.
		 */
		public PreviewHelper(Launcher launcher, FolderIcon folderIcon, View labelView) {
	        this.folderIcon = folderIcon;
	        this.labelView = labelView;
	        
	        Resources r = launcher.getResources();
	        this.launcher = launcher;
	        if (needsResourceLoad) {
	            previewSizeValue = r.getDimensionPixelSize(R.dimen.folder_preview_size);
	            previewPaddingValue = r.getDimensionPixelSize(R.dimen.folder_preview_padding);
	            openFolderBitmap = BitmapFactory.decodeResource(r, R.drawable.ic_launcher_folder_open);
	            ringBitmap = BitmapUtils.getPreviewRingBitmap();
	            if(ringBitmap == null){
	            	ringBitmap = BitmapFactory.decodeResource(r, R.drawable.portal_ring_inner_holo);
	            }
	            openFolderDrawable = new BitmapDrawable(r, openFolderBitmap);
	            previewRingDrawable = new BitmapDrawable(r, ringBitmap);
	            portalRingDrawable = r.getDrawable(R.drawable.portal_ring_rest);
	            // Copied from the config at load time; later config changes apply only after the
	            // next reload.
	            defaultPadding = LauncherConfig.workspaceIconTopPadding;
	            needsResourceLoad = false;
	        }
	    }
		
		private boolean unusedFlagU = false;
	    private boolean unusedFlagV = false;
	    /**
	     * Hover-in effect: cancels any drop animation, then over 200 ms grows the preview width by
	     * up to 30% and height by up to 25%, while the drag view shrinks from 1.2x toward 1.0x.
	     * The overshoot interpolator briefly passes 1, so the sizes overshoot. An active drag
	     * object is needed.
	     */
	    public void animateIn() {
	    	if (dropAnimator != null) {
	    		dropAnimator.cancel();
	        }
	    	final DragView dragview = launcher.getDragController().dragObject.dragView;
	    	final ItemInfo info = (ItemInfo)launcher.getDragController().dragObject.dragInfo;
	        hoverAnimator = AnimatorFactory.ofFloat(new float[] { 0, 1 });
	        hoverAnimator.setInterpolator(new OvershootInterpolator());
	        hoverAnimator.setDuration(200);
	        final int previewSize = previewSizeValue;
	        hoverAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
	            @Override
	            public void onAnimationUpdate(ValueAnimator animation) {
	            	float percent = (Float) animation.getAnimatedValue();
	            	// Example: previewSize 100 at percent 1 gives width 130 and height 125.
	            	previewWidth = previewSize * (1 + 0.3f * percent);
	            	previewHeight = previewSize * (1 + 0.25f * percent);
	            	if (callback != null) {
						((View)callback).invalidate();
					}
	            	
	            	if (dragview != null) {
	            		dragview.setScaleX( (float) (1.2f - 0.20000005f * percent));
	            		dragview.setScaleY( (float) (1.2f - 0.20000005f * percent));
	            	}
	            }
	        });
	        hoverAnimator.addListener(new AnimatorListenerAdapter() {
	        	@Override
				public void onAnimationStart(Animator animation) {
	        		// Hides the icon's background and title and blanks the label, saving its text
	        		// so that animateOut can restore it.
	        		if (folderIcon != null) {
	        			folderIcon.previewImage.setAlpha(0f);
		        		folderIcon.setTextVisible(false);
	        		}
	        		if (labelView != null && labelView instanceof BubbleTextView) {
	        			savedTitle = ((BubbleTextView)labelView).getText();
	        			((BubbleTextView)labelView).setText("");
	        		}
				}
	        });
	        hoverAnimator.start();
	    }
	    
	    /**
	     * Reverse of animateIn: the preview returns from the enlarged size to previewSize, and the
	     * drag view goes from its current scale back to 1.2x. The drag view's scale is read at
	     * once, so a drag view must exist.
	     */
	    public void animateOut() {
	    	if (hoverAnimator != null) {
	    		hoverAnimator.cancel();
	        }
	    	final DragView dragview = launcher.getDragController().dragObject.dragView;
	    	final float defScaleX = dragview.getScaleX();
	    	final ItemInfo info = (ItemInfo)launcher.getDragController().dragObject.dragInfo;
	        dropAnimator = AnimatorFactory.ofFloat(new float[] { 0, 1 });
	        dropAnimator.setDuration(200);
	        dropAnimator.setInterpolator(new OvershootInterpolator());
	        final int previewSize = previewSizeValue;
	        dropAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
	            @Override
	            public void onAnimationUpdate(ValueAnimator animation) {
	            	float percent = (Float) animation.getAnimatedValue();
	            	previewWidth = previewSize * (1 + 0.3f * (1 - percent));
	            	previewHeight = previewSize * (1 + 0.25f * (1 - percent));
	            	if (callback != null) {
						((View)callback).invalidate();
					}
	            	
	            	if (dragview != null) {
	            		dragview.setScaleX( (float) (defScaleX + (1.2f - defScaleX) * percent));
	            		dragview.setScaleY( (float) (defScaleX + (1.2f - defScaleX) * percent));
	            	}
	            }
	        });
	        dropAnimator.addListener(new AnimatorListenerAdapter() {
	            @Override
	            public void onAnimationEnd(Animator animation) {
	            	// When the animation ends, notifies the callback first, then restores the
	            	// background, title and saved label text.
	            	if (callback != null) {
						callback.onDropAnimationEnd(PreviewHelper.this);
					}
	            	if (folderIcon != null) {
	            		folderIcon.previewImage.setAlpha(1.0f);
		            	folderIcon.setTextVisible(true);
	            	}
	            	if (labelView != null && labelView instanceof BubbleTextView) {
	        			((BubbleTextView)labelView).setText(savedTitle);
	        		}
	            }
	        });
	        dropAnimator.start();
	    }
	    
	    /**
	     * Stores a position for the preview; nothing in this class reads it back.
	     */
	    public void setOffset(int x, int y) {
	    	this.offsetX = x;
	    	this.offsetY = y;
	    }
	    
	    public void setCallback(PreviewCallback callback) {
	        this.callback = callback;
	    }
	    
	    /**
	     * Returns the height from the most recent hover or drop frame, which is 0 until one has
	     * run.
	     */
	    public float getScaledHeight() {
	    	return previewHeight;
	    }
	}
}
