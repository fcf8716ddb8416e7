package com.qualeno.messenger.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.qualeno.messenger.MessengerApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Handles the "Decline" action of an incoming-call notification posted by
 * [MessengerMessagingService]: the ringing UI is dismissed at once and the call is rejected on the
 * server.
 */
class CallActionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != ACTION_DECLINE_CALL) return
        val callUuid = intent.getStringExtra(MessengerMessagingService.EXTRA_CALL_UUID)?.takeIf { it.isNotBlank() } ?: return
        MessengerMessagingService.dismissIncomingCallUi(context, callUuid)
        // The container is not there until the app has finished booting.
        val container = runCatching { (context.applicationContext as MessengerApp).container }.getOrNull() ?: return
        val pending = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                container.callRepository.reject(callUuid)
            } catch (t: Throwable) {
                Log.w(TAG, "decline failed uuid=$callUuid: ${t.message}")
            } finally {
                pending.finish()
            }
        }
    }

    private companion object {
        const val TAG = "CallActionReceiver"
        const val ACTION_DECLINE_CALL = "com.qualeno.messenger.DECLINE_CALL"
    }
}
