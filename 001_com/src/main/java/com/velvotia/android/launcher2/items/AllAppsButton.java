/*
 * Represents a single-cell workspace button whose icon is a bundled drawable passed through
 * BitmapUtils.createIconBitmap. createView inflates the shared application layout into a
 * BubbleTextView, tags it with this item and sends clicks to the Launcher singleton.
 * addToWorkspace places a new view and then records the item in the database. restoreItem copies
 * position and id from a stored CellInfo and adds the view without writing to the database. The
 * constructor and these three methods depend on Launcher.getInstance() already returning the
 * running launcher.
 */
package com.velvotia.android.launcher2.items;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;

import com.alphagolauncher.launcher.R;
import com.velvotia.android.launcher2.BitmapUtils;
import com.velvotia.android.launcher2.BubbleTextView;
import com.velvotia.android.launcher2.CellInfo;
import com.velvotia.android.launcher2.CellLayout;
import com.velvotia.android.launcher2.IconDrawable;
import com.velvotia.android.launcher2.ItemInfo2;
import com.velvotia.android.launcher2.Launcher;
import com.velvotia.android.launcher2.LauncherConfig;
import com.velvotia.android.launcher2.LauncherModel;

public class AllAppsButton extends ItemInfo2 {
	
	public String title;
	
	public String action;
	
	public Intent intent;
	
	int pixelWidth;
	
	int pixelHeight;
	
	public Bitmap icon;

	public AllAppsButton(String title, String action){
		this.title = title;
		this.action = action;
		this.label = title;
		this.intent = new Intent(this.action);
		this.spanX = 1;
		this.spanY = 1;
		this.minSpanX = 1;
		this.minSpanY = 1;
		pixelWidth = LauncherConfig.workspaceCellWidth;
		pixelHeight = LauncherConfig.workspaceCellHeight;
		
		// The decoded resource is then replaced by the processed icon, with title.hashCode()
		// passed along, so a null title throws here.
		icon = BitmapFactory.decodeResource(Launcher.getInstance().getResources(), R.drawable.allapps_btn);
		icon = BitmapUtils.createIconBitmap(icon, Launcher.getInstance(), title.hashCode(), false);
	}
	
	@Override
	public void onAddToDatabase(ContentValues contentValues) {
		super.onAddToDatabase(contentValues);
		contentValues.put("intent", intent != null ? intent.toUri(0) : null);
		contentValues.put("title", label.toString());
	}
	
	public View createView(ViewGroup parent) {
		BubbleTextView view = (BubbleTextView) Launcher.getInstance()
				.getLayoutInflater().inflate(R.layout.application, parent, false);

        	// The icon is rebuilt the same way as in the constructor when the public field has
        	// been set to null.
        	if (icon == null) {
        		icon = BitmapFactory.decodeResource(Launcher.getInstance().getResources(), R.drawable.allapps_btn);
        		icon = BitmapUtils.createIconBitmap(icon, Launcher.getInstance(), title.hashCode(), false);
        		
        	}
        	view.setCompoundDrawablesWithIntrinsicBounds(null, new IconDrawable(icon), null, null);
        
        view.setText(title);
        view.setTextSize(LauncherConfig.iconTextSize);
        // The tag lets the shared click listener find this item from the view that was clicked.
        view.setTag(this);
        view.setOnClickListener(Launcher.getInstance());
        
        return view;
    }
	
	public void addToWorkspace() {
		Launcher launcher = Launcher.getInstance();
		CellLayout cellLayout = launcher.getCellLayout(container, screen);
		View appShortcut = createView(cellLayout);
		// The view is added to the screen before the cell position is stored, using the same
		// container, screen and cell values.
		Launcher.getInstance().getWorkspace().addInScreen(appShortcut, container, screen, cellX, cellY, spanX, spanY);
		LauncherModel.addItemToDatabase(Launcher.getInstance(), this, container, screen, cellX, cellY, false);
	}
	
	public void restoreItem(CellInfo cellItem) {
		final Launcher launcher = Launcher.getInstance();
		this.container = cellItem.container;
		this.cellX = cellItem.cellX;
		this.cellY = cellItem.cellY;
		this.screen = cellItem.screen;
		// Sizes are reset to 1x1 rather than read from the CellInfo, and itemType is set to 1.
		this.spanX = 1;
		this.spanY = 1;
		this.minSpanX = 1;
		this.minSpanY = 1;
		this.id = cellItem.id;
		this.itemType = 1;
		final CellLayout layout = launcher.getCellLayout(container, cellItem.screen);
		View view = createView(layout);
		// Restoring reuses the stored id, passes an extra false to addInScreen and writes nothing
		// to the database.
		launcher.getWorkspace().addInScreen(view, container, screen, cellX, cellY, spanX, spanY, false);
	}
}
