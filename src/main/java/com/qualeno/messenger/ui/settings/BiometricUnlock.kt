/*
 * Gates an action behind the device's biometric or screen-lock check using androidx
 * BiometricPrompt. Every check uses the same authenticator mask, so availability results, status
 * text and the prompt itself agree. request checks availability first and reports failure through
 * onError without showing a prompt. Otherwise it shows a prompt whose callbacks run on the main
 * executor and send success, cancellation and other errors to the matching lambdas.
 */
package com.qualeno.messenger.ui.settings

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.qualeno.messenger.data.AppLockPolicy

/**
 * Device-local unlock via platform biometric or device credential (PIN/pattern).
 * Error tips and OEM notes come from [AppLockPolicy].
 */
object BiometricUnlock {

    /**
     * Allows strong or weak biometrics or the device PIN/pattern; the same mask goes to
     * canAuthenticate and setAllowedAuthenticators, so changing it changes both the check and the
     * prompt.
     */
    private val authenticators: Int =
        BiometricManager.Authenticators.BIOMETRIC_STRONG or
            BiometricManager.Authenticators.BIOMETRIC_WEAK or
            BiometricManager.Authenticators.DEVICE_CREDENTIAL

    fun canAuthenticate(activity: FragmentActivity): Int =
        BiometricManager.from(activity).canAuthenticate(authenticators)

    fun isAvailable(activity: FragmentActivity): Boolean =
        canAuthenticate(activity) == BiometricManager.BIOMETRIC_SUCCESS

    /** UI hint when unlock cannot run; null when it can. */
    fun availabilityMessage(activity: FragmentActivity): String? =
        when (canAuthenticate(activity)) {
            // A null result means unlock can run; callers supply their own fallback text for that
            // case.
            BiometricManager.BIOMETRIC_SUCCESS -> null
            BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED ->
                "Set a screen lock (PIN / pattern / biometric) in device settings first"
            BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE,
            BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE ->
                "Biometric hardware unavailable — use device PIN / pattern in Settings " +
                    "· ${AppLockPolicy.oemPartialHonesty()}"
            else -> "Biometric / device lock unavailable · ${AppLockPolicy.oemPartialHonesty()}"
        }

    /** User-visible status line for the local unlock path. */
    fun statusHint(activity: FragmentActivity?): String {
        // Without an activity the manager cannot be queried, so a generic line is returned.
        if (activity == null) {
            return "Uses your device biometric or screen lock · local to this device"
        }
        return when (canAuthenticate(activity)) {
            BiometricManager.BIOMETRIC_SUCCESS ->
                "Ready · fingerprint / face or device PIN / pattern " +
                    "· not server-synced · OEM path Partial"
            BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED ->
                "Add a screen lock in device settings to unlock"
            else -> availabilityMessage(activity) ?: "Device lock unavailable"
        }
    }

    fun request(
        activity: FragmentActivity,
        title: String,
        subtitle: String = "Verify it's you",
        description: String? = null,
        onSuccess: () -> Unit,
        onError: (String) -> Unit = {},
        onCancel: () -> Unit = {},
    ) {
        // Checking first lets an unusable device report through onError instead of a prompt; the
        // fallback text covers a status that turns to success between this call and
        // availabilityMessage's second query.
        val availability = canAuthenticate(activity)
        if (availability != BiometricManager.BIOMETRIC_SUCCESS) {
            onError(
                AppLockPolicy.unlockErrorWithTip(
                    availabilityMessage(activity) ?: "Biometric / device lock unavailable",
                ),
            )
            return
        }
        val executor = ContextCompat.getMainExecutor(activity)
        val prompt = BiometricPrompt(
            activity,
            executor,
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    onSuccess()
                }

                // User, system and negative-button cancellation go to onCancel; every other code
                // goes to onError with a tip appended.
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    when (errorCode) {
                        BiometricPrompt.ERROR_USER_CANCELED,
                        BiometricPrompt.ERROR_CANCELED,
                        BiometricPrompt.ERROR_NEGATIVE_BUTTON,
                        -> onCancel()
                        else -> onError(AppLockPolicy.unlockErrorWithTip(errString.toString()))
                    }
                }

                // A rejected biometric attempt leaves the prompt open, so neither lambda is called
                // here.
                override fun onAuthenticationFailed() {
                    // User may retry via the prompt UI
                }
            },
        )
        // For example, subtitle "Verify it's you" with description "Unlock chats" gives "Verify
        // it's you · Unlock chats". A description equal to the subtitle is dropped by distinct,
        // and two blank inputs give the default text.
        val credentialSafeSubtitle = listOfNotNull(
            subtitle.takeIf { it.isNotBlank() },
            description?.takeIf { it.isNotBlank() },
        )
            .distinct()
            .joinToString(" · ")
            .ifBlank { "Verify it's you" }
        // Any exception from building or showing the prompt is passed to onError instead of
        // propagating to the caller.
        try {
            // No negative button text is set, because the builder rejects one when
            // DEVICE_CREDENTIAL is allowed.
            val info = BiometricPrompt.PromptInfo.Builder()
                .setTitle(title)
                .setSubtitle(credentialSafeSubtitle)
                .setAllowedAuthenticators(authenticators)
                .build()
            prompt.authenticate(info)
        } catch (t: Throwable) {
            onError(AppLockPolicy.unlockErrorWithTip(t.message ?: "Unlock unavailable"))
        }
    }
}
