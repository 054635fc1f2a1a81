/*
 * Renders one course unit as an expandable card and a page thumbnail. CourseUnitPanel marks a PRO
 * unit with a lock when the user lacks Pro. When expanded, it hands its pages, isPro and the
 * callbacks to CourseUnitPanelContent, with a list state that starts at the last opened page.
 * PageCard draws a single thumbnail with its number, a status badge and a last-opened marker.
 */
package org.melvovik.airpointreading.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.ImageLoader
import coil.compose.AsyncImage
import coil.request.ImageRequest
import org.melvovik.airpointreading.model.AccessLevel
import org.melvovik.airpointreading.model.CoursePage
import org.melvovik.airpointreading.model.CourseUnit
import org.melvovik.airpointreading.ui.theme.BrandGold
import org.melvovik.airpointreading.ui.theme.BrandGreen

/**
 * One unit's card: tapping the title row calls onToggle; while expanded its pages show below.
 */
@Composable
internal fun CourseUnitPanel(
    unit: CourseUnit,
    pages: List<CoursePage>,
    isExpanded: Boolean,
    imageRequest: (String) -> ImageRequest,
    imageLoader: ImageLoader,
    lastOpenedPageId: String?,
    isPro: Boolean,
    onToggle: () -> Unit,
    onPage: (CoursePage) -> Unit,
    onPro: () -> Unit,
) {
    // The card body is the title row plus, when expanded, the page list.
    Card(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)) {
        Row(
            Modifier.fillMaxWidth().clickable(onClick = onToggle).padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(unit.title, Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
            // The lock only signals; tapping the row still toggles a locked unit.
            if (unit.accessLevel == AccessLevel.PRO && !isPro) {
                Icon(Icons.Filled.Lock, contentDescription = "Pro 单元", tint = BrandGold)
            }
            // The chevron follows isExpanded as given by the caller; this panel keeps no expansion
            // state of its own.
            Icon(if (isExpanded) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore, contentDescription = null)
        }
        AnimatedVisibility(visible = isExpanded) {
            // If the last opened page is in another unit or is null, indexOfFirst gives -1, which
            // is clamped to 0; a last opened page at position 4 starts the list at item 4.
            val lastIndex = pages.indexOfFirst { it.pageId == lastOpenedPageId }
            CourseUnitPanelContent(
                rememberLazyListState(initialFirstVisibleItemIndex = lastIndex.coerceAtLeast(0)),
                pages,
                imageRequest,
                imageLoader,
                lastOpenedPageId,
                isPro,
                onPro,
                onPage,
            )
        }
    }
}

/**
 * A page thumbnail with its number; the last opened page is marked, and the corner icon tells
 * locked, readable and not-yet-ready pages apart.
 */
@Composable
internal fun PageCard(
    page: CoursePage,
    imageRequest: ImageRequest,
    imageLoader: ImageLoader,
    isLastOpened: Boolean,
    locked: Boolean,
    onClick: () -> Unit,
) {
    // A fixed 104dp column; the whole column, image and label, is the tap target.
    Column(
        Modifier.width(104.dp).clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box {
            // Crop fills the 104×136dp frame; the surfaceVariant background shows until the image
            // loads.
            AsyncImage(
                model = imageRequest,
                contentDescription = "第 ${page.displayNumber} 页",
                imageLoader = imageLoader,
                modifier = Modifier.size(104.dp, 136.dp).background(MaterialTheme.colorScheme.surfaceVariant),
                contentScale = ContentScale.Crop,
            )
            // Gold badge for locked pages, green otherwise; PageCardIcon picks the glyph from
            // locked and the page.
            Box(
                Modifier.align(Alignment.TopEnd).padding(4.dp)
                    .background(if (locked) BrandGold else BrandGreen, CircleShape),
                content = { PageCardIcon(locked, page)() },
            )
        }
        // The last opened page gets a bold number and the extra label below it.
        Text(page.displayNumber, fontWeight = if (isLastOpened) FontWeight.Bold else FontWeight.Normal)
        if (isLastOpened) {
            Card(colors = CardDefaults.cardColors(containerColor = BrandGreen)) {
                Text("上次学到这里", Modifier.padding(horizontal = 6.dp), color = MaterialTheme.colorScheme.onPrimary, style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}
