/*
 * Builds an account settings screen that loads the signed-in user once through authRepository.me()
 * and keeps it in local Compose state. The screen's rows summarise that state, and boolean flags
 * decide which dialog is showing. Market location is chosen in two steps: a country dialog that
 * can hand off to a city ladder sheet, and each step saves the chosen path to the token store.
 * Deleting the account needs the word DELETE typed in, then either a PIN check or a direct
 * deleteAccount call, and both paths share one loading flag and one error text.
 * friendlyDeleteAccountError shortens delete failure messages, and AudiencePickerDialog is a
 * separate reusable radio-choice dialog.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.qualeno.messenger.data.AuthRepository
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.TokenStore
import com.qualeno.messenger.data.api.MessengerUserDto
import com.qualeno.messenger.data.geo.GeoLadderPath
import com.qualeno.messenger.data.geo.GeoLadderRepository
import com.qualeno.messenger.ui.features.RequireAccountPinDialog
import com.qualeno.messenger.ui.features.PasskeyRegisterDialog
import com.qualeno.messenger.ui.features.AccountPinDialog
import com.qualeno.messenger.ui.geo.CountryMarketChooserDialog
import com.qualeno.messenger.ui.geo.GeoLadderPickerSheet

import kotlinx.coroutines.launch

/**
 * Optional dependencies switch features on: without both tokenStore and geoLadderRepository the
 * market section and its dialogs never appear. Without chatRepository the passkey, PIN and
 * PIN-gate dialogs never open, although their rows still set the flags. A null navigation callback
 * makes its row do nothing when tapped.
 */
@Composable
fun AccountSettingsScreen(
    authRepository: AuthRepository,
    chatRepository: ChatRepository? = null,
    tokenStore: TokenStore? = null,
    geoLadderRepository: GeoLadderRepository? = null,
    onBack: () -> Unit,
    onPrivacySecurity: () -> Unit,
    onSignOut: () -> Unit,
    onChangeNumber: (() -> Unit)? = null,
    onUsername: (() -> Unit)? = null,
    onQrContact: (() -> Unit)? = null,
    onEditProfile: (() -> Unit)? = null,
    onSecondaryEmail: (() -> Unit)? = null,
    onWallet: (() -> Unit)? = null,
    onGeminiPlans: (() -> Unit)? = null,
) {
    // Stays null until the first me() call succeeds, so every row below needs a fallback text for
    // the null case.
    var user by remember { mutableStateOf<MessengerUserDto?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var passkeyOpen by remember { mutableStateOf(false) }
    var showMarketCountry by remember { mutableStateOf(false) }
    var showMarketLadder by remember { mutableStateOf(false) }
    // Computed once, when first remembered, and only the picker callbacks change it afterwards; it
    // is not read from tokenStore again. Example: area blank, city "Lyon" and country "FR" give
    // "Lyon · FR", all three blank give the tap-to-choose prompt, and a missing tokenStore gives
    // "—".
    var marketLocLabel by remember {
        mutableStateOf(
            if (tokenStore != null) {
                listOf(tokenStore.area, tokenStore.city, tokenStore.countryCode)
                    .filter { !it.isNullOrBlank() }
                    .joinToString(" · ")
                    .ifBlank { "Not set — tap to choose" }
            } else {
                "—"
            },
        )
    }
    var pinOpen by remember { mutableStateOf(false) }
    var deleteTyped by remember { mutableStateOf("") }
    var confirmDelete by remember { mutableStateOf(false) }
    // Set only from the delete confirmation, when a PIN is required before the delete request may
    // run.
    var deletePinGate by remember { mutableStateOf(false) }
    // Shared by log out and both delete paths; while true it disables the log out and delete
    // buttons and blocks closing the confirmation dialog.
    var loading by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // A local function that launches on the screen's scope, so dialog callbacks can reuse it. On
    // success it replaces user but leaves any earlier error text in place; on failure it shows the
    // exception message.
    fun reloadUser() {
        scope.launch {
            runCatching { authRepository.me() }
                .onSuccess { user = it }
                .onFailure { error = it.message }
        }
    }

    // The Unit key makes this run once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        reloadUser()
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Account") },
                navigationIcon = {
                    TextButton(onClick = onBack) { Text("Back") }
                },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState()),
        ) {
            SettingsSectionLabel("Security")
            if (tokenStore != null && geoLadderRepository != null) {
                SettingsSectionLabel("Market location")
                // Clears showMarketLadder so that only the country dialog opens from this row.
                SettingsNavRow(
                    "Country · city",
                    marketLocLabel,
                    onClick = {
                        showMarketCountry = true
                        showMarketLadder = false
                    },
                )
                Text(
                    "Active QualeNo markets only — not Fresha / Google Maps. Change anytime.",
                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 2.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            SettingsNavRow("Email", user?.email ?: "—", onClick = {})
            // Order of precedence: usernameDisplay first, then "@name" with share text when a
            // username exists, otherwise the claim prompt, which also covers user being null.
            SettingsNavRow(
                "Username",
                user?.usernameDisplay
                    ?: user?.let {
                        if (it.username != null) "@${it.username} · copy / share profile link"
                        else "Claim @username · availability check · share link"
                    }
                    ?: "Claim @username · availability check · share link",
                onClick = { onUsername?.invoke() },
            )
            SettingsNavRow(
                "About",
                when {
                    // With both a bio and a link, the row shows the first 36 characters of the bio
                    // plus "website". With a bio alone it shows up to 48 characters, so a
                    // 60-character bio is cut to 48. With only a link, the link itself is shown.
                    !user?.about.isNullOrBlank() && !user?.profileLink.isNullOrBlank() ->
                        "${user!!.about!!.take(36)} · website"

                    !user?.about.isNullOrBlank() -> user!!.about!!.take(48)
                    !user?.profileLink.isNullOrBlank() -> "Website · ${user!!.profileLink}"
                    else -> "Bio (140) + optional website · empty"
                },
                onClick = { onEditProfile?.invoke() },
            )
            SettingsNavRow(
                "Recovery email",
                when {
                    // The verified check comes first, so a verified address never shows as
                    // pending. An address stored with any other status falls through to the third
                    // branch.
                    user?.hasSecondaryEmail == true || user?.secondaryEmailStatus == "verified" ->
                        "${user?.secondaryEmail} · verified · soft-fail empty/busy/error change/remove OK"
                    user?.secondaryEmailStatus == "pending" ->
                        "Pending · soft-fail busy/error OK — open to finish (wait for code email)"
                    !user?.secondaryEmail.isNullOrBlank() ->
                        "${user!!.secondaryEmail} · soft-fail empty/busy/error — verify to finish setup"
                    else -> "Empty soft-fail OK · add & verify for login when SMS fails · busy send soft-fail"
                },
                onClick = { onSecondaryEmail?.invoke() },
            )
            SettingsNavRow(
                "Phone number",
                user?.phone?.let { "$it · soft-fail empty/busy/error SMS verify (OTP Partial)" }
                    ?: "Empty soft-fail OK · add or change number · busy SMS code",
                onClick = { onChangeNumber?.invoke() },
            )
            // A null passkey list counts as zero, which shows the register prompt.
            SettingsNavRow(
                "Passkeys",
                if ((user?.passkeys?.size ?: 0) > 0) "${user?.passkeys?.size} registered" else "Register for faster sign-in",
                onClick = { passkeyOpen = true },
            )
            SettingsNavRow(
                "Two-step verification",
                if (user?.hasAccountPin == true) "PIN enabled" else "Set a 6-digit PIN",
                onClick = { pinOpen = true },
            )
            SettingsNavRow(
                "Security notifications",
                "Login activity on your devices",
                onClick = onPrivacySecurity,
            )
            if (onWallet != null) {
                SettingsNavRow("Wallet", "Balance, top-up and payment history", onClick = onWallet)
            }
            if (onGeminiPlans != null) {
                SettingsNavRow("Plans", "Personal & Business · Shield privacy tools", onClick = onGeminiPlans)
            }
            SettingsDivider()
            SettingsSectionLabel("Account actions")
            error?.let { Text(it, modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp), color = MaterialTheme.colorScheme.error) }
            Button(
                onClick = {
                    loading = true
                    scope.launch {
                        // runCatching swallows a logout failure, so loading is reset and onSignOut
                        // runs whatever the outcome.
                        runCatching { authRepository.logout() }
                        loading = false
                        onSignOut()
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 8.dp),
                enabled = !loading,
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error),
            ) {
                Text("Log out")
            }
            TextButton(
                onClick = { confirmDelete = true },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp),
                enabled = !loading,
            ) {
                Text("Delete account")
            }
        }
    }

    // onPicked saves the path, sets the label (using the country code when displayLabel is blank)
    // and starts the server update. onContinueToCity saves the partial path and swaps to the
    // ladder sheet without changing the label or calling the server.
    if (showMarketCountry && geoLadderRepository != null && tokenStore != null) {
        CountryMarketChooserDialog(
            repository = geoLadderRepository,
            title = "Market country",
            initialCode = tokenStore.countryCode,
            requireSelection = true,
            onDismiss = { showMarketCountry = false },
            onPicked = { path ->
                geoLadderRepository.persist(tokenStore, path)
                marketLocLabel = path.displayLabel().ifBlank { path.countryCode }
                showMarketCountry = false
                scope.launch { updateLocationFromTokens(authRepository, tokenStore, path) }
            },
            onContinueToCity = { path ->
                geoLadderRepository.persist(tokenStore, path)
                showMarketCountry = false
                showMarketLadder = true
            },
        )
    }

    // The sheet's starting path is rebuilt from the token store, so it includes whatever the
    // country dialog just saved.
    if (showMarketLadder && geoLadderRepository != null && tokenStore != null) {
        GeoLadderPickerSheet(
            repository = geoLadderRepository,
            initial = GeoLadderPath.fromTokenStore(tokenStore),
            title = "Market location",
            onDismiss = { showMarketLadder = false },
            onApply = { path ->
                geoLadderRepository.persist(tokenStore, path)
                marketLocLabel = path.displayLabel().ifBlank { "Set location" }
                showMarketLadder = false
                scope.launch { updateLocationFromPath(authRepository, path) }
            },
        )
    }

    // onChanged reloads the user so the passkey count on the row updates after registering.
    if (passkeyOpen && chatRepository != null) {
        PasskeyRegisterDialog(
            repository = chatRepository,
            existingCount = user?.passkeys?.size ?: 0,
            onDismiss = { passkeyOpen = false },
            onChanged = { reloadUser() },
        )
    }

    // hasPin comes from the loaded user, so until me() succeeds the dialog treats the account as
    // having no PIN.
    if (pinOpen && chatRepository != null) {
        AccountPinDialog(
            hasPin = user?.hasAccountPin == true,
            repository = chatRepository,
            onDismiss = { pinOpen = false },
            onChanged = { reloadUser() },
        )
    }

    if (confirmDelete) {
        AlertDialog(
            onDismissRequest = { if (!loading) { confirmDelete = false; deleteTyped = "" } },
            title = { Text("Delete account?") },
            text = {
                Column {
                    Text(
                        "This cannot be undone. QualeNo Messenger will:",
                        fontWeight = FontWeight.SemiBold,
                    )
                    Spacer(Modifier.height(8.dp))
                    Text("• Disable the account and clear profile (name, about, photo link)")
                    Text("• Free your username and remove phone / email login")
                    Text("• Clear recovery email and revoke all linked devices / sessions")
                    Text("• Keep chat history on other people’s devices where already delivered")
                    Spacer(Modifier.height(12.dp))
                    Text(
                        "Type DELETE to confirm.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    Spacer(Modifier.height(6.dp))
                    OutlinedTextField(
                        value = deleteTyped,
                        onValueChange = { deleteTyped = it },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !loading,
                        label = { Text("DELETE") },
                        singleLine = true,
                    )
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        if (deleteTyped.trim() == "DELETE") {
                            // The dialog closes and the typed text is cleared before branching.
                            // The trimmed, case-sensitive match means " DELETE " passes but
                            // "delete" does not.
                            confirmDelete = false
                            deleteTyped = ""
                            // The PIN gate is used only when chatRepository exists and the user
                            // reports a PIN; otherwise the delete request is sent straight away.
                            if (chatRepository != null && user?.hasAccountPin == true) {
                                deletePinGate = true
                            } else {
                                loading = true
                                error = null
                                scope.launch {
                                    // On failure the mapped message appears in the screen's error
                                    // text under Account actions; on success the caller's sign-out
                                    // callback runs.
                                    runCatching { authRepository.deleteAccount() }
                                        .onSuccess {
                                            loading = false
                                            onSignOut()
                                        }
                                        .onFailure {
                                            loading = false
                                            error = friendlyDeleteAccountError(it.message)
                                        }
                                }
                            }
                        }
                    },
                    enabled = !loading && deleteTyped.trim() == "DELETE",
                ) {
                    Text(if (loading) "Deleting…" else "Delete")
                }
            },
            dismissButton = {
                TextButton(
                    onClick = { confirmDelete = false; deleteTyped = "" },
                    enabled = !loading,
                ) {
                    Text("Cancel")
                }
            },
        )
    }

    if (deletePinGate && chatRepository != null) {
        // Dismissing only closes the gate and sends no request. onVerified repeats the same delete
        // sequence as the direct path.
        RequireAccountPinDialog(
            repository = chatRepository,
            title = "PIN to delete account",
            onDismiss = { deletePinGate = false },
            onVerified = {
                deletePinGate = false
                loading = true
                error = null
                scope.launch {
                    runCatching { authRepository.deleteAccount() }
                        .onSuccess {
                            loading = false
                            onSignOut()
                        }
                        .onFailure {
                            loading = false
                            error = friendlyDeleteAccountError(it.message)
                        }
                }
            },
        )
    }
}

/** Maps raw API/network text to short user-facing copy for delete-account flow. */
internal fun friendlyDeleteAccountError(raw: String?): String {
    // Null and whitespace-only input both end up empty here and get the generic connection
    // message.
    val msg = raw?.trim().orEmpty()
    if (msg.isEmpty()) {
        return "Could not delete account. Check your connection and try again."
    }
    val lower = msg.lowercase()
    // Matching is a case-insensitive substring check, and the PIN test runs first. For example,
    // "PIN check timeout" maps to the PIN message, not the network one. Any message that matches
    // nothing is returned trimmed but otherwise unchanged.
    return when {
        lower.contains("pin") || lower.contains("two-step") ->
            "Two-step PIN required. Verify your PIN and try again."
        lower.contains("network") || lower.contains("timeout") ->
            "Network error. Try again when you are online."
        else -> msg
    }
}

/**
 * Stateless: the selected value comes from the caller. Choosing an option calls onSelect and does
 * not close the dialog itself. The only button is Cancel, which calls onDismiss.
 */
@Composable
fun AudiencePickerDialog(
    title: String,
    selected: String,
    options: List<Pair<String, String>> = listOf(
        "everyone" to "Everyone",
        "contacts" to "My contacts",
        "nobody" to "Nobody",
    ),
    onDismiss: () -> Unit,
    onSelect: (String) -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column {
                // In each pair, the first part is the value passed to onSelect and compared with
                // selected, and the second part is the label shown.
                options.forEach { (value, label) ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onSelect(value) }
                            .padding(vertical = 6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Also calls onSelect, so tapping the radio itself has the same effect as
                        // tapping the row.
                        RadioButton(
                            selected = selected == value,
                            onClick = { onSelect(value) },
                            colors = RadioButtonDefaults.colors(selectedColor = MaterialTheme.colorScheme.primary),
                        )
                        Text(label, modifier = Modifier.padding(start = 4.dp))
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}
