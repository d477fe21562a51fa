/*
 * Shows a progress dialog with a message during network requests that the user can't cancel.
 * showLoading, dismissLoading and hideLoading are aliases for show and dismiss.
 */
package dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 网络请求时显示的加载框
 */
public class LoadingDialog {

    private final ProgressDialog dialog;

    public LoadingDialog(Context context) {
        dialog = new ProgressDialog(context);
        // The back key can't close it; only dismiss does.
        dialog.setCancelable(false);
    }

    public void show(String message) {
        dialog.setMessage(message);
        dialog.show();
    }

    public void dismiss() {
        // Checked first, so a second dismiss, or one made before show, does nothing.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void showLoading(String message) {
        show(message);
    }

    public void dismissLoading() {
        dismiss();
    }

    public void hideLoading() {
        dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
