/*
 * Wraps a no-argument callback that forwards every captured location state, along with the token
 * store, to openLocationStep, with a fixed true flag as the last argument. It keeps no state of
 * its own, so each call works from the current contents of the shared holders.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.LastServicesPath
import com.qualeno.messenger.data.TokenStore
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

/**
 * Opens the location step of the services hub.
 */
private class ServicesHubLocationOpen(private val tokenStore: TokenStore, private val loadHierarchy: Ref.ObjectRef<(String) -> Unit>, private val locationPickerMode: MutableState<String>, private val locationQuery: MutableState<String>, private val recentLocations: MutableState<List<LastServicesPath>>, private val city: MutableState<String>, private val country: MutableState<String>, private val town: MutableState<String?>, private val subTown: MutableState<String?>, private val area: MutableState<String?>, private val nearMeActive: MutableState<Boolean>, private val locationLevel: MutableState<String>, private val step: MutableState<ServicesStep>) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        // loadHierarchy is passed as the reference cell itself, not the function inside it, so
        // openLocationStep reads whichever function is stored there when it needs one.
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
            true
        )
    }
}
