/*
 * Verifies a one-time code for [purpose] and can request a new one, sending both calls either to
 * the email routes or to the phone routes. The route is fixed by whether the chosen address
 * contains '@'. Email verification goes through `verifyOtpCode`, while phone verification and both
 * kinds of resend call the repository directly. A key-driven LaunchedEffect counts
 * `resendCooldown` down one step per second, and a successful resend reloads it from the server,
 * replaces the shown code and clears the input. `loading` and `error` are shared by verify and
 * resend, so a request in flight disables both buttons, the field and the back action.
 */
package com.qualeno.messenger.ui.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.AuthRepository
import com.qualeno.messenger.data.api.MessengerUserDto
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Enters the one-time code sent to [email] when it is not blank, otherwise to [phone], and
 * verifies it for [purpose] ("login", "register" ...). [phone] may also hold an email address: the
 * register screen hands on the address its code went to, which is the email for an account created
 * with one. The code the server sent along is shown only where releaseSafeDebugOtp allows it, that
 * is on a device the server reported as trusted.
 */
@Composable
fun OtpVerificationScreen(
    authRepository: AuthRepository,
    phone: String,
    email: String,
    purpose: String,
    debugCode: String?,
    deviceTrusted: Boolean,
    onVerified: (MessengerUserDto) -> Unit,
    onBack: () -> Unit,
) {
    // For example, email "" and phone "+15550100" give "+15550100", while a non-blank email always
    // wins over the phone.
    val address = email.ifBlank { phone }
    // The route depends on this '@' check rather than on which parameter was filled, so an email
    // address passed in [phone] still takes the email routes.
    val byEmail = '@' in address
    val code = remember { mutableStateOf("") }
    val error = remember { mutableStateOf<String?>(null) }
    val loading = remember { mutableStateOf(false) }
    // A code was just sent, so resending waits out the first cooldown too.
    val resendCooldown = remember { mutableIntStateOf(30) }
    // Seeded from the code handed in and replaced by the code from each successful resend.
    val shownCode = remember { mutableStateOf(debugCode) }
    val scope = rememberCoroutineScope()

    // Keyed on the count, so each decrement restarts the effect for another one-second wait;
    // starting at 30, the resend button enables after about 30 seconds, and setting a new value
    // after a resend starts the countdown again.
    LaunchedEffect(resendCooldown.intValue) {
        // At zero or below the effect returns at once, which ends the countdown until a resend
        // sets a new value.
        if (resendCooldown.intValue <= 0) return@LaunchedEffect
        delay(1_000L)
        resendCooldown.intValue -= 1
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Enter code") },
                navigationIcon = {
                    IconButton(onClick = { if (!loading.value) onBack() }) { backIcon() }
                },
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
                if (byEmail) "We emailed a code to $address." else "We texted a code to $address.",
                style = MaterialTheme.typography.bodyLarge,
            )
            // Whether the code shows depends on `releaseSafeDebugOtp`, which receives the current
            // code and `deviceTrusted`.
            releaseSafeDebugOtp(shownCode.value, allowInRelease = deviceTrusted)?.let {
                Text(
                    "Your code: $it",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
            OutlinedTextField(
                value = code.value,
                onValueChange = codeInputHandler(code, error),
                label = { Text("Code") },
                supportingText = { CodeHint(codeBlank = code.value.isBlank(), error = error) },
                isError = error.value != null,
                singleLine = true,
                enabled = !loading.value,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                modifier = Modifier.fillMaxWidth(),
            )
            if (loading.value) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }
            Button(
                enabled = !loading.value && code.value.isNotBlank(),
                modifier = Modifier.fillMaxWidth(),
                onClick = {
                    loading.value = true
                    error.value = null
                    scope.launch {
                        if (byEmail) {
                            // The email route hands its loading and error holders to the helper;
                            // the phone route below clears `loading` itself in both outcomes.
                            verifyOtpCode(authRepository, address, purpose, code, onVerified, loading, error)
                        } else {
                            runCatching {
                                // Sends the original [phone] argument, not `address`; this branch
                                // runs only when `address` has no '@'.
                                authRepository.verifyOtpPhone(phone, code.value, purpose)
                            }.onSuccess { user ->
                                loading.value = false
                                onVerified(user)
                            }.onFailure { t ->
                                loading.value = false
                                // Shows the thrown message as-is, and "Invalid code" only when the
                                // exception has no message.
                                error.value = t.message ?: "Invalid code"
                            }
                        }
                    }
                },
            ) { Text(if (loading.value) "Verifying…" else "Verify") }
            OutlinedButton(
                enabled = !loading.value && resendCooldown.intValue == 0,
                modifier = Modifier.fillMaxWidth(),
                onClick = {
                    loading.value = true
                    error.value = null
                    scope.launch {
                        runCatching {
                            if (byEmail) {
                                authRepository.requestOtp(address, purpose)
                            } else {
                                authRepository.requestOtpPhone(phone, purpose)
                            }
                        }.onSuccess { res ->
                            shownCode.value = res.displayCode ?: res.debugCode
                            code.value = ""
                            // A response without a cooldown restarts the 30-second default; a
                            // cooldown of 60 keeps the button off for about a minute, and 0
                            // re-enables it at once.
                            resendCooldown.intValue = res.cooldown ?: 30
                        }.onFailure { t ->
                            error.value = t.message ?: "Could not resend the code"
                        }
                        // Runs after both outcomes, so a failed resend leaves the countdown as it
                        // was and re-enables the buttons.
                        loading.value = false
                    }
                },
            ) { ResendCodeLabel(loading, resendCooldown) }
        }
    }
}
