/*
 * Names the three depths a geo ladder path can reach.
 */
package com.qualeno.messenger.data.geo

enum class GeoLadderLevel { Country, City, Area }
