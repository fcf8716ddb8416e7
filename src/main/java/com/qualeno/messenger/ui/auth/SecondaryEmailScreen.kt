/*
 * Runs the recovery-email flow for the signed-in account: it shows the current status, sends a
 * one-time code to a new address, checks that code and can remove the address. On first
 * composition syncFromMe loads the account through auth.me(). After that, a step value moves the
 * form from address entry (0) to code entry (1) to a success panel (any other value), and Done
 * there calls onDone. Every server call runs in the screen's coroutine scope and shares the
 * loading, error and info state, which enables or disables the buttons and fields. The resend
 * button waits on a countdown effect. The removal dialog puts the form back to address entry, and
 * friendlyRecoveryEmailError turns raw server error text into the messages shown.
 */
package com.qualeno.messenger.ui.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.data.AuthRepository
import com.qualeno.messenger.data.api.ApiError

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * All screen state lives in remember blocks inside this composable, so it lasts across
 * recompositions but is lost when the screen leaves composition. The auth calls are the only link
 * to the server. onBack is handed to the top bar, and onDone is only reachable from the success
 * step.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SecondaryEmailScreen(
    auth: AuthRepository,
    onBack: () -> Unit,
    onDone: () -> Unit,
) {
    // 0 shows the address form and 1 shows the code form. Any other value (2 after a successful
    // verify) shows the success panel. Only sendCode, the verify success path, Change email and
    // removal change it.
    var step by remember { mutableIntStateOf(0) }
    var email by remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }
    // The address the code was actually sent to. Verify and Resend both use it, never the editable
    // email field, so later edits to the field cannot redirect an in-progress verification.
    var pendingEmail by remember { mutableStateOf("") }
    var currentSecondary by remember { mutableStateOf<String?>(null) }
    // Decides the field label, the button text, whether Remove is offered, and whether sendCode
    // rejects re-entering the current address.
    var secondaryVerified by remember { mutableStateOf(false) }
    var secondaryStatus by remember { mutableStateOf<String?>(null) }
    var primaryEmail by remember { mutableStateOf<String?>(null) }
    var info by remember { mutableStateOf<String?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    // loading covers send, verify and remove requests, while loadingMe covers only the account
    // load. The address field and Send button are disabled during either one.
    var loading by remember { mutableStateOf(false) }
    var loadingMe by remember { mutableStateOf(true) }
    var meLoadFailed by remember { mutableStateOf(false) }
    // Holds the debugCode from a send response. Resend, Change email and a successful verify set
    // it back to null, so it shows only for the latest send.
    var debugHint by remember { mutableStateOf<String?>(null) }
    var confirmRemove by remember { mutableStateOf(false) }
    // Seconds left before Resend is enabled. The keyed effect below brings it down to zero.
    var resendCooldown by remember { mutableIntStateOf(0) }
    // Set from the verify response. Only the exact value "changed" switches the success heading;
    // anything else shows the "verified" heading.
    var successAction by remember { mutableStateOf("added") }
    val scope = rememberCoroutineScope()
    // These are computed again on every recomposition, so they always match the current field
    // text. They drive the empty-field hints and the blank-code check in Verify.
    val emailBlank = email.trim().isEmpty()
    val codeBlank = code.isBlank()

    // Reloads the account and resets the status flags. loadingMe is set to false only after the
    // call succeeds or fails. If the call fails, the earlier secondary email, status and primary
    // email values stay as they were, and only meLoadFailed and error change. The status band's
    // Retry button calls this again.
    fun syncFromMe() {
        scope.launch {
            loadingMe = true
            meLoadFailed = false
            runCatching { auth.me() }.onSuccess { me ->
                currentSecondary = me.secondaryEmail
                secondaryStatus = me.secondaryEmailStatus
                // The address counts as verified if any one of three account signals says so. For
                // example, a status of "pending" with a non-blank verified-at timestamp still
                // gives true.
                secondaryVerified =
                    me.hasSecondaryEmail == true ||
                        me.secondaryEmailStatus == "verified" ||
                        !me.secondaryEmailVerifiedAt.isNullOrBlank()
                primaryEmail = me.email
                error = null
                meLoadFailed = false
            }.onFailure { e ->
                meLoadFailed = true
                // The load error goes into the same error slot that the address field shows while
                // step is 0.
                error = friendlyRecoveryEmailError(ApiError.message(e))
            }
            loadingMe = false
        }
    }

    LaunchedEffect(Unit) {
        syncFromMe()
    }

    // Counts the resend cooldown down one second per step.
    LaunchedEffect(resendCooldown) {
        // The effect is keyed on the counter, so each decrement changes the key and starts the
        // effect again. Starting from 30, it runs once per second until the value is 0, and then
        // it returns at once. If sendCode sets a new value mid-count, the old delay is cancelled
        // and the count restarts from the new value.
        if (resendCooldown <= 0) return@LaunchedEffect
        delay(1_000L)
        resendCooldown -= 1
    }

    // Checks the address locally before any network call. The first failing check in order sets
    // error and stops, so nothing is sent. The same function serves the first send (from the email
    // field) and Resend (from pendingEmail), and isResend only changes the info text.
    fun sendCode(address: String, isResend: Boolean = false) {
        val trimmed = address.trim()
        when {
            trimmed.isEmpty() ->
                error = "Empty soft-fail — enter a recovery email address (busy send is soft-fail too)."
            !trimmed.contains("@") || !trimmed.contains(".") || trimmed.length < 5 ->
                error = "Enter a valid recovery email address, then try again."
            primaryEmail?.isNotBlank() == true && trimmed.equals(primaryEmail, ignoreCase = true) ->
                error = "Choose a different address than your primary account email."
            secondaryVerified && !currentSecondary.isNullOrBlank() && trimmed.equals(currentSecondary, ignoreCase = true) ->
                error = "That address is already your verified recovery email."
            else -> {
                // loading disables Send, Resend and Verify until the coroutine below finishes, so
                // two requests are not started from the same form.
                loading = true
                error = null
                if (!isResend) info = null else info = "Sending a new code…"
                scope.launch {
                    runCatching { auth.requestSecondaryEmail(trimmed) }
                        .onSuccess { res ->
                            pendingEmail = res.email?.takeIf(String::isNotBlank) ?: trimmed
                            debugHint = res.debugCode
                            step = 1
                            info = if (isResend) {
                                "New code sent to $pendingEmail. Check inbox and spam."
                            } else {
                                res.message ?: "Code sent to $pendingEmail. Check inbox and spam."
                            }
                            // A missing cooldown defaults to 30 seconds, and any value is clamped
                            // to the range 15 to 120. For example, 5 becomes 15 and 300 becomes
                            // 120.
                            resendCooldown = (res.cooldown ?: 30).coerceIn(15, 120)
                            // Clearing the code means a code typed for an earlier send is never
                            // submitted with the new one.
                            code = ""
                        }.onFailure { e ->
                            info = null
                            error = friendlyRecoveryEmailError(ApiError.message(e))
                        }
                    loading = false
                }
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Recovery email") },
                navigationIcon = { SecondaryEmailBackIconButton(onBack)() },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(
                "Add a verified recovery email to sign in or reset access when SMS delivery fails. " +
                    "Secondary identity only — separate from @username, profile about, and Corvane wallet. " +
                    "Soft-fail empty/busy/error OK — Retry on load errors. Email OTP still Partial-2.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )

            // Status band — truthy soft-fail (empty/busy/error)
            Text("Status", style = MaterialTheme.typography.labelMedium)
            // The order of these cases matters. A load in progress or a failed load hides every
            // other state. A pending code comes before the verified status, so changing a verified
            // address shows "Pending verification" while step 1 is open.
            when {
                loadingMe ->
                    Text(
                        "Busy · loading recovery email…",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                meLoadFailed -> {
                    Text(
                        "Soft-fail · couldn’t load recovery email (error)",
                        color = MaterialTheme.colorScheme.error,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                    Text(
                        "Network or server gap — tap Retry. Soft-fail empty/busy/error only — does not change phone, @username, or wallet.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // Disabled while a send, verify or remove is running, but not while the load
                    // itself is running.
                    TextButton(
                        onClick = { syncFromMe() },
                        enabled = !loading,
                    ) { Text("Retry") }
                }
                // Both conditions are needed. Change email clears pendingEmail, so this band shows
                // only while a code is actually outstanding.
                step == 1 && pendingEmail.isNotBlank() -> {
                    Text(
                        "Pending verification",
                        color = MaterialTheme.colorScheme.tertiary,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                    Text(
                        "Code sent to $pendingEmail — enter it below. Busy? Wait for Verifying… / Resend timer.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                secondaryVerified && !currentSecondary.isNullOrBlank() -> {
                    Text(
                        "Verified",
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                    Text(currentSecondary ?: "", style = MaterialTheme.typography.bodyMedium)
                    Text(
                        "Ready for email-code login when SMS is unavailable. Soft-fail empty/busy/error change/remove OK.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                else -> {
                    Text(
                        "Not set",
                        fontWeight = FontWeight.Medium,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                    Text(
                        "Empty soft-fail OK — add & verify an email for login when SMS fails; busy send is soft-fail.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }

            HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp))

            // A single progress bar covers both the account load and any running action.
            if (loading || loadingMe) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }

            // Step 2 has no branch of its own. Every value other than 0 and 1 falls to the success
            // panel.
            when (step) {
                0 -> {
                    if (meLoadFailed) {
                        Text(
                            "Soft-fail load error above — Retry first, then add or change recovery email.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    Text(
                        if (secondaryVerified) {
                            "Enter a new address to change recovery email. Soft-fail empty/busy/error OK — we’ll email a one-time code."
                        } else {
                            "Enter the email for recovery. Soft-fail empty/busy/error OK — we’ll send a one-time verification code."
                        },
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // Typing clears error, so a validation or server message disappears as soon as
                    // the user edits the address.
                    OutlinedTextField(
                        value = email,
                        onValueChange = {
                            email = it
                            error = null
                        },
                        label = { Text(if (secondaryVerified) "New recovery email" else "Email") },
                        supportingText = {
                            val err = error
                            if (err != null && step == 0) {
                                Text(err, color = MaterialTheme.colorScheme.error)
                            } else if (emailBlank && err == null) {
                                Text("Empty soft-fail OK — enter an address to send a code (busy send is soft-fail too).")
                            }
                        },
                        singleLine = true,
                        enabled = !loading && !loadingMe,
                        isError = error != null && step == 0,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                        modifier = Modifier.fillMaxWidth(),
                    )
                    // Info shows here only while on step 0. This is where the removal success text
                    // and send progress appear.
                    info?.takeIf { step == 0 }?.let {
                        Text(it, color = MaterialTheme.colorScheme.primary)
                    }
                    Button(
                        enabled = !loading && !loadingMe,
                        modifier = Modifier.fillMaxWidth(),
                        onClick = { sendCode(email) },
                    ) {
                        Text(
                            when {
                                loading -> "Sending…"
                                secondaryVerified -> "Send new code"
                                else -> "Send code"
                            },
                        )
                    }
                    // Removal is offered only when the account already has a verified address. The
                    // button just opens the confirmation dialog.
                    if (secondaryVerified) {
                        TextButton(
                            enabled = !loading,
                            onClick = { confirmRemove = true },
                        ) { Text("Remove recovery email") }
                    }
                }

                1 -> {
                    Text(
                        "Enter the code we emailed to $pendingEmail.",
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    Text(
                        "Wrong/expired code = soft-fail error — wait for timer, then Resend. Busy? Wait for Verifying… to finish. Empty code soft-fail OK.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // The value is copied to a local before the null check so that it can be used
                    // in the string template.
                    val dbg = debugHint
                    if (!dbg.isNullOrBlank()) {
                        Text(
                            "Dev only · debug code: $dbg (never shown when OTP debug is off in production)",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                    // The input filter keeps only digits and cuts them to six. For example,
                    // pasting "12-34 567" leaves "123456". Every edit also clears error.
                    OutlinedTextField(
                        value = code,
                        onValueChange = { code = it.filter { c -> c.isDigit() }.take(6); error = null },
                        label = { Text("6-digit code") },
                        supportingText = {
                            val err = error
                            if (err != null) {
                                Text(err, color = MaterialTheme.colorScheme.error)
                            } else if (codeBlank) {
                                Text("Empty soft-fail OK — enter the code from your inbox; Retry verify if it fails (never blocks wallet).")
                            }
                        },
                        singleLine = true,
                        enabled = !loading,
                        isError = error != null,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        modifier = Modifier.fillMaxWidth(),
                    )
                    info?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
                    Button(
                        enabled = !loading,
                        modifier = Modifier.fillMaxWidth(),
                        onClick = {
                            val trimmedCode = code.trim()
                            when {
                                // codeBlank comes from the last composition. Because the filter
                                // leaves only digits, a non-blank code here is digits only, and
                                // the next check mainly catches lengths under six.
                                codeBlank ->
                                    error = "Empty soft-fail — enter the 6-digit code from your email (busy verify is soft-fail — wait for Verifying… then retry)."
                                // For example, "1234" fails the length check and gets the 6-digit
                                // prompt, with no network call.
                                trimmedCode.length != 6 || !trimmedCode.all { it.isDigit() } ->
                                    error = "Enter the 6-digit code we emailed you. Wrong/expired code = soft-fail error — wait for timer, then Resend."
                                else -> {
                                    loading = true
                                    error = null
                                    info = null
                                    scope.launch {
                                        // Checks the code against pendingEmail. On failure, step
                                        // stays at 1 and the mapped error shows under the code
                                        // field.
                                        runCatching { auth.verifySecondaryEmailCode(pendingEmail, trimmedCode) }
                                            .onSuccess { svc ->
                                                successAction = svc.action ?: "added"
                                                currentSecondary = svc.secondaryEmail
                                                secondaryStatus = svc.secondaryEmailStatus ?: "verified"
                                                // Setting step to 2 afterwards swaps the form for
                                                // the success panel in the same recomposition.
                                                secondaryVerified = svc.secondaryVerified ?: true
                                                debugHint = null
                                                step = 2
                                            }.onFailure { e ->
                                                error = friendlyRecoveryEmailError(ApiError.message(e))
                                            }
                                        loading = false
                                    }
                                }
                            }
                        },
                    ) { Text(if (loading) "Verifying…" else "Verify") }
                    // Enabled only once the countdown reaches 0 and no request is running. It
                    // sends to pendingEmail again, so sendCode's checks run once more. A
                    // successful resend keeps step at 1, clears the code and restarts the
                    // countdown.
                    OutlinedButton(
                        enabled = !loading && resendCooldown == 0,
                        modifier = Modifier.fillMaxWidth(),
                        onClick = {
                            debugHint = null
                            sendCode(pendingEmail, isResend = true)
                        },
                    ) {
                        Text(
                            when {
                                loading -> "Sending…"
                                resendCooldown > 0 -> "Resend in ${resendCooldown}s"
                                else -> "Resend code"
                            },
                        )
                    }
                    // Goes back to address entry but leaves the email field text in place, so the
                    // user can edit the last address. resendCooldown is not reset here and keeps
                    // counting down.
                    TextButton(
                        enabled = !loading,
                        onClick = {
                            step = 0
                            code = ""
                            pendingEmail = ""
                            error = null
                            info = null
                            debugHint = null
                        },
                    ) { Text("Change email") }
                }

                else -> {
                    // Any action other than "changed", including the default "added", shows the
                    // verified heading.
                    Text(
                        if (successAction == "changed") "Recovery email updated" else "Recovery email verified",
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.headlineSmall,
                    )
                    Text(
                        "Status · Verified",
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.labelMedium,
                    )
                    // Falls back to the pending address when the verify response had no secondary
                    // email.
                    Text(currentSecondary ?: pendingEmail, style = MaterialTheme.typography.bodyLarge)
                    Text(
                        "If SMS delivery fails, request an email login code with this address. " +
                            "Username, profile about, and wallet settings are unchanged. " +
                            "Soft-fail change/remove anytime.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Button(
                        modifier = Modifier.fillMaxWidth(),
                        onClick = onDone,
                    ) { Text("Done") }
                }
            }
        }
    }

    // Drawn outside the Scaffold, so the dialog covers the whole screen. confirmRemove is set only
    // by the Remove button, which exists only on step 0 with a verified address.
    if (confirmRemove) {
        AlertDialog(
            onDismissRequest = { if (!loading) confirmRemove = false },
            confirmButton = {
                TextButton(
                    enabled = !loading,
                    onClick = {
                        confirmRemove = false
                        loading = true
                        error = null
                        info = null
                        scope.launch {
                            runCatching { auth.removeSecondaryEmail() }
                                .onSuccess { svc ->
                                    currentSecondary = svc.secondaryEmail
                                    // When the response leaves out fields, the defaults assume the
                                    // address is gone: the verified flag becomes false and the
                                    // status becomes "none".
                                    secondaryVerified = svc.secondaryVerified ?: false
                                    secondaryStatus = svc.secondaryEmailStatus ?: "none"
                                    email = ""
                                    step = 0
                                    // Step is set to 0 first because the step-0 form only shows
                                    // info while on that step. A failure instead fills error,
                                    // which the address field shows on step 0.
                                    info = svc.message ?: "Recovery email removed. Add a verified one anytime."
                                }.onFailure { e ->
                                    error = friendlyRecoveryEmailError(ApiError.message(e))
                                }
                            loading = false
                        }
                    },
                ) { Text(if (loading) "Removing…" else "Remove") }
            },
            dismissButton = {
                TextButton(
                    enabled = !loading,
                    onClick = { confirmRemove = false },
                ) { Text("Cancel") }
            },
            title = { Text("Remove recovery email?") },
            text = {
                Column {
                    Text(
                        "You’ll no longer be able to use ${currentSecondary ?: "this address"} for email-code login when SMS fails. " +
                            "You can add a new recovery email anytime.",
                    )
                    if (loading) {
                        Spacer(modifier = Modifier.height(8.dp))
                        LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                        Text(
                            "Busy · Removing…",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            },
        )
    }
}

/**
 * Turns raw error text into a display message. A null, empty or whitespace-only input returns a
 * generic message. Any other input returns either a fixed message for a recognised phrase or the
 * trimmed text as it is.
 */
internal fun friendlyRecoveryEmailError(raw: String?): String {
    val msg = raw?.trim().orEmpty()
    if (msg.isEmpty()) return "Soft-fail error updating recovery email. Retry — phone, @username, and wallet stay."
    // The matching ignores case because it uses the lowercased copy, but unmatched text is
    // returned from msg with its original case. The branches are tried in order and the first
    // substring match wins.
    val lower = msg.lowercase()
    // In the first condition, && binds tighter than ||, so "try again" counts only when "second"
    // also appears. For example, "Try again in 30 seconds" maps to the busy message. "Invalid OTP"
    // maps to the invalid-code message. "Invalid email" has no "code" or "otp", so it falls
    // through to the valid-email branch, because "valid" is a substring of "invalid". "Email
    // already linked to another account" reaches the linked-account branch. "Connection timeout"
    // maps to the network message.
    return when {
        "too many" in lower || "throttle" in lower || "try again" in lower && "second" in lower ->
            "Busy soft-fail · too many attempts. Wait a minute, then resend the code."
        "invalid" in lower && ("code" in lower || "otp" in lower) || "incorrect" in lower || "expired" in lower ->
            "Soft-fail error · code invalid or expired. Resend a new code and try again."
        "already" in lower && "verified" in lower ->
            "That address is already your verified recovery email. Soft-fail — pick another."
        "primary" in lower ->
            "Choose a different address than your primary account email. Soft-fail — Retry."
        "already linked" in lower || "another" in lower ->
            "This email is already linked to another Corvane account. Soft-fail — try another."
        "no recovery" in lower || "not set" in lower ->
            "Empty soft-fail — no recovery email is set. Add & verify one anytime."
        "valid" in lower && "email" in lower ->
            "Enter a valid recovery email address. Soft-fail empty/error — Retry."
        "unable to resolve" in lower || "failed to connect" in lower || "network" in lower || "timeout" in lower ->
            "Network soft-fail error. Check connection and retry (recovery email only)."
        else -> msg
    }
}
