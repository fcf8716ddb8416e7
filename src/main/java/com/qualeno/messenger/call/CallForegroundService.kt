package com.qualeno.messenger.call

import android.Manifest
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import com.qualeno.messenger.R
import com.qualeno.messenger.push.PushRegistrar
import com.qualeno.messenger.util.AppPermissions
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Keeps an active call (mic, camera, screen share) alive in the background with an ongoing
 * notification on the "messenger_calls_ongoing" channel. Tapping it returns to the app.
 */
class CallForegroundService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val title = intent?.getStringExtra(EXTRA_TITLE)?.takeIf { it.isNotBlank() } ?: "Call"
        val callUuid = intent?.getStringExtra(EXTRA_CALL_UUID)
        val mediaMode = intent?.getStringExtra(EXTRA_MEDIA_MODE) ?: "audio"
        val screenShare = intent?.getBooleanExtra(EXTRA_SCREEN_SHARE, false) == true
        PushRegistrar.ensureChannels(this)
        val contentIntent = packageManager.getLaunchIntentForPackage(packageName)?.apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            if (!callUuid.isNullOrBlank()) putExtra("call_uuid", callUuid)
        }
        val notification = NotificationCompat.Builder(this, PushRegistrar.CHANNEL_CALLS_ONGOING)
            .setSmallIcon(R.drawable.ic_stat_call)
            .setContentTitle(title)
            .setContentText(
                when {
                    screenShare -> "Sharing your screen"
                    mediaMode == "video" -> "Ongoing video call"
                    else -> "Ongoing voice call"
                },
            )
            .setOngoing(true)
            .setSilent(true)
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .apply {
                if (contentIntent != null) {
                    setContentIntent(
                        PendingIntent.getActivity(
                            this@CallForegroundService,
                            NOTIFICATION_ID,
                            contentIntent,
                            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
                        ),
                    )
                }
            }
            .build()
        val ok = runCatching {
            ServiceCompat.startForeground(this, NOTIFICATION_ID, notification, foregroundType(mediaMode, screenShare))
        }.onFailure { Log.w(TAG, "startForeground failed: ${it.message}") }.isSuccess
        if (!ok) {
            stopSelf()
            return START_NOT_STICKY
        }
        promotedUuid = callUuid
        Log.i(TAG, "call FGS up uuid=$callUuid mode=$mediaMode share=$screenShare")
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        promotedUuid = null
        super.onDestroy()
    }

    /**
     * Types are claimed only for what the call uses and is permitted: a type whose permission is
     * missing makes startForeground throw on API 34+.
     */
    private fun foregroundType(mediaMode: String, screenShare: Boolean): Int {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return if (screenShare && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION
            } else {
                0
            }
        }
        var type = 0
        if (AppPermissions.has(this, Manifest.permission.RECORD_AUDIO)) {
            type = type or ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
        }
        if (mediaMode == "video" && AppPermissions.has(this, Manifest.permission.CAMERA)) {
            type = type or ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA
        }
        if (screenShare) type = type or ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION
        return type
    }

    companion object {
        private const val TAG = "CallFGS"
        private const val NOTIFICATION_ID = 72_900
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_CALL_UUID = "call_uuid"
        private const val EXTRA_MEDIA_MODE = "media_mode"
        private const val EXTRA_SCREEN_SHARE = "screen_share"
        private const val EXTRA_CLIENT_INSTANCE_ID = "client_instance_id"

        /** The call whose service is in the foreground now (set once startForeground succeeded). */
        @Volatile
        var promotedUuid: String? = null
            private set

        fun start(
            context: Context,
            title: String,
            callUuid: String,
            mediaMode: String = "audio",
            onScreenShare: Boolean = false,
            clientInstanceId: String? = null,
        ) {
            val intent = Intent(context, CallForegroundService::class.java).apply {
                putExtra(EXTRA_TITLE, title)
                putExtra(EXTRA_CALL_UUID, callUuid)
                putExtra(EXTRA_MEDIA_MODE, mediaMode)
                putExtra(EXTRA_SCREEN_SHARE, onScreenShare)
                if (clientInstanceId != null) putExtra(EXTRA_CLIENT_INSTANCE_ID, clientInstanceId)
            }
            runCatching { ContextCompat.startForegroundService(context, intent) }
                .onFailure { Log.w(TAG, "start failed: ${it.message}") }
        }

        /**
         * Starts the service and waits (up to [timeoutMs]) until it is in the foreground for [callUuid];
         * false when it was not promoted in time.
         */
        suspend fun startAndAwaitPromoted(
            context: Context,
            title: String,
            callUuid: String,
            mediaMode: String = "audio",
            onScreenShare: Boolean = false,
            timeoutMs: Long = 3_000L,
        ): Boolean {
            promotedUuid = null
            start(context, title, callUuid, mediaMode, onScreenShare)
            return withTimeoutOrNull(timeoutMs) {
                while (promotedUuid != callUuid) delay(50)
                true
            } ?: false
        }

        fun stop(context: Context) {
            runCatching { context.stopService(Intent(context, CallForegroundService::class.java)) }
        }
    }
}
