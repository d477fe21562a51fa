/*
 * Dialog shown while a firmware upload is paused. It asks whether to cancel, and replies to
 * DfuService through a local broadcast: abort, then tell the host activity, or resume.
 */
package com.melrenia.yxdwatch.ble;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melrenia.yxdwatch.R;

/**
 * 升级暂停时询问是否取消：确定则中止升级并通知页面，否则继续升级
 */
public class UploadCancelFragment extends DialogFragment {

    public interface UploadCancelListener {
        void onUploadCancelled();
    }

    private UploadCancelListener listener;

    public static UploadCancelFragment getInstance() {
        return new UploadCancelFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement UploadCancelListener, or this cast throws
        // ClassCastException on attach.
        listener = (UploadCancelListener) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Not cancelable, so back or an outside touch cannot dismiss it. One of the two buttons
        // has to be chosen, which sends either abort or resume.
        return new AlertDialog.Builder(getActivity()).setTitle(R.string.dialog_prompt)
                .setMessage(R.string.dfu_upload_cancel_message).setCancelable(false)
                .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Abort is sent before the host is told, so the service already has the
                        // stop request by the time the page reacts.
                        send(DfuService.ACTION_ABORT);
                        listener.onUploadCancelled();
                    }
                })
                .setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        send(DfuService.ACTION_RESUME);
                    }
                }).create();
    }

    private void send(int action) {
        Intent intent = new Intent(DfuService.BROADCAST_ACTION);
        intent.putExtra(DfuService.EXTRA_ACTION, action);
        // DfuBaseService listens for its control actions on the local broadcast manager, so a
        // global sendBroadcast would not reach it.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }
}
