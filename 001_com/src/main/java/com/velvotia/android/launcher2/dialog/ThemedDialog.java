package com.velvotia.android.launcher2.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.alphagolauncher.launcher.R;

public class ThemedDialog extends Dialog implements DialogInterface {
	
	private DialogController controller;
	private WindowCloseHelper windowDecor;
	
    /**
     * Creates a dialog that uses an explicit theme resource.
     * @param context The parent context.
     * @param theme The resource ID of the theme to apply to this dialog.
     * @param createContextWrapper Not used.
     */
	ThemedDialog(Context context, int theme, boolean createContextWrapper) {
        // The theme is resolved before super, so the dialog's context and window are built on the
        // real style.
        super(context, resolveTheme(context, theme));
        windowDecor = new WindowCloseHelper(getWindow());
        windowDecor.invokeAlwaysReadCloseOnTouch();
        
        // The controller is built only after super, because it needs the window and the themed
        // context from it.
        controller = new DialogController(getContext(), this, getWindow());
    }

	/**
	 * Values 1 to 5 map to named alert styles. Any other value below 0x01000000, including the 0
	 * that Builder(Context) passes, becomes the current theme's alertDialogTheme. Larger values
	 * are returned unchanged as style IDs.
	 */
	static int resolveTheme(Context context, int themeId) {
        if (themeId == 1) {
        	themeId = InternalResources.getStyleId("Theme_Dialog_Alert");
        } else if (themeId == 2) {
        	themeId = InternalResources.getStyleId("Theme_Holo_Dialog_Alert");
        } else if (themeId == 3) {
        	themeId = InternalResources.getStyleId("Theme_Holo_Light_Dialog_Alert");
        } else if (themeId == 4) {
        	themeId = InternalResources.getStyleId("Theme_DeviceDefault_Dialog_Alert");
        } else if (themeId == 5) {
        	themeId = InternalResources.getStyleId("Theme_DeviceDefault_Light_Dialog_Alert");
        } else if (themeId < 0x01000000) {  // start of real resource IDs.
            TypedValue outValue = new TypedValue();
            context.getTheme().resolveAttribute(InternalResources.getResourceId("attr", "alertDialogTheme"), outValue, true);
            themeId = outValue.resourceId;
        }
        return themeId;
    }
	    
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // This keeps the window title and the controller's title the same.
        controller.setTitle(title);
    }

    @Override
    public void show() {
        // Size, gravity and animation are set after super.show(), so they replace what the theme
        // gave the window. The dialog spans the full width and sits at the bottom.
        super.show();
        
        // set the dialog size
        final Window wnd = getWindow();
        WindowManager.LayoutParams lp =  wnd.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wnd.setAttributes(lp);
        wnd.setGravity(Gravity.BOTTOM);
        wnd.setWindowAnimations(R.style.dialogWindowAnim); 
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This builds the content from the values that create() applied to the controller.
        controller.installContent();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The controller sees key events first. Only keys it does not handle reach Dialog.
        if (controller.handleKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (controller.handleKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
    
    /**
     * Builder class for creating ThemedDialog dialogs.
     */
    public static class Builder {
        private final DialogController.AlertParams params;
        private int themeResId;  
        
        /**
         * Constructor using a context for this builder and the dialog it creates.
         * The default alert dialog theme will be used.
         */
        public Builder(Context context) {
            // A resolved ID passes through resolveTheme unchanged when create() resolves it again.
            this(context, resolveTheme(context, 0));
        }

        /**
         * Constructor using a context and theme for this builder and
         * the dialog it creates. The theme is either a style resource id
         * or one of the constant values 1 to 5.
         */
        public Builder(Context context, int theme) {
            // Getting text from resources uses this themed context.
            params = new DialogController.AlertParams(new ContextThemeWrapper(context, resolveTheme(context, theme)));
            // The raw value is kept. The dialog constructor resolves it a second time.
            themeResId = theme;
        }

        public Builder setTitle(int titleId) {
            params.title = params.context.getText(titleId);
            return this;
        }
        
        public Builder setMessage(int messageId) {
            params.message = params.context.getText(messageId);
            return this;
        }
        
        /**
         * Set the message to display using the given CharSequence.
         * 
         * @return This Builder object to allow for chaining of calls to set
         *         methods
         */
        public Builder setMessage(CharSequence message) {
            params.message = message;
            return this;
        }
        
        /**
         * Set a listener to be invoked when the positive button of the dialog is pressed.
         * @param textId The resource id of the text to display in the positive button
         * @param listener The {@link DialogInterface.OnClickListener} to use.
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setPositiveButton(int textId, final OnClickListener listener) {
            params.positiveButtonText = params.context.getText(textId);
            params.positiveButtonListener = listener;
            return this;
        }

        
        /**
         * Set a listener to be invoked when the negative button of the dialog is pressed.
         * @param textId The resource id of the text to display in the negative button
         * @param listener The {@link DialogInterface.OnClickListener} to use.
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setNegativeButton(int textId, final OnClickListener listener) {
            params.negativeButtonText = params.context.getText(textId);
            params.negativeButtonListener = listener;
            return this;
        }
        
        /**
         * Creates a {@link ThemedDialog} with the arguments supplied to this builder. It does not
         * {@link Dialog#show()} the dialog.
         */
        public ThemedDialog create() {
            final ThemedDialog dialog = new ThemedDialog(params.context, themeResId, false);
            // Params must reach the controller before show() triggers onCreate and installContent.
            params.apply(dialog.controller);
            dialog.setCancelable(params.cancelable);
            // Touching outside cancels only when the dialog is cancelable.
            if (params.cancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            dialog.setOnCancelListener(params.onCancelListener);
            dialog.setOnDismissListener(params.onDismissListener);
            // Without a key listener, the dialog's own listener stays as it is.
            if (params.onKeyListener != null) {
                dialog.setOnKeyListener(params.onKeyListener);
            }
            return dialog;
        }
    }
}
