/*
 * Puts the app's content behind a device unlock prompt and locks it again after time away.
 * AppLockGate observes the lifecycle: on stop it records a monotonic timestamp, and on start it
 * rereads the lock settings and passes the timeout to BiometricSessionGate.relockIfAway. Each
 * composition then shows either the content or AppLockScreen. The content sits in a saveable state
 * holder under one fixed key, so its state comes back after an unlock. AppLockScreen prompts as
 * soon as it appears and again on each Unlock or Retry, and only the success callback marks the
 * session unlocked.
 */
package com.qualeno.messenger.ui.settings

import android.os.SystemClock
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.qualeno.messenger.data.AppLockPolicy
import com.qualeno.messenger.data.SettingsPrefs
import com.qualeno.messenger.ui.theme.GlColors

/**
 * Shows [content] only when app lock is off, when [suppressLock] is set (a pending call), or when
 * this session was unlocked with biometric or device PIN / pattern; otherwise a lock screen asks
 * first. Going to the background records the time, and coming back locks again once the away time
 * reaches the chosen timeout ([AppLockPolicy.shouldRequireUnlock]).
 */
@Composable
fun AppLockGate(
    prefs: SettingsPrefs,
    suppressLock: Boolean = false,
    content: @Composable () -> Unit,
) {
    val lifecycleOwner = LocalLifecycleOwner.current
    // Read again on every return to the foreground, so a change made in Settings counts from then.
    val lockEnabled = remember(prefs) { mutableStateOf(prefs.appLockEnabled) }
    // Refreshed together with lockEnabled on each start, before the relock check reads it.
    val timeoutSeconds = remember(prefs) { mutableStateOf(prefs.appLockTimeoutSeconds) }
    // Keyed on the owner and prefs, so a new owner or prefs object removes the old observer and
    // registers a fresh one.
    DisposableEffect(lifecycleOwner, prefs) {
        val observer =
            LifecycleEventObserver { _, event ->
                when (event) {
                    // elapsedRealtime is monotonic and counts deep sleep, so wall-clock changes
                    // cannot shorten or stretch the away time.
                    Lifecycle.Event.ON_STOP ->
                        BiometricSessionGate.recordBackgrounded(SystemClock.elapsedRealtime())
                    Lifecycle.Event.ON_START -> {
                        // Settings are reread before relockIfAway, so a timeout changed while away
                        // applies to this return: after switching to 30 s and being away 45 s, 30
                        // is the value passed.
                        lockEnabled.value = prefs.appLockEnabled
                        timeoutSeconds.value = prefs.appLockTimeoutSeconds
                        BiometricSessionGate.relockIfAway(SystemClock.elapsedRealtime(), timeoutSeconds.value)
                    }
                    else -> Unit
                }
            }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer on dispose keeps a gate that has left composition from recording
        // times into the shared session gate.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    // Keeps the content's saved state (for example the navigation back stack) while it is locked.
    val stateHolder = rememberSaveableStateHolder()
    // suppressLock skips the lock without touching the session, so once it is cleared the lock
    // screen returns unless the session is unlocked.
    if (!lockEnabled.value || suppressLock || BiometricSessionGate.isUnlocked()) {
        // The same key every time, so the state saved when the content left composition is
        // restored when it comes back.
        stateHolder.SaveableStateProvider("app_lock_content") { content() }
    } else {
        AppLockScreen(timeoutSeconds.value)
    }
}

/** The locked state: asks once on entry, then Unlock / Retry asks again. */
@Composable
private fun AppLockScreen(timeoutSeconds: Int) {
    // Null when no Activity can be found from the context, in which case no prompt can be shown.
    val activity = PasskeyCredentialHelper.findActivity(LocalContext.current)
    val busy = remember { mutableStateOf(false) }
    val hint = remember { mutableStateOf<String?>(null) }
    val unlock: () -> Unit = {
        hint.value = null
        if (activity == null) {
            // Without an Activity the unavailable message becomes the hint and busy stays false.
            hint.value = AppLockPolicy.unavailableError()
        } else {
            // busy is cleared in each of the three callbacks, so the waiting hint goes away on
            // success, error or cancel.
            busy.value = true
            // Only a successful prompt unlocks; errors and cancels leave the app locked.
            BiometricUnlock.request(
                activity,
                title = "Unlock QualeNo",
                description = "Open chats",
                onSuccess = {
                    busy.value = false
                    BiometricSessionGate.recordUnlocked()
                },
                onError = {
                    hint.value = it
                    busy.value = false
                },
                onCancel = { busy.value = false },
            )
        }
    }
    // Keyed on Unit, so the first prompt runs once when the lock screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) { unlock() }
    Column(
        Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(Icons.Filled.Lock, contentDescription = null, Modifier.size(56.dp), tint = GlColors.Primary)
        Spacer(Modifier.height(16.dp))
        Text("QualeNo is locked", style = MaterialTheme.typography.headlineSmall)
        Spacer(Modifier.height(8.dp))
        Text(
            AppLockPolicy.lockScreenSubtitle(timeoutSeconds),
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(24.dp))
        // Reads Retry while an error hint is shown; both labels run the same unlock.
        Button(onClick = unlock) { Text(if (hint.value != null) "Retry" else "Unlock") }
        if (busy.value) {
            Spacer(Modifier.height(8.dp))
            Text(AppLockPolicy.unlockBusyHint(), style = MaterialTheme.typography.bodySmall)
        }
        hint.value?.let { msg ->
            Spacer(Modifier.height(12.dp))
            Text(
                msg,
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
                textAlign = TextAlign.Center,
            )
            // Dismiss only clears the hint; the app stays locked and the button goes back to
            // Unlock.
            TextButton(onClick = { hint.value = null }) { Text("Dismiss") }
        }
        Spacer(Modifier.height(24.dp))
        Text(
            AppLockPolicy.gateHonesty(),
            style = MaterialTheme.typography.bodySmall,
            textAlign = TextAlign.Center,
        )
    }
}
