/*
 * Handles the home screen's AppServiceAction taps as one callback, with invoke mapping each action
 * to a single kind of effect. Some actions write the shared Compose state holders passed in
 * (overlay, tab, inAppPortal, toolsKind, showShopByMarketChooser). Others go through the
 * openServicesHub and selectTab helpers with those same holders, or call a constructor callback.
 * One opens a link with the held Context. The holders belong to the caller, so whatever reads them
 * sees every write made here.
 */
package com.qualeno.messenger.ui.home

import android.content.Context

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.qualeno.messenger.apps.PartnerPortalSpec
import com.qualeno.messenger.apps.PartnerPortals
import com.qualeno.messenger.ui.tools.ToolsKind
import com.qualeno.messenger.ui.util.LinkOpener

/**
 * Routes service taps to tabs, overlays, callbacks, or links opened via [LinkOpener].
 */
internal class AppServiceActionHandler(
    private val context: Context,
    private val onNewGroup: () -> Unit,
    private val onOpenChannels: () -> Unit,
    private val onOpenBuyerOrders: () -> Unit,
    private val onOpenAbout: () -> Unit,
    private val onOpenBroadcastPlans: () -> Unit,
    private val onOpenPerformanceBonus: () -> Unit,
    private val onOpenAffiliatesStarted: () -> Unit,
    private val marketHubMode: MutableState<String>,
    private val tab: MutableIntState,
    private val overlay: MutableState<HomeOverlay>,
    private val inAppPortal: MutableState<PartnerPortalSpec?>,
    private val showShopByMarketChooser: MutableState<Boolean>,
    private val toolsKind: MutableState<ToolsKind>,
) : (AppServiceAction) -> Unit {
    override fun invoke(action: AppServiceAction) {
        // An action with no branch below reaches the else branch and does nothing, so a new
        // AppServiceAction has no effect until it gets its own branch here.
        when (action) {
            // These three share openServicesHub and differ only in the mode string passed along
            // with marketHubMode: "services", "market" or "rfq".
            AppServiceAction.JobServices ->
                openServicesHub(marketHubMode, tab, overlay, inAppPortal, "services")
            AppServiceAction.Market ->
                openServicesHub(marketHubMode, tab, overlay, inAppPortal, "market")
            AppServiceAction.Rafq ->
                openServicesHub(marketHubMode, tab, overlay, inAppPortal, "rfq")
            // This is the only branch that uses context; tab, overlay and portal state stay
            // unchanged.
            AppServiceAction.Lipslay -> LinkOpener.open(context, "https://beauty-partner.example")
            // Overlay-only branches like this one, TvBox, CloudStorage, PhotoGallery and
            // CloneMaster replace overlay and leave tab and inAppPortal as they were.
            AppServiceAction.EducationAi -> {
                overlay.value = HomeOverlay.EducationAi
            }
            // Portal branches write the spec before switching overlay to InAppPortal, so by the
            // time overlay reads InAppPortal, inAppPortal already holds the matching spec.
            AppServiceAction.Education -> {
                inAppPortal.value = PartnerPortals.education
                overlay.value = HomeOverlay.InAppPortal
            }
            AppServiceAction.Humsafer -> {
                inAppPortal.value = PartnerPortals.humsafer
                overlay.value = HomeOverlay.InAppPortal
            }
            AppServiceAction.Shop -> {
                inAppPortal.value = PartnerPortals.shop
                overlay.value = HomeOverlay.InAppPortal
            }
            AppServiceAction.Experts -> {
                inAppPortal.value = PartnerPortals.experts
                overlay.value = HomeOverlay.InAppPortal
            }
            // This only raises the chooser flag; tab, overlay and portal are left untouched.
            AppServiceAction.ShopByMarket -> {
                showShopByMarketChooser.value = true
            }
            AppServiceAction.TvBox -> {
                overlay.value = HomeOverlay.TvBox
            }
            // Rooms, Community, Updates and Account go through selectTab with the same three
            // holders, so whatever it does to overlay and inAppPortal on a tab switch applies to
            // each of them.
            AppServiceAction.Rooms -> {
                selectTab(tab, overlay, inAppPortal, HomeTabs.ROOMS)
            }
            // Group, Channel, MyOrders, Help, PlanAds, PerfumesBonus and AffiliateStarted only
            // call their constructor callback and write no state holder.
            AppServiceAction.Group -> onNewGroup()
            AppServiceAction.Community -> {
                selectTab(tab, overlay, inAppPortal, HomeTabs.COMMUNITIES)
            }
            AppServiceAction.Channel -> onOpenChannels()
            AppServiceAction.Updates -> {
                selectTab(tab, overlay, inAppPortal, HomeTabs.UPDATES)
            }
            AppServiceAction.MyOrders -> onOpenBuyerOrders()
            AppServiceAction.Help -> onOpenAbout()
            AppServiceAction.PlanAds -> onOpenBroadcastPlans()
            AppServiceAction.PerfumesBonus -> onOpenPerformanceBonus()
            AppServiceAction.AffiliateStarted -> onOpenAffiliatesStarted()
            AppServiceAction.Account -> {
                selectTab(tab, overlay, inAppPortal, HomeTabs.ACCOUNT)
            }
            // Each tool branch writes toolsKind before selecting HomeTabs.TOOLS, so the chosen
            // tool is already set when the tab switches; the six branches differ only in that
            // value.
            AppServiceAction.Planner -> {
                toolsKind.value = ToolsKind.Planner
                selectTab(tab, overlay, inAppPortal, HomeTabs.TOOLS)
            }
            AppServiceAction.StickyNote -> {
                toolsKind.value = ToolsKind.StickyNote
                selectTab(tab, overlay, inAppPortal, HomeTabs.TOOLS)
            }
            AppServiceAction.DailyTask -> {
                toolsKind.value = ToolsKind.DailyTask
                selectTab(tab, overlay, inAppPortal, HomeTabs.TOOLS)
            }
            AppServiceAction.Calendar -> {
                toolsKind.value = ToolsKind.Calendar
                selectTab(tab, overlay, inAppPortal, HomeTabs.TOOLS)
            }
            AppServiceAction.Reminder -> {
                toolsKind.value = ToolsKind.Reminder
                selectTab(tab, overlay, inAppPortal, HomeTabs.TOOLS)
            }
            AppServiceAction.LockFolder -> {
                toolsKind.value = ToolsKind.LockFolder
                selectTab(tab, overlay, inAppPortal, HomeTabs.TOOLS)
            }
            AppServiceAction.CloudStorage -> {
                overlay.value = HomeOverlay.CloudStorage
            }
            AppServiceAction.PhotoGallery -> {
                overlay.value = HomeOverlay.PhotoGallery
            }
            AppServiceAction.CloneMaster -> {
                overlay.value = HomeOverlay.CloneMaster
            }
            else -> Unit
        }
    }
}
