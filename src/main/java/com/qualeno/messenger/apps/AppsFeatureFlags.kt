/*
 * Holds the string keys for app and me.* panel flags, a default state for each key, and the rules
 * for combining those defaults with a remote map. Callers pass a remote map to merge to get the
 * effective flags, then read single flags with state. state falls back to the defaults and then to
 * OFF.
 */
package com.qualeno.messenger.apps

/**
 * Default app and `me.*` panel flags, merged with remote values.
 */
object AppsFeatureFlags {

    /**
     * Each key here appears exactly once in playFreezeCore, so every listed key has a default.
     */
    object Keys {
        const val BOOK_SERVICES = "apps.book_services"
        const val MARKET = "apps.market"
        const val RFQ = "apps.rfq"
        const val LIPSLAY = "apps.lipslay"
        const val EDUCATION_AI = "apps.education_ai"
        const val HUMSAFER = "apps.humsafer"
        const val EXPERTS = "apps.experts"
        const val SHOP_BY_MARKET = "apps.shop_by_market"
        const val SHOP = "apps.shop"
        const val TV_BOX = "apps.tv_box"
        const val MY_ORDERS = "apps.my_orders"
        const val APPS_ORDERS_BAR = "apps.orders_bar"
        const val ME_REGISTER_MARKET = "me.register_market"
        const val ME_SERVICES_DASHBOARD = "me.services_dashboard"
        const val ME_ORDERS = "me.orders"
    }

    private val playFreezeCore = mapOf(
        Keys.BOOK_SERVICES to AppsFlagState.OFF,
        Keys.MARKET to AppsFlagState.OFF,
        Keys.RFQ to AppsFlagState.OFF,
        Keys.LIPSLAY to AppsFlagState.OFF,
        Keys.EDUCATION_AI to AppsFlagState.OFF,
        Keys.HUMSAFER to AppsFlagState.OFF,
        Keys.EXPERTS to AppsFlagState.OFF,
        Keys.SHOP_BY_MARKET to AppsFlagState.OFF,
        Keys.SHOP to AppsFlagState.ON,
        Keys.TV_BOX to AppsFlagState.OFF,
        Keys.MY_ORDERS to AppsFlagState.OFF,
        Keys.APPS_ORDERS_BAR to AppsFlagState.OFF,
        Keys.ME_REGISTER_MARKET to AppsFlagState.OFF,
        Keys.ME_SERVICES_DASHBOARD to AppsFlagState.OFF,
        Keys.ME_ORDERS to AppsFlagState.OFF,
    )

    /** Only [Keys.SHOP] is ON by default; remote values override. */
    val playFreezeDefaults: Map<String, AppsFlagState> = playFreezeCore

    private val debugUnlocks: Map<String, AppsFlagState> = emptyMap()

    const val SHOP_URL = "https://partner-shop.example/beauty/dubai"
    const val LIPSLAY_URL = "https://partner-shop.example"

    /**
     * Remote entries replace defaults with the same key and may add keys not in Keys. For example,
     * remote {apps.market: ON} gives the defaults with MARKET ON and SHOP still ON. A null or
     * empty remote returns the default map itself.
     */
    fun merge(remote: Map<String, AppsFlagState>?): Map<String, AppsFlagState> {
        if (remote.isNullOrEmpty()) return playFreezeDefaults
        return playFreezeDefaults.toMutableMap().apply { putAll(remote) }
    }

    /**
     * Lookup order is the given map, then the defaults, then OFF, so an unknown key is OFF.
     */
    fun state(flags: Map<String, AppsFlagState>, key: String): AppsFlagState =
        flags[key] ?: playFreezeDefaults[key] ?: AppsFlagState.OFF
}
