/*
 * Wraps the messenger API for sign-in, registration, one-time codes, security settings, profile
 * editing and account teardown, and keeps TokenStore in step with what the server returns. Each
 * public network call goes through runApi, so any failure other than cancellation reaches callers
 * as an Exception carrying ApiError.message text, with the original error as its cause. The four
 * sign-in paths share one order: store the token, then email, phone and userId, clear the
 * companion flag, then report the device. Local teardown always goes through clearLocalSession,
 * reached from validateSession on 401/403, from logout, and from the delete and deactivate paths.
 */
package com.qualeno.messenger.data

import android.os.Build

import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.ChangePhoneBody
import com.qualeno.messenger.data.api.ChangePhoneVerifyBody
import com.qualeno.messenger.data.api.ContactCardResponse
import com.qualeno.messenger.data.api.DeviceBody
import com.qualeno.messenger.data.api.EmailBody
import com.qualeno.messenger.data.api.GoogleAuthBody
import com.qualeno.messenger.data.api.LoginBody
import com.qualeno.messenger.data.api.MeResponse
import com.qualeno.messenger.data.api.MessageResponse
import com.qualeno.messenger.data.api.MessengerApi
import com.qualeno.messenger.data.api.MessengerUserDto
import com.qualeno.messenger.data.api.NewDeviceNotifyBody
import com.qualeno.messenger.data.api.PrivacyOnboardingBody
import com.qualeno.messenger.data.api.OtpRequestResponse
import com.qualeno.messenger.data.api.ProfileBody
import com.qualeno.messenger.data.api.RegisterBody
import com.qualeno.messenger.data.api.RegisterPhoneBody
import com.qualeno.messenger.data.api.ResetPasswordBody
import com.qualeno.messenger.data.api.ResolveContactLinkResponse
import com.qualeno.messenger.data.api.SecondaryEmailBody
import com.qualeno.messenger.data.api.SecondaryEmailResult
import com.qualeno.messenger.data.api.SecondaryEmailVerifyBody
import com.qualeno.messenger.data.api.SecurityHistoryDismissResponse
import com.qualeno.messenger.data.api.SecurityHistoryResponse
import com.qualeno.messenger.data.api.SecuritySessionsResponse
import com.qualeno.messenger.data.api.SetPasswordBody
import com.qualeno.messenger.data.api.TwoStepDto
import com.qualeno.messenger.data.api.TwoStepUpdateBody
import com.qualeno.messenger.data.api.UsernameBody
import com.qualeno.messenger.data.api.UsernameCheckResponse
import com.qualeno.messenger.data.api.UsernameProfileResponse
import com.qualeno.messenger.data.api.UsernameSetResponse
import com.qualeno.messenger.data.api.VerifyOtpBody
import com.qualeno.messenger.data.api.VerifyOtpResponse
import com.qualeno.messenger.data.api.toSecondaryEmailResult

import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * diskCache and messageOutbox may be null; clearLocalSession then skips them, so only the token
 * store is wiped.
 */
class AuthRepository(
    private val api: MessengerApi,
    private val tokenStore: TokenStore,
    private val diskCache: MessengerDiskCache? = null,
    private val messageOutbox: MessageOutbox? = null,
    /** Extra cleanup run whenever the local session is cleared; failures are ignored. */
    private val onClearLocalData: (() -> Unit)? = null,
) {
    /**
     * A purely local check. A token of only whitespace counts as signed out, and a stored token
     * the server no longer accepts still counts as signed in until validateSession runs.
     */
    fun isLoggedIn(): Boolean = !tokenStore.token.isNullOrBlank()

    /**
     * Only the callback is wrapped in runCatching. A throw from the disk cache or outbox clearing
     * reaches the caller, and by then the token is already gone because it is cleared first.
     */
    private fun clearLocalSession() {
        tokenStore.clear()
        diskCache?.clearAll()
        messageOutbox?.clearAllBlocking()
        runCatching { onClearLocalData?.invoke() }
    }

    /**
     * The email is trimmed for the request, but the password is sent as typed. If the reply has no
     * email, the stored email falls back to the argument.
     */
    suspend fun login(email: String, password: String): MessengerUserDto = runApi {
        val response = api.login(LoginBody(email = email.trim(), password = password))
        tokenStore.token = response.token
        tokenStore.email = response.user.email ?: email
        tokenStore.phone = response.user.phone
        tokenStore.userId = response.user.id
        tokenStore.isCompanion = false
        // The device report runs after the session is stored, and its failures are swallowed, so
        // the login result never depends on it.
        reportNewDeviceLoginQuietly()
        response.user
    }

    /**
     * Nothing is written to the token store here. Registration only asks the server to send a
     * code, and the session begins when a verify call succeeds.
     */
    suspend fun register(
        email: String,
        password: String,
        phone: String? = null,
        name: String? = null,
    ): OtpRequestResponse =
        runApi {
            // passwordConfirmation repeats the password. Blank optional fields are sent as null.
            api.register(
                RegisterBody(
                    email = email.trim(),
                    password = password,
                    passwordConfirmation = password,
                    phone = phone?.trim()?.takeIf { it.isNotBlank() },
                    name = name?.trim()?.takeIf { it.isNotBlank() },
                ),
            )
        }

    /**
     * The phone is trimmed but not blank-checked, so a blank phone is sent as an empty string,
     * while a blank name becomes null.
     */
    suspend fun registerPhone(phone: String, name: String? = null): OtpRequestResponse = runApi {
        api.registerPhone(
            RegisterPhoneBody(
                phone = phone.trim(),
                name = name?.trim()?.takeIf { it.isNotBlank() },
            ),
        )
    }

    /**
     * The same EmailBody carries either an email or a phone, and purpose defaults to "login".
     * forgotPassword uses "reset".
     */
    suspend fun requestOtp(email: String, purpose: String = "login"): OtpRequestResponse = runApi {
        api.requestOtp(EmailBody(email = email.trim(), purpose = purpose))
    }

    /**
     * Same endpoint and body type as requestOtp, with only the phone field set.
     */
    suspend fun requestOtpPhone(phone: String, purpose: String = "login"): OtpRequestResponse =
        runApi {
            api.requestOtp(EmailBody(phone = phone.trim(), purpose = purpose))
        }

    /**
     * The returned user takes hasPassword from the top-level reply field when present. For
     * example, a reply hasPassword of false overrides a user.hasPassword of true, and a null keeps
     * the user's own value.
     */
    suspend fun verifyOtp(email: String, code: String, purpose: String = "login"): MessengerUserDto =
        runApi {
            val response =
                api.verifyOtp(
                    VerifyOtpBody(
                        email = email.trim(),
                        code = code.trim(),
                        purpose = purpose,
                    ),
                )
            tokenStore.token = response.token
            tokenStore.email = response.user.email ?: email
            tokenStore.phone = response.user.phone
            tokenStore.userId = response.user.id
            tokenStore.isCompanion = false
            reportNewDeviceLoginQuietly()
            response.user.copy(hasPassword = response.hasPassword ?: response.user.hasPassword)
        }

    /**
     * Phone falls back to the argument when the reply has none. Email is stored straight from the
     * reply, so a phone-only account stores null.
     */
    suspend fun verifyOtpPhone(phone: String, code: String, purpose: String = "login"): MessengerUserDto =
        runApi {
            val cleanPhone = phone.trim()
            val cleanCode = code.trim()
            val response = api.verifyOtp(VerifyOtpBody(phone = cleanPhone, code = cleanCode, purpose = purpose))
            tokenStore.token = response.token
            tokenStore.email = response.user.email
            tokenStore.phone = response.user.phone ?: phone
            tokenStore.userId = response.user.id
            tokenStore.isCompanion = false
            reportNewDeviceLoginQuietly()
            response.user
        }

    /**
     * Only asks for a code. The stored phone changes in confirmChangePhone once the code is
     * accepted.
     */
    suspend fun requestChangePhone(phone: String): OtpRequestResponse = runApi {
        api.requestChangePhone(ChangePhoneBody(phone.trim()))
    }

    /**
     * The stored phone comes from the confirmed reply, or from the argument if the reply omits it.
     */
    suspend fun confirmChangePhone(phone: String, code: String): MeResponse = runApi {
        val clean = phone.trim()
        api.confirmChangePhone(ChangePhoneVerifyBody(phone = clean, code = code.trim())).also { me ->
            tokenStore.phone = me.user.phone ?: phone
        }
    }

    suspend fun requestSecondaryEmail(email: String): OtpRequestResponse = runApi {
        api.requestSecondaryEmail(SecondaryEmailBody(email.trim()))
    }

    /**
     * A reply without an email leaves the stored email untouched rather than clearing it.
     */
    suspend fun confirmSecondaryEmail(email: String, code: String): MessengerUserDto = runApi {
        api.confirmSecondaryEmail(SecondaryEmailVerifyBody(email = email.trim(), code = code.trim())).user.also {
            tokenStore.email = it.email ?: tokenStore.email
        }
    }

    /**
     * Hits the same endpoint as confirmSecondaryEmail but returns the whole reply mapped by
     * toSecondaryEmailResult instead of just the user.
     */
    suspend fun verifySecondaryEmailCode(email: String, code: String): SecondaryEmailResult = runApi {
        api.confirmSecondaryEmail(SecondaryEmailVerifyBody(email = email.trim(), code = code.trim())).also {
            // As in confirmSecondaryEmail, a reply without an email keeps the stored one.
            tokenStore.email = it.user.email ?: tokenStore.email
        }.toSecondaryEmailResult()
    }

    /**
     * The token store is not changed when the secondary email is removed.
     */
    suspend fun removeSecondaryEmail(): SecondaryEmailResult = runApi {
        api.removeSecondaryEmail().toSecondaryEmailResult()
    }

    /**
     * Email and phone are stored exactly as returned, nulls included, since there is no typed
     * value to fall back on.
     */
    suspend fun googleSignIn(idToken: String): MessengerUserDto = runApi {
        val response = api.googleAuth(GoogleAuthBody(idToken))
        tokenStore.token = response.token
        tokenStore.email = response.user.email
        tokenStore.phone = response.user.phone
        tokenStore.userId = response.user.id
        tokenStore.isCompanion = false
        reportNewDeviceLoginQuietly()
        response.user
    }

    /**
     * The security history, sessions and revoke calls are plain pass-throughs that change no local
     * state.
     */
    suspend fun securityHistory(): SecurityHistoryResponse = runApi {
        api.securityHistory()
    }

    suspend fun dismissSecurityHistory(id: Long): SecurityHistoryDismissResponse = runApi {
        api.dismissSecurityHistory(id)
    }

    suspend fun securitySessions(): SecuritySessionsResponse = runApi {
        api.securitySessions()
    }

    suspend fun revokeSecuritySession(id: Long): MessageResponse = runApi {
        api.revokeSecuritySession(id)
    }

    /**
     * Null when the reply carries no two-step block.
     */
    suspend fun getTwoStep(): TwoStepDto? = runApi {
        api.getTwoStep().twoStep
    }

    /**
     * Only the login-alert flag is sent. The result is the server's updated two-step settings.
     */
    suspend fun updateLoginAlerts(enabled: Boolean): TwoStepDto? = runApi {
        api.updateTwoStep(TwoStepUpdateBody(enabled)).twoStep
    }

    /**
     * The label is the device model cut to 80 characters, or "Android device" when the model is
     * null or blank. For example, a 100-character model string is sent as its first 80 characters.
     * Every failure is swallowed so a sign-in never fails because of this report.
     */
    private suspend fun reportNewDeviceLoginQuietly() {
        runCatching {
            val label = (Build.MODEL?.take(80)?.takeIf { it.isNotBlank() } ?: "Android device")
            api.notifyNewDevice(NewDeviceNotifyBody(label))
        }
    }

    /**
     * Returns the reply's debugCode, which is null when the server sends none.
     */
    suspend fun forgotPassword(email: String): String? = runApi {
        api.forgotPassword(EmailBody(email = email.trim(), purpose = "reset")).debugCode
    }

    /**
     * Email and code are trimmed, the password is not, and the confirmation repeats it. The reply
     * is discarded.
     */
    suspend fun resetPassword(email: String, code: String, password: String): Unit = runApi {
        api.resetPassword(
            ResetPasswordBody(
                email = email.trim(),
                code = code.trim(),
                password = password,
                passwordConfirmation = password,
            ),
        )
    }

    /**
     * hasPassword is forced to true on the returned user whatever the reply said.
     */
    suspend fun setPassword(password: String): MessengerUserDto = runApi {
        api.setPassword(SetPasswordBody(password = password, passwordConfirmation = password)).user.copy(hasPassword = true)
    }

    /**
     * userId is always overwritten. Phone, email and username keep their stored values when the
     * reply has none. The display name prefers a non-blank name, then a non-blank nickname, then
     * the stored one: name "" with nickname "Kit" stores "Kit".
     */
    suspend fun me(): MessengerUserDto = runApi {
        val user = api.me().user
        tokenStore.userId = user.id
        tokenStore.phone = user.phone ?: tokenStore.phone
        tokenStore.email = user.email ?: tokenStore.email
        tokenStore.displayName =
            user.name?.takeIf { it.isNotBlank() }
                ?: user.nickname?.takeIf { it.isNotBlank() }
                ?: tokenStore.displayName
        tokenStore.username = user.username?.takeIf { it.isNotBlank() } ?: tokenStore.username
        user
    }

    /** Profile labels kept in the token store, available without a network call. */
    fun cachedMeHints(): CachedMeHints = CachedMeHints(
        displayName = tokenStore.displayName,
        username = tokenStore.username,
        phone = tokenStore.phone,
        email = tokenStore.email,
    )

    /**
     * Mirrors the token store as read at call time. Any field may be null, for example before the
     * first me() call.
     */
    data class CachedMeHints(
        val displayName: String?,
        val username: String?,
        val phone: String?,
        val email: String?,
    )

    suspend fun checkUsername(username: String): UsernameCheckResponse = runApi {
        api.checkUsername(username.trim().removePrefix("@"))
    }

    suspend fun setUsername(username: String): UsernameSetResponse = runApi {
        api.setUsername(UsernameBody(username.trim().removePrefix("@")))
    }

    suspend fun profileByUsername(username: String): UsernameProfileResponse = runApi {
        api.profileByUsername(username.trim().removePrefix("@"))
    }

    suspend fun contactCard(): ContactCardResponse = runApi {
        api.contactCard()
    }

    /**
     * Only surrounding whitespace is removed. The query is otherwise passed through unchanged.
     */
    suspend fun resolveContactLink(q: String): ResolveContactLinkResponse = runApi {
        api.resolveContactLink(q.trim())
    }

    /**
     * A null about stays null, but a blank about is trimmed to an empty string and sent. The name
     * is sent even when blank. The token store is not touched.
     */
    suspend fun updateProfile(name: String, about: String? = null): MessengerUserDto = runApi {
        api.updateProfile(ProfileBody(name = name.trim(), about = about?.trim())).user
    }

    suspend fun updateProfileFields(
        name: String? = null,
        nickname: String? = null,
        about: String? = null,
        profileLink: String? = null,
        phone: String? = null,
        countryCode: String? = null,
        city: String? = null,
        area: String? = null,
        gender: String? = null,
        lookingFor: String? = null,
        socialPurpose: String? = null,
        birthYear: Int? = null,
    ): MessengerUserDto = runApi {
        // Each text field is trimmed and a blank one becomes null, so a blank argument is sent
        // exactly like an omitted one. birthYear is passed as given.
        val body = ProfileBody(
            name = name?.trim()?.takeIf { it.isNotBlank() },
            nickname = nickname?.trim()?.takeIf { it.isNotBlank() },
            about = about?.trim()?.takeIf { it.isNotBlank() },
            profileLink = profileLink?.trim()?.takeIf { it.isNotBlank() },
            phone = phone?.trim()?.takeIf { it.isNotBlank() },
            countryCode = countryCode?.trim()?.takeIf { it.isNotBlank() },
            city = city?.trim()?.takeIf { it.isNotBlank() },
            area = area?.trim()?.takeIf { it.isNotBlank() },
            gender = gender?.trim()?.takeIf { it.isNotBlank() },
            lookingFor = lookingFor?.trim()?.takeIf { it.isNotBlank() },
            socialPurpose = socialPurpose?.trim()?.takeIf { it.isNotBlank() },
            birthYear = birthYear,
        )
        // Phone and email are written back only when the reply has them, so a null in the reply
        // keeps the stored value.
        api.updateProfile(body).user.also { user ->
            tokenStore.phone = user.phone ?: tokenStore.phone
            tokenStore.email = user.email ?: tokenStore.email
        }
    }

    /**
     * Both values are sent untrimmed and exactly as given, nulls included.
     */
    suspend fun updateAbout(about: String?, profileLink: String?): MessengerUserDto = runApi {
        api.updateProfile(ProfileBody(about = about, profileLink = profileLink)).user
    }

    suspend fun updateLocationProfile(
        city: String?,
        countryCode: String? = null,
        area: String? = null,
    ): MessengerUserDto = runApi {
        // The location fields are passed through without trimming or blank checks.
        api.updateProfile(
            ProfileBody(
                countryCode = countryCode,
                city = city,
                area = area,
            ),
        ).user
    }

    suspend fun updatePrivacyProfile(
        nickname: String,
        phone: String? = null,
        visibility: String,
        countryCode: String? = null,
        city: String? = null,
        area: String? = null,
        industrySlug: String? = null,
        statusPrivacy: String? = null,
        ageConfirmed: Boolean = true,
        onboardingCompleted: Boolean? = null,
    ): MessengerUserDto = runApi {
        // The trimmed nickname fills both name and nickname. discoverable is always sent as true,
        // and onboardingCompleted goes out as onboardingDone.
        api.updateProfile(
            ProfileBody(
                name = nickname.trim(),
                nickname = nickname.trim(),
                phone = phone,
                visibility = visibility,
                statusPrivacy = statusPrivacy,
                countryCode = countryCode,
                city = city,
                area = area,
                industrySlug = industrySlug,
                discoverable = true,
                ageConfirmed = ageConfirmed,
                onboardingDone = onboardingCompleted,
            ),
        ).user.also {
            // Only the phone is written back, and only when the reply includes one.
            tokenStore.phone = it.phone ?: tokenStore.phone
        }
    }

    /** Sends the onboarding profile once and marks onboarding done; blank optional fields go as null. */
    suspend fun completePrivacyOnboarding(
        role: String,
        nickname: String,
        phone: String,
        displayName: String,
        visibilityTier: String,
        ageConfirmed: Boolean,
        countryCode: String? = null,
        city: String? = null,
        area: String? = null,
        categoryId: Long? = null,
        subCategoryId: Long? = null,
    ): MessengerUserDto = runApi {
        // A blank phone is sent as null. The display name and nickname are trimmed but sent even
        // when blank, and the location and category values go as given.
        api.completePrivacyOnboarding(
            PrivacyOnboardingBody(
                role = role,
                nickname = nickname.trim(),
                phone = phone.trim().takeIf { it.isNotBlank() },
                name = displayName.trim(),
                visibility = visibilityTier,
                ageConfirmed = ageConfirmed,
                countryCode = countryCode,
                city = city,
                area = area,
                categoryId = categoryId,
                subCategoryId = subCategoryId,
            ),
        ).user.also {
            tokenStore.phone = it.phone ?: tokenStore.phone
        }
    }

    suspend fun updateVisibility(visibility: String): MessengerUserDto =
        runApi {
            // Case-insensitive match on "public". Any other value maps to "private": "PUBLIC"
            // becomes "public", while "friends" or "" become "private".
            val mapped = if (visibility.equals("public", true)) "public" else "private"
            api.updateProfile(ProfileBody(visibility = mapped)).user
        }

    /** Only HTTP 401/403 invalidate the session; other failures keep it. */
    suspend fun validateSession(): Boolean {
        // Without a token it returns false at once and makes no network call.
        if (!isLoggedIn()) return false
        // me() refreshes the stored profile on success. Its failures arrive wrapped by runApi, so
        // the HttpException is looked for both on the error and on its cause.
        runCatching { me() }.fold(
            onSuccess = { return true },
            onFailure = { error ->
                val code = (error as? HttpException ?: error.cause as? HttpException)?.code()
                if (code == 401 || code == 403) {
                    // The local session is wiped before reporting false, so isLoggedIn is false
                    // afterwards.
                    clearLocalSession()
                    return false
                }
                return true
            },
        )
    }

    suspend fun logout() {
        // The push device leaves the account while the session still authorises it (clearing
        // drops the FCM token that the sign-out's PushRegistrar.unregister would send).
        runCatching { tokenStore.fcmToken?.let { api.unregisterDevice(DeviceBody(token = it)) } }
        // A failed server logout is ignored, so the local session is always cleared.
        runCatching { api.logout() }
        clearLocalSession()
    }

    suspend fun deleteAccount() {
        // The API is called directly rather than through runApi, so the raw HttpException stays
        // visible to the check below.
        try {
            api.deleteAccount()
            clearLocalSession()
        } catch (e: Exception) {
            // Treated as already gone: any 403, or any error whose message mentions "deleted". In
            // both cases local data is cleared and the call returns normally.
            val authFailure =
                (e as? HttpException)?.code() == 403 ||
                    ApiError.message(e).contains("deleted", ignoreCase = true)
            if (authFailure) {
                clearLocalSession()
                return
            }
            // Other failures are rethrown in the same message-plus-cause shape that runApi
            // produces.
            throw Exception(ApiError.message(e), e)
        }
    }

    suspend fun deactivateAccount() {
        try {
            api.deactivateAccount()
            clearLocalSession()
        } catch (e: Exception) {
            // Stricter than deleteAccount: the error must be a 403 and also mention "deactivat",
            // which matches both "deactivated" and "deactivation".
            val authFailure =
                (e as? HttpException)?.code() == 403 &&
                    ApiError.message(e).contains("deactivat", ignoreCase = true)
            if (authFailure) {
                clearLocalSession()
                return
            }
            throw Exception(ApiError.message(e), e)
        }
    }

    /**
     * Every failure except cancellation leaves here as a plain Exception whose message comes from
     * ApiError.message and whose cause is the original error, so callers see one message shape.
     */
    private inline fun <T> runApi(block: () -> T): T =
        try {
            // Because runApi is inline, block can call the suspending API methods directly from
            // the suspending caller.
            block()
        } catch (e: CancellationException) {
            // Cancellation is rethrown untouched so coroutine cancellation is not turned into an
            // ordinary error message.
            throw e
        } catch (e: Exception) {
            throw Exception(ApiError.message(e), e)
        }
}
