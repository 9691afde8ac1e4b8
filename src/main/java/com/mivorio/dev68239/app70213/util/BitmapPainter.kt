package com.mivorio.dev68239.app70213.util

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter

/**
 * Builds a painter that draws the whole image at its own size, for BitmapLoader's Java code.
 */
fun bitmapPainter(image: ImageBitmap): BitmapPainter = BitmapPainter(image)
