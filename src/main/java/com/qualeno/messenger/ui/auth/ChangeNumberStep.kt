/*
 * Lists three stages in declaration order, which ordinal comparisons follow.
 */
package com.qualeno.messenger.ui.auth

internal enum class ChangeNumberStep { EnterPhone, VerifyCode, Done }
