/*
 * Supplies a fixed plans catalog plus two text helpers for plan screens. catalog builds six plans:
 * free, vip and shield in the "personal" section, and biz_starter, biz_growth and biz_dominate in
 * "business", each in AED per month. footerHonesty chooses between a footer from the server and
 * FOOTER. subscribeFailMessage turns a subscribe error into user-facing text.
 */
package com.qualeno.messenger.data

import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.PlanCurrentDto
import com.qualeno.messenger.data.api.PlanDto
import com.qualeno.messenger.data.api.PlansCatalogResponse

/**
 * Fixed local catalog. Its current plan is always "free" with rail "sandbox", and each
 * catalog() call builds a new response.
 */
object PlansSandboxCatalog {

    /**
     * Used both as this catalog's footer and as the fallback in footerHonesty.
     */
    const val FOOTER = "Plans · sandbox until live billing."

    /**
     * In each PlanDto, the number after section and the trailing boolean are passed by position,
     * not by name. Their meaning therefore depends on PlanDto's parameter order, and reordering
     * that constructor would shift them without an error.
     */
    fun catalog(): PlansCatalogResponse = PlansCatalogResponse(
        plans = listOf(
            PlanDto(
                slug = "free",
                name = "Gemini Free",
                section = "personal",
                0.0,
                currency = "AED",
                interval = "month",
                tagline = "Full chat · ads on",
                features = listOf(
                    "Chat, calls, Rooms, Market browse",
                    "10 intro DMs / day without a friend request",
                    "Ads on feed / list (rate-limited)",
                    "No VIP badge or DP frame",
                ),
                false,
            ),
            PlanDto(
                slug = "vip",
                name = "Gemini VIP",
                section = "personal",
                4.0,
                currency = "AED",
                interval = "month",
                tagline = "No ads · VIP badge · DP frame",
                features = listOf(
                    "No ads on personal surfaces",
                    "VIP badge + DP frame",
                    "25 intro DMs / day · Direct message",
                    "Small Cloud quota bump (soft)",
                ),
                false,
            ),
            PlanDto(
                slug = "shield",
                name = "Gemini Shield",
                section = "personal",
                30.0,
                currency = "AED",
                interval = "month",
                tagline = "Verified · privacy vault · anti-leak",
                features = listOf(
                    "Shield tick after soft KYC or admin",
                    "No screenshots (OEM partial)",
                    "No media download in chat",
                    "One-click soft clear history",
                    "50 intro DMs / day",
                ),
                false,
            ),
            PlanDto(
                slug = "biz_starter",
                name = "Gemini Biz Starter",
                section = "business",
                300.0,
                currency = "AED",
                interval = "month",
                tagline = "Ads + broadcast bundles · shop tools",
                features = listOf(
                    "50k ad impressions / mo",
                    "5k broadcast recipients / mo",
                    "3 staff seats",
                    "My Shop / catalog tools",
                ),
                false,
            ),
            PlanDto(
                slug = "biz_growth",
                name = "Gemini Biz Growth",
                section = "business",
                1000.0,
                currency = "AED",
                interval = "month",
                tagline = "More reach · CRM lite · verified biz",
                features = listOf(
                    "250k ad impressions / mo",
                    "25k broadcast recipients",
                    "10 staff seats",
                    "CRM lite · Biz verified badge",
                ),
                false,
            ),
            PlanDto(
                slug = "biz_dominate",
                name = "Gemini Biz Dominate",
                section = "business",
                5000.0,
                currency = "AED",
                interval = "month",
                tagline = "Advanced · guaranteed enquiry SLA",
                features = listOf(
                    "1M ad impressions / mo",
                    "100k broadcast recipients",
                    "50 staff seats",
                    "Guaranteed enquiry SLA (ops contract)",
                ),
                false,
            ),
        ),
        current = PlanCurrentDto(
            planSlug = "free",
            section = "personal",
            name = "Gemini Free",
            status = "active",
            rail = "sandbox",
        ),
        footer = FOOTER,
        paymentsSandbox = false,
        payoutGated = false,
    )

    /**
     * A null or blank input, or any text containing "Dual GO" or "WhatsApp Pay" in any letter
     * case, gives FOOTER; anything else is returned unchanged. For example, null gives FOOTER,
     * "pay with whatsapp pay" gives FOOTER, and "Billed monthly" stays as it is.
     */
    fun footerHonesty(raw: String?): String {
        val t = raw.orEmpty()
        if (t.isNotBlank() &&
            !t.contains("Dual GO", ignoreCase = true) &&
            !t.contains("WhatsApp Pay", ignoreCase = true)
        ) {
            return t
        }
        return FOOTER
    }

    /**
     * HTTP 404 and 501 both give the fixed sandbox notice; every other result from
     * ApiError.httpCode uses ApiError.message for the same throwable.
     */
    fun subscribeFailMessage(throwable: Throwable): String =
        when (ApiError.httpCode(throwable)) {
            404, 501 -> "Billing not live yet — sandbox catalog only."
            else -> ApiError.message(throwable)
        }
}
