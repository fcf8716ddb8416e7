/*
 * Keys a location suggestion by its value, else its label, else its hash code as text.
 */
package com.qualeno.messenger.ui.services

import com.qualeno.messenger.data.api.LocationSuggestionDto

/** Ключ элемента подсказок локации. */
private object LocationSuggestionKey : (LocationSuggestionDto) -> Any {
    override fun invoke(s: LocationSuggestionDto): Any = s.value ?: s.label ?: s.hashCode().toString()
}
