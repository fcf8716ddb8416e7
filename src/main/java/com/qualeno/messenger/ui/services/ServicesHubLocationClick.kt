/*
 * Acts as a no-argument click handler that forwards every location state of the services screen to
 * openLocationStep. loadHierarchy is held in a Ref.ObjectRef rather than as a plain function, so
 * openLocationStep receives the holder itself and can see a function stored in it after this
 * handler was built. The class owns none of this state; the caller must pass the same instances
 * the rest of the hub reads.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.LastServicesPath
import com.qualeno.messenger.data.TokenStore

import kotlin.jvm.internal.Ref

internal class ServicesHubLocationClick(
    private val tokenStore: TokenStore,
    private val loadHierarchy: Ref.ObjectRef<(String) -> Unit>,
    private val locationPickerMode: MutableState<String>,
    private val locationQuery: MutableState<String>,
    private val recentLocations: MutableState<List<LastServicesPath>>,
    private val city: MutableState<String>,
    private val country: MutableState<String>,
    private val town: MutableState<String?>,
    private val subTown: MutableState<String?>,
    private val area: MutableState<String?>,
    private val nearMeActive: MutableState<Boolean>,
    private val locationLevel: MutableState<String>,
    private val step: MutableState<ServicesStep>,
) : () -> Unit {
    override fun invoke() {
        // The trailing true is a fixed flag: every click through this handler passes the same
        // value, unlike callers of openLocationStep that may pass false.
        openLocationStep(
            tokenStore,
            loadHierarchy,
            locationPickerMode,
            locationQuery,
            recentLocations,
            city,
            country,
            town,
            subTown,
            area,
            nearMeActive,
            locationLevel,
            step,
            true,
        )
    }
}
