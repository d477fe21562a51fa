/*
 * Wraps AlertDialog.Builder with chainable setters that take string resource ids and
 * View.OnClickListener callbacks. builder() must be called first, because every setter and show
 * use the builder it creates. show builds the dialog and keeps it, so a button click can be handed
 * the button view.
 */
package dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * 提示对话框：new AlertDialogBuilder(context).builder().setMessage(..).setPositiveButton(..).show()
 */
public class AlertDialogBuilder {

    private final Context context;
    private AlertDialog.Builder builder;
    private AlertDialog dialog;

    public AlertDialogBuilder(Context context) {
        this.context = context;
    }

    public AlertDialogBuilder builder() {
        // Each call starts a fresh builder, dropping any settings made before.
        builder = new AlertDialog.Builder(context);
        return this;
    }

    public AlertDialogBuilder setMessage(int resId) {
        builder.setMessage(resId);
        return this;
    }

    public AlertDialogBuilder setPositiveButton(int resId, final View.OnClickListener listener) {
        builder.setPositiveButton(resId, new ButtonListener(listener));
        return this;
    }

    public AlertDialogBuilder setNegativeButton(int resId, final View.OnClickListener listener) {
        builder.setNegativeButton(resId, new ButtonListener(listener));
        return this;
    }

    public void show() {
        // Stored before showing because ButtonListener looks up the clicked button from it.
        dialog = builder.create();
        dialog.show();
    }

    /** 把对话框按钮的点击交给调用方的 View.OnClickListener */
    private class ButtonListener implements DialogInterface.OnClickListener {
        private final View.OnClickListener listener;

        ButtonListener(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(DialogInterface d, int which) {
            // which is the dialog's button id (positive or negative), so getButton returns the
            // pressed Button, which is passed on as the View.
            listener.onClick(dialog.getButton(which));
        }
    }
}
