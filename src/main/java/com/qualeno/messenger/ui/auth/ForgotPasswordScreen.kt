/*
 * Resets a forgotten password in two steps, and whether `resetEmail` is null decides which step
 * renders. `requestPasswordReset` gets a callback that stores the sent-to address and any debug
 * code, and storing a non-null address switches the screen to the code-and-password step.
 * `submitPasswordReset` then takes that stored address, the code and the new password, together
 * with [onDone] and the shared loading and error holders. "Use another email" sets the address
 * back to null to return to the first step, and `loading` is set before every launch and disables
 * every input and button.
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
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.AuthRepository
import kotlinx.coroutines.launch

/**
 * Two steps: request a reset code for an email, then enter that code with a new password. [onDone]
 * runs once the password is reset.
 */
@Composable
fun ForgotPasswordScreen(
    authRepository: AuthRepository,
    onDone: () -> Unit,
    onBack: () -> Unit,
) {
    val email = remember { mutableStateOf("") }
    // The trimmed address the code was sent to; null while still on the request step.
    val resetEmail = remember { mutableStateOf<String?>(null) }
    // The code the request callback passed back, if any; it is shown only while non-blank and is
    // cleared when the user switches email.
    val debugHint = remember { mutableStateOf<String?>(null) }
    // Code and password are kept apart from `email`, so going back to the first step leaves the
    // typed email in place.
    val code = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val loading = remember { mutableStateOf(false) }
    // An empty string means no error.
    val error = remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    // Read once into a local so that the `else` branches can use it as non-null, and so that the
    // submit lambda captures the address the code went to, not later edits to `email`.
    val sentTo = resetEmail.value

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Reset password") },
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
            // Null means no code has been requested yet, so the email field shows; otherwise the
            // code and password fields show.
            if (sentTo == null) {
                Text("Enter your account email and we’ll send a reset code.", style = MaterialTheme.typography.bodyLarge)
                OutlinedTextField(
                    value = email.value,
                    onValueChange = {
                        email.value = it
                        error.value = ""
                    },
                    label = { Text("Email") },
                    singleLine = true,
                    enabled = !loading.value,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                    modifier = Modifier.fillMaxWidth(),
                )
            } else {
                Text("Enter the code we emailed to $sentTo and choose a new password.", style = MaterialTheme.typography.bodyLarge)
                // Visible only when the reset request returned a non-blank hint.
                debugHint.value?.takeIf { it.isNotBlank() }?.let {
                    Text(
                        "Dev only · debug code: $it",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                OutlinedTextField(
                    value = code.value,
                    onValueChange = {
                        code.value = it
                        error.value = ""
                    },
                    label = { Text("Code") },
                    singleLine = true,
                    enabled = !loading.value,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    modifier = Modifier.fillMaxWidth(),
                )
                // Masked with PasswordVisualTransformation; edits clear the shared error just as
                // the other fields do.
                OutlinedTextField(
                    value = password.value,
                    onValueChange = {
                        password.value = it
                        error.value = ""
                    },
                    label = { Text("New password") },
                    singleLine = true,
                    enabled = !loading.value,
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            // One error row serves both steps, and editing any field clears it.
            if (error.value.isNotEmpty()) {
                Text(error.value, color = MaterialTheme.colorScheme.error)
            }
            if (loading.value) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }
            if (sentTo == null) {
                // Enabled once the email has non-whitespace text; pressing it clears any previous
                // error first.
                Button(
                    enabled = !loading.value && email.value.isNotBlank(),
                    modifier = Modifier.fillMaxWidth(),
                    onClick = {
                        loading.value = true
                        error.value = ""
                        scope.launch {
                            // The lambda writes the debug hint first and the address second;
                            // storing the address is what moves the screen to the second step.
                            requestPasswordReset(
                                authRepository,
                                email,
                                { address, debug ->
                                    debugHint.value = debug
                                    resetEmail.value = address
                                },
                                loading,
                                error,
                            )
                        }
                    },
                ) { Text(if (loading.value) "Sending…" else "Send reset code") }
            } else {
                // The code must have non-whitespace text, but the password only has to be
                // non-empty, so a whitespace-only password still enables the button.
                Button(
                    enabled = !loading.value && code.value.isNotBlank() && password.value.isNotEmpty(),
                    modifier = Modifier.fillMaxWidth(),
                    onClick = {
                        loading.value = true
                        error.value = ""
                        scope.launch {
                            // Passes `sentTo`, the address the code was mailed to, together with
                            // the shared holders and [onDone].
                            submitPasswordReset(authRepository, sentTo, code, password, onDone, loading, error)
                        }
                    },
                ) { Text(if (loading.value) "Saving…" else "Reset password") }
                // Clears the code and hint and returns to the first step, keeping the typed email
                // and the password.
                TextButton(
                    enabled = !loading.value,
                    onClick = {
                        resetEmail.value = null
                        debugHint.value = null
                        code.value = ""
                        error.value = ""
                    },
                ) { Text("Use another email") }
            }
        }
    }
}
