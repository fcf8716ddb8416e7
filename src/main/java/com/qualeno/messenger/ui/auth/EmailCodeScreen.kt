/*
 * Collects an email address and, on a button press, launches `requestEmailCode` in the screen's
 * coroutine scope, passing it the email, loading and error holders and the [onCodeSent] callback.
 * `loading` is set before the launch, and while it is true the field, the button and the back
 * action are all disabled. `error` is an empty-string sentinel that is cleared whenever the
 * address is edited.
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
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.AuthRepository
import kotlinx.coroutines.launch

/**
 * Asks for a sign-in code by email (purpose "login"). [onCodeSent] gets the trimmed address and
 * the code the server shows, if any; entering the code is the OTP verification screen's job.
 */
@Composable
fun EmailCodeScreen(
    authRepository: AuthRepository,
    onCodeSent: (String, String?) -> Unit,
    onBack: () -> Unit,
) {
    // Holds the raw text as typed; the button checks it only with `isNotBlank`.
    val email = remember { mutableStateOf("") }
    val loading = remember { mutableStateOf(false) }
    // An empty string means no error.
    val error = remember { mutableStateOf("") }
    // Launched requests belong to this composition's scope, which is cancelled when the screen
    // leaves composition.
    val scope = rememberCoroutineScope()

    // The back arrow does nothing while a request is in flight, so the user cannot leave partway
    // through a send.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Sign in with a code") },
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
                "We’ll email you a one-time code to sign in.",
                style = MaterialTheme.typography.bodyLarge,
            )
            // Each edit clears the error, so a failure message lasts only until the user changes
            // the address.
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
            // Because the field is a string sentinel, the error row disappears once it is set back
            // to "".
            if (error.value.isNotEmpty()) {
                Text(error.value, color = MaterialTheme.colorScheme.error)
            }
            if (loading.value) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }
            // Enabled only when not loading and the address has non-whitespace text; pressing it
            // clears the old error before the request starts.
            Button(
                enabled = !loading.value && email.value.isNotBlank(),
                modifier = Modifier.fillMaxWidth(),
                onClick = {
                    loading.value = true
                    error.value = ""
                    scope.launch { requestEmailCode(authRepository, email, onCodeSent, loading, error) }
                },
            ) { Text(if (loading.value) "Sending…" else "Send code") }
        }
    }
}
