/*
 * Static helpers for screens that contain an ActionBarView with the id ts_action_bar_layout, plus
 * builders for ActionDialog prompts. The bar helpers look the view up on each call and set its
 * title, back-button handler and icon menus. The menus are found by fixed ids; they are added
 * hidden and shown or hidden later by id. The dialog helpers turn null title and message text into
 * empty strings, wire button listeners to the given Runnables, and show the dialog at once.
 * setPrompt also writes the "prompt" flag through StoreConfig preferences.
 */
package com.quadetia.themestore.view.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;

import com.quadetia.themestore.R;
import com.quadetia.themestore.util.ThemeLog;
import com.quadetia.themestore.database.StoreConfig;
import com.quadetia.themestore.dialog.ActionDialog;
import com.quadetia.themestore.view.widget.ActionBarView.BackButtonClickListener;
import com.quadetia.themestore.view.widget.ActionBarView.TopMenu;
import com.quadetia.themestore.view.widget.ActionBarView.TopMenuClickListener;

public class ActionBarUtil {
	private static final String TAG = "ActionBarUtil";
	/**
	 * 删除按钮的id
	 */
	private static final int ID_TOP_MENU_DELETE = 100;
	/**
	 * 下载按钮的id
	 */
	private static final int ID_TOP_MENU_DOWNLOAD = 101;
	/**
	 * 开始按钮的id
	 */
	public static final int ID_TOP_MENU_START = 110;

	/**
	 * This is static, so it is shared by every prompt in the process. It is cleared when a prompt
	 * is shown or its checkbox is toggled; after that the positive button no longer writes "prompt"
	 * or runs isRightClick.
	 */
	private static boolean PromptFrist = true;

	/**
	 * 设置actionbar的标题
	 * 
	 * @param activity
	 *            需要设置标题的界面activity
	 * @param title
	 */
	public static void setActionBarTitle(final Activity activity, String title) {
		ActionBarView actionBar = (ActionBarView) activity.findViewById(R.id.ts_action_bar_layout);
		actionBar.setTitle(title);
		// The back button closes the activity by default; setBackOnClickListener replaces this
		// handler.
		actionBar.setOnBackButtonClickListener(new BackButtonClickListener() {
			@Override
			public void onBackBtnClicked(View view) {
				activity.finish();
			}
		});
	}

	/**
	 * Adds the download icon hidden; showDownloadBtn must be called to reveal it. The bar holds
	 * one top-menu listener, and this call replaces it. The listener ignores which menu was
	 * tapped, so if enableDeleteBtn is also called, the listener set by the later call receives
	 * taps on both icons. The listener gets a null View.
	 */
	public static void enableDownloadBtn(Activity activity, final View.OnClickListener listener) {
		Drawable dbIcon = activity.getResources().getDrawable(
				R.drawable.ts_btn_actionbar_download);
		TopMenu topMenu = new TopMenu(dbIcon);
		topMenu.setId(ID_TOP_MENU_DOWNLOAD);
		ActionBarView actionBar = (ActionBarView) activity.findViewById(R.id.ts_action_bar_layout);
		actionBar.addTopMenu(topMenu);
		actionBar.setOnTopMenuClickListener(new TopMenuClickListener() {
			@Override
			public void onTopMenuClicked(TopMenu menu) {
				if (listener != null) {
					listener.onClick(null);
				}
			}
		});

		actionBar.hideTopMenu(ID_TOP_MENU_DOWNLOAD);
	}

	public static void hideDownloadBtn(Activity activity) {
		ActionBarView actionBar = (ActionBarView) activity.findViewById(R.id.ts_action_bar_layout);
		actionBar.hideTopMenu(ID_TOP_MENU_DOWNLOAD);
	}

	public static void showDownloadBtn(Activity activity) {
		ActionBarView actionBar = (ActionBarView) activity.findViewById(R.id.ts_action_bar_layout);
		actionBar.showTopMenu(ID_TOP_MENU_DOWNLOAD);
	}

	/**
	 * Works like enableDownloadBtn but uses the delete icon and id; it also replaces the shared
	 * top-menu listener and passes a null View.
	 */
	public static void enableDeleteBtn(Activity activity, final View.OnClickListener listener) {
		Drawable editIcon = activity.getResources().getDrawable(
				R.drawable.ts_btn_actionbar_delete);
		TopMenu topMenu = new TopMenu(editIcon);
		topMenu.setId(ID_TOP_MENU_DELETE);
		ActionBarView actionBar = (ActionBarView) activity.findViewById(R.id.ts_action_bar_layout);
		actionBar.addTopMenu(topMenu);
		actionBar.setOnTopMenuClickListener(new TopMenuClickListener() {
			@Override
			public void onTopMenuClicked(TopMenu menu) {
				if (listener != null) {
					listener.onClick(null);
				}
			}
		});
		actionBar.hideTopMenu(ID_TOP_MENU_DELETE);
	}
	/**
	 * Returns null for a null activity; otherwise it returns whatever findViewById finds, which
	 * can also be null.
	 */
	public static View getActionBarView(Activity activity) {
		if(activity ==null ){
			return null;
		}
		ActionBarView actionBar = (ActionBarView) activity.findViewById(R.id.ts_action_bar_layout);
		return actionBar;
	}

	 public static void hideDeleteBtn(Activity activity) {
		ActionBarView actionBar = (ActionBarView) activity.findViewById(R.id.ts_action_bar_layout);
		actionBar.hideTopMenu(ID_TOP_MENU_DELETE);
	}

	public static void showDeleteBtn(Activity activity) {
		ActionBarView actionBar = (ActionBarView) activity.findViewById(R.id.ts_action_bar_layout);
		actionBar.showTopMenu(ID_TOP_MENU_DELETE);
	}

	/**
	 * 设置backbutton响应
	 */
	public static void setBackOnClickListener(Activity activity, final View.OnClickListener listener) {
		ActionBarView actionBar = (ActionBarView) activity.findViewById(R.id.ts_action_bar_layout);
		actionBar.setOnBackButtonClickListener(new BackButtonClickListener() {
			@Override
			public void onBackBtnClicked(View view) {
				if (listener != null) {
					listener.onClick(view);
				}
			}
		});
	}

	/**
	 * 提示框
	 * 
	 * @param context
	 *            上下文环境
	 * @param left
	 *            左边button名称
	 * @param right
	 *            右边button名称
	 * @param titleText
	 *            标题文字
	 * @param messageText
	 *            消息内容
	 * @param title
	 *            勾选框文字
	 * @param isRightClick
	 *            打上勾时执行的任务
	 * @param task
	 *            右边button的响应
	 */
	public static void setPrompt(Context context, String left, String right, String titleText,
			String messageText, String title, Runnable isRightClick, Runnable task) {
		if (titleText == null) {
			titleText = "";
		}
		if (messageText == null) {
			messageText = "";
		}
		// isRightClick is kept under two names: myTask for the positive button and myTask2 for the
		// checkbox and the pre-show run. Both names refer to the same Runnable.
		final Runnable myTask = isRightClick;
		final Runnable finalTask = task;
		final Runnable myTask2 = isRightClick;
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				// The positive button runs task every time. isRightClick also runs here only while
				// PromptFrist is still set.
				case DialogInterface.BUTTON_POSITIVE:
					if (PromptFrist) {
						StoreConfig.getInstance().getPreferences().edit().putBoolean("prompt", true)
								.commit();
						if (myTask != null) {
							myTask.run();
						}
					}
					if (finalTask != null) {
						finalTask.run();
					}
					break;
				// The negative button stores false for "prompt" and then ends the whole process,
				// so nothing after it runs.
				case DialogInterface.BUTTON_NEGATIVE:
					StoreConfig.getInstance().getPreferences().edit().putBoolean("prompt", false)
							.commit();
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(0);
				default:
					break;
				}
			}
		};
		// Each toggle stores the checkbox state as "prompt" and runs isRightClick when the box
		// becomes checked, so checking it twice runs the task twice.
		CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PromptFrist = false;
				StoreConfig.getInstance().getPreferences().edit().putBoolean("prompt", isChecked)
						.commit();
				if (isChecked && myTask2 != null) {
					myTask2.run();
				}

			}
		};
		ActionDialog dialog = new ActionDialog.DialogBuilder(context).setTitle(titleText)
				.setMessage(messageText).setNegativeButton(left, onClickListener).setPositiveButton(right, onClickListener)
				.setCancelable(false).setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK
								&& 0 == event.getRepeatCount()) {
							return true;
						}
						return false;
					}
				}).create();
		// The checkbox label is the title parameter, and listener receives its changes.
		dialog.setCheckBox(true, title, listener);
		// Before the dialog shows, "prompt" is already true and isRightClick has run once, so
		// PromptFrist is cleared and the positive button does not run isRightClick again.
		StoreConfig.getInstance().getPreferences().edit().putBoolean("prompt", true).commit();
		if (myTask2 != null) {
			myTask2.run();
		}
		PromptFrist = false;
		dialog.show();

	}
	
	/**
	 * 提示框
	 * 
	 * @param context
	 *            上下文环境
	 * @param left
	 *            左边button名称
	 * @param right
	 *            右边button名称
	 * @param titleText
	 *            标题文字
	 * @param messageText
	 *            消息内容
	 * @param run
	 *            右边button的响应
	 */
	public static void chargePrompt(Context context, String left, String right, String titleText,
			String messageText, String title,final Runnable run) {
		if (titleText == null) {
			titleText = "";
		}
		if (messageText == null) {
			messageText = "";
		}
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					run.run();
					break;
				default:
					break;
				}
			}
		};
		ActionDialog dialog = new ActionDialog.DialogBuilder(context).setTitle(titleText)
				.setMessage(messageText).setNegativeButton(left, onClickListener).setPositiveButton(right, onClickListener)
				.setCancelable(false).setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK
								&& 0 == event.getRepeatCount()) {
							return true;
						}
						return false;
					}
				}).create();
		dialog.setCheckBox(false, title, null);
		dialog.show();

	}
	
	
	
	

	/**
	 * 确认框
	 * 
	 * @param context
	 *            上下文环境
	 * @param left
	 *            左边button名称
	 * @param right
	 *            右边button名称
	 * @param titleText
	 *            标题文字
	 * @param messageText
	 *            消息内容
	 * @param task
	 *            右边button的响应
	 */
	public static void setConfirm(Context context, String left, String right, String titleText,
			String messageText, final Runnable task) {
		if (titleText == null) {
			titleText = "";
		}
		if (messageText == null) {
			messageText = "";
		}
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					task.run();
					break;
				default:
					break;
				}
			}
		};
		ActionDialog dialog = new ActionDialog.DialogBuilder(context).setTitle(titleText)
				.setMessage(messageText).setNegativeButton(left, onClickListener).setPositiveButton(right, onClickListener)
				.create();
		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * Does the same as the six-argument setConfirm, but uses the cancel and ok string resources as
	 * the button labels.
	 */
	public static void setConfirm(Context context, String titleText, String messageText,
			final Runnable task) {
		if (titleText == null) {
			titleText = "";
		}
		if (messageText == null) {
			messageText = "";
		}
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					task.run();
					break;
				default:
					break;
				}
			}
		};
		ActionDialog dialog = new ActionDialog.DialogBuilder(context).setTitle(titleText)
				.setMessage(messageText).setNegativeButton(R.string.cancel, onClickListener)
				.setPositiveButton(R.string.ok, onClickListener).create();
		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * 获得确认删除对话框，由于需要重新显示对话框，所以提供获得对话框的
	 * 
	 * @param context
	 *            上下文环境
	 * @param titleText
	 *            标题文字
	 * @param messageText
	 *            消息内容
	 * @param task
	 *            button的响应
	 */
	public static ActionDialog setDeleteConfirm(Context context, String titleText,
			String messageText, DialogInterface.OnClickListener task) {
		if (titleText == null) {
			titleText = "";
		}
		if (messageText == null) {
			messageText = "";
		}
		ActionDialog dialog = new ActionDialog.DialogBuilder(context).setTitle(titleText)
				.setMessage(messageText).setNegativeButton(R.string.cancel, task).setPositiveButton(R.string.ok, task).create();
		dialog.setCancelable(true);
		dialog.show();
		return dialog;
	}

	/**
	 * 条目选择框
	 * 
	 * @param context
	 *            上下文环境
	 * @param items
	 *            选择条目
	 * @param tasks
	 *            每个条目对应的任务
	 */
	public static void setItemsDialog(Context context, CharSequence[] items, final Runnable[] tasks) {
		if (items.length != tasks.length) {
			ThemeLog.warn(TAG, "items size mush equal tasks size");
		} else {
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (tasks[which] != null) {
						tasks[which].run();
					}
				}
			};
			ActionDialog dialog = new ActionDialog.DialogBuilder(context).setItems(items,
					listener).create();
			dialog.show();
		}
	}

	/**
	 * 条目选择框
	 * 
	 * @param context
	 *            上下文环境
	 * @param items
	 *            选择条目
	 * @param listener
	 *            条目点击的响应
	 */
	public static ActionDialog setItemsDialog(Context context, CharSequence[] items,
			DialogInterface.OnClickListener listener) {
		ActionDialog dialog;
		if (items.length == 0) {
			dialog = null;
			ThemeLog.warn(TAG, "items size mush equal tasks size");
		} else {
			dialog = new ActionDialog.DialogBuilder(context).setItems(items, listener)
					.create();
			dialog.show();
		}
		return dialog;
	}
}
