/*
 * Decides whether to show the call readiness wizard and which step it opens on. It checks three
 * requirements in a fixed order: notification permission, full-screen intent support unless
 * already acknowledged, and the OEM-family autostart acknowledgement. Only when all three pass do
 * the stored wizard flags decide, and that path may write the done flag.
 */
package com.qualeno.messenger.call

import android.content.Context
import com.qualeno.messenger.data.SettingsPrefs
import com.qualeno.messenger.push.PushRegistrar

/** Decides whether the call readiness wizard is needed and which step it opens on. */
object CallReadiness {

    fun notificationsOk(context: Context): Boolean =
        PushRegistrar.hasNotificationPermission(context)

    /**
     * A missing requirement returns true even after the wizard was finished, so losing a
     * permission later brings the wizard back.
     */
    fun shouldShowWizard(prefs: SettingsPrefs, context: Context): Boolean {
        if (!notificationsOk(context)) return true
        if (!prefs.fsiAcked && !IncomingCallPresentation.canUseFullScreenIntent(context)) return true
        if (OemCallReliability.isXiaomiFamily() && !prefs.xiaomiAutostartAcked) return true
        if (prefs.callReadinessWizardDone) return false
        // An earlier call reliability prompt counts as having completed the wizard.
        if (prefs.promptedCallReliability) {
            // This write is a side effect of a query, so every later call stops at the done check
            // above and returns false.
            prefs.callReadinessWizardDone = true
            return false
        }
        return true
    }

    /**
     * Uses the same check order as shouldShowWizard, so the wizard opens on the first unmet
     * requirement. When all are met, it falls back to Notifications; Battery, MicCamera and Done
     * are never returned here.
     */
    fun initialStep(prefs: SettingsPrefs, context: Context): CallReadinessStep = when {
        !notificationsOk(context) -> CallReadinessStep.Notifications
        !prefs.fsiAcked && !IncomingCallPresentation.canUseFullScreenIntent(context) -> CallReadinessStep.FullScreenIntent
        OemCallReliability.isXiaomiFamily() && !prefs.xiaomiAutostartAcked ->
            CallReadinessStep.XiaomiAutostart
        else -> CallReadinessStep.Notifications
    }
}
