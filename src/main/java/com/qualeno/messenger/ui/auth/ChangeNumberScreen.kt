/*
 * Runs a three-step flow to move the signed-in account to a new phone number, with every piece of
 * screen state held in remembered `mutableStateOf` holders that the composable and its helpers
 * share. On entry, one remembered loader fetches the current number, and the Retry button calls
 * that same loader again. Sending the new number stores the number the server echoes and its code,
 * then switches `step` to VerifyCode. Verifying hands nearly all the state holders to
 * `submitChangePhoneCode`, which receives what the Done step shows. `friendlyChangeNumberError`
 * turns raw failure messages into screen text for the send step.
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
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.AuthRepository
import kotlinx.coroutines.launch

/**
 * Moves the account to a new phone number: enter the number, confirm the texted code, then the
 * result. The current number is read from `me()` on entry.
 */
@Composable
fun ChangeNumberScreen(
    repository: AuthRepository,
    onDone: () -> Unit,
    onBack: () -> Unit,
) {
    // Selects which of the three `when` branches below renders; only the buttons in this file and
    // the helpers it is passed to change it.
    val step = remember { mutableStateOf(ChangeNumberStep.EnterPhone) }
    val currentPhone = remember { mutableStateOf("") }
    val loadingMe = remember { mutableStateOf(true) }
    val meLoadFailed = remember { mutableStateOf(false) }
    val loading = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    // The country picker starts on the first entry of AuthCountryDials.
    val country = remember { mutableStateOf(AuthCountryDials.first()) }
    val localNumber = remember { mutableStateOf("") }
    // The E.164 number the code was sent to, preferring the server's echo; the verify step
    // displays it and hands it to the submit helper.
    val pendingPhone = remember { mutableStateOf("") }
    val code = remember { mutableStateOf("") }
    // Holds `displayCode`, falling back to `debugCode`, from the send response; it is cleared when
    // the user goes back to enter another number.
    val debugCode = remember { mutableStateOf<String?>(null) }
    val updatedPhone = remember { mutableStateOf("") }
    // Null or blank until the verify helper fills it; the Done step then shows either "old → new"
    // or only the new number.
    val previousPhone = remember { mutableStateOf<String?>(null) }
    val successMessage = remember { mutableStateOf<String?>(null) }
    val successNote = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // Built once under `remember`, so the first-load effect and the Retry button call the same
    // function, writing into the same loading, failure, phone and error holders.
    val loadMe = remember { changeNumberLoadMe(scope, loadingMe, meLoadFailed, repository, currentPhone, error) }

    // Keyed on Unit, so the load runs once when the screen enters composition and not on each
    // recomposition.
    LaunchedEffect(Unit) { loadMe() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Change number") },
                navigationIcon = { ChangeNumberNavIcon(onBack, loading) },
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
            // One bar covers both the initial current-number load and any send or verify request.
            if (loading.value || loadingMe.value) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }
            when (step.value) {
                ChangeNumberStep.EnterPhone -> {
                    when {
                        loadingMe.value -> Text("Loading your current number…")
                        // On a failed load, Retry takes the place of the current-number text; the
                        // new-number field below stays usable either way.
                        meLoadFailed.value -> TextButton(onClick = loadMe) { Text("Retry") }
                        else -> Text(
                            "Current number: ${currentPhone.value.ifBlank { "none" }}",
                            style = MaterialTheme.typography.bodyLarge,
                        )
                    }
                    PhoneWithCountryField(
                        country = country.value,
                        onCountryChange = { country.value = it },
                        localNumber = localNumber.value,
                        onLocalNumberChange = {
                            localNumber.value = it
                            error.value = null
                        },
                        enabled = !loading.value,
                        label = "New number",
                    )
                    // Both the local "Enter your new number." message and mapped request failures
                    // appear here, and editing the number clears it.
                    error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                    // Being enabled needs a non-blank local number, but `buildE164` can still
                    // yield an empty string, and that case is caught before any request.
                    Button(
                        enabled = !loading.value && localNumber.value.isNotBlank(),
                        modifier = Modifier.fillMaxWidth(),
                        onClick = {
                            val phone = buildE164(country.value, localNumber.value)
                            if (phone.isEmpty()) {
                                error.value = "Enter your new number."
                            } else {
                                // Set before launching so the button disables at once, which
                                // blocks a second tap from sending again.
                                loading.value = true
                                error.value = null
                                scope.launch {
                                    runCatching { repository.requestChangePhone(phone) }
                                        .onSuccess { res ->
                                            pendingPhone.value = res.phone ?: phone
                                            debugCode.value = res.displayCode ?: res.debugCode
                                            // Clears any code left from an earlier attempt before
                                            // the verify step shows.
                                            code.value = ""
                                            step.value = ChangeNumberStep.VerifyCode
                                        }
                                        .onFailure { error.value = friendlyChangeNumberError(it.message) }
                                    // Placed after the whole result chain, so the button
                                    // re-enables after success or failure alike.
                                    loading.value = false
                                }
                            }
                        },
                    ) { Text(if (loading.value) "Sending…" else "Send code") }
                }

                ChangeNumberStep.VerifyCode -> {
                    Text("Enter the code we texted to ${pendingPhone.value}.", style = MaterialTheme.typography.bodyLarge)
                    // Shown only when the send response carried a non-blank code.
                    debugCode.value?.takeIf { it.isNotBlank() }?.let {
                        Text(
                            "Dev only · debug code: $it",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelSmall,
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
                    Button(
                        enabled = !loading.value && code.value.isNotBlank(),
                        modifier = Modifier.fillMaxWidth(),
                        onClick = {
                            loading.value = true
                            error.value = null
                            scope.launch {
                                // The coroutine receives every holder that verifying may need to
                                // update, including `step` and the Done-step texts.
                                submitChangePhoneCode(
                                    repository, pendingPhone, code, loading, updatedPhone, currentPhone,
                                    previousPhone, successMessage, successNote, debugCode, step, error,
                                )
                            }
                        },
                    ) { Text(if (loading.value) "Verifying…" else "Verify") }
                    // Goes back without clearing `localNumber` or `country`, so the entry field
                    // still holds the last number typed.
                    TextButton(
                        enabled = !loading.value,
                        onClick = {
                            step.value = ChangeNumberStep.EnterPhone
                            code.value = ""
                            debugCode.value = null
                            error.value = null
                        },
                    ) { Text("Use another number") }
                }

                ChangeNumberStep.Done -> {
                    // Falls back to a default headline when no success message was stored.
                    Text(
                        successMessage.value ?: "Your number was changed",
                        style = MaterialTheme.typography.headlineSmall,
                    )
                    // For example, previous "+15550100" and updated "+15550199" show "+15550100 →
                    // +15550199"; a null or blank previous number shows only "+15550199".
                    Text(
                        previousPhone.value?.takeIf { it.isNotBlank() }?.let { "$it → ${updatedPhone.value}" }
                            ?: updatedPhone.value,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                    successNote.value?.let {
                        Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                    }
                    Button(modifier = Modifier.fillMaxWidth(), onClick = onDone) { Text("Done") }
                }
            }
        }
    }
}

/**
 * Maps a raw API or network message to screen text by substring; the first matching branch wins.
 * Null or blank gets a generic message, and anything unmatched returns the trimmed original.
 */
internal fun friendlyChangeNumberError(raw: String?): String {
    // Null and whitespace-only input both become empty here and take the generic message.
    val msg = raw?.trim().orEmpty()
    if (msg.isEmpty()) return "Could not change your number. Try again."
    // The checks below run on this lowercased copy, while an unmatched message is returned in its
    // original case.
    val lower = msg.lowercase()
    // Order matters: "Code expired, too many attempts" maps to the throttle text, "Invalid code"
    // to the expired-code text because `&&` binds tighter than `||`, and "Invalid phone" matches
    // no branch and comes back unchanged.
    return when {
        "too many" in lower || "throttle" in lower -> "Too many attempts. Wait a minute, then try again."
        "invalid" in lower && ("code" in lower || "otp" in lower) || "expired" in lower ->
            "That code is invalid or expired. Request a new one."
        "taken" in lower || "already" in lower -> "That number is already used by another account."
        "unable to resolve" in lower || "failed to connect" in lower || "network" in lower || "timeout" in lower ->
            "Network error. Check your connection and try again."
        else -> msg
    }
}
