/*
 * Two filter values for calls: All and Missed.
 */
package com.qualeno.messenger.ui.call

enum class CallsFilter { All, Missed }
