/*
 * Moves a location picker down one level for each tapped option. A country choice resets the city
 * and everything below it and moves to the city level. A city choice moves to sub_city, and a
 * town, sub_town or sub_city choice moves to area. Any other level stores the value as the area,
 * persists the location and switches the step to BROWSE. Each branch that moves down writes the
 * new state first and then calls the loader held in loadHierarchy with the new level, so that Ref
 * must be filled before the first tap.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.TokenStore
import kotlin.jvm.internal.Ref

internal class LocationLevelClick(
    private val value: String,
    private val loadHierarchy: Ref.ObjectRef<(String) -> Unit>,
    private val locationLevelDelegate: MutableState<String>,
    private val countryDelegate: MutableState<String>,
    private val optionsDelegate: MutableState<List<Pair<String, String>>>,
    private val cityDelegate: MutableState<String>,
    private val townDelegate: MutableState<String?>,
    private val subTownDelegate: MutableState<String?>,
    private val areaDelegate: MutableState<String?>,
    private val tokenStore: TokenStore,
    private val stepDelegate: MutableState<ServicesStep>,
) : () -> Unit {
    override fun invoke() {
        when (getLocationLevel(locationLevelDelegate)) {
            "country" -> {
                // Trims and uppercases; a value that trims to blank falls back to the uppercased
                // raw text.
                val code = value.trim().uppercase().ifBlank { value.uppercase() }
                // Example: " ke " becomes "KE" and passes the two-letter check, while "Kenya"
                // becomes "KENYA" and goes to the lookup.
                setCountry(countryDelegate, code)
                val selected = getCountry(countryDelegate)!!
                // Not a two-letter code: look the value up among the loaded options
                if (selected.length != 2) {
                    // Matches on code or label, ignoring case; with no match the value stays as is.
                    val fallbackCode =
                        getOptions(optionsDelegate)
                            .firstOrNull { it.first.equals(value, true) || it.second.equals(value, true) }
                            ?.first
                            ?.uppercase()
                            ?: getCountry(countryDelegate)
                    // The lookup compares the raw value, not the trimmed one. With an option
                    // ("KE", "Kenya"), the tap "kenya" yields "KE".
                    setCountry(countryDelegate, fallbackCode)
                }
                setCity(cityDelegate, "")
                // Town restarts as "Central", and sub-town and area are cleared, whenever a higher
                // level changes.
                setTown(townDelegate, "Central")
                setSubTown(subTownDelegate, null)
                setArea(areaDelegate, null)
                setLocationLevel(locationLevelDelegate, "city")
                (loadHierarchy.element ?: throw UninitializedPropertyAccessException("loadHierarchy")).invoke("city")
            }
            "city" -> {
                setCity(cityDelegate, value)
                setTown(townDelegate, "Central")
                setSubTown(subTownDelegate, null)
                setArea(areaDelegate, null)
                setLocationLevel(locationLevelDelegate, "sub_city")
                (loadHierarchy.element ?: throw UninitializedPropertyAccessException("loadHierarchy")).invoke("sub_city")
            }
            "town", "sub_town", "sub_city" -> {
                setSubTown(subTownDelegate, value)
                // Keeps a town that is already chosen; only a null town becomes "Central".
                setTown(townDelegate, (getTown(townDelegate) ?: "Central"))
                setArea(areaDelegate, null)
                setLocationLevel(locationLevelDelegate, "area")
                (loadHierarchy.element ?: throw UninitializedPropertyAccessException("loadHierarchy")).invoke("area")
            }
            else -> {
                setArea(areaDelegate, value)
                // Reached for any level string outside the listed ones, including "area"; no
                // loader call follows.
                persistLocation(tokenStore, cityDelegate, areaDelegate, countryDelegate, townDelegate, subTownDelegate)
                setStep(stepDelegate, ServicesStep.BROWSE)
            }
        }
    }
}

/**
 * Plain read and write helpers over the Compose states, private to this file.
 */
private fun setLocationLevel(s: MutableState<String>, v: String) { s.value = v }

private fun getCountry(s: MutableState<String>): String = s.value

private fun getOptions(s: MutableState<List<Pair<String, String>>>): List<Pair<String, String>> = s.value

private fun getTown(s: MutableState<String?>): String? = s.value
