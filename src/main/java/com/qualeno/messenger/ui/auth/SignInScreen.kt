/*
 * A sign-in form for email and password; its submit hands the typed values and the screen's state
 * holders to submitSignIn, inside a coroutine scope bound to this composition. Four remembered
 * states drive the form: the two inputs, a loading flag and the error string. Setting loading
 * before the launch disables both fields, the submit button and all three links in the same
 * recomposition, so no second request or navigation can start while one is in flight. Editing
 * either field wipes a shown error.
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
 * Email and password sign-in. The three links only navigate; the signed-in user goes to
 * [onSignedIn]. An empty error string means no error.
 */
@Composable
fun SignInScreen(
    authRepository: AuthRepository,
    onSignedIn: (MessengerUserDto) -> Unit,
    onRegister: () -> Unit,
    onForgotPassword: () -> Unit,
    onEmailCode: () -> Unit,
) {
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val loading = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()

    Scaffold(topBar = { TopAppBar(title = { Text("Sign in") }) }) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Only the keyboard layout hints at an email address; no format check happens here, so
            // any non-blank text reaches submitSignIn.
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
            // PasswordVisualTransformation only masks what is drawn; the stored value stays the
            // plain text that gets submitted.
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
            // A non-empty error appears in the theme's error colour, above the progress bar.
            if (error.value.isNotEmpty()) {
                Text(error.value, color = MaterialTheme.colorScheme.error)
            }
            if (loading.value) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }
            // The email must contain a non-space character, while the password needs only one
            // character of any kind, so a password of spaces still enables submission. Neither
            // value is trimmed before it is passed on.
            Button(
                enabled = !loading.value && email.value.isNotBlank() && password.value.isNotEmpty(),
                modifier = Modifier.fillMaxWidth(),
                onClick = {
                    // submitSignIn clears loading on both outcomes.
                    loading.value = true
                    error.value = ""
                    scope.launch {
                        // The MutableState holders are passed, not their current strings, so
                        // submitSignIn can write loading and error straight back into this form.
                        submitSignIn(authRepository, email, password, onSignedIn, loading, error)
                    }
                },
            ) { Text(if (loading.value) "Signing in…" else "Sign in") }
            // The links are disabled while loading, like the fields, so no navigation starts
            // during a sign-in request.
            TextButton(enabled = !loading.value, onClick = onForgotPassword) { Text("Forgot password?") }
            TextButton(enabled = !loading.value, onClick = onEmailCode) { Text("Sign in with an email code") }
            TextButton(enabled = !loading.value, onClick = onRegister) { Text("Create account") }
        }
    }
}
