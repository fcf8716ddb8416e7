/*
 * Collects a phone number, plus a name and optional email and password when [mode] is Register,
 * and a local `submit` function chooses one of three requests. A blank email, whether signing in
 * or registering, leads to a repository phone call whose response goes to [onOtpSent]. Registering
 * with an email goes through `submitCreateAccount`, whose code-sent callback is wired to
 * [onOtpSent] with the "register" purpose and an untrusted device. Every route first turns the
 * country and local number into E.164 and stops with an error if that comes out empty. A single
 * `loading` flag disables all inputs, the submit button and the optional navigation links.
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
 * Phone sign-in ([PhoneAuthMode.SignIn]: a login code is texted) or account creation
 * ([PhoneAuthMode.Register]). Registering with the email left blank creates a phone account and
 * texts a code; with an email, the account is created with email, password and phone, and the code
 * goes to the email. Either way [onOtpSent] gets the address the code went to (the phone number,
 * or the email address for an email account), the code the server shows, if any, the purpose and
 * whether the server trusts this device. Each navigation link is shown only when passed.
 */
@Composable
fun PhoneAuthScreen(
    authRepository: AuthRepository,
    mode: PhoneAuthMode,
    onOtpSent: (String, String?, String, Boolean) -> Unit,
    onUseEmail: (() -> Unit)? = null,
    onPhoneRegister: (() -> Unit)? = null,
    onEmailRegister: (() -> Unit)? = null,
    onNavigateLogin: (() -> Unit)? = null,
    onNavigateRegisterWithMethod: (() -> Unit)? = null,
    onBack: (() -> Unit)? = null,
) {
    // Computed from [mode] on every composition; it decides the title, the extra fields, the
    // button label and the request.
    val register = mode == PhoneAuthMode.Register
    // The country picker starts on the first entry of AuthCountryDials.
    val country = remember { mutableStateOf(AuthCountryDials.first()) }
    val localNumber = remember { mutableStateOf("") }
    val name = remember { mutableStateOf("") }
    val email = remember { mutableStateOf("") }
    // Sent only on the email registration path; its field is hidden while the email is blank.
    val pass = remember { mutableStateOf("") }
    val loading = remember { mutableStateOf(false) }
    // An empty string means no error.
    val error = remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()

    // A local function, so it reads the current values of the state holders when the button is
    // pressed.
    fun submit() {
        val phoneE164 = buildE164(country.value, localNumber.value)
        // The button only checks that the local number is non-blank, so an empty E.164 result is
        // reported here and no request is launched.
        if (phoneE164.isEmpty()) {
            error.value = "Enter your phone number."
            return
        }
        // Set before launching so that a second tap cannot start another request.
        loading.value = true
        error.value = ""
        scope.launch {
            when {
                // The email must have non-whitespace text; if the email is whitespace-only,
                // registration takes the phone path below.
                register && email.value.isNotBlank() ->
                    submitCreateAccount(
                        auth = authRepository,
                        phoneE164 = phoneE164,
                        email = email,
                        pass = pass,
                        name = name,
                        onCodeSent = { address, code -> onOtpSent(address, code, "register", false) },
                        onSignedIn = null,
                        onNeedsPhoneVerify = null,
                        loading = loading,
                        error = error,
                    )
                else -> {
                    // The same purpose is used for the request and for [onOtpSent], so
                    // verification runs with the purpose the code was requested for.
                    val purpose = if (register) "register" else "login"
                    runCatching {
                        if (register) {
                            // The name is sent as typed; nothing here requires it to be non-blank.
                            authRepository.registerPhone(phoneE164, name.value)
                        } else {
                            authRepository.requestOtpPhone(phoneE164, purpose)
                        }
                    }.onSuccess { res ->
                        loading.value = false
                        // Falls back to the locally built number when the response has no phone,
                        // and prefers `displayCode` to `debugCode`.
                        onOtpSent(res.phone ?: phoneE164, res.displayCode ?: res.debugCode, purpose, res.deviceTrusted)
                    }.onFailure { e ->
                        loading.value = false
                        // Shows the thrown message, and the generic text only when there is none.
                        error.value = e.message ?: "Could not send the code"
                    }
                }
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(if (register) "Create account" else "Sign in with phone") },
                navigationIcon = {
                    if (onBack != null) {
                        // The back icon is drawn only when [onBack] is passed.
                        IconButton(onClick = onBack) { backIcon() }
                    }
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
            if (register) {
                // Shown only when registering; the name is sent only on the phone registration
                // call.
                OutlinedTextField(
                    value = name.value,
                    onValueChange = { name.value = it },
                    label = { Text("Your name") },
                    singleLine = true,
                    enabled = !loading.value,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            PhoneWithCountryField(
                country = country.value,
                onCountryChange = { country.value = it },
                localNumber = localNumber.value,
                onLocalNumberChange = {
                    localNumber.value = it
                    error.value = ""
                },
                enabled = !loading.value,
            )
            if (register) {
                OutlinedTextField(
                    value = email.value,
                    onValueChange = { email.value = it },
                    label = { Text("Email (optional)") },
                    singleLine = true,
                    enabled = !loading.value,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                    modifier = Modifier.fillMaxWidth(),
                )
                // The password field appears once the email has non-whitespace text, and clearing
                // the email hides it again without clearing `pass`.
                if (email.value.isNotBlank()) {
                    OutlinedTextField(
                        value = pass.value,
                        onValueChange = { pass.value = it },
                        label = { Text("Password") },
                        singleLine = true,
                        enabled = !loading.value,
                        visualTransformation = PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
            if (error.value.isNotEmpty()) {
                Text(error.value, color = MaterialTheme.colorScheme.error)
            }
            if (loading.value) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }
            Button(
                enabled = !loading.value && localNumber.value.isNotBlank(),
                modifier = Modifier.fillMaxWidth(),
                onClick = { submit() },
            ) {
                Text(
                    when {
                        loading.value -> "Sending…"
                        register -> "Create account"
                        else -> "Send code"
                    },
                )
            }
            // Each link shows only when its callback was passed, and all of them are disabled
            // during a request.
            onUseEmail?.let { TextButton(enabled = !loading.value, onClick = it) { Text("Use email and password instead") } }
            onPhoneRegister?.let { TextButton(enabled = !loading.value, onClick = it) { Text("Create account with phone") } }
            onEmailRegister?.let { TextButton(enabled = !loading.value, onClick = it) { Text("Create account with email") } }
            onNavigateLogin?.let { TextButton(enabled = !loading.value, onClick = it) { Text("Already have an account? Sign in") } }
            onNavigateRegisterWithMethod?.let {
                TextButton(enabled = !loading.value, onClick = it) { Text("Choose another way to sign up") }
            }
        }
    }
}
