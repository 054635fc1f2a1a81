package org.melvovik.airpointreading.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.TextFields
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Icon contents shared by the point-reading top bar; the root composable lives in
 * AirPointReadingScreens.kt so that the Compose compiler's own singletons get another class name.
 */
internal object ComposableSingletonsAirPointReadingAppKt {
    /** The back arrow of PointReadingBackButton. */
    val lambda18: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回") }

    /** The icon of PointReadingTopBarHideToggle. */
    val lambda19: @Composable () -> Unit = { Icon(Icons.Filled.TextFields, contentDescription = "显示或隐藏原文") }
}
