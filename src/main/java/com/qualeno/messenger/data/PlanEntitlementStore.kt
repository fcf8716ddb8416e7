/*
 * Keeps the user's current plan and its feature flags in a private SharedPreferences file, so they
 * last across app restarts. Every value enters through applyCurrent: refresh fetches the plans
 * catalog and passes it the catalog's current plan, clearToFree passes it a fixed free plan, and
 * applyCurrent hands the entitlements on to applyEntitlements. The setters are private, so these
 * methods are the only writers, and callers only read the properties or ask allowsFullHdCall. Each
 * setter uses apply(), so a new value is readable at once while the disk write finishes in the
 * background.
 */
package com.qualeno.messenger.data

import android.content.Context
import android.content.SharedPreferences
import com.qualeno.messenger.data.api.MessengerApi
import com.qualeno.messenger.data.api.PlanAdsDto
import com.qualeno.messenger.data.api.PlanCurrentDto
import com.qualeno.messenger.data.api.PlanEntitlementsDto
import com.qualeno.messenger.data.api.PlanPrivacyDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PlanEntitlementStore(context: Context) {

    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * Each getter reads prefs on every access instead of caching; the elvis fallback covers the
     * nullable return type of getString, so callers never see null.
     */
    var planSlug: String
        get() = prefs.getString(KEY_SLUG, "free") ?: "free"
        private set(value) {
            prefs.edit().putString(KEY_SLUG, value).apply()
        }
    var planName: String
        get() = prefs.getString(KEY_NAME, "Gemini Free") ?: "Gemini Free"
        private set(value) {
            prefs.edit().putString(KEY_NAME, value).apply()
        }
    var badge: String
        get() = prefs.getString(KEY_BADGE, "none") ?: "none"
        private set(value) {
            prefs.edit().putString(KEY_BADGE, value).apply()
        }
    var dpFrame: String
        get() = prefs.getString(KEY_DP, "none") ?: "none"
        private set(value) {
            prefs.edit().putString(KEY_DP, value).apply()
        }
    /**
     * Ads default to on when nothing is stored, while every privacy flag below defaults to off.
     */
    var adsEnabled: Boolean
        get() = prefs.getBoolean(KEY_ADS, true)
        private set(value) {
            prefs.edit().putBoolean(KEY_ADS, value).apply()
        }

    var secureFlag: Boolean
        get() = prefs.getBoolean(KEY_SECURE, false)
        private set(value) {
            prefs.edit().putBoolean(KEY_SECURE, value).apply()
        }
    var noMediaDownload: Boolean
        get() = prefs.getBoolean(KEY_NO_DL, false)
        private set(value) {
            prefs.edit().putBoolean(KEY_NO_DL, value).apply()
        }
    var cameraBlur: Boolean
        get() = prefs.getBoolean(KEY_BLUR, false)
        private set(value) {
            prefs.edit().putBoolean(KEY_BLUR, value).apply()
        }
    var softWipe: Boolean
        get() = prefs.getBoolean(KEY_WIPE, false)
        private set(value) {
            prefs.edit().putBoolean(KEY_WIPE, value).apply()
        }
    var oneClickDm: Boolean
        get() = prefs.getBoolean(KEY_DM, false)
        private set(value) {
            prefs.edit().putBoolean(KEY_DM, value).apply()
        }
    var autoDelete: Boolean
        get() = prefs.getBoolean(KEY_AUTO_DEL, false)
        private set(value) {
            prefs.edit().putBoolean(KEY_AUTO_DEL, value).apply()
        }

    /**
     * A null plan resets slug and name to the free defaults, and applyEntitlements(null) then
     * turns ads on and every privacy flag off.
     */
    fun applyCurrent(current: PlanCurrentDto?) {
        planSlug = current?.planSlug ?: "free"
        planName = current?.name ?: "Gemini Free"
        applyEntitlements(current?.entitlements)
    }

    fun applyEntitlements(e: PlanEntitlementsDto?) {
        // Only an explicit false turns ads off: a missing ads object or a null enabled gives null
        // != false, which is true.
        adsEnabled = e?.ads?.enabled != false
        badge = e?.badge ?: "none"
        dpFrame = e?.dpFrame ?: "none"
        val privacy = e?.privacy
        // Privacy flags use the opposite rule: each is on only when the server sends true, so a
        // missing privacy block switches all six off.
        secureFlag = privacy?.secureFlag == true
        noMediaDownload = privacy?.noMediaDownload == true
        cameraBlur = privacy?.cameraBlur == true
        softWipe = privacy?.softWipe == true
        oneClickDm = privacy?.oneClickDm == true
        autoDelete = privacy?.autoDelete == true
    }

    /**
     * The network call and the writes run on the IO dispatcher. If plansCatalog throws, nothing is
     * applied, the stored values stay as they were, and the error comes back as a failed Result. A
     * catalog whose current is null resets the store to free.
     */
    suspend fun refresh(api: MessengerApi): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val catalog = api.plansCatalog()
            applyCurrent(catalog.current)
        }
    }

    /**
     * The slug is trimmed and lowercased before matching, so " VIP " qualifies, while "free",
     * "biz_starter" or an unknown slug returns false.
     */
    fun allowsFullHdCall(): Boolean {
        val s = planSlug.trim().lowercase()
        return s == "vip" || s == "shield" || s == "biz_growth" || s == "biz_dominate"
    }

    /**
     * This goes through the same applyCurrent path as server data, so each field is written by its
     * own setter with a separate apply().
     */
    fun clearToFree() {
        applyCurrent(
            PlanCurrentDto(
                planSlug = "free",
                name = "Gemini Free",
                entitlements = PlanEntitlementsDto(
                    badge = "none",
                    dpFrame = "none",
                    ads = PlanAdsDto(enabled = true),
                    privacy = PlanPrivacyDto(
                        secureFlag = false,
                        noMediaDownload = false,
                        cameraBlur = false,
                        softWipe = false,
                        oneClickDm = false,
                        autoDelete = false,
                    ),
                ),
            ),
        )
    }

    companion object {
        private const val PREFS = "messenger_plan_entitlements"
        private const val KEY_SLUG = "plan_slug"
        private const val KEY_NAME = "plan_name"
        private const val KEY_BADGE = "badge"
        private const val KEY_DP = "dp_frame"
        private const val KEY_ADS = "ads_enabled"
        private const val KEY_SECURE = "secure_flag"
        private const val KEY_NO_DL = "no_media_download"
        private const val KEY_BLUR = "camera_blur"
        private const val KEY_WIPE = "soft_wipe"
        private const val KEY_DM = "one_click_dm"
        private const val KEY_AUTO_DEL = "auto_delete"
    }
}
