/*
 * Builds a readable device label from Build fields; JvmName exposes it to Java as
 * DeviceModel.getDeviceName().
 */
@file:JvmName("DeviceModel")

package com.synera.cards.client.utils

import android.os.Build

fun getDeviceName(): String {
    val manufacturer = Build.MANUFACTURER
    val model = Build.MODEL

    // Example: manufacturer "abc" with model "abc Z1" or with model "Z1" both give "Abc Z1". The
    // device code is then appended in parentheses.
    val deviceName = if (model.startsWith(manufacturer)) {
        model.capitalizeFirst()
    } else {
        "${manufacturer.capitalizeFirst()} $model"
    }

    return "$deviceName(${Build.DEVICE})"
}

private fun String.capitalizeFirst(): String {
    if (isEmpty()) return ""
    val first = this[0]
    return if (first.isUpperCase()) this else first.uppercaseChar() + substring(1)
}
