/*
 * Shows one folder's items as views in a scrolling grid and lets the user launch, reorder or drag
 * them out. The folder acts as a drag source and as a drop target. A long press starts a drag
 * through DragController, hides the pressed view and begins a reorder in cellReorderer. While
 * dragging, onDragOver sorts the drag point into an area around the grid: leaving the grid after
 * being inside removes the item and closes the folder, the grid edges trigger FolderScrollHandler
 * auto-scroll, and otherwise reordering follows the pointer. onDropCompleted then keeps, restores
 * or removes the dragged item, possibly after waiting for onDropCheckDone. FolderInfo change
 * callbacks rebuild the grid's views from mInfo.contents through notifyDataSetChanged, which
 * reuses existing views where it can.
 */
package com.velvotia.android.launcher2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.alphagolauncher.launcher.R;
import com.velvotia.android.launcher2.dynamic.DynamicIconCache;
import com.velvotia.android.launcher2.dynamic.DynamicIconRules;
import com.velvotia.android.launcher2.theme.ThemeHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Implements both ends of a drag, item click and long-press handling, footer visibility callbacks
 * and FolderInfo change callbacks; JELLY_BEAN_MR1 is the API level that getLayoutDirection in
 * isLayoutRtl needs.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class Folder extends RelativeLayout implements View.OnClickListener,View.OnLongClickListener,
    IntegrateFolderGridView.FooterVisibilityListener,DragSource,DropTarget,FolderInfo.FolderListener {
	private final LayoutInflater inflater;
    private Context mContext;
    protected DragController dragController;
    private int mMaxColumns;
    protected Launcher mLauncher;
    private final IconCache iconCache;
    /**
     * Bound folder model; the order of contents is the display order and also the row-major
     * position order saved to the database, 3 per row.
     */
    protected FolderInfo mInfo;
    /**
     * Fixed-size cell grid that shiftItems, setupContentDimensions and layoutItems work on,
     * separate from gridView.
     */
    protected CellLayout contentLayout;
    private View mTopSeparator;

    private String mDefaultFolderName;
    /**
     * Pixel band next to the grid's top and bottom edge where a drag starts auto-scrolling; the
     * constructor replaces the default with a dimension resource.
     */
    private int mScrollTriggerOffset = 50;
    /**
     * Index in mInfo.contents of the item dragged out of this folder, or -1 when no drag started
     * here; onDropCompleted resets it.
     */
    private int mDragIndex = -1;
    /**
     * Latches true once a drag starts here or the pointer is seen inside the grid; only then does
     * moving outside the grid close the folder.
     */
    private boolean isDraggedIn = false;
    private int mDraggingArea = DRAGGING_AREA_INSIDE;
    /**
     * One-shot veto on the next drop: onDropCompleted ANDs it into the drop result and then sets
     * it back to true.
     */
    private boolean canDrop = true;
    private FolderScrollHandler scrollHandler = new FolderScrollHandler();
    /**
     * Set when closeOnDrag has already taken the dragged item out of contents, so onDropCompleted
     * does not remove it a second time.
     */
    private boolean closedOnDrag = false;
    private boolean isTouchMoved = false;
    private float[] touchDownPos = new float[2];
    public  IntegrateFolderGridView gridView;
    public FolderIcon folderIcon;
    
    /**
     * When true, onDropCompleted parks its work in pendingDropRunnable until onDropCheckDone
     * delivers dropCheckResult.
     */
    private boolean deferCompleteDrop;
	private boolean dropCheckResult;
	private Runnable pendingDropRunnable;
	/**
	 * Point inside folderIcon matching the folder's scale pivot, computed by positionOnIcon.
	 */
	private float iconPivotX;
	private float iconPivotY;
	
    /**
     * Results of computeDraggingArea; SELF marks the area above the grid while gridView's scrollY
     * is zero or more, and it does not close the folder.
     */
    private static final int DRAGGING_AREA_INSIDE = 0;
    private static final int DRAGGING_AREA_LEFT = 1;
    private static final int DRAGGING_AREA_TOP = 2;
    private static final int DRAGGING_AREA_RIGHT = 3;
    private static final int DRAGGING_AREA_BOTTOM = 4;
    private static final int DRAGGING_AREA_SELF = 5;
    
    public String folderName;
    private FadeView pageGridSeparatorFirst;
    private FadeView pageGridSeparatorSecond;
    private int animDuration;
    private Drawable contentBackground;
    private int topPadding;
    /**
     * View hidden when its long press started a drag; notifyDataSetChanged makes it visible again
     * and onDrop hands it to the reorderer.
     */
    private View draggingView;
    
    /**
     * Casts the context to Launcher, so the view must be inflated with a Launcher context or a
     * ClassCastException is thrown.
     */
    public Folder(Context context,AttributeSet attrs) {
      super(context,attrs);

      this.mContext = context;
      mLauncher = (Launcher)context;
      inflater = LayoutInflater.from(context);
      Resources res = getResources();

      animDuration = res.getInteger(R.integer.config_folderAnimDuration);
      mDefaultFolderName = res.getString(R.string.folder_name);
      iconCache = LauncherAppstate.getInstance().getIconCache();
      dragController = mLauncher.getDragController();

      ViewConfiguration configuration = ViewConfiguration.get(context);
      // Movement threshold that trackTouchMove uses to tell a drag of the finger from a tap.
      mTouchSlop = configuration.getScaledTouchSlop();
      mScrollTriggerOffset = getResources().getDimensionPixelSize(R.dimen.folder_trigger_scroll_offset);
    }

    @Override
    protected void onFinishInflate() {
      // The layout must contain the grid, both fade separators and the top separator, because each
      // is used here without a null check.
      super.onFinishInflate();
      gridView = (IntegrateFolderGridView)findViewById(R.id.grid_view);
      gridView.setOnClickListener(this);
      pageGridSeparatorFirst = (FadeView)findViewById(R.id.folder_page_grid_seperator1);
      pageGridSeparatorSecond = (FadeView)findViewById(R.id.folder_page_grid_seperator2);
      pageGridSeparatorFirst.setFadePositon(FadeView.FADE_POSITION_TOP);
      pageGridSeparatorSecond.setFadePositon(FadeView.FADE_POSITION_BOTTOM);
      // Both fade separators start hidden; only mTopSeparator is toggled later, by
      // onFooterVisibilityChanged.
      pageGridSeparatorFirst.setVisibility(View.INVISIBLE);
      pageGridSeparatorSecond.setVisibility(View.INVISIBLE);
      gridView.setFooterVisibilityChangeListener(this);
      mTopSeparator = findViewById(R.id.folder_top_seperator);
      // Taps on the folder's own background reach onClick, which closes the folder.
      setOnClickListener(this);
      topPadding = getPaddingTop();
    }
    
    public IntegrateFolderGridView getContent(){
    	return gridView;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
    	// During any drag a background is drawn behind the grid's real bounds before the children,
    	// so it appears under the item views.
    	if(dragController.isDragging()){
    	loadContentBackground();
	      contentBackground.setBounds(gridView.getLeft(),gridView.getRealTop(),gridView.getRight(),gridView.getRealBottom());
	      contentBackground.draw(canvas);
    	}
      super.dispatchDraw(canvas);
    }
    
    /**
     * Loads the drawable on first use and caches it in contentBackground.
     */
    private void loadContentBackground() {
      if (contentBackground == null) {
        Resources res = getResources();
        contentBackground = res.getDrawable(R.drawable.folder_content_bg);
      }
    }

    /**
     * Rebuilds gridView's view list in the order of mInfo.contents. When clearExistViews is false,
     * each current view is indexed by its tag and reused for the same item object; items without a
     * view get a new one from createItemView. Views whose items left contents are not carried
     * over, and the result goes to gridView in one setTopViews call.
     */
    public void notifyDataSetChanged(boolean clearExistViews) {

      ArrayList<View> visibleViews = new ArrayList<View>();
      visibleViews.addAll(gridView.getTopViews());

      HashMap<ItemInfo,View> infoToViewsMap = new HashMap<ItemInfo,View>();
      if(!clearExistViews){
	      for (View view : visibleViews) {
            // A reused view may still be running an animation, which would otherwise continue at
            // its new position.
            view.clearAnimation();
	        infoToViewsMap.put((CellInfo)view.getTag(),view);
	      }
      }
      visibleViews.clear();

      // Shares lock with closeOnDrag, so contents are not copied while the dragged item is being
      // removed.
      synchronized (lock) {
        List<CellInfo> folderContents = new ArrayList<CellInfo>();
        // Works on a copy, so changes to contents after the copy do not affect this pass.
        folderContents.addAll(mInfo.contents);
        Log.d("Launcher.Folder","notifyDataSetChanged, folderSize="+folderContents.size());
        if(folderContents.size()>0){
          for (CellInfo item:folderContents) {
            View existFolderView = infoToViewsMap.get(item);
            if(existFolderView == null)
              existFolderView = createItemView(item);
            Log.d("Launcher.Folder","notifyDataSetChanged, visible="+existFolderView.getVisibility());
            // The view hidden at long press is made visible again whenever at least one item is
            // rebuilt.
            if(draggingView!=null){
            	draggingView.setVisibility(View.VISIBLE);
            }
            
            visibleViews.add(existFolderView);
          }
        }
        gridView.setTopViews(visibleViews,this);
      }
    }

    private final Object lock = new Object();
    private CellInfo mDraggedItem;
    /**
     * Prefers a themed dynamic view when icon formatting is on, the rules give a name for the item
     * and the theme directory holds name/manifest.xml; a cached view is reused before a new one is
     * made. If that yields nothing, a standard BubbleTextView with the item's icon and title is
     * inflated. Either way the view gets this folder's click and long-press handlers.
     */
    private View createItemView(CellInfo item){
        View itemView = null;
        String iconName = DynamicIconRules.getIconName(item);
        if(LauncherConfig.needsFormatIcon() && iconName != null && DynamicIconRules.enabled){
            // The path is the theme directory, a slash, the icon name and a trailing slash, so the
            // manifest is looked up inside that named folder.
            String iconPath = ThemeHelper.getThemeDirectory(mLauncher)+ "/" + iconName + "/";
            if(new File(iconPath + "manifest.xml").exists()){
                itemView = DynamicIconCache.getInstance().getView(iconName);
                if(itemView == null){
                    itemView = DynamicIconCache.getInstance().createView(item,mLauncher,iconName,inflater);
                }
                if(itemView != null){
                    itemView.setOnClickListener(this);
                    itemView.setOnLongClickListener(this);
                    return itemView;
                }
            }
        }
        
        BubbleTextView favorite = (BubbleTextView) inflater.inflate(R.layout.application,null,false);
        favorite.setCompoundDrawablesWithIntrinsicBounds(null,new IconDrawable(item.getIcon(iconCache)),null,null);
        favorite.setText(item.title);
        // The CellInfo tag is what onClick, onLongClick and notifyDataSetChanged use to map a view
        // back to its item.
        favorite.setTag(item);
        favorite.setOnClickListener(this);
        favorite.setOnLongClickListener(this);
        
        itemView = favorite;
       
        return itemView;
    }

    /**
     * Renders child into a drag bitmap and starts a move drag at the child's spot in the drag
     * layer. The shared static location array receives the child's drag-layer position, and the
     * call returns its scale. The bitmap's top-left is moved so a scaled child stays centred: with
     * bitmap width 100, child width 96 and scale 1, x is location[0] minus 2. Y uses the bitmap
     * height in both terms, so at scale 1 the correction is 0 and only the minus 1 remains.
     */
    private void beginDragShared(View child,DragSource source) {
      Resources res = getResources();
      Bitmap b = mLauncher.getWorkspace().createDragBitmap(child,new Canvas(),2);
      int bmpWidth = b.getWidth();
      int bmpHeight = b.getHeight();

      float scale = mLauncher.getDragLayer().getLocationInDragLayer(child, location);
      Log.d("Launcher.Folder","beginDragShared, scale="+scale);

      // Compensate for the fact that the scale was applied around the center of the
      // view, not the top left corner.
      int dragLayerX =  Math.round(location[0] - (bmpWidth - scale * child.getWidth()) / 2);
      int dragLayerY =  Math.round(location[1] - (bmpHeight - scale * bmpHeight) / 2 - 1);

      Point dragVisualizeOffset = null;
      Rect dragRect = null;
      // Icon views drag only their icon square, shifted down by the view's top padding; a
      // FolderIcon drags its full width by the preview height.
      if (child instanceof BubbleTextView || child instanceof IconView) {
        final int iconSize = LauncherConfig.workspaceIconWidth;
        final int iconPaddingTop = LauncherConfig.workspaceIconTopPadding;
        int top = child.getPaddingTop();
        dragLayerY = dragLayerY +top;
        dragVisualizeOffset = new Point(-1,iconPaddingTop-1);
        dragRect = new Rect(0,0,iconSize,iconSize);
        Log.d("Launcher.Folder","beginDragShared, dragRect="+dragRect.toString());
      } else if (child instanceof FolderIcon) {
        final int previewSize =
            res.getDimensionPixelSize(R.dimen.folder_preview_size);
        dragRect = new Rect(0,0, child.getWidth(), previewSize);
      }
        
      if(child instanceof BubbleTextView){
          BubbleTextView iconView = (BubbleTextView) child;
          // Clears the pressed look before the view is hidden for the drag.
          iconView.clearPressedState();
      }
      dragController.startDrag(b,dragLayerX,dragLayerY,source,child.getTag(),
              DragController.DRAG_ACTION_MOVE,dragVisualizeOffset,dragRect,scale);

      // Distance from the touch-down point to the child's top-left in the drag layer, which onDrop
      // later passes to handleDrop.
      dragOffsetX = dragController.touchDown.x - location[0];
      dragOffsetY = dragController.touchDown.y - location[1];
      b.recycle();
    }

    int dragOffsetX;
    int dragOffsetY;
    /**
     * Sorts contents in place by row-major position (cellY times 3 plus cellX) so list order
     * matches saved positions. Items without a position then get one from addItem, optionally
     * saved. The views are rebuilt, and the folder registers as a listener only after that.
     */
    void bindFolderInfo(FolderInfo info,boolean add) {
      mInfo = info;
      ArrayList<CellInfo> list = mInfo.contents;
      Collections.sort(list,new ItemPositionComparator());
      for (CellInfo item:list) {
        this.addItem(item,add);
      }
      refresh();
      mInfo.addListener(this);
    }

    public void addItem(CellInfo item,boolean saveToDb) {
      // Folder items live on screen 0. An unplaced item (cellX below 0) gets its cell from the
      // current contents size with 3 columns: size 7 gives cellX 1, cellY 2.
      item.screen = 0;
      if (item.cellX < 0) {
        item.cellX = mInfo.contents.size() % 3;
        item.cellY = mInfo.contents.size() / 3;
      }
      if(saveToDb){
        LauncherModel.moveItemInDatabase(mLauncher, item, mInfo.id,item.screen,item.cellX,item.cellY);
      }
    }

    @Override
    protected void onAttachedToWindow() {
      super.onAttachedToWindow();
      // Re-checks the item label colour each time the folder is attached.
      gridView.checkBubbleTextColor();
    }

    @Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
       // Drops the registration that onLongClick adds, so a detached folder no longer receives
       // drag events.
       dragController.removeDropTarget(this);
	}

	/**
	 * Veto for the next drop only; see canDrop.
	 */
	public void setIsSupportDrop(boolean canDrop){
      this.canDrop = canDrop;
    }

    public boolean hasDragIndex() {
      return mDragIndex != -1;
    }

    static Folder inflateFolder(Context context) {
        // The root of the user_folder layout must be a Folder or the cast throws.
        return (Folder) LayoutInflater.from(context).inflate(R.layout.user_folder, null);
    }

    /**
     * Taps on the folder or the empty grid close it. Taps on an item launch its intent with its
     * on-screen rect as source bounds: a view at (100,200) sized 80x90 gives
     * Rect(100,200,180,290).
     */
    @Override
    public void onClick(View v) {
      if (v == this || v == gridView) {
        mLauncher.closeFolder();
        return;
      }
      Object tag = v.getTag();
      if (tag instanceof CellInfo) {
        CellInfo item = (CellInfo)tag;
        int []pos = new int[2];
        v.getLocationOnScreen(pos);
        item.intent.setSourceBounds(new Rect(pos[0],pos[1],
        		pos[0] + v.getWidth(),pos[1] + v.getHeight()));
        mLauncher.startActivitySafely(v,item.intent,item);
      }
    }

    @Override
    public boolean onLongClick(View v) {

      // Returning true consumes the long press without starting a drag while dragging is turned
      // off.
      if (!mLauncher.isDraggingEnabled()) {
        return true;
      }

      if (!v.isInTouchMode()) {
        return false;
      }

      Object tag = v.getTag();
      if (tag instanceof CellInfo) {
        CellInfo item = (CellInfo) tag;

        if (!v.isInTouchMode()) {
          return false;
        }

        // The drag index must be known before beginReorder, which is given that index.
        mDraggedItem = item;
        mDragIndex = mInfo.contents.indexOf(item);
        // Removing before adding keeps exactly one registration of this folder and of the
        // drop-target bar, however many long presses occur.
        dragController.removeDropTarget(this);
        dragController.addDropTarget(this);

        dragController.removeDropTarget(mLauncher.getDropTargetBar().dropTarget);
        dragController.addDropTarget(mLauncher.getDropTargetBar().dropTarget);
        // Hides the item's view in the launcher as well as the pressed view in the grid during the
        // drag.
        mLauncher.setItemViewVisibility(mDraggedItem, View.INVISIBLE);
        beginDragShared(v, this);
        v.setVisibility(View.INVISIBLE);
        draggingView = v;
        
        cellReorderer.beginReorder(mDragIndex,true);
        // The drag begins inside the grid, so a later move outside it closes the folder.
        isDraggedIn = true;
      }
      invalidate();
      return true;
    }

    /**
     * Removes the dragged item straight from contents under lock, marks closedOnDrag so
     * onDropCompleted skips its removal, stops auto-scroll, rebuilds the views and closes the
     * folder.
     */
    public void closeOnDrag() {
      Log.d("Launcher.Folder","closeFolderOnDrag");
      synchronized (lock) {
        this.mInfo.contents.remove(mDraggedItem);
        closedOnDrag = true;
        scrollHandler.stopScroll();
        cellReorderer.onItemsChanged();
        mLauncher.closeFolder();
      }
    }

    private int mTouchSlop;
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
      // Any multi-touch gesture is taken by the folder instead of being passed to the item views.
      return (ev.getPointerCount() > 1) || super.onInterceptTouchEvent(ev);

    }

    @Override
	public boolean onTouchEvent(MotionEvent event) {
    	boolean ret =  super.onTouchEvent(event);
    	trackTouchMove(event);
		return ret;
	}
    
    /**
     * getAction is compared as a whole, so only plain DOWN and MOVE events match. isTouchMoved
     * latches once either axis passes the slop: with slop 8, a DOWN at (10,10) and a MOVE to
     * (19,12) give difX 9, which is over 8.
     */
    private void trackTouchMove(MotionEvent event){
        int action = event.getAction();
        switch (action){
        case MotionEvent.ACTION_DOWN:
            touchDownPos[0] = event.getX();
            touchDownPos[1] = event.getY();
            isTouchMoved = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if(!isTouchMoved){
                float difX = Math.abs(event.getX() - touchDownPos[0]);
                float difY = Math.abs(event.getY() - touchDownPos[1]);
                if(difX > mTouchSlop || difY > mTouchSlop){
                    isTouchMoved = true;
                }
            }
            break;
        }
    }

    public void setDragController(DragController dragController) {
      this.dragController = dragController;
    }

    void setFolderIcon(FolderIcon icon) {
      this.folderIcon = icon;
    }

    FolderInfo getInfo() {
      return mInfo;
    }

    void refresh() {
      notifyDataSetChanged(false);
    }

    /**
     * Static scratch array shared by every Folder; beginDragShared fills it and then reads it
     * after startDrag.
     */
    public static final int[] location = new int[2];

    @Override
	public boolean acceptDrop(DragObject dragObject) {
		return true;
	}

	@Override
	public void onDragEnter(DragObject dragObject) {
		
	}

	/**
	 * Compares {x,y} cells in row-major order: (0,2) is after (2,1), and (2,1) is after (1,1).
	 */
	boolean isAfter(int[] pt1, int[] pt2) {
      return (pt1[1] > pt2[1]) || (pt1[1] == pt2[1] && pt1[0] > pt2[0]);
    }
    
    /**
     * Slides each occupied cell between empty and target one step toward empty, walking in reading
     * order. empty follows each moved cell, so it ends at target. Every successful move adds to
     * the delay, 30 then 27 then 24.3; delay is an int, so it runs 30, 57, 81. Example with 3
     * columns, empty (2,0) and target (1,1): empty is in the last column, so the walk starts on
     * row 1 and moves (0,1) to (2,0), then (1,1) to (0,1).
     */
    private void shiftItems(int[] empty, int[] target) {
        int delay = 0;
        float delayAmount = 30;
    	boolean isAfter = isAfter(target, empty);
    	if(isAfter){
	        boolean wrap = (empty[0] >= contentLayout.getCountX() - 1);
	        int startY = wrap? empty[1] + 1: empty[1];
	        for (int y = startY; y <= target[1]; y++) {
	            int startX = (y == empty[1] ? empty[0] + 1 : 0);
	            int endX = ((y < target[1]) ? contentLayout.getCountX() - 1 : target[0]);
	            for (int x = startX; x <= endX; x++) {
	                View v = contentLayout.getChildAt(x, y);
	                if (contentLayout.animateChildToPosition(v, empty[0], empty[1], 230, delay, true, true)) {
	                    empty[0] = x;
	                    empty[1] = y;
	                    delay += delayAmount;
	                    delayAmount *= 0.90;
	                }
	            }
	        }
    	}else{
		    // Backward case: when empty sits in column 0 the walk starts at the end of the row
		    // above; otherwise it starts just left of empty and runs right to left down to target.
		    boolean wrap = (empty[0] == 0);
		    int startY = wrap? empty[1] - 1: empty[1];
		    for (int y = startY; y >= target[1]; y--) {
		        int startX = (y == empty[1] ? empty[0] - 1 : contentLayout.getCountX() - 1);
		        int endX = (y > target[1] ? 0: target[0]);
		        for (int x = startX; x >= endX; x--) {
		            View v = contentLayout.getChildAt(x, y);
		            if (contentLayout.animateChildToPosition(v, empty[0], empty[1],230,delay, true, true)){
		                empty[0] = x;
		                empty[1] = y;
		                delay += delayAmount;
		                delayAmount *= 0.9;
		            }
		        }
		    }
    	}        
	}
    
    ItemInfo pendingInfo = null;
    /**
     * Adapts gridView geometry and mInfo.contents to the reorder logic that CellReorderer drives
     * during a drag.
     */
    private CellReorderer cellReorderer = new CellReorderer() {
        @Override
        public void onItemMoved(int oldIndex,int newIndex) {
          if (newIndex < 0) {
            newIndex = 0;
          }
          int verticalIndex = 0;
    
          CellInfo movedItem = mInfo.contents.get(oldIndex);
          mInfo.moveItem(movedItem, newIndex);
         
          for (int i = Math.min(oldIndex,newIndex);i <= Math.max(oldIndex,newIndex);i++) {
            ItemInfo info = mInfo.contents.get(i);
            int horizontalIndex = i % 3;
            verticalIndex = i / 3;
            LauncherModel.moveItemInDatabase(mContext,info,mInfo.id,0,horizontalIndex,verticalIndex);
          }
        }
    
        @Override
        public void onItemsChanged() {
            refresh();
        }  
        
        @Override
        public int[] getTargetLocation(int index) {
            return getCellLocation(index);
        }
    
        // Top-left pixel of a cell in folder coordinates, corrected for the grid's scroll. With 3
        // columns, index 4 is row 1, column 1: x is grid left plus one column width, y is grid top
        // plus one line height minus scrollY.
        @Override
        public int[] getCellLocation(int index) {
          int columnCount = gridView.getColumnCount();
          int row = index / columnCount;
          int column = index%columnCount;
          int deltaX = column * gridView.getColumnWidth();
          int deltaY = row * gridView.getLineHeight() - gridView.getScrollY();
          return new int[]{gridView.getLeft() + deltaX,gridView.getTop() +deltaY};
        }
    
        @Override
        public int getLastIndex() {
           // Gives -1 for an empty grid, so isValidIndex then rejects every index.
           return gridView.getTopViews().size()-1;
        }
    
        @Override
        public boolean isValidIndex(int index) {
          return index >= 0 && index <= getLastIndex();
        }
    
        // Maps a point to a row-major index, or -1 above or below the grid's real bounds or
        // outside its horizontal padding. With grid top 100, paddingTop 10, scrollY 0 and line
        // height 100, y 260 is row 1; with left 0, paddingLeft 10 and column width 100, x 215 is
        // column 2, so with 3 columns the index is 5. The result can go past the last item, which
        // isValidIndex catches.
        @Override
        public Integer getIndexAt(int x,int y) {
          int column = -1;
          int row = -1;
          if (y < gridView.getRealTop() || y > gridView.getRealBottom()) {
            return -1;
          } 

          int localOffsetY = (gridView.getScrollY()-gridView.getPaddingTop()-gridView.getTop());
          row = (y+localOffsetY) / gridView.getLineHeight();
          x -= gridView.getLeft();
          if(x < gridView.getPaddingLeft() || x > gridView.getWidth()-gridView.getPaddingRight()){
              return -1;
          }else{
              column = (x-gridView.getPaddingLeft()) / gridView.getColumnWidth() ;
          }
    
          int index = gridView.getColumnCount() * row + column;
          return index;
        }
    
        // Makes the returned view visible as a side effect; returns null when the index is at or
        // past the end.
        @Override
        public View getViewAt(int index) {
          View view = null;
          if(gridView.getTopViews().size()>index){
            view = gridView.getTopViews().get(index);
            view.setVisibility(View.VISIBLE);
          }
          return view;
        }  

        @Override
        public int indexOf(View view) {
          return gridView.getTopViews().indexOf(view);
        }
    };
    
	/**
	 * Finds the drag area and latches isDraggedIn on entering the grid. Once latched, LEFT, RIGHT,
	 * TOP or BOTTOM drags the item out and closes the folder; SELF does not. Otherwise the grid
	 * auto-scrolls near an edge (with bottom 1000 and offset 50, any y over 950 scrolls down), and
	 * reordering runs only while scrolling is stopped, so cell indices are read against a steady
	 * scroll offset.
	 */
	@Override
	public void onDragOver(DragObject dragObject) {
        computeDraggingArea(dragObject.x, dragObject.y, dragObject.xOffset, dragObject.yOffset);
        if (!isDraggedIn) {
          isDraggedIn = mDraggingArea == DRAGGING_AREA_INSIDE;
        }
        Log.d("Launcher.Folder","onDragOver, isDraggedIn=" + isDraggedIn
                + ", mDraggingArea=" + mDraggingArea
                + ", x=" + dragObject.x
                + ", y=" + dragObject.y
                );
        if (isDraggedIn
                && (mDraggingArea == DRAGGING_AREA_LEFT
                    || mDraggingArea == DRAGGING_AREA_RIGHT
                    || mDraggingArea == DRAGGING_AREA_TOP
                    || mDraggingArea == DRAGGING_AREA_BOTTOM)) {
          closeOnDrag();
        } else {
      	  if(scrollHandler.canScrollDown() && 
      	          dragObject.y > gridView.getBottom()-mScrollTriggerOffset){
      		  Log.d("Launcher.Folder","onDragOver, scroll down");
      	      scrollHandler.startScrollDown(dragObject.x, dragObject.y);
      	  } else if(scrollHandler.canScrollUp()&&
      	          dragObject.y-dragObject.yOffset<gridView.getTop()+mScrollTriggerOffset){
      		  Log.d("Launcher.Folder","onDragOver, scroll up");
      	      scrollHandler.startScrollUp(dragObject.x, dragObject.y);
      	  } else{
      		  Log.d("Launcher.Folder","onDragOver, stop scroll");
              scrollHandler.stopScroll();
      	  }

      	  if(scrollHandler.isScrollStopped()){
              Log.d("Launcher.Folder","onDragOver, handleOnDragOver, x="+dragObject.x+", y="+dragObject.y);
              cellReorderer.handleOnDragOver(dragObject.x, dragObject.y);
      	  }
        }
	}

	/**
	 * The checks run in order: horizontal bounds first, then bottom tested with y minus yOffset,
	 * then top tested with y plus yOffset. A point beyond both horizontal and vertical bounds
	 * therefore counts as LEFT or RIGHT.
	 */
	private void computeDraggingArea(int x,int y,int xOffset,int yOffset){
	      // Determine which area of the folder the drag point is in
	      if (x < gridView.getLeft()) {
	        mDraggingArea = DRAGGING_AREA_LEFT;
	      } else if (x > gridView.getRight()) {
	        mDraggingArea = DRAGGING_AREA_RIGHT;
	      } else if ((y - yOffset) > gridView.getRealBottom()) {
	            mDraggingArea = DRAGGING_AREA_BOTTOM;
	      } else if (y + yOffset < gridView.getRealTop()) {
	          if (gridView.getScrollY() >= 0) {
	            mDraggingArea = DRAGGING_AREA_SELF;
	          } else {
	            mDraggingArea = DRAGGING_AREA_TOP;
	          }
	      } else {
	        mDraggingArea = DRAGGING_AREA_INSIDE;
	      }
	    }
	
	@Override
	public void onDragExit(DragObject dragObject) {
		Log.d("Launcher.Folder","onDragExit");
      DropTarget dropTarget = dragController.getCurrentDropTarget();
      if (dropTarget != null && dropTarget instanceof DeleteDropTarget) {
        closedOnDrag = false;
        scrollHandler.stopScroll();
      } else {
        if (!dragObject.dragComplete) {
          closeOnDrag();
        }
        CellInfo item  = (CellInfo) dragObject.dragInfo;
      }
	}

	/**
	 * Finishes a drag that started here. If a check is pending, the call is stored and replayed by
	 * onDropCheckDone; during that replay pendingDropRunnable is still set, which marks the result
	 * as coming after the check. The real result is success AND (not replayed OR check passed) AND
	 * canDrop; success with a failed check gives false. On failure the item is restored to the
	 * launcher if the folder is empty, or put back into contents if it is missing. On success to
	 * another target it is removed unless closeOnDrag already did so.
	 */
	@Override
	public void onDropCompleted(View target,DragObject dragObject,boolean isFlingToDelete,boolean success) {
        Log.d("Launcher.Folder","onDropCompleted, success="+success);
        if(deferCompleteDrop){
            Log.d("Launcher.Folder","Deferred handling drop because waiting for uninstall.");
			pendingDropRunnable = new Runnable() {
				
				@Override
				public void run() {
					// The replay runs while pendingDropRunnable is still set, and the field is
					// cleared only after the replay returns.
					Folder.this.onDropCompleted(target,dragObject,isFlingToDelete,success);
					pendingDropRunnable = null;
				}
			};
            return;
        }
        
       boolean beingCalledAfterCheck = pendingDropRunnable != null;
       boolean realSuccess = success && (!beingCalledAfterCheck || dropCheckResult);
       if(realSuccess){
           realSuccess = realSuccess && canDrop;
       }
       // canDrop applies to one drop only, so it is reset whatever the outcome.
       canDrop  = true;
        
        if (!realSuccess) {
          if (0 == mInfo.contents.size()) {
            mLauncher.getFolderManager().restoreItem(mDraggedItem);
          } else {
            boolean isOldInfo = !mInfo.contents.contains(mDraggedItem);
            Log.d("Launcher.Folder","onDropCompleted, isOldInfo="+isOldInfo);
            if (isOldInfo) {
              mInfo.add(mDraggedItem);
            }   
          }
          if (dragObject.dragView != null && dragObject.dragView.hasDrawn()) {
            mLauncher.getDragLayer().removeDragView(dragObject.dragView);
          }   
        } else if (target != this) {
          if (!closedOnDrag) {
            mInfo.remove(mDraggedItem);
          }
        }
        cellReorderer.endReorder();
        // Views are rebuilt after a successful drop on a target that is not a Folder.
        if(success && !(target instanceof Folder)){
            cellReorderer.onItemsChanged();
        }
        // Whatever the outcome, the item's launcher view is shown again and all per-drag state is
        // cleared.
        mLauncher.setItemViewVisibility(mDraggedItem, View.VISIBLE);
        closedOnDrag = false;
        this.mDragIndex = -1;
        this.mDraggedItem = null;
	}
	
    /**
     * Must be set before onDropCompleted runs to make that call wait for onDropCheckDone.
     */
    public void setDeferCompleteDropAfterCheck(boolean isNeedDefer){
    	deferCompleteDrop = isNeedDefer;
    }

    /**
     * Clears the defer flag before replaying, so the replayed onDropCompleted does not defer
     * itself again.
     */
    public void onDropCheckDone(boolean isSucessful){
        deferCompleteDrop = false;
        dropCheckResult = isSucessful;
        if(pendingDropRunnable != null){
        	pendingDropRunnable.run();
        }
    }
    
    @Override
	public boolean isDropAllowed() {
		return false;
	}

	@Override
	public void onDragMove(DragObject dragObject,int x,int y,PointF dropPos) {
	}

	@Override
	public void onDragEnd() {
		
	}

	@Override
	public boolean canAcceptDrag() {
		return true;
	}

	@Override
	public DropTarget getDropTargetFor(DragObject obj) {
		return null;
	}
	
	/**
	 * Grows or shrinks the grid one step at a time until a pass changes nothing. Starting from 0x0
	 * with 5 items, rows 3 and mMaxColumns 3, it goes 1x1, 2x1, 2x2, 3x2; 3x2 holds 5, and neither
	 * 2 rows of 3 nor 2 columns of 2 would, so it stops at 3x2. It then resizes contentLayout and
	 * lays out the first views in reading order.
	 */
	private void setupContentDimensions(int count) {
	    ArrayList<View> list = getItemsInReadingOrder();

	    int countX = contentLayout.getCountX();
	    int countY = contentLayout.getCountY();

	    boolean done = false;
	    while (!done) {
	      int oldCountX = countX;
	      int oldCountY = countY;
	      if (countX * countY < count) {
	        // Current screen size is not enough to hold the contents
	        if (countX > countY && countY != rows || countX >= mMaxColumns) {
	          //Increase the height first and then the width
	          countY += (countY < rows)? 1:0;
	        } else {
	          //Increase the width first and then the height
	          countX++;
	        }
	        // A zero row count is raised to 1 in each growing pass, so growing columns alone
	        // cannot leave the grid with no rows.
	        countY = countY == 0 ? countY + 1: countY;

	      } else if ((countY - 1) * countX >= count && countY >= countX) {
	        //We haven't shrunk the number of rows yet
	        countY = Math.max(0,countY - 1);
	      } else if ((countX -1)*countY >= count) {
	        //We haven't shrunk the number of columns yet
	        countX = Math.max(0,countX - 1);
	      }
	      done = countX == oldCountX && countY == oldCountY;
	    }
	    contentLayout.setGridSize(countX,countY);
	    layoutItems(list);
	  }

	  private int rows;
	  private int extraHeight;

	  /**
	   * Sizes the folder from its padding, contentLayout's desired size and extraHeight, centres
	   * it on the folder icon's centre in the drag layer, and clamps it inside the current page's
	   * shortcut area. A folder larger than that area is centred in it instead. The pivot is the
	   * icon centre relative to the folder: width 300, centre 100 and area left 0 give left 0 and
	   * pivotX 100; a folder icon 80 wide then gets iconPivotX 26.
	   */
	  private void positionOnIcon() {
	    // Now measure and position the poppy where the icon was

	    DragLayer.LayoutParams lp = (DragLayer.LayoutParams)
	            getLayoutParams();

	    int width = getPaddingLeft() + getPaddingRight() +
	      contentLayout.getDesiredWidth();
	    int height = getPaddingTop() + getPaddingBottom() +
	    contentLayout.getDesiredHeight() + extraHeight;
	    DragLayer parent = (DragLayer)mLauncher.findViewById(R.id.drag_layer);
	    float scale = parent.getDescendantRectRelativeToSelf(folderIcon,iconBounds);
	    int centerX = (int)(iconBounds.left + iconBounds.width()*scale/2);
	    int centerY = (int)(iconBounds.top + iconBounds.height()*scale/2);

	    int currentPage = mLauncher.getWorkspace().getCurrentPage();
	    // The page's area is measured with its final scroll applied, and the scroll is restored
	    // right after.
	    mLauncher.getWorkspace().setFinalScrollForPageChange(currentPage);
	    CellLayout cl = (CellLayout)mLauncher.getWorkspace().getChildAt(currentPage);
	    ShortcutsContainer boundingLayout = cl.getShortcutsAndWidgets();
	    Rect bounds = new Rect();
	    parent.getDescendantRectRelativeToSelf(boundingLayout,bounds);
	    mLauncher.getWorkspace().resetFinalScrollForPageChange(currentPage);
	    int left = Math.min(Math.max(bounds.left,centerX - width/2),
	            bounds.left+bounds.width() - width);
	    int top = Math.min(Math.max(bounds.top,centerY - height/2),
	            bounds.top+bounds.height() - height);
	    if(width >= bounds.width()){
	      left = bounds.left + (bounds.width()-width)/2 ;
	    }
	    if(height >= bounds.height()){
	      top = bounds.top + (bounds.height()-height)/2 ;
	    }
	    
	    int folderPivotX = width/2 - (left - (centerX-width/2));
	    int folderPivotY = height/2 - (top - (centerY-height/2));
        setPivotX(folderPivotX);
        setPivotY(folderPivotY);
	    iconPivotX =  (int)(folderIcon.getMeasuredWidth() * 
	    (1.0f * folderPivotX/width));
	    iconPivotY =  (int)(folderIcon.getMeasuredHeight() * 
	    (1.0f * folderPivotY/height));
	    lp.width = width;
	    lp.height = height;
	    lp.x = left;
	    lp.y = top;
	  }
	  
	  /**
	   * Pivot inside the folder icon that matches the folder's own pivot, for the icon's
	   * animation.
	   */
	  float getPivotXForIconAnimation() {
	        return iconPivotX;
	    }
	    float getPivotYForIconAnimation() {
	        return iconPivotY;
	    }

	  /**
	   * positionOnIcon casts and writes the layout params, so custom-position params are created
	   * first when the view has none.
	   */
	  private  void setupContentForNumItems(int count) {
	    setupContentDimensions(count);
	    DragLayer.LayoutParams lp = (DragLayer.LayoutParams) getLayoutParams();
	    if(lp == null){
	      lp = new DragLayer.LayoutParams(0,0);
	      lp.customPosition=true;
	      setLayoutParams(lp);
	    }
	    positionOnIcon();
	  }
	  
	  @Override
	  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    // Measures like the parent layout and only logs the sizes it was offered.
	    super.onMeasure(widthMeasureSpec,heightMeasureSpec);
	    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
	    int heightSize = MeasureSpec.getSize(heightMeasureSpec);
	    Log.d("Launcher.Folder","onMeasure, widthSize="+widthSize+", heightSize="+heightSize);
	  }

	 
	  boolean layoutDone = false;
	  boolean itemsPending = false;
	  /**
	   * Clears contentLayout and puts each view into the next free 1x1 cell. The database is
	   * written only for items whose stored cell differs. A null list means the first views in
	   * reading order.
	   */
	  private void layoutItems(ArrayList<View> list) {
	    int[] vacant = new int[2];
	    
	    if(list==null){
	      list = getItemsInReadingOrder();
	    }
	    contentLayout.removeAllViews();
	    for(int i = 0;i<list.size();i++){
	      View v = list.get(i);
	      contentLayout.findCellForSpan(vacant,1,1);
	      CellLayout.LayoutParams lp = (CellLayout.LayoutParams) v.getLayoutParams();
	      lp.cellX = vacant[0];
	      lp.cellY = vacant[1];
	      ItemInfo item = (ItemInfo) v.getTag();
	      if (item.cellX != vacant[0] || item.cellY != vacant[1]) {
	        item.cellX = vacant[0];
	        item.cellY = vacant[1];
	        LauncherModel.moveItemInDatabase(mLauncher,item,
	                mInfo.id,0,item.cellX,item.cellY);
	      }
	      boolean insert = false;
	      contentLayout.addViewToCellLayout(v,insert?0 : -1,(int)item.id,lp,true);
	    }
	    layoutDone = true;
	  }

	  /**
	   * Single list that both getItemsInReadingOrder and getTrailingItems hand back, so a caller's
	   * earlier result changes on the next call.
	   */
	  private ArrayList<View> itemsInReadingOrder = new ArrayList<View>();

	  /**
	   * Clears the shared list and fills it with at most the first 9 grid views whose tag is a
	   * CellInfo.
	   */
	  public ArrayList<View> getItemsInReadingOrder() {
	    itemsInReadingOrder.clear();
	    int count = gridView.getTopViews().size()>9?9:gridView.getTopViews().size();
	    for (int i = 0; i < count; i++) {
          View item = gridView.getTopViews().get(i);
          Object tag = item.getTag();
          if(tag!=null&& tag instanceof CellInfo){
            itemsInReadingOrder.add(item);
          }
	    }
	    return itemsInReadingOrder;
	  }
	  
      /**
       * Appends to the shared list, without clearing it, the views of a partly filled last row of
       * 3 when there are more than 9 views. With 11 views it adds indices 9 and 10; with 12 or
       * with 9 or fewer it adds nothing.
       */
      public ArrayList<View> getTrailingItems(){
          int count = gridView.getTopViews().size();
          int leftViewBeginIndex = count - count % 3;
          if(count > 9 && leftViewBeginIndex <= count - 1 && leftViewBeginIndex>0){
              for(int m = leftViewBeginIndex;m<count;m++){
                  View item = gridView.getTopViews().get(m);
                  itemsInReadingOrder.add(item);
              }
              return itemsInReadingOrder;
          }
          return itemsInReadingOrder;
      }
	  
	  public int getItemsCountInReadingOrder(){
	    return itemsInReadingOrder.size();
	  }

	  private Rect iconBounds = new Rect();

	  /**
	   * Only for an empty folder does the icon shrink from scale 1 to 0 over 80 ms and then leave
	   * the launcher if it is still attached. If items came back before the end, the scale is
	   * reset to 1 instead. A folder that still has items only has its icon redrawn.
	   */
	  public void animateDismiss(){

	    ValueAnimator folderIconDismiss = ValueAnimator.ofFloat(0,1);
	    int duation = 80;
	    folderIconDismiss.setDuration(duation);
	    folderIconDismiss.setInterpolator(new DecelerateInterpolator());
	    folderIconDismiss.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
	      public void onAnimationUpdate(ValueAnimator animation) {
	        float value = (Float)animation.getAnimatedValue();
	        float progress = 1 -value;
	        folderIcon.setScaleX(progress);
	        folderIcon.setScaleY(progress);

	      }
	    });
	    folderIconDismiss.addListener(new AnimatorListenerAdapter() {
	      @Override
	      public void onAnimationEnd(Animator animation) {
	          if(mInfo.contents.size() == 0){
	        	  if(folderIcon.getParent() != null){
	        		  mLauncher.removeFolder(folderIcon, true);
	        	  }
	    	  }else{
	              folderIcon.setScaleX(1f);
		      	  folderIcon.setScaleY(1f);
	    	  }
	      }
	    });
	    if(mInfo.contents.size() == 0){
	    	folderIconDismiss.start();
	    }else{
	    	folderIcon.invalidate();
	    }
	    
	  }

      @Override
      public void onDrop(DragObject dragObject) {
        Log.d("Launcher.Folder","onDrop");
        // Pending auto-scroll messages are dropped so the grid does not move under the drop.
        scrollHandler.removeMessages(FolderScrollHandler.SCROLL_UP);
        scrollHandler.removeMessages(FolderScrollHandler.SCROLL_DOWN);
        // Only a drag that started here is placed by the reorderer, using the drop point and the
        // offsets saved in beginDragShared.
        if(hasDragIndex()){
          if(cellReorderer.handleDrop(dragObject.x,dragObject.y, dragOffsetX, dragOffsetY,draggingView)){
          }
          if (dragObject.dragView != null && dragObject.dragView.hasDrawn()) {
            mLauncher.getDragLayer().removeDragView(dragObject.dragView);
          }
        }
      }
      
    @Override
    public void onItemAdded(CellInfo item){
        item.screen = 0;
        if (item.cellX < 0) {
          item.cellX = mInfo.contents.size() % 3;
          item.cellY = mInfo.contents.size() / 3;
        }
        LauncherModel.moveItemInDatabase(mLauncher, item, mInfo.id, item.screen, item.cellX, item.cellY);

        refresh();
    }
        
    @Override
    public void onItemRemoved(CellInfo item) {
      // Removing the last item closes the folder and removes its icon from the launcher; otherwise
      // the views are rebuilt.
      if(mInfo.contents.size() == 0){
    	mLauncher.closeFolder();
        mLauncher.removeFolder(folderIcon, true);
        getResources().getInteger(R.integer.config_dropAnimMaxDuration);
      }else{
          refresh();
      }
    }

    @Override
    public void onTitleChanged(CharSequence title) {
      
    }

    @Override
    public void onPageChanged() {
      
    }
    
	@Override
	public void getDragLocation(int[] loc) {
		mLauncher.getDragLayer().getLocationInDragLayer(this, loc);
	}

    @Override
    public void getHitRect(Rect arg0) {
      super.getHitRect(arg0);
    }
    
    /**
     * Scratch cells for shiftItems, which the alarm reads; shiftItems moves emptyCell in place.
     */
    private int[] emptyCell =new int[2];
    private int[] targetCell =new int[2];
    
    AlarmListener alarmListener = new AlarmListener(){

      @Override
      public void onAlarm(Alarm alarm) {
    	  shiftItems(emptyCell, targetCell);
      }
      
    };

	@Override
	public void onFooterVisibilityChanged(boolean top, boolean bottom) {
		// Only the top flag is used; it shows the separator above the grid.
		mTopSeparator.setVisibility(top?VISIBLE : INVISIBLE);
	}

    /**
     * Auto-scroll loop on the thread that creates the folder. Each message scrolls gridView by the
     * current speed, raises the speed by 1 up to 10 and reposts after SCROLL_DELAY while scrolling
     * works. The first ten steps move 1 through 10 pixels, 55 in all over about 170 ms, and then
     * 10 per step.
     */
    class FolderScrollHandler extends Handler{
        static final int SCROLL_UP = 0;
        static final int SCROLL_DOWN = 1;
        static final int SCROLL_STOPPED = 2;
        /**
         * About one frame at 60 Hz between scroll steps.
         */
        private static final long SCROLL_DELAY = 17L;

        private int targetX;
        private int targetY;
        int scrollState = SCROLL_STOPPED;
        int scrollSpeed = 1;
        int maxScrollSpeed = 10;
        
        /**
         * The target point is updated on every call, but the loop restarts and speed resets only
         * on a change of direction, so repeated onDragOver calls keep the speed rising.
         */
        void startScrollUp(int x,int y){
          targetX = x;
          targetY = y;
          if(scrollState!=SCROLL_UP){
            scrollState = SCROLL_UP;
            scrollSpeed = 1;
            removeMessages(SCROLL_DOWN);
            removeMessages(SCROLL_STOPPED);
            sendEmptyMessage(SCROLL_UP);
          }
        }

      void startScrollDown(int x,int y) {
          targetX = x;
          targetY = y;
          if (scrollState != SCROLL_DOWN) {
              scrollState = SCROLL_DOWN;
              scrollSpeed = 1;
              removeMessages(SCROLL_UP);
              removeMessages(SCROLL_STOPPED);
              sendEmptyMessage(SCROLL_DOWN);
          }
      }

        /**
         * Removes pending messages, so a stopped loop does not post again.
         */
        void stopScroll() {
          if (scrollState != SCROLL_STOPPED) {
            scrollState = SCROLL_STOPPED;
            scrollSpeed = 1;
            removeMessages(SCROLL_UP);
            removeMessages(SCROLL_DOWN);
          }
        }

      boolean isScrollStopped() {
          return scrollState == SCROLL_STOPPED;
        }
        
        @Override
          public void handleMessage(Message msg) {
            // Drops queued duplicates of the same direction, so only one message chain runs.
            removeMessages(msg.what);
            boolean scrolled = false;
            int distance = scrollSpeed;

            // Speed up by one step per message until the maximum is reached
            if (scrollSpeed >= maxScrollSpeed) {
              scrollSpeed = maxScrollSpeed;
            } else {
              scrollSpeed++;
            }
            if (msg.what == SCROLL_UP) {
              if (canScrollUp()) {
                gridView.smoothScrollBy(0, -distance);    
                scrolled = true;
              }
            } else if (msg.what == SCROLL_DOWN) {
              if (canScrollDown()) {
                gridView.smoothScrollBy(0, distance);
                scrolled = true;
              }
            }

            // If nothing scrolled, no message is posted again, and the chain ends at the edge of
            // the content.
            if (scrolled && scrollState != SCROLL_STOPPED) {
              sendEmptyMessageDelayed(scrollState, SCROLL_DELAY);
            }
          }

          private boolean canScrollUp() {
            return (gridView.getScrollY() > 0);
          }

          /**
           * True while the last grid view's bottom lies below the visible height; expects at least
           * one view in the grid.
           */
          private boolean canScrollDown() {
            return gridView.getTopViews().get(gridView.getTopViews().size()-1).
                getBottom() - gridView.getScrollY() > gridView.getHeight();
          }
      }
    
    /**
     * Raw Comparator over CellInfo in row-major order with 3 columns: (2,0) is position 2 and
     * comes before (0,1), position 3.
     */
    private class ItemPositionComparator implements Comparator{

      @Override
      public int compare(Object obj1,Object obj2) {
        return compareByPosition((CellInfo)obj1,(CellInfo) obj2);
      }

      public int compareByPosition(CellInfo o1,CellInfo o2){
        int position1 = o1.cellY*3 + o1.cellX;
        int position2 = o2.cellY*3 + o2.cellX;
        return position1 - position2;
      }
    }

	public FolderInfo getFolderInfo() {
		return mInfo;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}
	
	public IntegrateFolderGridView getFolderContent(){
		return gridView;
	}

    @Override
    public boolean isLayoutRtl() {
        return getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
