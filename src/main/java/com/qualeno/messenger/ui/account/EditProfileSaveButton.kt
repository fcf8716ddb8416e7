/*
 * Renders the save text button for profile editing. A click hands the coroutine scope, the
 * repository, the status holders and the state of every field to saveProfile, and the button takes
 * no other action itself. The class implements a RowScope composable type, so an instance can fill
 * a Row-scoped content slot.
 */
package com.qualeno.messenger.ui.account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.AuthRepository

import kotlinx.coroutines.CoroutineScope

/**
 * Every field except fullPhone is a MutableState passed through unchanged, so saveProfile receives
 * the holders themselves and can both read and write them. fullPhone is a String fixed when the
 * button is constructed.
 */
private class EditProfileSaveButton(
    private val scope: CoroutineScope,
    private val saving: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val info: MutableState<String?>,
    private val auth: AuthRepository,
    private val fullPhone: String,
    private val username: MutableState<String>,
    private val name: MutableState<String>,
    private val nickname: MutableState<String>,
    private val about: MutableState<String>,
    private val profileLink: MutableState<String>,
    private val country: MutableState<EditCountryDial>,
    private val city: MutableState<String>,
    private val area: MutableState<String>,
    private val gender: MutableState<String>,
    private val lookingFor: MutableState<String>,
    private val socialPurpose: MutableState<String>,
    private val phoneLocal: MutableState<String>,
    private val loading: MutableState<Boolean>,
) : @Composable RowScope.() -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // loading is never passed to saveProfile and only feeds the enabled check below, which is
        // evaluated again each time the button composes.
        TextButton(
            onClick = {
                saveProfile(
                    scope = scope,
                    saving = saving,
                    error = error,
                    info = info,
                    auth = auth,
                    fullPhone = fullPhone,
                    username = username,
                    name = name,
                    nickname = nickname,
                    about = about,
                    profileLink = profileLink,
                    country = country,
                    city = city,
                    area = area,
                    gender = gender,
                    lookingFor = lookingFor,
                    socialPurpose = socialPurpose,
                    phoneLocal = phoneLocal,
                )
            },
            // Disabled while a save is running or the profile is still loading.
            enabled = !readSaving(saving) && !readLoading(loading),
        ) {
            Text("Сохранить")
        }
    }
}
