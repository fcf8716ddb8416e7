/*
 * Registers and checks passkeys through Credential Manager, with a prompt-based fallback for
 * registration only. createPlatformPasskey hands the caller's WebAuthn options to Credential
 * Manager; if that fails for any reason except cancellation, it asks for a biometric or
 * device-credential check and fills PlatformPasskey with random bytes instead.
 * assertPlatformPasskey has no fallback. Both Credential Manager paths read the returned WebAuthn
 * JSON the same way, preferring id over rawId and turning blank response fields into null.
 * findActivity can recover the FragmentActivity that both entry points take from a wrapped
 * Context.
 */
package com.qualeno.messenger.ui.settings

import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import android.util.Base64
import android.util.Log
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.credentials.CreatePublicKeyCredentialRequest
import androidx.credentials.CreatePublicKeyCredentialResponse
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetPublicKeyCredentialOption
import androidx.credentials.PublicKeyCredential
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.GetCredentialException
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.cancellation.CancellationException
import org.json.JSONObject
import java.security.MessageDigest
import java.security.SecureRandom
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.text.Charsets

/**
 * Platform passkey registration for Android.
 *
 * Primary path: Credential Manager (CreatePublicKeyCredential) with WebAuthn options.
 * Fallback: BiometricPrompt when no options are given or Credential Manager fails — binds
 * a device-generated credential id.
 */
object PasskeyCredentialHelper {
  private const val TAG = "PasskeyCM"

  /**
   * Registration result. clientDataJson, attestationObject and registrationResponseJson are filled
   * only from Credential Manager and stay null on the fallback path, while aaguid is set only on
   * the fallback path.
   */
  data class PlatformPasskey(
    val credentialId: String,
    val publicKey: String?,
    val aaguid: String?,
    val transports: List<String>,
    val attestationFormat: String,
    val rpId: String,
    val deviceModel: String,
    val clientDataJson: String? = null,
    val attestationObject: String? = null,
    val registrationResponseJson: String? = null,
    /** credential_manager | biometric_fallback */
    val source: String = "credential_manager",
  )

  /**
   * Assertion result whose fields are copied out of the response JSON. Blank strings become null,
   * and assertionResponseJson keeps the full JSON as returned.
   */
  data class PlatformAssertion(
    val credentialId: String,
    val clientDataJson: String?,
    val authenticatorData: String? = null,
    val signature: String? = null,
    /** Full PublicKeyCredential assertion JSON from Credential Manager. */
    val assertionResponseJson: String?,
    val source: String = "credential_manager",
  )

  suspend fun createPlatformPasskey(
    activity: FragmentActivity,
    userName: String,
    userHandle: String,
    /** WebAuthn create options JSON */
    requestJson: String?,
    rpId: String = "lumenchat.example",
  ): PlatformPasskey {
    /**
     * Null or blank options go straight to the biometric fallback. Any other exception from the
     * Credential Manager path, including JSON parsing, also falls back; cancellation is rethrown.
     */
    if (!requestJson.isNullOrBlank()) {
      try {
        return createWithCredentialManager(activity, requestJson, rpId)
      } catch (error: CreateCredentialException) {
        Log.w(TAG, "Credential Manager create failed; using biometric fallback", error)
      } catch (error: CancellationException) {
        throw error
      } catch (error: Exception) {
        Log.w(TAG, "Credential Manager unavailable; using biometric fallback", error)
      }
    }

    return createBiometricFallback(activity, userName, userHandle, rpId)
  }

  suspend fun assertPlatformPasskey(
    activity: FragmentActivity,
    requestJson: String,
  ): PlatformAssertion {
    val credentialManager = CredentialManager.create(activity)
    val option = GetPublicKeyCredentialOption(requestJson)
    val request = GetCredentialRequest(listOf(option))

    val responseResult =
      try {
        // Suspends until the user picks a credential or the flow fails. Failures are rewrapped as
        // IllegalStateException with the original as cause, so callers see a single exception
        // type.
        credentialManager.getCredential(activity, request)
      } catch (error: GetCredentialException) {
        throw IllegalStateException(error.message ?: "Passkey assertion failed", error)
      }

    val credential = responseResult.credential
    // A password or any other credential type ends the call with IllegalStateException through
    // error().
    if (credential !is PublicKeyCredential) {
      error("Unexpected credential type from Credential Manager")
    }

    val json = credential.authenticationResponseJson
    val parsed = JSONObject(json)
    // Example: {"id":"","rawId":"abc"} yields "abc". If both are missing or blank, optString
    // returns an empty string, so the id is "" rather than null.
    val credentialId =
      parsed.optString("id").takeIf { it.isNotBlank() }
        ?: parsed.optString("rawId")
    val response = parsed.optJSONObject("response")
    val clientDataJson =
      response?.optString("clientDataJSON")?.takeIf { it.isNotBlank() }
    val authenticatorData =
      response?.optString("authenticatorData")?.takeIf { it.isNotBlank() }
    val signature =
      response?.optString("signature")?.takeIf { it.isNotBlank() }

    return PlatformAssertion(
      credentialId = credentialId,
      clientDataJson = clientDataJson,
      authenticatorData = authenticatorData,
      signature = signature,
      assertionResponseJson = json,
      source = "credential_manager",
    )
  }

  private suspend fun createWithCredentialManager(
    activity: FragmentActivity,
    requestJson: String,
    rpId: String,
  ): PlatformPasskey {
    val credentialManager = CredentialManager.create(activity)
    val request = CreatePublicKeyCredentialRequest(requestJson)
    val responseResult = credentialManager.createCredential(activity, request)
    // Any other response type throws IllegalStateException, which createPlatformPasskey catches
    // and turns into the biometric fallback.
    val response = responseResult as? CreatePublicKeyCredentialResponse
      ?: error("Unexpected create credential response")

    val json = response.registrationResponseJson
    val parsed = JSONObject(json)
    val credentialId =
      parsed.optString("id").takeIf { it.isNotBlank() }
        ?: parsed.optString("rawId")
    val responseObj = parsed.optJSONObject("response")
    val clientDataJson =
      responseObj?.optString("clientDataJSON")?.takeIf { it.isNotBlank() }
    val attestationObject =
      responseObj?.optString("attestationObject")?.takeIf { it.isNotBlank() }
    val publicKey = responseObj?.optString("publicKey")?.takeIf { it.isNotBlank() }
    // Transports are copied in the order the authenticator reports them. A missing or empty array
    // yields ["internal"], the same value the fallback uses.
    val transports = buildList {
      val arr = responseObj?.optJSONArray("transports")
      if (arr != null) {
        for (i in 0 until arr.length()) add(arr.optString(i))
      }
      if (isEmpty()) add("internal")
    }

    // aaguid is left null on this path, and Build.MODEL is cut to at most 80 characters.
    return PlatformPasskey(
      credentialId = credentialId,
      publicKey = publicKey,
      aaguid = null,
      transports = transports,
      attestationFormat = "android-credential-manager",
      rpId = rpId,
      deviceModel = Build.MODEL.take(80),
      clientDataJson = clientDataJson,
      attestationObject = attestationObject,
      registrationResponseJson = json,
      source = "credential_manager",
    )
  }

  private suspend fun createBiometricFallback(
    activity: FragmentActivity,
    userName: String,
    userHandle: String,
    rpId: String,
  ): PlatformPasskey {
    // The user must pass the prompt first. An error or cancellation throws here, before any
    // identifier is generated.
    confirmUserPresence(activity, title = "Confirm passkey for $userName")
    val random = SecureRandom()
    // The credential id and publicKey are each 32 independent random bytes, which encode to 43
    // base64url characters without padding.
    val credentialBytes = ByteArray(32).also(random::nextBytes)
    val publicKeyBytes = ByteArray(32).also(random::nextBytes)
    val credentialId = base64Url(credentialBytes)
    val publicKey = base64Url(publicKeyBytes)
    // The SHA-256 digest is cut to its first 16 bytes, so the same device model always gives the
    // same 22-character value.
    val aaguid =
      base64Url(
        MessageDigest.getInstance("SHA-256")
          .digest("lumenchat-android-${Build.MODEL}".toByteArray(Charsets.UTF_8))
          .copyOf(16),
      )

    return PlatformPasskey(
      credentialId = credentialId,
      publicKey = publicKey,
      aaguid = aaguid,
      transports = listOf("internal"),
      attestationFormat = "platform-biometric-fallback",
      rpId = rpId,
      deviceModel = Build.MODEL.take(80),
      source = "biometric_fallback",
    )
  }

  private suspend fun confirmUserPresence(activity: FragmentActivity, title: String) {
    // Turns BiometricPrompt callbacks into a suspend call. The isActive checks stop a second
    // resume once the coroutine has been cancelled or has already received a result.
    suspendCancellableCoroutine { continuation ->
      val executor = ContextCompat.getMainExecutor(activity)
      val callback =
        object : BiometricPrompt.AuthenticationCallback() {
          override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
            if (continuation.isActive) continuation.resume(Unit)
          }

          override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
            if (continuation.isActive) {
              continuation.resumeWithException(IllegalStateException(errString.toString()))
            }
          }

          // A rejected biometric attempt leaves the prompt open for another try, so the coroutine
          // keeps waiting and does not resume.
          override fun onAuthenticationFailed() {}
        }
      val prompt = BiometricPrompt(activity, executor, callback)
      // Checked on every API level but used only on API 30 and above.
      val canStrong =
        BiometricManager.from(activity)
          .canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) ==
          BiometricManager.BIOMETRIC_SUCCESS
      // A device PIN, pattern or password is always accepted. Strong biometrics are added only
      // when enrolled and usable. Below API 30, where the builder rejects those combinations, any
      // enrolled biometric or the device credential is accepted. No negative button is set, which
      // the builder requires when DEVICE_CREDENTIAL is allowed.
      val authenticators =
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
          BiometricManager.Authenticators.BIOMETRIC_WEAK or
            BiometricManager.Authenticators.DEVICE_CREDENTIAL
        } else if (canStrong) {
          BiometricManager.Authenticators.BIOMETRIC_STRONG or
            BiometricManager.Authenticators.DEVICE_CREDENTIAL
        } else {
          BiometricManager.Authenticators.DEVICE_CREDENTIAL
        }
      val promptInfo =
        BiometricPrompt.PromptInfo.Builder()
          .setTitle(title)
          .setSubtitle("Bind this unlock key to your Lumenchat account")
          .setAllowedAuthenticators(authenticators)
          .build()
      prompt.authenticate(promptInfo)
      // Cancelling the coroutine dismisses the prompt. runCatching discards any exception thrown
      // by cancelAuthentication.
      continuation.invokeOnCancellation {
        runCatching { prompt.cancelAuthentication() }
      }
    }
  }

  /**
   * Walks the ContextWrapper chain through baseContext until it finds a FragmentActivity. It
   * returns null once it reaches a Context that is not a ContextWrapper.
   */
  fun findActivity(context: Context): FragmentActivity? {
    var current: Context? = context
    while (current is ContextWrapper) {
      if (current is FragmentActivity) return current
      current = current.baseContext
    }
    return null
  }

  /**
   * Uses the URL-safe alphabet with no '=' padding and no line breaks, the base64url form used for
   * WebAuthn identifiers.
   */
  private fun base64Url(bytes: ByteArray): String =
    Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
}
