/*
 * Holds one sentence's text, translation, notes, voice file and paragraph and sentence indices;
 * bounds is nullable.
 */
package org.melvovik.airpointreading.model

data class PointSentence(
    val id: String,
    val original: String,
    val translation: String,
    val teachingNotes: List<String>,
    val voiceFileName: String,
    val paragraphIndex: Int,
    val sentenceIndex: Int,
    val bounds: NormalizedBounds?,
)
