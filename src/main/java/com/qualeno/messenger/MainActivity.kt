/*
 * Hosts the messenger's Compose UI and turns launch and new intents into deep-link state. Intents
 * carrying a call id prime the incoming-call presentation and may queue an auto-answer. If the
 * application failed to start, only a relaunching recovery screen is shown. Otherwise the window's
 * secure flag follows the plan entitlements, push registration is checked on each resume while
 * logged in, and theme and contrast track the settings preferences live. Navigation sits behind
 * the app lock, which stays off for calls this app already knows about.
 */
package com.qualeno.messenger

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.qualeno.messenger.call.ActiveCallPip
import com.qualeno.messenger.call.CallForegroundService
import com.qualeno.messenger.call.IncomingCallInbox
import com.qualeno.messenger.call.IncomingCallPresentation
import com.qualeno.messenger.data.AppLocale
import com.qualeno.messenger.push.PushRegistrar
import com.qualeno.messenger.ui.settings.AppLockGate
import com.qualeno.messenger.ui.theme.MessengerTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainActivity : FragmentActivity() {
    /**
     * Compose state, so assigning a new intent in onNewIntent recomposes the content and re-keys
     * the call check below; only this class can set it.
     */
    var deepLinkIntent by mutableStateOf<Intent?>(null)
        private set

    override fun attachBaseContext(newBase: Context) {
        // If wrapping with the app locale throws, the plain context is attached so the activity
        // still starts.
        val wrapped = runCatching { AppLocale.wrap(newBase) }.getOrElse { newBase }
        super.attachBaseContext(wrapped)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Saved instance state is not restored.
        super.onCreate(null)
        deepLinkIntent = intent
        // Wrapped in runCatching so a failure while preparing call presentation cannot abort
        // onCreate; an "answer" action stores the call id for a later auto-answer, as onNewIntent
        // does.
        runCatching {
            if (intent?.getStringExtra("call_uuid")?.isNotBlank() == true) {
                IncomingCallPresentation.prepareForIncoming(this)
                if (intent.getStringExtra("call_action") == "answer") {
                    IncomingCallPresentation.pendingAutoAnswerUuid = intent.getStringExtra("call_uuid")
                }
            }
        }
        enableEdgeToEdge()
        val app = application as MessengerApp
        // When startup failed, the rest of onCreate, which reads app.container, is skipped; retry
        // finishes this instance and starts a fresh one, and the screen always uses the light,
        // normal-contrast theme.
        if (!app.isReady) {
            setContent {
                MessengerTheme(darkTheme = false, highContrast = false) {
                    Surface(Modifier.fillMaxSize()) {
                        LaunchRecoveryScreen(
                            error = app.bootError,
                            onRetry = {
                                finish()
                                startActivity(Intent(this@MainActivity, MainActivity::class.java))
                            },
                        )
                    }
                }
            }
            return
        }

        // The secure flag is set first from the entitlements already held, then again after
        // refresh. The refresh runs on the IO dispatcher, and the window change goes back through
        // runOnUiThread. Refresh happens only when a login token is present.
        runCatching {
            val c = app.container
            val entitlements = c.planEntitlements
            if (entitlements.secureFlag) {
                window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
            }
            if (!c.tokenStore.token.isNullOrBlank()) {
                CoroutineScope(Dispatchers.IO).launch {
                    entitlements.refresh(c.api)
                    runOnUiThread {
                        if (entitlements.secureFlag) {
                            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
                        } else {
                            window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
                        }
                    }
                }
            }
        }

        setContent {
            val c = app.container
            // Both values are read once per composition lifetime and then updated only by the
            // preference listener below; a read that throws falls back to no extra contrast and
            // the "system" mode.
            val contrastState = remember {
                mutableStateOf(runCatching { c.settingsPrefs.increaseContrast }.getOrDefault(false))
            }
            val themeModeState = remember {
                mutableStateOf(runCatching { c.settingsPrefs.themeMode }.getOrDefault("system"))
            }
            // For example, "dark" gives true even on a light system, while "system" or any
            // unrecognised string follows isSystemInDarkTheme.
            fun isDarkTheme(mode: String, systemDark: Boolean): Boolean =
                when (mode) {
                    "dark" -> true
                    "light" -> false
                    else -> systemDark
                }
            val systemDark = isSystemInDarkTheme()
            val darkTheme = isDarkTheme(themeModeState.value, systemDark)
            val lifecycleOwner = LocalLifecycleOwner.current
            // Re-keyed on the token value, so the resume observer is replaced when a recomposition
            // sees a different token. On each ON_RESUME while logged in, registration is forced
            // when the registrar asks for it or no FCM token is stored.
            DisposableEffect(lifecycleOwner, c.tokenStore.token) {
                val observer =
                    LifecycleEventObserver { _, event ->
                        if (event == Lifecycle.Event.ON_RESUME && !c.tokenStore.token.isNullOrBlank()) {
                            val needsPush =
                                PushRegistrar.needsReregister(c.tokenStore) || c.tokenStore.fcmToken.isNullOrBlank()
                            PushRegistrar.registerIfLoggedIn(
                                this@MainActivity,
                                c.api,
                                c.tokenStore,
                                needsPush,
                            )
                        }
                    }
                lifecycleOwner.lifecycle.addObserver(observer)
                onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
            }
            // A null key is what SharedPreferences reports after the file is cleared, so both
            // states are reloaded then; other keys are ignored.
            DisposableEffect(Unit) {
                val prefs = getSharedPreferences("messenger_settings", MODE_PRIVATE)
                val listener =
                    SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
                        when (key) {
                            "contrast" -> contrastState.value = c.settingsPrefs.increaseContrast
                            "theme_mode" -> themeModeState.value = c.settingsPrefs.themeMode
                            null -> {
                                contrastState.value = c.settingsPrefs.increaseContrast
                                themeModeState.value = c.settingsPrefs.themeMode
                            }
                        }
                    }
                prefs.registerOnSharedPreferenceChangeListener(listener)
                onDispose { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
            }
            MessengerTheme(darkTheme = darkTheme, highContrast = contrastState.value) {
                Surface(Modifier.fillMaxSize()) {
                    // A pending or active call that this app knows bypasses the app lock screen; a
                    // call id that only the launching intent names does not.
                    val hasCallIntent =
                        remember(deepLinkIntent) {
                            isKnownCall(deepLinkIntent?.getStringExtra("call_uuid")) ||
                                isKnownCall(IncomingCallPresentation.pendingAutoAnswerUuid)
                        }
                    AppLockGate(c.settingsPrefs, suppressLock = hasCallIntent) {
                        MessengerNav(c, deepLinkIntent)
                    }
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Paired with onStop so the foreground tracker counts this UI as visible between start and
        // stop.
        AppForeground.onMainUiStarted()
    }

    override fun onStop() {
        // Reported before super.onStop.
        AppForeground.onMainUiStopped()
        super.onStop()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later reads of intent return this one, and assigning deepLinkIntent
        // pushes it into the composed navigation.
        setIntent(intent)
        deepLinkIntent = intent
        if (intent.getStringExtra("call_uuid")?.isNotBlank() == true) {
            IncomingCallPresentation.prepareForIncoming(this)
            if (intent.getStringExtra("call_action") == "answer") {
                IncomingCallPresentation.pendingAutoAnswerUuid = intent.getStringExtra("call_uuid")
            }
        }
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        // Picture-in-picture is entered from the leave hint only below Android 12 (S); newer
        // versions take no action here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            ActiveCallPip.tryEnterFromLeaveHint(this)
        }
    }
}

/** A call this app rang or handed over from its answer screen, or whose call service runs now. */
private fun isKnownCall(uuid: String?): Boolean =
    !uuid.isNullOrBlank() && (IncomingCallInbox.wasRecentlyPresented(uuid) || uuid == CallForegroundService.promotedUuid)
