/*
 * Collects a display name and hands it to saveProfileName, together with the screen's loading and
 * error state holders, in a coroutine tied to this composition. The holders are passed by
 * reference, so the launched call's writes show up in the field, the progress bar and the error
 * text. A tap sets loading and clears the error first. That disables the field and the button at
 * once and blocks a second tap.
 */
package com.qualeno.messenger.ui.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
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
import androidx.compose.ui.unit.dp
import com.qualeno.messenger.data.AuthRepository
import kotlinx.coroutines.launch

/** Last sign-up step: saves the display name, then [onComplete] runs. */
@Composable
fun ProfileSetupScreen(
    authRepository: AuthRepository,
    onComplete: () -> Unit,
) {
    val name = remember { mutableStateOf("") }
    val loading = remember { mutableStateOf(false) }
    // An empty string means no error.
    val error = remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()

    // The scaffold's inner padding is applied before scrolling and the 24dp padding after it, so
    // content never scrolls under the bar and the margin scrolls with the content.
    Scaffold(topBar = { TopAppBar(title = { Text("Your profile") }) }) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text("How should people see you?", style = MaterialTheme.typography.bodyLarge)
            OutlinedTextField(
                value = name.value,
                onValueChange = {
                    name.value = it
                    error.value = ""
                },
                label = { Text("Your name") },
                singleLine = true,
                enabled = !loading.value,
                modifier = Modifier.fillMaxWidth(),
            )
            if (error.value.isNotEmpty()) {
                Text(error.value, color = MaterialTheme.colorScheme.error)
            }
            if (loading.value) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }
            // Unlike the password screens, the name must contain a non-space character, so "  "
            // keeps the button off. The name is passed on as typed, without trimming. Only the
            // launched call can clear loading, because this composable never does.
            Button(
                enabled = !loading.value && name.value.isNotBlank(),
                modifier = Modifier.fillMaxWidth(),
                onClick = {
                    loading.value = true
                    error.value = ""
                    scope.launch { saveProfileName(authRepository, name, onComplete, loading, error) }
                },
            ) { Text(if (loading.value) "Saving…" else "Continue") }
        }
    }
}
