package io.gallero.sdk.process

enum class ImageFilterType {
    /** Sharpens the edges, so text and lines stand out. */
    EDGE_HIGHLIGHT,
    GRAYSCALE
}
