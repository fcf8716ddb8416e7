/*
 * Loads the signed-in user's profile from AuthRepository, lets the user edit it in a scrolling
 * Compose form, and writes it back. When the screen enters composition, a LaunchedEffect calls
 * auth.me() and copies the result into local remembered state; parsePhoneIntoFields splits the
 * stored phone into a country entry and a local part. fullPhone joins the two again for display
 * and for saving. save() sets the username first, then sends the other fields through
 * updateProfileFields and reloads the form from the returned profile. The loading, saving and
 * loaded flags control the progress bar and both Save buttons, and the callbacks hand navigation
 * back to the caller.
 */
package com.qualeno.messenger.ui.account

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.text.font.FontWeight
import com.qualeno.messenger.data.AuthRepository
import com.qualeno.messenger.data.api.ApiError
import kotlinx.coroutines.launch

/**
 * Dial codes offered in the country menu and used to parse stored numbers. The first entry is the
 * default country. Matching sorts by code length, so list order only decides between codes of
 * equal length, and no two codes here share a prefix.
 */
internal val EditCountryDials = listOf(
    EditCountryDial("🇦🇪", "AE", "+971", "United Arab Emirates"),
    EditCountryDial("🇵🇰", "PK", "+92", "Pakistan"),
    EditCountryDial("🇮🇳", "IN", "+91", "India"),
    EditCountryDial("🇸🇦", "SA", "+966", "Saudi Arabia"),
    EditCountryDial("🇴🇲", "OM", "+968", "Oman"),
    EditCountryDial("🇶🇦", "QA", "+974", "Qatar"),
    EditCountryDial("🇧🇭", "BH", "+973", "Bahrain"),
    EditCountryDial("🇰🇼", "KW", "+965", "Kuwait"),
    EditCountryDial("🇺🇸", "US", "+1", "United States"),
    EditCountryDial("🇬🇧", "GB", "+44", "United Kingdom"),
    EditCountryDial("🇪🇬", "EG", "+20", "Egypt"),
    EditCountryDial("🇧🇩", "BD", "+880", "Bangladesh"),
)

/**
 * Every navigation callback except onBack defaults to a no-op, so callers can leave out the links
 * they don't support.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EditProfileScreen(
    auth: AuthRepository,
    onBack: () -> Unit,
    onChangeNumber: () -> Unit = {},
    onSecondaryEmail: () -> Unit = {},
    onUsernameAdvanced: () -> Unit = {},
) {
    val scope = rememberCoroutineScope()
    // Starts true so the progress bar shows before the effect's first run.
    var loading by remember { mutableStateOf(true) }
    var saving by remember { mutableStateOf(false) }
    // Stays false if loading fails. This keeps Save disabled, so a form that was never filled
    // can't be sent.
    var loaded by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    var info by remember { mutableStateOf<String?>(null) }

    var name by remember { mutableStateOf("") }
    var nickname by remember { mutableStateOf("") }
    var username by remember { mutableStateOf("") }
    var about by remember { mutableStateOf("") }
    var profileLink by remember { mutableStateOf("") }
    // Nullable and shown read-only. save() never sends it.
    var email by remember { mutableStateOf<String?>(null) }
    var secondaryEmail by remember { mutableStateOf<String?>(null) }
    var city by remember { mutableStateOf("") }
    var area by remember { mutableStateOf("") }
    var gender by remember { mutableStateOf<String?>(null) }
    var lookingFor by remember { mutableStateOf<String?>(null) }
    var socialPurpose by remember { mutableStateOf<String?>(null) }

    // Replaced by the profile's country code or by a dial-code match on the stored phone.
    var country by remember { mutableStateOf(EditCountryDials.first()) }
    var phoneLocal by remember { mutableStateOf("") }
    var countryMenu by remember { mutableStateOf(false) }

    // Splits a stored phone number into the longest matching dial code and the local part.
    fun parsePhoneIntoFields(phone: String?) {
        // Keeps only digits, so a plus sign, spaces and dashes are dropped: "+971 50-123 4567"
        // becomes "971501234567". Null or non-digit input clears the local part and leaves the
        // country unchanged.
        val digits = phone.orEmpty().filter { it.isDigit() }
        if (digits.isBlank()) {
            phoneLocal = ""
            return
        }
        // Longest codes are tried first, so a longer code wins over a shorter code that is its
        // prefix. "+1" has one digit and is tried last, so any digit string starting with 1 that
        // matches nothing longer maps to the United States.
        val sorted = EditCountryDials.sortedByDescending { it.dial.filter { c -> c.isDigit() }.length }
        val matched = sorted.firstOrNull { digits.startsWith(it.dial.filter { c -> c.isDigit() }) }
        if (matched != null) {
            country = matched
            // A zero written after the dial code is dropped: "9710501234567" becomes "0501234567"
            // after the prefix, then "501234567".
            phoneLocal = digits.removePrefix(matched.dial.filter { it.isDigit() }).trimStart('0')
            return
        }
        // No dial code starts with zero, so a zero-led number never matches above. A national
        // number of 9 to 11 digits with a leading zero is taken as United Arab Emirates:
        // "0501234567" has 10 digits and gives country AE with local "501234567".
        if (digits.startsWith("0") && digits.length in 9..11) {
            country = EditCountryDials.first { it.iso == "AE" }
            phoneLocal = digits.trimStart('0')
            return
        }
        // When nothing matches, the country stays as it was and only leading zeros are removed.
        phoneLocal = digits.trimStart('0')
    }

    // Keyed on Unit, so the profile loads once each time the screen enters composition. Loading is
    // cleared on both success and failure, and Save is enabled only after a successful load.
    LaunchedEffect(Unit) {
        loading = true
        error = null
        runCatching { auth.me() }
            .onSuccess { me ->
                name = me.name.orEmpty()
                nickname = me.nickname.orEmpty()
                username = me.username.orEmpty()
                about = me.about.orEmpty()
                profileLink = me.profileLink.orEmpty()
                email = me.email
                secondaryEmail = me.secondaryEmail
                city = me.city.orEmpty()
                area = me.area.orEmpty()
                gender = me.gender
                lookingFor = me.lookingFor
                socialPurpose = me.socialPurpose
                // Runs before parsePhoneIntoFields, so a dial code found in the phone overrides
                // the stored country code. For example, "pk" is uppercased to "PK" and selects
                // Pakistan, but a phone "+971…" then switches to AE. Blank or unlisted codes leave
                // the default.
                me.countryCode
                    ?.uppercase()
                    ?.takeIf { it.isNotBlank() }
                    ?.let { code ->
                        EditCountryDials.firstOrNull { it.iso == code }?.let { country = it }
                    }
                parsePhoneIntoFields(me.phone)
                // Set only on success, which is what enables the Save buttons.
                loaded = true
            }
            .onFailure { error = ApiError.message(it) }
        // Reached after either branch, so the progress bar always stops.
        loading = false
    }

    // Recomputed only when country or phoneLocal changes. Example: Pakistan with " 0300 1234567"
    // is trimmed, loses its leading zero, keeps digits "3001234567", and gives "+923001234567". An
    // empty local part gives "", which save() sends as null.
    val fullPhone = remember(country, phoneLocal) {
        val local = phoneLocal.trim().trimStart('0').filter { it.isDigit() }
        if (local.isBlank()) "" else country.dial + local
    }

    fun save() {
        // Both Save buttons call this. The flag ignores taps while a save coroutine is still
        // running.
        if (saving) return
        saving = true
        error = null
        info = null
        scope.launch {
            // "@alice " becomes "alice". A blank field skips setUsername entirely, so only a
            // non-blank username is ever sent.
            val uname = username.trim().removePrefix("@")
            if (uname.isNotBlank()) {
                // A failure of setUsername is shown and stops the save before the profile update.
                runCatching { auth.setUsername(uname) }.onFailure {
                    error = ApiError.message(it)
                    saving = false
                    return@launch
                }
            }

            // Each text field is trimmed and sent as null when blank. The country code is always
            // sent, and the three chip choices are passed as they stand, including null.
            runCatching {
                auth.updateProfileFields(
                    name = name.trim().takeIf { it.isNotBlank() },
                    nickname = nickname.trim().takeIf { it.isNotBlank() },
                    about = about.trim().takeIf { it.isNotBlank() },
                    profileLink = profileLink.trim().takeIf { it.isNotBlank() },
                    phone = fullPhone.takeIf { it.isNotBlank() },
                    countryCode = country.iso,
                    city = city.trim().takeIf { it.isNotBlank() },
                    area = area.trim().takeIf { it.isNotBlank() },
                    gender = gender,
                    lookingFor = lookingFor,
                    socialPurpose = socialPurpose,
                )
            }.onSuccess { me ->
                info = "Profile saved."
                // The form is refreshed from the returned profile. City, area, emails and the
                // stored country code are not reassigned here, but parsePhoneIntoFields may still
                // change the selected country.
                name = me.name.orEmpty()
                nickname = me.nickname.orEmpty()
                username = me.username.orEmpty()
                about = me.about.orEmpty()
                profileLink = me.profileLink.orEmpty()
                gender = me.gender
                lookingFor = me.lookingFor
                socialPurpose = me.socialPurpose
                parsePhoneIntoFields(me.phone)
            }.onFailure { error = ApiError.message(it) }

            // Runs after the update succeeds or fails. The username failure path resets the flag
            // itself before returning.
            saving = false
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(L.editProfile.tr()) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = L.back.tr())
                    }
                },
                actions = {
                    TextButton(onClick = { save() }, enabled = !saving && !loading && loaded) {
                        Text(L.save.tr())
                    }
                },
            )
        },
    ) { pad ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(pad)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            if (loading) {
                LinearProgressIndicator(Modifier.fillMaxWidth())
            }
            // Each save clears error and info before it starts, so only the latest outcome is
            // shown.
            error?.let {
                Text(it, color = MaterialTheme.colorScheme.error)
            }
            info?.let {
                Text(it, color = MaterialTheme.colorScheme.primary)
            }

            Text("Basic", fontWeight = FontWeight.SemiBold)
            OutlinedTextField(
                value = name,
                onValueChange = { name = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Name") },
                singleLine = true,
            )
            OutlinedTextField(
                value = nickname,
                onValueChange = { nickname = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Nickname") },
                singleLine = true,
            )
            // The "@" is only a visual prefix. save() also strips an "@" the user types.
            OutlinedTextField(
                value = username,
                onValueChange = { username = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Username") },
                leadingIcon = { Text("@") },
                supportingText = {
                    TextButton(onClick = onUsernameAdvanced) {
                        Text("Advanced username options")
                    }
                },
                singleLine = true,
            )
            // The count updates on each keystroke. The field sets no length limit.
            OutlinedTextField(
                value = about,
                onValueChange = { about = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(L.bio.tr()) },
                supportingText = { Text("${about.length} characters") },
                minLines = 2,
            )
            OutlinedTextField(
                value = profileLink,
                onValueChange = { profileLink = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(L.profileLink.tr()) },
                singleLine = true,
            )

            Text("Phone", fontWeight = FontWeight.SemiBold)
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                Box(modifier = Modifier.weight(0.42f)) {
                    // The field is read-only. Tapping it or its arrow opens the country menu, and
                    // its text always reflects the selected entry.
                    OutlinedTextField(
                        value = country.displayLabel(),
                        onValueChange = {},
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { countryMenu = true },
                        label = { Text("Country") },
                        readOnly = true,
                        trailingIcon = {
                            IconButton(onClick = { countryMenu = true }) {
                                Icon(Icons.Filled.ArrowDropDown, contentDescription = null)
                            }
                        },
                        shape = RoundedCornerShape(8.dp),
                    )
                    // Choosing a country replaces only the dial code. phoneLocal is kept, so the
                    // fullPhone preview switches prefix at once.
                    DropdownMenu(expanded = countryMenu, onDismissRequest = { countryMenu = false }) {
                        EditCountryDials.forEach { item ->
                            DropdownMenuItem(
                                text = { Text(item.displayLabel()) },
                                onClick = {
                                    country = item
                                    countryMenu = false
                                },
                            )
                        }
                    }
                }
                // Holds the raw text as typed. Cleaning happens only in fullPhone, which the
                // supporting text previews.
                OutlinedTextField(
                    value = phoneLocal,
                    onValueChange = { phoneLocal = it },
                    modifier = Modifier.weight(0.58f),
                    label = { Text("Phone number") },
                    supportingText = { Text(fullPhone) },
                    singleLine = true,
                )
            }
            // Changing the number goes through the caller's flow. Editing the field above only
            // changes what this screen's save sends.
            TextButton(onClick = onChangeNumber) {
                Text("Change phone number")
            }

            Text("Email", fontWeight = FontWeight.SemiBold)
            // onValueChange ignores input, so the value comes only from the loaded profile.
            OutlinedTextField(
                value = email.orEmpty(),
                onValueChange = {},
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Primary email") },
                readOnly = true,
                supportingText = { Text("Primary email is read-only here.") },
                singleLine = true,
            )
            OutlinedTextField(
                value = secondaryEmail.orEmpty(),
                onValueChange = {},
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Secondary email") },
                readOnly = true,
                singleLine = true,
            )
            // The label depends on whether the loaded secondary email is null or blank. Any change
            // happens through the caller's flow.
            TextButton(onClick = onSecondaryEmail) {
                Text(if (secondaryEmail.isNullOrBlank()) "Add secondary email" else "Change secondary email")
            }

            Text("Find / friends (public)", fontWeight = FontWeight.SemiBold)
            Text(
                "Set so others can filter you in Find. Keep profile Public to appear.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Text("I am", style = MaterialTheme.typography.labelMedium)
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Each chip stores the lowercase key, not the label. onClick only assigns, so the
                // user can switch choices but can't clear one here.
                listOf("female" to "Female", "male" to "Male", "other" to "Other").forEach { (value, label) ->
                    FilterChip(
                        selected = gender == value,
                        onClick = { gender = value },
                        label = { Text(label) },
                    )
                }
            }
            Text("Looking for", style = MaterialTheme.typography.labelMedium)
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Uses the same key scheme as gender, except that "anyone" replaces "other".
                listOf("female" to "Female", "male" to "Male", "anyone" to "Anyone").forEach { (value, label) ->
                    FilterChip(
                        selected = lookingFor == value,
                        onClick = { lookingFor = value },
                        label = { Text(label) },
                    )
                }
            }
            Text("Purpose", style = MaterialTheme.typography.labelMedium)
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The selected key becomes socialPurpose, which save() sends unchanged.
                listOf(
                    "friendship" to "Friendship",
                    "marriage" to "Marriage",
                    "dating" to "Dating",
                    "business" to "Business",
                ).forEach { (value, label) ->
                    FilterChip(
                        selected = socialPurpose == value,
                        onClick = { socialPurpose = value },
                        label = { Text(label) },
                    )
                }
            }

            Text("Location", fontWeight = FontWeight.SemiBold)
            // City and area are trimmed and sent as null when blank. The save response doesn't
            // overwrite them, so the typed text stays.
            OutlinedTextField(
                value = city,
                onValueChange = { city = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("City") },
                singleLine = true,
            )
            OutlinedTextField(
                value = area,
                onValueChange = { area = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Area") },
                singleLine = true,
            )

            Spacer(Modifier.height(8.dp))
            // The label shows the saving text while the save coroutine runs.
            Button(
                onClick = { save() },
                enabled = !saving && !loading && loaded,
                modifier = Modifier.fillMaxWidth().height(48.dp),
            ) {
                Text(if (saving) L.saving.tr() else L.save.tr())
            }
            // Leaves without saving. The edits live only in remembered state, so they are lost
            // once the screen leaves composition.
            OutlinedButton(onClick = onBack, modifier = Modifier.fillMaxWidth()) {
                Text(L.cancel.tr())
            }
        }
    }
}
