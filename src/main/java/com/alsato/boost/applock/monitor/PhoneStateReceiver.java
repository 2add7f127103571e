/*
 * Turns phone-state broadcasts into ringing and call-ended callbacks, reporting only changes from
 * the last state it handled.
 */
package com.alsato.boost.applock.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.welvelix.common.ThLogger;

public class PhoneStateReceiver extends BroadcastReceiver {
    private static final ThLogger logger = ThLogger.forClass(PhoneStateReceiver.class);
    /**
     * Static, so every instance shares it. It starts at 0, which is CALL_STATE_IDLE, so an idle
     * broadcast before any ringing is dropped.
     */
    private static int lastCallState;
    CallStateListener listener;

    PhoneStateReceiver() {}

    @Override
    public void onReceive(Context context, Intent intent) {
        logger.debug("intent.getAction()=" + intent.getAction());
        if(!TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if(telephonyManager == null) {
            logger.error("TelephonyManager is null");
            return;
        }
        int callState = telephonyManager.getCallState();
        // Only RINGING and IDLE are handled and recorded; OFFHOOK is skipped. Example: RINGING,
        // OFFHOOK, IDLE gives one onIncomingCall and one onCallEnded, because lastCallState stays
        // RINGING through OFFHOOK. An outgoing call (IDLE, OFFHOOK, IDLE) gives no callbacks.
        if(lastCallState == callState) { // 记录callState上次的状态
            return;
        } else {
            if(callState == TelephonyManager.CALL_STATE_RINGING) {
                logger.debug("Incoming call");
                if(listener != null) {
                    listener.onIncomingCall();
                }
                lastCallState = callState;
            } else if(callState == TelephonyManager.CALL_STATE_IDLE) {
                logger.debug("Call ended");
                if(listener != null) {
                    listener.onCallEnded();
                }
                lastCallState = callState;
            }
        }
    }

    public interface CallStateListener {
        void onIncomingCall();
        void onCallEnded();
    }
}
