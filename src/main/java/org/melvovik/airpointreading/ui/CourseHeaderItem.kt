/*
 * Builds the lazy-list item content for a course's header row: an optional cover image beside a
 * column of course text. The column shows the title, the grade, volume and subject line, the page
 * count, and an access line that switches on state.isPro. The cover is fetched through the
 * supplied imageRequest builder and the shared imageLoader. Nothing is remembered, so each
 * composition reads the passed values directly.
 */
package org.melvovik.airpointreading.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import coil.ImageLoader
import coil.compose.AsyncImage
import coil.request.ImageRequest

import org.melvovik.airpointreading.model.CourseDetail
import org.melvovik.airpointreading.model.CoursePage
import org.melvovik.airpointreading.ui.theme.BrandGold
import org.melvovik.airpointreading.ui.theme.BrandGreen

/**
 * Returns a lambda typed as LazyItemScope content rather than composing right away, so the caller
 * can hand it to a lazy list as one item.
 */
internal fun courseHeaderItem(
    cover: CoursePage?,
    imageRequest: (String) -> ImageRequest,
    imageLoader: ImageLoader,
    detail: CourseDetail,
    state: CourseUiState,
): @Composable LazyItemScope.() -> Unit = {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 18.dp),
        horizontalArrangement = Arrangement.spacedBy(18.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With no cover the image is skipped and the text column gets the whole padded row.
        if (cover != null) {
            // The cover is a fixed 112 by 145 dp box cropped to fill and clipped to rounded
            // corners; the surfaceVariant background shows wherever the image draws nothing.
            AsyncImage(
                model = imageRequest(cover.imagePath),
                contentDescription = null,
                imageLoader = imageLoader,
                modifier = Modifier
                    .size(112.dp, 145.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant),
                contentScale = ContentScale.Crop,
            )
        }
        // weight(1f) gives the column the width left after the cover and the 18 dp gap.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                detail.course.title,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Black,
            )
            // Joins the three fields with a middle-dot separator, for example "A · B · C".
            Text("${detail.course.grade} · ${detail.course.volume} · ${detail.course.subject}")
            Text(
                "${detail.course.pageCount} 个课程页面",
                style = MaterialTheme.typography.bodySmall,
            )
            // Both the message and its colour depend on isPro: green for Pro, gold otherwise.
            Text(
                text = if (state.isPro) "全部 Pro 内容已解锁" else "前两个单元可免费体验",
                color = if (state.isPro) BrandGreen else BrandGold,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}
