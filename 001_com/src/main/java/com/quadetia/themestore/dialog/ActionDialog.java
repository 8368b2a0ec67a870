package com.quadetia.themestore.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * 商店的对话框：标题、消息、左右两个按钮，或者一组条目；可以再加一个复选框。
 * 由DialogBuilder创建，create()之后、show()之前可以用setCheckBox加复选框。
 */
public class ActionDialog extends AlertDialog {

	private CheckBox mCheckBox;
	private ListView mListView;

	protected ActionDialog(Context context) {
		super(context);
	}

	/**
	 * 显示或隐藏复选框
	 * 
	 * @param show
	 *            是否显示
	 * @param text
	 *            复选框的文字
	 * @param listener
	 *            选中状态变化的监听器，可以为null
	 */
	public void setCheckBox(boolean show, String text, CompoundButton.OnCheckedChangeListener listener) {
		if (show) {
			if (mCheckBox == null) {
				mCheckBox = new CheckBox(getContext());
				int padding = (int) (getContext().getResources().getDisplayMetrics().density * 16);
				if (mListView != null) {
					LinearLayout layout = new LinearLayout(getContext());
					layout.setOrientation(LinearLayout.VERTICAL);
					layout.addView(mListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					params.setMargins(padding, 0, padding, 0);
					layout.addView(mCheckBox, params);
					setView(layout);
				} else {
					setView(mCheckBox, padding, 0, padding, 0);
				}
			}
			mCheckBox.setText(text);
			mCheckBox.setOnCheckedChangeListener(listener);
			mCheckBox.setVisibility(View.VISIBLE);
		} else if (mCheckBox != null) {
			mCheckBox.setVisibility(View.GONE);
		}
	}

	public static class DialogBuilder {
		private final Context context;
		private CharSequence title;
		private CharSequence message;
		private CharSequence positiveText;
		private DialogInterface.OnClickListener positiveListener;
		private CharSequence negativeText;
		private DialogInterface.OnClickListener negativeListener;
		private boolean cancelable = true;
		private DialogInterface.OnKeyListener onKeyListener;
		private CharSequence[] items;
		private DialogInterface.OnClickListener itemsListener;

		public DialogBuilder(Context context) {
			this.context = context;
		}

		public DialogBuilder setTitle(String title) {
			this.title = title;
			return this;
		}

		public DialogBuilder setMessage(String message) {
			this.message = message;
			return this;
		}

		public DialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public DialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			return setPositiveButton(context.getString(textId), listener);
		}

		public DialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		public DialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			return setNegativeButton(context.getString(textId), listener);
		}

		public DialogBuilder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public DialogBuilder setOnKeyListener(DialogInterface.OnKeyListener listener) {
			this.onKeyListener = listener;
			return this;
		}

		/**
		 * 条目列表，点击条目时回调listener(which为条目序号)，然后关闭对话框
		 */
		public DialogBuilder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
			this.items = items;
			this.itemsListener = listener;
			return this;
		}

		/**
		 * 创建对话框，不显示
		 */
		public ActionDialog create() {
			final ActionDialog dialog = new ActionDialog(context);
			if (title != null) {
				dialog.setTitle(title);
			}
			if (message != null) {
				dialog.setMessage(message);
			}
			if (positiveText != null) {
				dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
			}
			if (negativeText != null) {
				dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
			}
			if (items != null) {
				ListView list = new ListView(context);
				list.setAdapter(new ArrayAdapter<CharSequence>(context, android.R.layout.simple_list_item_1, items));
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if (itemsListener != null) {
							itemsListener.onClick(dialog, position);
						}
						dialog.dismiss();
					}
				});
				dialog.mListView = list;
				dialog.setView(list);
			}
			dialog.setCancelable(cancelable);
			// Touching outside cancels only when the dialog is cancelable.
			if (cancelable) {
				dialog.setCanceledOnTouchOutside(true);
			}
			if (onKeyListener != null) {
				dialog.setOnKeyListener(onKeyListener);
			}
			return dialog;
		}
	}
}
