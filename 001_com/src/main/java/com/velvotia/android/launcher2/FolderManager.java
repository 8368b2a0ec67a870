/*
 * Shows launcher folders as swipeable pages over the home screen, zooming open from the tapped
 * folder icon and shrinking back into it on close. openFolder sorts the registered folders, builds
 * a FolderPagerAdapter from a snapshot of them and starts animateOpen; closeCurrentFolder sets
 * closingFolder and calls closeFolder, whose animateClose reverses the zoom and clears every
 * folder's grid when it ends. The static folderState becomes STATE_ANIMATING when an animation
 * starts and STATE_OPENED or STATE_CLOSED when it ends, and closeFolder acts only outside the
 * animating, closed and initial states. Tapping the current page's title swaps the title strip for
 * nameEditor, and the IME Done action commits the trimmed title and brings the strip back. Touch
 * handling and title commits read pagerAdapter, so openFolder must have run before them.
 */
package com.velvotia.android.launcher2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.text.Selection;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alphagolauncher.launcher.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Listens to nameEditor's focus changes and editor actions itself.
 */
@SuppressLint("NewApi")
public class FolderManager extends RelativeLayout implements
		View.OnFocusChangeListener, TextView.OnEditorActionListener {
	private ViewPager viewPager;
	private IntegrateFolderTitleStrip titleStrip;
	private RelativeLayout editTitleLayout;
	private FolderEditText nameEditor;
	private TextView topHintView;
	private RelativeLayout bottomHintView;
	private Launcher launcher;

	private FolderPagerAdapter pagerAdapter;
	/**
	 * Info of the folder under the last intercepted touch; beginEditing reads its title, so
	 * onInterceptTouchEvent must set it before the editor gains focus.
	 */
	private FolderInfo currentInfo;
	/**
	 * Registered folders, kept unique by mInfo.id through addFolder; openFolder sorts this list in
	 * place, and the pager works on a copy of it.
	 */
	private List<Folder> folders;

	private InputMethodManager inputMethodManager;
	private boolean editing;
	/**
	 * Page index used for title taps and commits; refreshed from the pager on each ACTION_DOWN and
	 * set by openFolder and onTitleTap.
	 */
	private int currentPage;
	/**
	 * Updated by the pager's onPageSelected and read into previousPage at each scroll-state
	 * change.
	 */
	private int selectedPage = 0;
	private int folderSize = 280;
	private CharSequence defaultFolderName;
	/**
	 * Row stride in FolderComparator's position key.
	 */
	private int columnCount;
	private DragController folderController;

	public int folderAnimDuration;

	/**
	 * Shared by all instances and readable from outside; holds one of the STATE_ constants and
	 * starts at STATE_INIT.
	 */
	public static int folderState = -1;

	public FolderManager(Context context) {
		this(context, null);
	}

	public FolderManager(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FolderManager(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		editing = false;
		currentPage = 0;
		folders = new ArrayList<Folder>();
		init(context);
	}

	/**
	 * The context is cast to Launcher, so this view can only be inflated inside a Launcher
	 * activity.
	 */
	private void init(Context context) {
		launcher = (Launcher) context;
		folderAnimDuration = getResources().getInteger(
				R.integer.config_folderAnimDuration);
		folders.clear();
		folderController = launcher.getDragController();
		columnCount = 3;
		defaultFolderName = getResources().getText(R.string.folder_name);
		inputMethodManager = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * While not editing, claims every event whose Y lies above the bottom of the title strip, so
	 * title taps reach onTouchEvent instead of the pager. The page is read from the pager only on
	 * ACTION_DOWN, so the whole gesture uses the page under it at touch down, and currentInfo
	 * follows that page's folder.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			currentPage = viewPager.getCurrentItem();
		}
		Folder mCurrFolder = pagerAdapter.folderAt(currentPage);
		if (mCurrFolder != null) {
			currentInfo = mCurrFolder.mInfo;
			if (!editing
					&& event.getY() < titleStrip.getTop()
							+ titleStrip.getHeight()) {
				return true;
			}
		}
		return super.onInterceptTouchEvent(event);
	}

	/**
	 * Consumes every event that reaches it. Only an ACTION_UP inside the title strip's bounds is
	 * passed to the strip and then to onTitleTap, so the strip can report which title was hit.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {

			Rect titleBound = new Rect();
			titleBound.set(titleStrip.getLeft(), titleStrip.getTop(),
					titleStrip.getLeft() + titleStrip.getWidth(),
					titleStrip.getTop() + titleStrip.getHeight());
			if (!editing
					&& titleBound
							.contains((int) event.getX(), (int) event.getY())) {
				titleStrip.onTouchEvent(event);
				onTitleTap();
			}
		}
		return true;
	}

	/**
	 * A tap on the title of the page already shown opens the name editor. A tap on another valid
	 * index moves the pager there and rebinds the strip. A negative index or one past the end of
	 * folders does nothing.
	 */
	private void onTitleTap() {
		int index = titleStrip.getClickedIndex();

		if (index == currentPage) {
			showEditTitle();
		} else if (index >= 0 && index < folders.size()) {
			currentPage = index;
			viewPager.setCurrentItem(currentPage);
			titleStrip.setViewPager(viewPager, folders);
		}
	}

	/**
	 * The strip is hidden, not removed, so hideEditTitle can show it again. Focus is requested on
	 * the edit layout; once nameEditor gains it, onFocusChange calls beginEditing.
	 */
	private void showEditTitle() {

		titleStrip.setVisibility(INVISIBLE);
		editTitleLayout.setVisibility(VISIBLE);
		bringChildToFront(editTitleLayout);
		editTitleLayout.bringToFront();
		editTitleLayout.requestFocus();
		inputMethodManager.toggleSoftInput(0,
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * notifyDataSetChanged makes the pager query getItemPosition again, and refreshTitles redraws
	 * the strip so a renamed folder shows its new name.
	 */
	private void hideEditTitle() {
		editTitleLayout.setVisibility(INVISIBLE);
		titleStrip.setVisibility(VISIBLE);
		pagerAdapter.notifyDataSetChanged();
		titleStrip.refreshTitles();
	}

	/**
	 * When a folder with the same mInfo.id is present, the old entry is removed and the new one
	 * appended at the end; openFolder's sort restores the order.
	 */
	public void addFolder(Folder folder) {
		for (int i = 0; i < folders.size(); i++) {
			Folder tmpFolder = folders.get(i);
			if (tmpFolder.mInfo.id == folder.mInfo.id) {
				folders.remove(tmpFolder);
				break;
			}
		}
		folders.add(folder);

	}

	/** Puts an item whose drag failed back into the folder it came from. */
	public void restoreItem(CellInfo item) {
		// The item goes to the first folder whose id equals item.container; when none matches,
		// nothing happens.
		for (int i = 0; i < folders.size(); i++) {
			if (folders.get(i).mInfo.id == item.container) {
				folders.get(i).mInfo.add(item);
				return;
			}
		}
	}

	/**
	 * Only the first entry with a matching id is removed; pagerAdapter's copy keeps that folder
	 * until the next openFolder.
	 */
	public void removeFolder(FolderInfo folderInfo) {
		for (int i = 0; i < folders.size(); i++) {
			if (folders.get(i).mInfo.id == folderInfo.id) {
				folders.remove(i);
				break;
			}
		}
	}

	/**
	 * Used by resetState to undo the hiding done at animation start, giving each folder's icon
	 * full opacity again.
	 */
	private void showFolderIcons() {
		for (int i = 0; i < folders.size(); i++) {
			FolderIcon folderIcon = folders.get(i).folderIcon;
			folderIcon.setVisibility(View.VISIBLE);
			folderIcon.setAlpha(1f);
			folderIcon.invalidate();
		}
	}

	/**
	 * Binds child views by id once inflation ends; the layout must hold these ids with these view
	 * types, or the casts throw.
	 */
	@Override
	protected void onFinishInflate() {
		viewPager = (FolderViewPager) findViewById(R.id.view_pager);
		titleStrip = (IntegrateFolderTitleStrip) findViewById(R.id.folder_titles);
		viewPager.setOnPageChangeListener(new PageChangeListener());
		editTitleLayout = (RelativeLayout) findViewById(R.id.edit_title);
		nameEditor = (FolderEditText) findViewById(R.id.folder_name);
		nameEditor.setFolder(this);
		nameEditor.setOnFocusChangeListener(this);
		nameEditor.setCustomSelectionActionModeCallback(actionModeCallback);
		nameEditor.setOnEditorActionListener(this);
		nameEditor.setSelectAllOnFocus(true);
		// Adds the no-suggestions and sentence-capitalisation flags to whatever input type the
		// layout set.
		nameEditor.setInputType(nameEditor.getInputType()
				| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
				| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		topHintView = (TextView) findViewById(R.id.top_hint_text);
		bottomHintView = (RelativeLayout) findViewById(R.id.bottom_hint);
	}

	public View getViewPager() {
		return viewPager;
	}

	public View getTitleStrip() {
		return titleStrip;
	}

	/**
	 * Editing starts only on focus gain; losing focus does nothing, so a title is committed
	 * through the Done action rather than by leaving the field.
	 */
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (view == nameEditor) {
			if (hasFocus) {
				beginEditing();
			}
		}
	}

	/**
	 * Returning false for other actions leaves them to the editor's default handling.
	 */
	@Override
	public boolean onEditorAction(TextView textView, int actionId,
			KeyEvent event) {
		boolean handled = false;
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			finishEditing();
			handled = true;
		}
		return handled;
	}

	public View getEditTextRegion() {
		return editTitleLayout;
	}

	/**
	 * Index 2 of getCompoundDrawables is the right-hand drawable, which is null when none is set.
	 */
	public Drawable getCancelEdit() {
		return nameEditor.getCompoundDrawables()[2];
	}

	public void clearName() {
		nameEditor.setText("");
	}

	public boolean isEditing() {
		return editing;
	}

	/**
	 * Copies the current folder's title into the editor, sets its text size in pixels to the
	 * strip's text size times its scale, and selects all of it. For a 40 px strip text at scale
	 * 1.2, the editor uses 48 px.
	 */
	public void beginEditing() {
		CharSequence title = currentInfo.title;
		float titlePaddingTop = titleStrip.getTextSize();
		float scale = titleStrip.getScaleSize();

		nameEditor.setText(title);
		nameEditor.setTextSize(TypedValue.COMPLEX_UNIT_PX, titlePaddingTop
				* scale);

		Selection.setSelection(nameEditor.getText(), 0, nameEditor.length());
		editing = true;

	}

	/**
	 * Hides the keyboard before committing, and passes true so the rename is also announced to
	 * accessibility services.
	 */
	public void finishEditing() {
		inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
		commitTitle(true);

	}

	/**
	 * Works on the folder at currentPage in the pager's copy. A blank or whitespace-only entry
	 * puts the old title back and leaves the info unchanged; otherwise the trimmed text, such as "
	 * Games " becoming "Games", goes to the info, the folder and the editor. The database update
	 * runs in both cases, while the announcement depends on commitToDb. At the end the selection
	 * collapses, editing stops and the strip returns.
	 */
	public void commitTitle(boolean commitToDb) {
		Folder mFolder = pagerAdapter.folderAt(currentPage);
		FolderInfo mInfo = mFolder.mInfo;
		CharSequence title = mInfo.title;
		String newTitle = nameEditor.getText().toString();
		if (newTitle.trim().isEmpty()) {
			nameEditor.setText(title.toString());
		} else {
			mInfo.setTitle(newTitle.trim());
			mFolder.setFolderName(newTitle.trim());
			nameEditor.setText(newTitle.trim());
		}

		LauncherModel.updateItemInDatabase(launcher, mInfo);
		if (commitToDb) {
			sendAccessibilityText(
					AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED,
					String.format(getContext().getString(R.string.folder_renamed),
							newTitle.trim()));
		}

		requestFocus();
		Selection.setSelection(nameEditor.getText(), 0, 0);
		editing = false;
		hideEditTitle();
	}

	/**
	 * Sends nothing when accessibility is off; otherwise the event gets this view's standard
	 * fields and carries text as its content.
	 */
	private void sendAccessibilityText(int sendType, String text) {
		AccessibilityManager accessibilityManager = (AccessibilityManager) getContext()
				.getSystemService(Context.ACCESSIBILITY_SERVICE);

		if (accessibilityManager.isEnabled()) {
			AccessibilityEvent event = AccessibilityEvent.obtain(sendType);
			onInitializeAccessibilityEvent(event);
			event.getText().add(text);
			accessibilityManager.sendAccessibilityEvent(event);
		}
	}

	public void setTopHintText(Folder folder) {
		topHintView.setVisibility(INVISIBLE);
	}

	String hintText;

	/**
	 * dispatchMessage is overridden, so every message sent here, whatever its what, shows the top
	 * hint with the current hintText.
	 */
	Handler hintHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			topHintView.setVisibility(View.VISIBLE);
			topHintView.setText(hintText);
		}

	};

	/**
	 * Sorts folders, fills a missing folderName from the info title, and takes the requested
	 * folder's sorted index as currentPage and selectedPage; if no id matches, both keep their
	 * previous values. A new adapter over a snapshot of folders is installed before the pager
	 * moves to that page, then this view is placed over the icon and the open animation starts.
	 */
	public void openFolder(Folder folder) {
		Collections.sort(folders, new FolderComparator());
		for (int i = 0; i < folders.size(); i++) {
			if (folders.get(i).folderName == null) {
				folders.get(i).folderName = folders.get(i).mInfo.title
						.toString();
			}
			if (folder.mInfo.id == folders.get(i).mInfo.id) {
				currentPage = i;
				selectedPage = currentPage;
				Log.d("FolderManager", "mCurrentPage: " + currentPage);
			}
		}
		bottomHintView.setVisibility(View.INVISIBLE);

		folder.getFolderContent().setIsFreezer(false);

		pagerAdapter = new FolderPagerAdapter(folders);
		setTopHintText(folder);
		openingFolder = folder;

		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(currentPage);
		// The strip gets the drag layer's width before it is bound to the pager and the folder
		// list.
		titleStrip.setScreenWidth(launcher.getDragLayer().getWidth());
		titleStrip.setViewPager(viewPager, folders);

		setupOpenState(folder);
		animateOpen(folder);
	}

	/**
	 * closeFolder reads closingFolder, so it is set here from the page the pager shows; an index
	 * past the end of the list does nothing.
	 */
	public void closeCurrentFolder() {
		int index = viewPager.getCurrentItem();
		if (folders.size() > index) {
			closingFolder = folders.get(index);
			closeFolder(null);
		}
	}

	/**
	 * Returns at once while an animation runs or when the folders are closed or never opened, so a
	 * second close cannot start mid-animation. closingFolder must be set before this call.
	 */
	public void closeFolder(FolderCloseListener listener) {
		if (folderState == STATE_ANIMATING || folderState == STATE_CLOSED
				|| folderState == STATE_INIT) {
			return;
		}
		int screen = closingFolder.mInfo.screen;

		dismissFolder(closingFolder);
		animateClose(closingFolder);
		updateFolderItems();
	}

	/**
	 * Pivot and start offset written by positionFromIcon and read by both animations; they keep
	 * their previous values when no icon is found.
	 */
	int pivotX;
	int pivotY;
	float offsetX;
	float offsetY;

	/**
	 * Applies the pivot and offset so the first frame sits over the icon, and keeps the background
	 * drawable in folderBackground so the animations can fade its alpha. This view is then raised
	 * above its siblings in the drag layer.
	 */
	private void setupOpenState(Folder folder) {
		positionFromIcon(folder);
		setVisibility(View.VISIBLE);
		setPivotX(pivotX);
		setPivotY(pivotY);
		setTranslationX(offsetX);
		setTranslationY(offsetY);
		setBackgroundColor(0xC2000B14);
		folderBackground = getBackground();
		launcher.getDragLayer().bringChildToFront(this);
		bringToFront();
	}

	private void dismissFolder(Folder folder) {
	}

	FolderIcon openedIcon = null;

	/**
	 * Looks for the FolderIcon whose tag id equals the folder's id, on the workspace page at
	 * mInfo.screen for desktop folders or in the hotseat layout for hotseat folders; any other
	 * container finds nothing. With an icon, the pivot is the centre of its preview and this view
	 * shrinks to minScale. offsetX and offsetY run from this view's scaled content corner to the
	 * icon's preview.
	 */
	private void positionFromIcon(Folder folder) {
		FolderIcon folderIcon = null;
		int[] folderIconLoc = new int[2];
		int[] folderMangerLoc = new int[2];
		int count = 0;

		// -100: folder sits on the workspace, -101: folder sits in the hotseat
		if (folder.mInfo.container == Launcher.CONTAINER_DESKTOP) {
			int screen = folder.mInfo.screen;
			CellLayout cellLayout = (CellLayout) launcher.getWorkspace()
					.getChildAt(screen);
			ShortcutsContainer sc = cellLayout
					.getShortcutsAndWidgets();
			count = sc.getChildCount();

			for ( int i = 0; i < count; i++) {
				View child = sc.getChildAt(i);
				if (child instanceof FolderIcon) {
					if (((FolderInfo) child.getTag()).id == folder.mInfo.id) {
						folderIcon = (FolderIcon) child;
						break;
					}
				}
			}
			
		} else if (folder.mInfo.container == Launcher.CONTAINER_HOTSEAT) {
			Hotseat hotseat = launcher.getHotseat();
			CellLayout cellLayout = hotseat.getLayout();

			ShortcutsContainer sc = cellLayout
					.getShortcutsAndWidgets();
			count = sc.getChildCount();
			
			for ( int i = 0; i < count; i++) {
				View child = sc.getChildAt(i);
				if (child instanceof FolderIcon) {
					if (((FolderInfo) child.getTag()).id == folder.mInfo.id) {
						folderIcon = (FolderIcon) child;
						break;
					}
				}
			}
		}

		openedIcon = folderIcon;
		if (folderIcon != null) {

			// The icon goes back to full scale before its location is measured, so the location
			// reflects the unscaled icon.
			folderIcon.setScaleX(1.0F);
			folderIcon.setScaleY(1.0F);

			launcher.getDragLayer().getLocationInDragLayer(folderIcon,
					folderIconLoc);

			// Example: with previewWidth 150 and the icon at x 300, folderImgX is (250 - 150) / 2
			// + 300 = 350, and pivotX is 75 + 350 = 425.
			int folderImgX = (250 - FolderPreviewMetrics.previewWidth) / 2
					+ folderIconLoc[0];
			int folderImgY = folderIconLoc[1] + FolderPreviewMetrics.previewTop;

			pivotX = FolderPreviewMetrics.previewWidth / 2 + folderImgX;
			pivotY = FolderPreviewMetrics.previewHeight / 2 + folderImgY;

			setVisibility(View.VISIBLE);
			setPivotX(pivotX);
			setPivotY(pivotY);
			setScaleX(minScale);
			setScaleY(minScale);

			launcher.getDragLayer().getLocationInDragLayer(this,
					folderMangerLoc);
			// Paddings are multiplied by minScale because the view is already scaled down when the
			// offset is applied.
			float folderContentScalePaddingTop = (folder.getPaddingTop() + getPaddingTop())
					* minScale;
			float folderContentScalePaddingLeft = (folder.getPaddingLeft() + getPaddingLeft())
					* minScale;

			float folderPreviewOffsetY = folderIcon.previewOffsetY;
			float folderPreviewOffsetX = folderIcon.previewOffsetX;

			offsetX = folderIconLoc[0] + folderPreviewOffsetX
					- (folderMangerLoc[0] + folderContentScalePaddingLeft);
			offsetY = folderIconLoc[1] + folderPreviewOffsetY
					- (folderMangerLoc[1] + folderContentScalePaddingTop);

		}
	}

	/**
	 * Fades the workspace, page indicator and hotseat together. The animations pass the inverse of
	 * the folder's growth, so the home screen disappears as the folder opens and returns as it
	 * closes.
	 */
	private void setViewAlpha(float alpha) {
		View workSpace = launcher.getWorkspace();

		View hotSeat = launcher.getHotseat();
		View indicator = launcher.getPageIndicator();

		workSpace.setAlpha(alpha);
		indicator.setAlpha(alpha);
		hotSeat.setAlpha(alpha);
	}

	private Drawable folderBackground;
	private static final int STATE_ANIMATING = 1;
	private static final int STATE_OPENED = 2;
	private static final int STATE_INIT = -1;
	private static final int STATE_CLOSED = 0;
	/**
	 * Static, so the scroll state and previous page are shared by all instances.
	 */
	private static int scrollState;
	private static int previousPage = 0;
	/**
	 * Open duration in milliseconds; closing uses 92% of it, 184 ms.
	 */
	int animationDuration = 200;
	private boolean pendingScroll;
	private boolean settling;

	/**
	 * Drives value from 0 to 1 over animationDuration. Scale grows from minScale to 1, for example
	 * 0.14 + 0.86 * 0.5 = 0.57 at the midpoint, while the translation shrinks from the icon offset
	 * to zero and the background alpha rises from 0 to 255.
	 */
	private void animateOpen(final Folder folder) {
		ValueAnimator va = ValueAnimator.ofFloat(0f, 1f);
		va.setDuration(animationDuration);
		va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				setScaleX(minScale + (1 - minScale) * value);
				setScaleY(minScale + (1 - minScale) * value);
				setTranslationX(offsetX * (1 - value));
				setTranslationY(offsetY * (1 - value));
				setViewAlpha(1 - value);

				if (folderBackground != null) {
					folderBackground.setAlpha((int) (255 * value)
							+ (int) (0 * (1 - value)));
				}
			}
		});
		va.addListener(new AnimatorListenerAdapter() {
			// The title strip fades in from 0.3 over 160 ms only after the zoom ends, and only
			// from this point can closeFolder act.
			@Override
			public void onAnimationEnd(Animator animation) {
				titleStrip.setAlpha(0.3f);
				titleStrip.animate().alpha(1f).setDuration(160).start();
				folderState = STATE_OPENED;

			}

			// Marks the state as animating so closeFolder ignores requests, hides the source icon
			// that the growing view covers, and adds any pending item to the folder's grid.
			@Override
			public void onAnimationStart(Animator animation) {
				folderState = STATE_ANIMATING;
				folder.folderIcon.setVisibility(INVISIBLE);
				titleStrip.setAlpha(0f);
				setAlpha(1f);

				folder.folderIcon.resetPreviewScroll();
				if (folder.pendingInfo != null) {
					folder.gridView.addItem(folder.pendingInfo, false);
				}
			}
		});
		va.start();
	}

	/**
	 * Runs the open transform backwards: value goes from 1 to 0, so scale returns to minScale and
	 * the view moves back to the icon offset. The background alpha follows value squared and falls
	 * faster than linearly: at value 0.5 it is 63 instead of 127. View alpha is 0.4 plus value.
	 */
	private void animateClose(final Folder folder) {
		final int screen = folder.mInfo.screen;
		CellLayout childAt = (CellLayout) launcher.getWorkspace()
				.getChildAt(screen);
		ValueAnimator va = ValueAnimator.ofFloat(0f, 1f);
		va.setDuration((int) (animationDuration * 0.92f));
		va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = 1 - (Float) animation.getAnimatedValue();
				setScaleX(minScale + (1 - minScale) * value);
				setScaleY(minScale + (1 - minScale) * value);
				setTranslationX(offsetX * (1 - value));
				setTranslationY(offsetY * (1 - value));
				setAlpha(0.4f + value);
				setViewAlpha(1 - value);

				if (folderBackground != null) {
					folderBackground.setAlpha((int) (255 * value * value)
							+ (int) (0 * (1 - value)));
				}

			}
		});
		va.addListener(new AnimatorListenerAdapter() {
			// Teardown order: the folder is dismissed, the state becomes closed, every grid is
			// cleared and this view is hidden. Then the opened icon is shown and marked not
			// opened, and the search bar container is hidden with its translation reset.
			@Override
			public void onAnimationEnd(Animator animation) {
				folder.animateDismiss();
				folderState = STATE_CLOSED;
				resetContents();
				finishClose();

				if (openedIcon != null) {
					openedIcon.setVisibility(VISIBLE);
					openedIcon.setOpened(false);
					openedIcon.invalidate();
				}

				launcher.getSearchBarContainer().setVisibility(INVISIBLE);
				launcher.getSearchBarContainer().setTranslationX(0);
				launcher.getSearchBarContainer().setTranslationY(0);
			}

			// When the folder being closed differs from the one opened, the opened folder's icon,
			// hidden by animateOpen, is shown again; any running fade-in of the title strip is
			// cancelled.
			@Override
			public void onAnimationStart(Animator animation) {
				if (openingFolder != null
						&& openingFolder.mInfo.id != folder.mInfo.id) {
					openingFolder.folderIcon.setVisibility(View.VISIBLE);
				}
				titleStrip.animate().cancel();
				titleStrip.setAlpha(0);

				if (openedIcon != null) {
					openedIcon.setVisibility(View.VISIBLE);
					openedIcon.invalidate();
				}

				folderState = STATE_ANIMATING;
			}

		});
		va.start();
	}

	/**
	 * Clears the grid of every registered folder, not only the one on screen.
	 */
	private void resetContents() {
		for (int i = 0; i < folders.size(); i++) {
			Folder mFolder = (Folder) folders.get(i);
			mFolder.gridView.clearItems();
		}
	}

	/**
	 * Forwards each pager event to the title strip so its titles follow the swipe. previousPage
	 * takes selectedPage at each scroll-state change, before onPageSelected updates it, and
	 * reaching idle clears pendingScroll and settling.
	 */
	class PageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int state) {
			titleStrip.onPageScrollStateChanged(state);
			scrollState = state;
			previousPage = selectedPage;
			if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
				pendingScroll = false;
				settling = false;
			}
		}

		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			titleStrip.onPageScrolled(position, positionOffset,
					positionOffsetPixels);
		}

		public void onPageSelected(int position) {
			titleStrip.onPageSelected(position);
			selectedPage = position;
		}
	}

	/**
	 * Returning false from onCreateActionMode aborts the action mode, so text selection in
	 * nameEditor shows no action bar.
	 */
	private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {

			return false;
		}

		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

			return false;
		}

		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

			return false;
		}

		public void onDestroyActionMode(ActionMode mode) {

		}
	};

	/**
	 * Puts the manager into the closed state at once, with no animation: contents are cleared, the
	 * page indicator is made opaque, each folder icon is shown and the drop targets are removed.
	 */
	public void resetState() {
		View indicator = launcher.getPageIndicator();
		launcher.getSearchBarContainer().setVisibility(INVISIBLE);
		resetContents();
		indicator.setAlpha(1f);
		showFolderIcons();
		updateFolderItems();
		folderState = STATE_CLOSED;
	}

	/**
	 * Unregisters each folder from the drag controller as a drop target; called on close and on
	 * reset.
	 */
	public void updateFolderItems() {
		for (int i = 0; i < folders.size(); i++) {
			folderController.removeDropTarget(folders.get(i));
		}
	}

	private void clearBackground() {
		folderBackground = null;
	}

	private void releaseFolder(Folder folder) {
	}

	/**
	 * Drops the background reference, so animation frames still running skip the alpha change,
	 * then hides this view.
	 */
	private void finishClose() {
		for (int i = 0; i < folders.size(); i++) {
			Folder folder = folders.get(i);
			releaseFolder(folder);
		}
		clearBackground();
		setVisibility(View.INVISIBLE);
	}

	public int getFolderState() {
		return folderState;
	}

	/**
	 * Scale of this view at the start of opening and the end of closing, relative to full size.
	 */
	float minScale = 0.14F;
	float maxScale = 1.6F;

	public int getPagerTriperHeight() {
		return titleStrip.getHeight();
	}

	/**
	 * openingFolder is set by openFolder and closingFolder by closeCurrentFolder; animateClose
	 * compares their ids.
	 */
	Folder openingFolder = null;
	Folder closingFolder = null;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/**
	 * Pages are the Folder views themselves, and each view is also its own key. The list is copied
	 * at construction, so later addFolder or removeFolder calls do not change the pages until
	 * openFolder builds a new adapter.
	 */
	private class FolderPagerAdapter extends PagerAdapter {

		private List<Folder> folders;

		public FolderPagerAdapter(List<Folder> folders) {
			this.folders = new ArrayList<Folder>();
			this.folders.addAll(folders);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return folders.get(position).folderName;
		}

		@Override
		public int getCount() {
			Log.d("FolderPagerAdapter", "getCount size: " + folders.size());
			return folders.size();
		}

		/**
		 * Returns the folder's current index in the copy, or POSITION_NONE so the pager drops a
		 * page whose folder is gone.
		 */
		@Override
		public int getItemPosition(Object object) {
			int index = folders.size();
			for (int i = 0; i < index; i++) {
				if (object == folders.get(i)) {
					Log.d("FolderPagerAdapter", "getItemPosition: " + i);
					return i;
				}
			}
			return POSITION_NONE;
		}

		@Override
		public void startUpdate(View container) {

		}

		/**
		 * Returns null for a position out of range instead of throwing.
		 */
		private Folder folderAt(int position) {
			return (position >= 0 && position < folders.size()) ? folders
					.get(position) : null;
		}

		/**
		 * The view is added only when it has no parent, so a folder still attached from an earlier
		 * pass is not added twice.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Log.d("FolderPagerAdapter", "instantiateItem position: "
					+ position);
			Folder folder = folderAt(position);
			if (folder.getParent() == null) {
				container.addView(folder);
			}
			return folder;
		}

		/**
		 * Removes the folder view from the pager; the Folder object stays in the list for reuse.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			Log.d("FolderPagerAdapter", "destroyItem position: " + position);
			Folder folder = folderAt(position);
			releaseFolder(folder);
			container.removeView(folder);
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Returns null, so the pager saves no adapter state and restoreState has nothing to read.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

	}

	public interface FolderCloseListener {
		
	}

	/**
	 * Raw Comparator that casts both arguments to Folder.
	 */
	private class FolderComparator implements Comparator {

		@Override
		public int compare(Object object1, Object object2) {
			return compareFolders((Folder) object1, (Folder) object2);
		}

		// Workspace folders (-100) sort after all others, ordered by screen and cell.
		public int compareFolders(Folder folder1, Folder folder2) {
			// The key is screen * 100 + cellY * columnCount + cellX, minus 1000 for non-desktop
			// folders. Example: a desktop folder on screen 1 at cell (2, 1) scores 100 + 3 + 2 =
			// 105, while a hotseat folder on screen 0 at cell (1, 0) scores 1 - 1000 = -999 and
			// sorts first.
			int int1 = folder1.mInfo.screen * 100 + folder1.mInfo.cellY
					* columnCount + folder1.mInfo.cellX
					+ (folder1.mInfo.container == Launcher.CONTAINER_DESKTOP ? 0
							: -1000);
			int int2 = folder2.mInfo.screen * 100 + folder2.mInfo.cellY
					* columnCount + folder2.mInfo.cellX
					+ (folder2.mInfo.container == Launcher.CONTAINER_DESKTOP ? 0
							: -1000);
			return int1 - int2;
		}
	}

}
