/*
 * Fixed catalog of partner portal entries, each pairing an id and display texts with one of the
 * URL constants; all lists them as shop, humsafer, experts, education.
 */
package com.qualeno.messenger.apps

object PartnerPortals {
    const val SHOP_URL = "https://partner-shop.example/shop"
    const val HUMSAFER_URL = "https://partner-shop.example/hamsafar"
    const val EXPERTS_URL = "https://partner-shop.example/beauty/"
    const val EDUCATION_URL = "https://learning-portal.example"

    val shop = PartnerPortalSpec(
        id = "shop",
        title = "Shop",
        subtitle = "Partner shop · in app",
        url = SHOP_URL,
    )

    val humsafer = PartnerPortalSpec(
        id = "humsafer",
        title = "Humsafer",
        subtitle = "Travel companions · in app",
        url = HUMSAFER_URL,
    )

    val experts = PartnerPortalSpec(
        id = "experts",
        title = "Experts",
        subtitle = "Beauty · salon · in app",
        url = EXPERTS_URL,
    )

    val education = PartnerPortalSpec(
        id = "education",
        title = "Education",
        subtitle = "Learning portal · in app",
        url = EDUCATION_URL,
    )

    /**
     * The prefetch worker walks this list, so a new portal must be added here too or it will not
     * be fetched.
     */
    val all = listOf(shop, humsafer, experts, education)
}
