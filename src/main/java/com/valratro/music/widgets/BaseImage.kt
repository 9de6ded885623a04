/*
 * Loads any image model through Coil's AsyncImage with crop scaling and no content description,
 * showing one shared drawable both while loading and on failure.
 */
package com.valratro.music.widgets

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import coil.compose.AsyncImage
import com.valratro.music.R

/**
 * Passing null for placeholder or error drops that default, so nothing is drawn in that state.
 */
@Composable
fun BaseImage(
    model: Any?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop,
    placeholder:Painter? = painterResource(R.drawable.ic_image_error),
    error:Painter? = painterResource(R.drawable.ic_image_error)
) {
    // The model goes to Coil unchanged.
    AsyncImage(
        placeholder = placeholder,
        error = error,
        model = model,
        contentDescription = null,
        contentScale = contentScale,
        modifier = modifier
    )
}
