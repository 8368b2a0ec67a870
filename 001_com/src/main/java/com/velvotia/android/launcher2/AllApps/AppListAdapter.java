/*
 * Backs an AdapterView with the SortModel sections, one row per section. Each row shows a letter
 * image and a GridLayout that holds one tappable TextView per app in the section. Rows reuse their
 * inflated layout through ViewHolder, but getView rebuilds the grid's children every time. Cell
 * sizes come from AppLayoutConfig, so its init must run first. The SectionIndexer lookups match a
 * section by the first character of its sort letters.
 */
package com.velvotia.android.launcher2.AllApps;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.alphagolauncher.launcher.R;
import com.velvotia.android.launcher2.LauncherAppstate;

import java.util.List;

public class AppListAdapter extends BaseAdapter implements SectionIndexer{
	private List<SortModel> sections = null;
	private Context context;

	public AppListAdapter(Context mContext,List<SortModel> list) {
		this.context = mContext;
		this.sections = list;
	}
	
	/**
	 * 重置数据源
	 */
	public void setSections(List<SortModel> list){
		// Keeps the given list reference instead of copying it, then asks the view to redraw.
		sections = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.sections.size();
	}

	@Override
	public Object getItem(int position) {
		return sections.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SortModel content = sections.get(position);
		
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.allpps_list_item, null);
            viewHolder.gridLayout = (GridLayout) convertView.findViewById(R.id.apps);
            viewHolder.letterIcon = (ImageView) convertView.findViewById(R.id.allpps_recent_letter);
            convertView.setTag(viewHolder);
        } else {
			viewHolder = (ViewHolder) convertView.getTag();
        }

        // Cleared on every call because a recycled row may still hold another section's cells.
        viewHolder.gridLayout.removeAllViews();

		for(int i=0; i<content.apps.size(); i++){
			// The letter image is chosen from the first app's sort letters, lower-cased.
			if(i == 0){
				viewHolder.letterIcon.setVisibility(View.VISIBLE);
				viewHolder.letterIcon.setImageResource(getLetterIconId(content.apps.get(i).getSortLetters().toLowerCase()));
			}
			final SortAppInfo info = content.apps.get(i);

			// Each app cell is inflated fresh, and its icon is rescaled to
			// AppLayoutConfig.iconSize wide before being set as the top drawable.
			TextView textView =	(TextView) LayoutInflater.from(context).inflate(R.layout.allapp_application, null);
			textView.setText(info.appInfo.title);
			textView.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(context.getResources(), scaleIcon(info.appInfo.iconBitmap)), null, null);
			viewHolder.gridLayout.addView(textView);

			GridLayout.LayoutParams glp = (GridLayout.LayoutParams) textView.getLayoutParams();
			glp.width = AppLayoutConfig.cellWidth;
			glp.height = AppLayoutConfig.cellTextHeight;
			glp.setGravity(Gravity.CENTER);
			textView.setLayoutParams(glp);
			textView.setFocusable(true);
			// Tapping launches the app, and launch also moves it to the front of the recent
			// section.
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					info.launch();
				}
			});
		}
	
		return convertView;
	}

	/**
	 * Maps a letter to the drawable named allapps_ plus that letter; "#" maps to allapps_9 and the
	 * recent marker "$" to allapps_0. For example, "b" looks up allapps_b. getIdentifier returns 0
	 * when no such drawable exists.
	 */
	public int getLetterIconId(String letter){
		Resources resources = context.getResources();
		String parkage =  context.getPackageName();
		String id = "allapps_" + letter;
		if(letter.equals("#")){
			id = "allapps_9";
		}else if(letter.equals("$")){
			id = "allapps_0";
		}
		return resources.getIdentifier(id, "drawable", parkage);
	}

	
	@Override
	public int getSectionForPosition(int position) {
		// Returns the character code of the first sort letter, not a row index; for example, 'B'
		// gives 66 and '$' gives 36.
		return sections.get(position).getSortLetters().charAt(0);
	}

	/**
	 * Scans the rows in order, comparing each section's upper-cased first character with the given
	 * code, and returns the first match or -1 when none matches.
	 */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = sections.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}
	
	@Override
	public Object[] getSections() {
		return null; 
	}

	static final class ViewHolder {

		GridLayout gridLayout;
		ImageView letterIcon;
	}

	/**
	 * The scale comes from the bitmap's width and is applied to both axes; a 192 px icon with
	 * iconSize 144 gives 0.75.
	 */
	private Bitmap scaleIcon(Bitmap bitmap){
		float x = bitmap.getWidth();
		float scale = AppLayoutConfig.iconSize/x;
		return LauncherAppstate.bitmapHelper.scaleBitmap(bitmap,scale, scale);
	}
}
