/*
 * Lazy-list item with a full-width outlined button that ends the location flow without choosing an
 * area. A click sets the area to "General", hands tokenStore and the five location states to
 * persistLocation, then sets the step to BROWSE. This is the same sequence LocationLevelClick runs
 * for a tapped area.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.qualeno.messenger.data.TokenStore

internal class UseWithoutAreaItem(
    private val areaDelegate: MutableState<String?>,
    private val tokenStore: TokenStore,
    private val cityDelegate: MutableState<String>,
    private val countryDelegate: MutableState<String>,
    private val townDelegate: MutableState<String?>,
    private val subTownDelegate: MutableState<String?>,
    private val stepDelegate: MutableState<ServicesStep>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        OutlinedButton(
            onClick = {
                setArea(areaDelegate, "General")
                persistLocation(tokenStore, cityDelegate, areaDelegate, countryDelegate, townDelegate, subTownDelegate)
                setStep(stepDelegate, ServicesStep.BROWSE)
            },
            modifier = Modifier.fillMaxWidth(),
        ) {
            // The label prefers the sub-town, then a non-blank city, else "this place". For
            // example, a null sub-town and the city "Nairobi" give "Use Nairobi without area".
            Text("Use ${getSubTown(subTownDelegate) ?: getCity(cityDelegate) ?: "this place"} without area")
        }
    }
}

private fun getSubTown(s: MutableState<String?>): String? = s.value

private fun getCity(s: MutableState<String>): String? = s.value.ifBlank { null }
