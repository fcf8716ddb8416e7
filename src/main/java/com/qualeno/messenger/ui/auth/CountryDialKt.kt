/*
 * Holds the fixed list of selectable countries and turns a chosen entry plus the user's typed
 * national digits into one dial string. The list keeps its declared order, not alphabetical order,
 * and some entries share a dial prefix (US and CA both use +1), so the prefix alone does not
 * identify an entry. The JvmName annotation fixes the name of the generated class that holds these
 * top-level members. buildE164 reads only the dial field of the entry it is given.
 */
@file:JvmName("CountryDialKt")

package com.qualeno.messenger.ui.auth

/** Region-only codes; user types national digits only (local significant number). */
val AuthCountryDials: List<CountryDial> = listOf(
    CountryDial("🇦🇪", "AE", "+971", "United Arab Emirates"),
    CountryDial("🇵🇰", "PK", "+92", "Pakistan"),
    CountryDial("🇮🇳", "IN", "+91", "India"),
    CountryDial("🇸🇦", "SA", "+966", "Saudi Arabia"),
    CountryDial("🇴🇲", "OM", "+968", "Oman"),
    CountryDial("🇶🇦", "QA", "+974", "Qatar"),
    CountryDial("🇧🇭", "BH", "+973", "Bahrain"),
    CountryDial("🇰🇼", "KW", "+965", "Kuwait"),
    CountryDial("🇪🇬", "EG", "+20", "Egypt"),
    CountryDial("🇯🇴", "JO", "+962", "Jordan"),
    CountryDial("🇱🇧", "LB", "+961", "Lebanon"),
    CountryDial("🇮🇶", "IQ", "+964", "Iraq"),
    CountryDial("🇾🇪", "YE", "+967", "Yemen"),
    CountryDial("🇧🇩", "BD", "+880", "Bangladesh"),
    CountryDial("🇱🇰", "LK", "+94", "Sri Lanka"),
    CountryDial("🇳🇵", "NP", "+977", "Nepal"),
    CountryDial("🇦🇫", "AF", "+93", "Afghanistan"),
    CountryDial("🇹🇷", "TR", "+90", "Turkey"),
    CountryDial("🇮🇷", "IR", "+98", "Iran"),
    CountryDial("🇺🇸", "US", "+1", "United States"),
    CountryDial("🇨🇦", "CA", "+1", "Canada"),
    CountryDial("🇲🇽", "MX", "+52", "Mexico"),
    CountryDial("🇧🇷", "BR", "+55", "Brazil"),
    CountryDial("🇦🇷", "AR", "+54", "Argentina"),
    CountryDial("🇨🇴", "CO", "+57", "Colombia"),
    CountryDial("🇨🇱", "CL", "+56", "Chile"),
    CountryDial("🇵🇪", "PE", "+51", "Peru"),
    CountryDial("🇬🇧", "GB", "+44", "United Kingdom"),
    CountryDial("🇮🇪", "IE", "+353", "Ireland"),
    CountryDial("🇩🇪", "DE", "+49", "Germany"),
    CountryDial("🇫🇷", "FR", "+33", "France"),
    CountryDial("🇪🇸", "ES", "+34", "Spain"),
    CountryDial("🇮🇹", "IT", "+39", "Italy"),
    CountryDial("🇵🇹", "PT", "+351", "Portugal"),
    CountryDial("🇳🇱", "NL", "+31", "Netherlands"),
    CountryDial("🇧🇪", "BE", "+32", "Belgium"),
    CountryDial("🇨🇭", "CH", "+41", "Switzerland"),
    CountryDial("🇦🇹", "AT", "+43", "Austria"),
    CountryDial("🇸🇪", "SE", "+46", "Sweden"),
    CountryDial("🇳🇴", "NO", "+47", "Norway"),
    CountryDial("🇩🇰", "DK", "+45", "Denmark"),
    CountryDial("🇫🇮", "FI", "+358", "Finland"),
    CountryDial("🇵🇱", "PL", "+48", "Poland"),
    CountryDial("🇨🇿", "CZ", "+420", "Czechia"),
    CountryDial("🇷🇴", "RO", "+40", "Romania"),
    CountryDial("🇭🇺", "HU", "+36", "Hungary"),
    CountryDial("🇬🇷", "GR", "+30", "Greece"),
    CountryDial("🇺🇦", "UA", "+380", "Ukraine"),
    CountryDial("🇷🇺", "RU", "+7", "Russia"),
    CountryDial("🇳🇬", "NG", "+234", "Nigeria"),
    CountryDial("🇰🇪", "KE", "+254", "Kenya"),
    CountryDial("🇿🇦", "ZA", "+27", "South Africa"),
    CountryDial("🇬🇭", "GH", "+233", "Ghana"),
    CountryDial("🇪🇹", "ET", "+251", "Ethiopia"),
    CountryDial("🇹🇿", "TZ", "+255", "Tanzania"),
    CountryDial("🇺🇬", "UG", "+256", "Uganda"),
    CountryDial("🇲🇦", "MA", "+212", "Morocco"),
    CountryDial("🇩🇿", "DZ", "+213", "Algeria"),
    CountryDial("🇹🇳", "TN", "+216", "Tunisia"),
    CountryDial("🇸🇩", "SD", "+249", "Sudan"),
    CountryDial("🇨🇳", "CN", "+86", "China"),
    CountryDial("🇭🇰", "HK", "+852", "Hong Kong"),
    CountryDial("🇹🇼", "TW", "+886", "Taiwan"),
    CountryDial("🇯🇵", "JP", "+81", "Japan"),
    CountryDial("🇰🇷", "KR", "+82", "South Korea"),
    CountryDial("🇸🇬", "SG", "+65", "Singapore"),
    CountryDial("🇲🇾", "MY", "+60", "Malaysia"),
    CountryDial("🇮🇩", "ID", "+62", "Indonesia"),
    CountryDial("🇹🇭", "TH", "+66", "Thailand"),
    CountryDial("🇻🇳", "VN", "+84", "Vietnam"),
    CountryDial("🇵🇭", "PH", "+63", "Philippines"),
    CountryDial("🇦🇺", "AU", "+61", "Australia"),
    CountryDial("🇳🇿", "NZ", "+64", "New Zealand"),
    CountryDial("🇫🇯", "FJ", "+679", "Fiji"),
)

/**
 * Joins the entry's dial prefix with the cleaned national digits; it checks no length or number
 * plan, so any non-empty digit run is accepted. For example, GB "+44" with "07700 900123" gives
 * digits "07700900123", trimmed to "7700900123", so the result is "+447700900123". Italy "+39"
 * with "06 1234" keeps the zero and gives "+39061234".
 */
fun buildE164(country: CountryDial, localDigits: String): String {
    // Spaces, dashes and other non-digit characters are dropped. Unicode decimal digits such as
    // Arabic-Indic ones are also accepted and turned into ASCII digits, so "٠٥٠" becomes "050".
    val digits = localDigits.filter { it.isDigit() }.map { it.digitToInt() }.joinToString("")
    // Leading zeros are removed so a national trunk prefix, such as the UK's 0, is not kept after
    // the country code. Italy is the exception: its leading 0 is part of the number.
    val trimmed = if (country.dial == "+39") digits else digits.trimStart('0')
    // Empty input, or input of only zeros, returns "" rather than a bare prefix such as "+44".
    // This also holds for Italy, so "000" gives "" there too.
    if (digits.all { it == '0' }) return ""
    return "${country.dial}${trimmed}"
}
