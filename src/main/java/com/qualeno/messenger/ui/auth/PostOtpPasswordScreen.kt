/*
 * Shows a one-field password form to an account that has just signed in with a code, and hands the
 * save to setPasswordAfterOtp. The screen keeps four remembered values: the password, a loading
 * flag, an error string and a coroutine scope. It passes the state holders themselves to the
 * launched call, so that call's writes show up directly in the form it renders. A tap sets loading
 * and clears the error before the launch, and while loading is true the field and the button stay
 * disabled.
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
import com.qualeno.messenger.data.api.MessengerUserDto
import kotlinx.coroutines.launch

/**
 * After a code sign-in: the account [initialUser] chooses a password. [onContinue] gets the user
 * the server returns once the password is saved.
 */
@Composable
fun PostOtpPasswordScreen(
    authRepository: AuthRepository,
    initialUser: MessengerUserDto,
    onContinue: (MessengerUserDto) -> Unit,
) {
    val password = remember { mutableStateOf("") }
    val loading = remember { mutableStateOf(false) }
    // An empty string means no error.
    val error = remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    // A null email falls back to the phone, but an empty email does not; in that case the text
    // below shows the generic sentence. For example, a null email with a stored phone number shows
    // that number.
    val account = initialUser.email ?: initialUser.phone

    Scaffold(topBar = { TopAppBar(title = { Text("Set a password") }) }) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(
                if (account.isNullOrBlank()) "Choose a password for your account." else "Choose a password for $account.",
                style = MaterialTheme.typography.bodyLarge,
            )
            // Editing clears the error, so a message from a failed save disappears as soon as the
            // user types again.
            OutlinedTextField(
                value = password.value,
                onValueChange = {
                    password.value = it
                    error.value = ""
                },
                label = { Text("Password") },
                singleLine = true,
                enabled = !loading.value,
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                modifier = Modifier.fillMaxWidth(),
            )
            if (error.value.isNotEmpty()) {
                Text(error.value, color = MaterialTheme.colorScheme.error)
            }
            if (loading.value) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }
            // An empty password keeps the button off, but a password made only of spaces enables
            // it, because nothing here trims it. This composable never sets loading back to false,
            // so the button comes back only if the launched call clears it.
            Button(
                enabled = !loading.value && password.value.isNotEmpty(),
                modifier = Modifier.fillMaxWidth(),
                onClick = {
                    loading.value = true
                    error.value = ""
                    scope.launch { setPasswordAfterOtp(authRepository, password, onContinue, loading, error) }
                },
            ) { Text(if (loading.value) "Saving…" else "Save password") }
        }
    }
}
