/*
 * Checks the onboarding choices, saves location, industry slug and day role locally, then sends
 * the privacy profile to the server in a coroutine. Compose states supply every input and receive
 * the loading flag and any error message. onDone runs only after the update succeeds, and the
 * local saves stay even if it fails.
 */
package com.qualeno.messenger.ui.onboarding

import com.qualeno.messenger.data.AuthRepository
import com.qualeno.messenger.data.SettingsPrefs
import com.qualeno.messenger.data.TokenStore
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.CategoryDto
import kotlinx.coroutines.launch

private class SaveOnboardingAction(
    private val tokenStore: TokenStore,
    private val settingsPrefs: SettingsPrefs,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val loading: androidx.compose.runtime.MutableState<Boolean>,
    private val error: androidx.compose.runtime.MutableState<String?>,
    private val country: androidx.compose.runtime.MutableState<String>,
    private val city: androidx.compose.runtime.MutableState<String>,
    private val area: androidx.compose.runtime.MutableState<String>,
    private val sub: androidx.compose.runtime.MutableState<CategoryDto?>,
    private val parent: androidx.compose.runtime.MutableState<com.qualeno.messenger.data.api.CategoryTreeDto?>,
    private val dayRole: androidx.compose.runtime.MutableState<String>,
    private val auth: AuthRepository,
    private val nickname: androidx.compose.runtime.MutableState<String>,
    private val phone: androidx.compose.runtime.MutableState<String>,
    private val visibility: androidx.compose.runtime.MutableState<String>,
    private val onDone: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Loading is raised and the old error cleared first, so a blank country resets loading at
        // once and nothing is saved.
        loading.value = true
        error.value = null
        if (country.value.isBlank()) {
            error.value = "Choose your market country to continue."
            loading.value = false
            return
        }
        // City stays a trimmed string even when empty, while a blank country or area becomes null;
        // "  Oslo " is saved as "Oslo".
        val cityVal = city.value.trim()
        val countryVal = country.value.trim().ifBlank { null }
        val areaVal = area.value.trim().ifBlank { null }
        tokenStore.saveLocation(cityVal, countryVal, areaVal)
        // The subcategory slug wins, then the parent's slug, else null.
        val slug = sub.value?.slug ?: parent.value?.slug
        tokenStore.industrySlug = slug
        settingsPrefs.day1Role = dayRole.value
        scope.launch {
            val result = runCatching {
                // States are read again when the coroutine runs; a blank phone or exactly "+971"
                // is sent as null, and the slug comes back from tokenStore.
                auth.updatePrivacyProfile(
                    nickname = nickname.value.trim(),
                    phone = phone.value.trim().let { if (it.isBlank() || it == "+971") null else it },
                    visibility = visibility.value,
                    countryCode = country.value.trim().ifBlank { null },
                    city = city.value.trim().ifBlank { null },
                    area = area.value.trim().ifBlank { null },
                    industrySlug = tokenStore.industrySlug,
                    onboardingCompleted = true,
                )
            }
            // Loading is cleared on both success and failure.
            loading.value = false
            result.fold(
                onSuccess = { onDone() },
                onFailure = { error.value = ApiError.message(it) },
            )
        }
    }
}
