/*
 * Forwards phone call state changes to a CallStateListener. For any broadcast other than an
 * outgoing call, onReceive registers phoneStateListener with TelephonyManager for call-state
 * events. From then on, each call-state change reaches onCallStateChanged, which passes the state
 * and number to the listener given to the constructor. With the no-argument constructor the
 * listener stays null, so changes are dropped. Outgoing-call broadcasts do nothing.
 */
package com.melrenia.yxdwatch.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class PhoneReceiver extends BroadcastReceiver  {

        private CallStateListener listener;

        public PhoneReceiver() {

        }

        public PhoneReceiver(CallStateListener listener) {
            this.listener = listener;
        }

        /**
         * 手机状态改变的监听器
         */
        PhoneStateListener phoneStateListener = new PhoneStateListener(){
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);

                if (listener != null){
                    listener.onCallState(state, incomingNumber);
                }
            }
        };

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
                // 拨打电话时发送
            } else {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE);
                // Each qualifying broadcast calls listen again with the same listener object.
                tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        }

        /**
         * 电话状态改变的监听接口
         *
         */
        public interface CallStateListener {
            public void onCallState(int state, String incomingNumber);
        }
}
