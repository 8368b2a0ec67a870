/*
 * Shows the download queue as a two-group expandable list: group 0 holds the active tasks and
 * group 1 the completed tasks. The adapter reads both lists from the DownloadManager singleton
 * each time it binds, so refreshing only means calling notifyDataSetChanged. The activity
 * registers itself as a DownloadListener2 in onResume and unregisters in onPause. Each state
 * change posts one shared refresh runnable through a main-thread Handler; that runnable rebinds
 * the rows and updates the "clear downloaded" button. Row buttons and child clicks call the
 * manager to pause, resume, cancel or delete tasks.
 */
package com.quadetia.themestore.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quadetia.themestore.R;
import com.quadetia.themestore.download.DownloadInfo;
import com.quadetia.themestore.download.DownloadListener2;
import com.quadetia.themestore.download.DownloadManager;
import com.quadetia.themestore.util.DeviceUtils;
import com.quadetia.themestore.view.widget.ActionBarView;
import com.quadetia.themestore.view.widget.SimpleSwipeListenerImpl;
import com.quadetia.themestore.view.widget.SwipeLayout;
import com.quadetia.themestore.view.widget.SwipeMemory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Suppresses the lint hint that titleMap, keyed by Integer, could be a SparseArray.
 */
@SuppressLint("UseSparseArrays")
public class DownloadActivity extends Activity implements DownloadListener2 {

    private final static String TAG = "DownloadActivity";

    private ExpandableListView downloadList;
    /**
     * Created in onCreate on the main thread, so refreshRunnable runs on the UI thread whichever
     * thread calls onStateChanged.
     */
    private Handler handler;
    private BaseExpandableListAdapter downloadAdapter;
    private DownloadManager downloadManager;
    private TextView deleteDownloadedButton;
    /**
     * Maps an entry's type code to its display title; getChildView looks up every row's type here.
     */
    private HashMap<Integer, String> titleMap;
    /**
     * Counts retries on rows in an error status. It is one counter for the whole activity, not one
     * per row, and it resets to zero after a restart.
     */
    private int clickCount = 0;

    private ActionBarView actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the status bar style is set before any content is shown.
        DeviceUtils.setLightStatusBar(this);

        setContentView(R.layout.ts_download_main);

        actionBar = findViewById(R.id.ts_action_bar_layout);
        DeviceUtils.adjustForStatusBar(this, actionBar);
        actionBar.setTitle(R.string.downloadmanager);
        actionBar.setOnBackButtonClickListener(new ActionBarView.BackButtonClickListener() {
            @Override
            public void onBackBtnClicked(View v) {
                finish();
            }
        });

        downloadList = findViewById(R.id.downloadList);
        deleteDownloadedButton = findViewById(R.id.delete_downloaded);
        // The adapter reads titleMap when rows bind. Rows are only drawn after onCreate returns,
        // so filling titleMap further down still comes before the first use.
        downloadAdapter = new DownloadQueueAdapter();
        downloadList.setAdapter(downloadAdapter);
        // onContextItemSelected below only reports whether a long-pressed item is a child row.
        registerForContextMenu(downloadList);
        handler = new Handler();
        downloadManager = DownloadManager.getInstance();

        downloadList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                // Returning true marks the click as handled; handleChildClick does the pause or
                // resume work.
                handleChildClick(groupPosition, childPosition);
                return true;
            }
        });
        deleteDownloadedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears first and updates the button second, so the button reads the list after
                // clearing and turns disabled.
                clearDownloaded();
                updateClearButton();
            }
        });

        // Only the active-downloads group starts expanded; the completed group stays collapsed
        // until the user opens it.
        expandDownloadGroup();

        titleMap = new HashMap<Integer, String>();
        titleMap.put(1, getString(R.string.title_theme));
        titleMap.put(9, getString(R.string.title_alive));
        titleMap.put(11, getString(R.string.title_wallpaper));
        titleMap.put(8, getString(R.string.title_font));
        titleMap.put(6, getString(R.string.title_ringtone));
        titleMap.put(7, getString(R.string.title_notifcations));
        titleMap.put(13, getString(R.string.title_alarm));
        // Sets the button's starting state; later updates come from refreshList and the clear
        // button's click handler.
        updateClearButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 删除已下载的选项
     */
    private void clearDownloaded() {
        // Removes every completed task from the manager and then rebinds the list, so the
        // completed group shows its new count.
        DownloadManager.getInstance().clearCompletedTasks();
        downloadAdapter.notifyDataSetChanged();
    }

    /**
     * 展开下载列表
     */
    private void expandDownloadGroup() {
        // Posted to the list's queue instead of called directly, so the group is expanded after
        // onCreate returns and the list has been attached.
        downloadList.post(new Runnable() {
            @Override
            public void run() {
                downloadList.expandGroup(0);
            }
        });
    }

    public void handleChildClick(int groupPosition, int childPosition) {
        // Only group 0 reacts to clicks. Clicks on completed rows do nothing.
        if (groupPosition == 0) { // clicking on items in the download list
            ArrayList<DownloadInfo> list = DownloadManager.getInstance().getActiveTasks();
            // The active list is read again at click time and can be shorter than when the row was
            // drawn; an index out of range is ignored.
            if (childPosition < list.size()) {
                DownloadInfo task = list.get(childPosition);
                // Status 192 is paused on click; any other status, including errors, is resumed.
                if (task.getStatus() == 192) {
                    DownloadManager.getInstance().pauseDownload(task.getId());
                } else {
                    DownloadManager.getInstance().resumeDownload(task.getId());
                }
            }
        }
    }

    @Override
    protected void onPause() {
        // Removes pending refreshes and the listener, so no rebind runs while the activity is not
        // in the foreground.
        handler.removeCallbacks(refreshRunnable);
        downloadManager.removeListener(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Registers first and refreshes second, so changes made while paused show at once and
        // later ones arrive through onStateChanged.
        downloadManager.addListener(this);
        refreshList();
        super.onResume();
    }

    public void deleteTask(DownloadInfo task) {
        // Cancels through the manager by id; the row goes away when the adapter rebinds.
        DownloadManager.getInstance().cancelDownload(task.getId());
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        long packedPosition = ((ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo()).packedPosition;
        // Returns true, consuming the selection, only when the long-pressed item is a child row;
        // group headers return false.
        return ExpandableListView.getPackedPositionType(packedPosition) == ExpandableListView.PACKED_POSITION_TYPE_CHILD;
    }

    /**
     * 刷新当前列表
     */
    private void refreshList() {
        // Rebinds every row and header from the manager's current lists, then syncs the clear
        // button.
        downloadAdapter.notifyDataSetChanged();
        updateClearButton();
    }

    @Override
    public int getType() {
        return 1;
    }

    /**
     * A single shared instance, so removeCallbacks in onPause can drop every pending copy. Each
     * state change posts one more copy, and nothing merges them.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshList();
        }
    };

    @Override
    public void onStateChanged(DownloadInfo dinfo) {
        // Does not touch views directly; it only schedules a refresh on the handler's thread.
        handler.post(refreshRunnable);
    }

    private void updateClearButton() {
        List<DownloadInfo> completedTasks = DownloadManager.getInstance().getCompletedTasks();
        // A null or empty completed list disables the button; one or more completed tasks enable
        // it.
        if (completedTasks == null || completedTasks.size() == 0) {
            deleteDownloadedButton.setEnabled(false);
        } else {
            deleteDownloadedButton.setEnabled(true);
        }
    }

    /**
     * Stored in each row view's tag, so a recycled row reuses its view lookups instead of calling
     * findViewById again.
     */
    static class ViewHolder {
        boolean selected;
        TextView sizeText;
        TextView nameText;
        TextView typeText;
        ProgressBar progressBar;
        TextView percentText;
        ImageView stateIcon;
        TextView deleteTaskText;
        TextView pauseTaskText;
        View stateLayout;
        View deleteTaskButton;
        View pauseTaskButton;
        SwipeLayout swipeLayout;
    }

    /**
     * Both groups read their children from the manager on each call to getTasks; the adapter keeps
     * no copy of the task lists.
     */
    @SuppressLint("InflateParams")
    public class DownloadQueueAdapter extends BaseExpandableListAdapter {

        private String[] groupTitles;

        public DownloadQueueAdapter() {
            Resources res = getResources();
            // The order must match getTasks: index 0 titles the active group and index 1 the
            // completed group.
            groupTitles = new String[]{res.getString(R.string.downloading_queue), res.getString(R.string.downloaded_queue)};
        }

        @Override
        public Object getChild(int arg0, int arg1) {
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // The id is just the row index inside its group.
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return getTasks(groupPosition).size();
        }

        ArrayList<DownloadInfo> getTasks(int groupPosition) {
            // Position 0 gives active tasks; every other position gives completed tasks.
            return groupPosition == 0 ? DownloadManager.getInstance().getActiveTasks() : DownloadManager.getInstance().getCompletedTasks();
        }

        public View inflateGenericView() {
            LayoutInflater inflater = LayoutInflater.from(DownloadActivity.this);
            // Inflated with no parent, so the root's layout params are not applied. getGroupView
            // calls this for every header and does not reuse convertView.
            return inflater.inflate(R.layout.ts_download_generic, null);
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Only a new row builds a holder and a swipe listener; a recycled row takes its holder
            // from the tag below.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(DownloadActivity.this);
                convertView = inflater.inflate(R.layout.ts_download_row, null);
                holder = new ViewHolder();
                holder.typeText = (TextView) convertView.findViewById(R.id.download_type);
                holder.stateIcon = (ImageView) convertView.findViewById(R.id.download_state_icon);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.downloadProgressBar);
                holder.percentText = (TextView) convertView.findViewById(R.id.download_percent);
                holder.stateLayout = convertView.findViewById(R.id.download_state);
                holder.sizeText = (TextView) convertView.findViewById(R.id.downloaded_size);
                holder.nameText = (TextView) convertView.findViewById(R.id.download_name);
                holder.deleteTaskButton = convertView.findViewById(R.id.delete_task);
                holder.pauseTaskButton = convertView.findViewById(R.id.pause_task);
                holder.pauseTaskText = (TextView) convertView.findViewById(R.id.pause_task_text);
                holder.deleteTaskText = (TextView) convertView.findViewById(R.id.delete_task_text);
                holder.selected = false;
                holder.swipeLayout = (SwipeLayout) convertView.findViewById(R.id.swipe);
                holder.swipeLayout.setOnSwipeListener(new SimpleSwipeListenerImpl(childPosition));
                SwipeMemory.addSwipeMemory(holder.swipeLayout);
                // The tag is what the else branch reads when this view is recycled.
                convertView.setTag(holder);
                holder.progressBar.setVisibility(View.VISIBLE);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ArrayList<DownloadInfo> tasks = getTasks(groupPosition);
            // If the list changed since the count was taken, an out-of-range row is returned with
            // its old content unchanged.
            if (childPosition < tasks.size()) {
                final DownloadInfo info = tasks.get(childPosition);
                String size = DeviceUtils.formatFileSize(info.getTotalSize());
                // Concatenating with an empty string just turns the formatted size into text.
                holder.sizeText.setText(size + "");
                final int percent = info.getPercent();
                final int status = info.getStatus();

                holder.progressBar.setProgress(percent);
                holder.percentText.setText(percent + "%");
                int type = info.getEntry().getType();
                // An entry whose type code is not in titleMap gets a null title here.
                String typeString = titleMap.get(type);
                holder.typeText.setText(typeString);
                String name = info.getEntry().name;

                holder.nameText.setText(name);
                // Reset on every bind because the status-200 branch hides this button and row
                // views are recycled.
                holder.pauseTaskButton.setVisibility(View.VISIBLE);
                // Status 200 shows type, name and total size and hides progress, percent, state
                // area and the pause button.
                if (status == 200) {
                    holder.typeText.setVisibility(View.VISIBLE);
                    holder.nameText.setVisibility(View.VISIBLE);
                    holder.stateLayout.setVisibility(View.GONE);
                    holder.percentText.setVisibility(View.INVISIBLE);
                    holder.sizeText.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.pauseTaskButton.setVisibility(View.INVISIBLE);
                } else if (DownloadInfo.isErrorStatus(status)) {
                    holder.typeText.setVisibility(View.VISIBLE);
                    holder.nameText.setVisibility(View.VISIBLE);
                    holder.stateLayout.setVisibility(View.VISIBLE);
                    holder.percentText.setVisibility(View.VISIBLE);
                    holder.sizeText.setVisibility(View.INVISIBLE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.stateIcon.setVisibility(View.VISIBLE);
                    holder.pauseTaskText.setText(R.string.download_again);
                } else if (status == 192) {
                    holder.typeText.setVisibility(View.VISIBLE);
                    holder.nameText.setVisibility(View.VISIBLE);
                    holder.stateLayout.setVisibility(View.VISIBLE);
                    holder.percentText.setVisibility(View.VISIBLE);
                    holder.sizeText.setVisibility(View.INVISIBLE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.pauseTaskText.setText(R.string.download_pause);
                } else if (status == 193) {
                    holder.typeText.setVisibility(View.VISIBLE);
                    holder.nameText.setVisibility(View.VISIBLE);
                    holder.stateLayout.setVisibility(View.VISIBLE);
                    holder.percentText.setVisibility(View.VISIBLE);
                    holder.sizeText.setVisibility(View.INVISIBLE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.pauseTaskText.setText(R.string.resume);
                } else if (status == 190) {
                    holder.typeText.setVisibility(View.VISIBLE);
                    holder.nameText.setVisibility(View.VISIBLE);
                    holder.stateLayout.setVisibility(View.VISIBLE);
                    holder.sizeText.setVisibility(View.INVISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.percentText.setVisibility(View.INVISIBLE);
                    // The cast works only when the icon's background is an AnimationDrawable; a
                    // null background skips the start.
                    AnimationDrawable anim = (AnimationDrawable) holder.stateIcon.getBackground();
                    if (anim != null) {
                        anim.start();
                    }
                }
                // Captured with status and info, so these handlers act on the values from this
                // bind. A later refresh rebinds them.
                final long id = info.getId();
                holder.deleteTaskButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Completed tasks are removed from the download database; every other
                        // status is cancelled through the manager.
                        if (status == 200) {
                            downloadManager.getDatabase().deleteTask(info);
                        } else {
                            deleteTask(info);
                        }
                        // Rebinds right away so the row and the header count change without
                        // waiting for a state callback.
                        DownloadQueueAdapter.this.notifyDataSetChanged();
                    }
                });
                holder.pauseTaskButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Example for an error row: clicks one to three raise clickCount to 1, 2
                        // and 3 and only resume. The fourth click makes it 4, which is over 3, so
                        // the counter goes back to 0 and the task is cancelled and started again
                        // from its entry.
                        if (DownloadInfo.isErrorStatus(status)) {
                            clickCount++;
                            if (clickCount > 3) {
                                clickCount = 0;
                                DownloadManager.getInstance().cancelDownload(info.getId());
                                DownloadManager.getInstance().startDownload(info.getEntry());
                            } else {
                                downloadManager.resumeDownload(id);
                            }
                        } else if (status == 193) {
                            downloadManager.resumeDownload(id);
                        } else {
                            downloadManager.pauseDownload(id);
                        }
                    }
                });
            }
            // Returned in every case, including the out-of-range one, so the list never gets a
            // null view.
            return convertView;
        }

        @Override
        public Object getGroup(int arg0) {
            return null;
        }

        @Override
        public int getGroupCount() {
            return groupTitles.length;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View v = inflateGenericView();
            TextView title = (TextView) v.findViewById(R.id.generic_textview);
            // Shows the title with the live child count, for example "Title ( 3 )" when three
            // tasks are in that group.
            title.setText(groupTitles[groupPosition] + " ( " + getChildrenCount(groupPosition) + " )");
            // The single-argument setTextSize takes scaled pixels (sp).
            title.setTextSize(16);
            return v;
        }

        @Override
        public boolean isChildSelectable(int arg0, int arg1) {
            // Must be true, or child clicks never reach the listener set in onCreate.
            return true;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }

}
