/*
 * Chooses whether phone authentication signs in or registers an account.
 */
package com.qualeno.messenger.ui.auth

enum class PhoneAuthMode { SignIn, Register }
