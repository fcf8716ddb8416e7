/*
 * Builds the app's dependency container at process start, then runs the rest of startup around it.
 * Locale wrapping happens first in attachBaseContext. Container creation is retried once, and a
 * second failure is recorded in bootError. Startup work that needs the container (Firebase,
 * notification channels, push, sync, scheduled jobs) is posted to the main looper. A separate
 * thread runs the Room migration. Both paths check isReady first, so nothing touches an
 * uninitialized container.
 */
package com.qualeno.messenger

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.qualeno.messenger.apps.PartnerPortalPrefetcher
import com.qualeno.messenger.call.IncomingCallAudio
import com.qualeno.messenger.data.AppLocale
import com.qualeno.messenger.data.OutboxFlushScheduler
import com.qualeno.messenger.data.SpeedMetrics
import com.qualeno.messenger.push.PushRegistrar
import com.qualeno.messenger.tools.ToolsReminderScheduler
import com.google.firebase.FirebaseApp
import kotlinx.coroutines.runBlocking

class MessengerApp : Application() {

    /**
     * Non-null only when both container attempts failed. It holds the exception message, or the
     * exception's class name when there is no message.
     */
    var bootError: String? = null
        private set

    lateinit var container: AppContainer
        private set

    /**
     * Checking ::container.isInitialized keeps reads of the lateinit field from throwing when boot
     * failed.
     */
    val isReady: Boolean get() = bootError == null && ::container.isInitialized

    override fun attachBaseContext(base: Context) {
        // If locale wrapping throws, the plain base context is used so that startup still
        // proceeds.
        val wrapped = runCatching { AppLocale.wrap(base) }
            .getOrDefault(base)
        super.attachBaseContext(wrapped)
    }

    override fun onCreate() {
        super.onCreate()
        SpeedMetrics.bindApp(this)
        try {
            container = AppContainer(this)
        } catch (t: Throwable) {
            // Один повтор после короткой паузы.
            Log.e(TAG, "AppContainer init failed — retrying once after brief pause", t)
            try {
                // The retry waits 50 ms. If it also fails, container stays uninitialized and
                // isReady is false for the rest of the process.
                Thread.sleep(50)
                container = AppContainer(this)
            } catch (t2: Throwable) {
                Log.e(TAG, "AppContainer init failed permanently", t2)
                bootError = t2.message ?: t2.javaClass.simpleName
            }
        }

        // This runs after onCreate returns. Each step has its own runCatching, so one failing step
        // is logged and the later steps still run.
        Handler(Looper.getMainLooper()).post {
            // До инжекта / после фатальной ошибки — не дергаем контейнер.
            if (!isReady) return@post
            runCatching { maybeInitFirebase(this) }
                .onFailure { Log.w(TAG, "Firebase init skipped", it) }
            runCatching { PushRegistrar.ensureChannels(this) }
                .onFailure { Log.w(TAG, "Notification channels skipped", it) }
            runCatching { ToolsReminderScheduler.rescheduleAll(this) }
                .onFailure { Log.w(TAG, "Tools reminders reschedule skipped", it) }
            runCatching {
                if (container.authRepository.isLoggedIn()) {
                    // force = true is passed on every app start, and only for a logged-in user.
                    PushRegistrar.registerIfLoggedIn(
                        context = this,
                        api = container.api,
                        tokenStore = container.tokenStore,
                        force = true,
                    )
                }
            }.onFailure { Log.w(TAG, "Push register skipped", it) }
            runCatching { container.syncCoordinator.start() }
                .onFailure { Log.w(TAG, "AppSync start skipped", it) }
            runCatching {
                if (container.authRepository.isLoggedIn()) {
                    container.syncCoordinator.warmE2eeKeysAsync(source = "app_start")
                }
            }.onFailure { Log.w(TAG, "E2EE auto-sync warm skipped", it) }
            runCatching { OutboxFlushScheduler.enqueue(this) }
                .onFailure { Log.w(TAG, "Outbox WorkManager schedule skipped", it) }
            runCatching { PartnerPortalPrefetcher.schedule(this) }
                .onFailure { Log.w(TAG, "Partner portal prefetch skipped", it) }
            runCatching { IncomingCallAudio.warm(this) }
                .onFailure { Log.w(TAG, "Call TTS warm skipped", it) }
        }
        // Копирование Room из legacy диск-кэша — НЕ на main thread.
        // Ошибки не фатальны.
        Thread({
            // runBlocking is used here because this is a dedicated background thread, not the main
            // thread.
            if (!isReady) return@Thread
            runCatching { runBlocking {
                container.roomStore.migrateFromDiskCacheIfEmpty()
            } }.onFailure { Log.w(TAG, "Room disk migrate skipped", it) }
        }, "messenger-room-migrate").start()
    }

    companion object {
        private const val TAG = "MessengerApp"

        // Не роняем приложение, если google-services.json — заглушка или placeholder.
        private fun maybeInitFirebase(context: Context) {
            // getIdentifier returns 0 when the resource is missing. That yields an empty app id,
            // which takes the skip branch below.
            val resId = context.resources.getIdentifier("google_app_id", "string", context.packageName)
            val appId = if (resId != 0) context.getString(resId) else ""
            if (appId.isBlank() || appId.contains("000000000000")) {
                Log.w(TAG, "Placeholder google-services.json — skip Firebase")
                return
            }
            // Initializing only when no FirebaseApp exists means a repeated call just logs and
            // returns.
            if (FirebaseApp.getApps(context).isEmpty()) {
                FirebaseApp.initializeApp(context)
                Log.i(TAG, "FirebaseApp initialized")
            } else {
                Log.i(TAG, "FirebaseApp already present")
            }
        }
    }
}
