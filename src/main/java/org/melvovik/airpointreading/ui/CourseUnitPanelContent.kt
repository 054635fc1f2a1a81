/*
 * Renders one course unit's pages as a horizontal row of cards under a divider, and the row builds
 * its cards lazily. Each card gets its own click handler, chosen from the page's access level and
 * the caller's isPro flag. The same PRO test also feeds the card's locked argument, so the card's
 * state and its tap target always agree.
 */
package org.melvovik.airpointreading.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

import coil.ImageLoader
import coil.request.ImageRequest

import org.melvovik.airpointreading.model.AccessLevel
import org.melvovik.airpointreading.model.CoursePage

// Content shown by the unit panel's AnimatedVisibility: a divider above a horizontal row of page cards.
@Composable
internal fun AnimatedVisibilityScope.CourseUnitPanelContent(
    pageListState: LazyListState,
    pages: List<CoursePage>,
    imageRequest: (String) -> ImageRequest,
    imageLoader: ImageLoader,
    lastOpenedPageId: String?,
    isPro: Boolean,
    onPro: () -> Unit,
    onPage: (CoursePage) -> Unit
) {
    Column {
        HorizontalDivider()
        // The caller supplies pageListState, so the caller owns the row's scroll position.
        LazyRow(
            state = pageListState,
            contentPadding = PaddingValues(16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Keying by pageId ties each card's remembered lambda to its page when the list
            // changes. LazyRow rejects duplicate keys. The lambda is rebuilt only when the page,
            // isPro or either callback changes.
            items(pages, key = { it.pageId }) { page ->
                val onClick = remember(page, isPro, onPro, onPage) {
                    {
                        // PRO pages need a PRO account; otherwise the upsell is shown instead.
                        if (page.accessLevel == AccessLevel.PRO && !isPro) onPro() else onPage(page)
                    }
                }
                // A null lastOpenedPageId highlights no card. For a PRO page with isPro false, the
                // fifth argument is true and a tap calls onPro instead of onPage.
                PageCard(
                    page,
                    imageRequest(page.imagePath),
                    imageLoader,
                    page.pageId == lastOpenedPageId,
                    page.accessLevel == AccessLevel.PRO && !isPro,
                    onClick
                )
            }
        }
    }
}
