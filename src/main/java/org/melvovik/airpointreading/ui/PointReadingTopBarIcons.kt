package org.melvovik.airpointreading.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.TextFields
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Icon contents shared by the point-reading top bar.
 */
internal object PointReadingTopBarIcons {
    /** The back arrow of PointReadingBackButton. */
    val backIcon: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回") }

    /** The icon of PointReadingTopBarHideToggle. */
    val hideTextIcon: @Composable () -> Unit = { Icon(Icons.Filled.TextFields, contentDescription = "显示或隐藏原文") }
}
