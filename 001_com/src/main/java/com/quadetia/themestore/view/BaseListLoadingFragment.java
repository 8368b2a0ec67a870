/*
 * Base fragment that stacks a list view over a WaitingView inside one FrameLayout and switches
 * between the waiting states (progress, prompt text, refresh button) and the list. Subclasses
 * supply the adapter and loadData; the base class handles paging through a footer that shows
 * loading, a tap-to-load prompt, or is removed once onNoMoreData is called. Subclasses report each
 * load through onLoadComplete, onLoadIdle or onNoMoreData, which clear isLoadingMore so the next
 * scroll can page again. Progress state is saved on pause and restarted on resume.
 */
package com.quadetia.themestore.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.quadetia.themestore.R;
import com.quadetia.themestore.view.widget.BallScaleProgress;
import com.quadetia.themestore.view.widget.ElasticListView;
import com.quadetia.themestore.view.widget.WaitingView;

public abstract class BaseListLoadingFragment extends Fragment  implements
		AbsListView.OnScrollListener {
	
	/**
	 * Whether the waiting view was spinning at pause, so onResume can restart it.
	 */
	private boolean wasProgressing = false;

	protected LayoutInflater inflater;

	protected FrameLayout container;
	
	protected WaitingView waitingView;
	
	protected ElasticListView listView;
	
	protected LinearLayout footerView;
	
	protected BallScaleProgress footerProgress;
	
	protected TextView footerText;
	
	protected boolean isLoadingMore = false;
	
	protected boolean noMoreData = false;
	
	protected int topPadding = 0;
	
	protected int verticalPadding = 0;
	
	/**
	 * True until onCreateView runs and again after onDestroyView; async callbacks check it before
	 * touching views.
	 */
	protected boolean viewDestroyed = true;
	
	public boolean isViewDestroyed() {
		return viewDestroyed;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		this.viewDestroyed  =  true;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Read before stopping, otherwise the stop would always record false.
		this.wasProgressing = this.waitingView.isProgressing();
		this.waitingView.stopProgressing();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(wasProgressing) {
			this.waitingView.startProgress();
		}
	}

	public final boolean isWaitingVisible() {
		return this.waitingView.getVisibility()==View.VISIBLE;
	}
	
	public final void hideWaiting() {
		if(this.waitingView!=null) {
			this.waitingView.setVisibility(View.GONE);
			this.wasProgressing= false;
			// The list is inserted at index 0 in onCreateView, so child 0 is the list once one
			// exists; the check skips the case where only the waiting view is present.
			View child = this.container.getChildAt(0);
			if(child!=null && child!=this.waitingView) {
				child.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public final void showProgress(String prompt) {
		if(waitingView!=null) {
			this.waitingView.startProgress(prompt);
			this.wasProgressing = true;
		}
	}
	
	public final void showProgress(int promptId) {
		String prompt = this.getString(promptId);
		showProgress(prompt!=null ? prompt:"");
	}
	
	/**
	 * Joins the two prompts with a newline, e.g. "Load failed" and "Retry" become "Load
	 * failed\nRetry"; a null failed prompt leaves a leading newline.
	 */
	public final void showRefreshButton(String failedPrompt,String refreshPrompt,WaitingView.RefrushClickListener l) {
		if(this.waitingView!=null) {
			String prompt = "";
			if(failedPrompt!=null) {
				prompt+=failedPrompt;
			}
			if(refreshPrompt!=null) {
				prompt+="\n";
				prompt+=refreshPrompt;
			}
			this.waitingView.showRefrushButton(prompt, l);
			this.wasProgressing = false;
		}
	}
	
	public final void showRefreshButton(int failedId,int refreshId,WaitingView.RefrushClickListener l) {
		if(this.waitingView!=null) {
			String failedPrompt = getString(failedId);
			String refreshPrompt = getString(refreshId);
			showRefreshButton(failedPrompt, refreshPrompt, l);
		}
	}
	
	public final void showPromptText(String text) {
		if(this.waitingView!=null) {
			this.waitingView.showPromptText(text);
			this.wasProgressing = false;
		}
	}
	
	public final void showPromptText(int textId) {
		String prompt = this.getString(textId);
		showPromptText(prompt);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		this.viewDestroyed = false;
		this.inflater = inflater;
		this.container = (FrameLayout) this.inflater.inflate(R.layout.ts_dataloading_fragment,container,false);
		// The layout's first child must be the WaitingView; this cast runs before the list is
		// added.
		this.waitingView = (WaitingView) this.container.getChildAt(0);
		View listView = this.createListView();
		if(listView!=null) {
			listView.setVisibility(View.GONE);
			// Added hidden at index 0, behind the waiting view, until hideWaiting shows it.
			this.container.addView(listView, 0,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		}
		return this.container;
	}

	/***
	 * 功能描述：返回null将不会添加
	 */
	protected View createListView() {
		this.topPadding = getResources()
				.getDimensionPixelSize(
						R.dimen.main_list_top_bottom_item_padding);
		this.verticalPadding = getResources()
				.getDimensionPixelSize(R.dimen.main_list_item_vertical_padding);
		this.listView = new ElasticListView(getActivity());
		this.listView.setDivider(null);
		this.listView.setBackgroundColor(getResources().getColor(
				R.color.ts_list_bg_color));
		// The footer is added before setAdapter, because older ListView versions only accept
		// footers added before the adapter is set; it is then removed and stays hidden until
		// showFooter adds it back.
		this.listView.addFooterView(this.createFooter());
		ListAdapter adapter = this.createAdapter();
		if(adapter!=null) {
			this.listView.setAdapter(adapter);
			this.listView.removeFooterView(this.footerView);
		}
		this.listView.setOnScrollListener(this);
		return this.listView;
	}
	
	protected abstract ListAdapter createAdapter();
	
	/**
	 * Adds the footer only when none is attached, and starts its progress animation.
	 */
	protected void showFooter() {
		if (this.listView.getFooterViewsCount() < 1) {
			this.footerView = this.createFooter();
			if (this.footerView != null) {
				this.listView.addFooterView(this.footerView);
				this.footerProgress.startProgress();
			}
		}
	}

	protected void removeFooter() {
		if (listView != null && this.listView.getFooterViewsCount() > 0
				&& this.footerView != null) {
			this.listView.removeFooterView(this.footerView);
			// Clearing the field makes the next createFooter inflate a fresh footer.
			this.footerView = null;
		}
	}

	protected void hideFooter() {
		if (this.listView != null && this.footerView != null) {
			this.footerView.setVisibility(View.GONE);
		}
	}

	protected LinearLayout createFooter() {
		// Reuses the footer while the field is set, so repeated calls return the same view and
		// listeners.
		if (this.footerView == null) {
			this.footerView = (LinearLayout) inflater.inflate(
					R.layout.ts_list_footer, listView, false);
			footerProgress = (BallScaleProgress) footerView
					.findViewById(R.id.ts_footprogress);
			footerText = (TextView) footerView.findViewById(R.id.ts_loading_text);
			footerView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					loadMore();
				}
			});
		}
		return footerView;
	}
	
	protected void addHeader(ViewGroup v) {
		if (this.listView.getHeaderViewsCount() < 1 && v!=null) {
			this.listView.addHeaderView(v);
		}
	}

	private void showFooterPrompt(String text) {
		showFooter();
		if (footerView != null) {
			footerView.setVisibility(View.VISIBLE);
			footerProgress.setVisibility(View.GONE);
			footerText.setText(text);
			footerView.setClickable(true);
		}
	}

	private void showFooterLoading(String text) {
		showFooter();
		if (footerView != null) {
			footerView.setVisibility(View.VISIBLE);
			footerProgress.setVisibility(View.VISIBLE);
			footerText.setText(text);
			footerView.setClickable(false);
		}
	}

	/**
	 * The footer turns non-clickable while loading, so taps cannot start a second load;
	 * isLoadingMore is set after loadData returns.
	 */
	private void loadMore() {
		showFooterLoading(getString(R.string.loading));
		loadData();
		this.isLoadingMore = true;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires when the last visible row is the second to last item (footer and headers count);
		// e.g. total 20, first 12, visible 7 gives 19 == 19. Only exact equality triggers it.
		if (!this.noMoreData && totalItemCount > 0 && firstVisibleItem
				+ visibleItemCount == totalItemCount - 1 && !isLoadingMore) {
			loadMore();
		}
	}

	protected void onLoadComplete() {
		this.isLoadingMore = false;
		hideFooter();
	}

	/**
	 * Swaps the spinner for a clickable prompt so the user can tap to retry paging.
	 */
	protected void onLoadIdle() {
		this.isLoadingMore = false;
		if (!this.noMoreData) {
			showFooterPrompt(getString(R.string.click_to_load_more));
		}
	}

	/**
	 * Nothing in this class resets noMoreData, so paging and the footer stay off for the rest of
	 * the fragment's life.
	 */
	protected void onNoMoreData() {
		this.noMoreData = true;
		removeFooter();
	}
	
	public abstract void loadData();
}
