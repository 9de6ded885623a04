/*
 * Kinds of form items; each constant starts with a count of 1, which stays mutable at runtime.
 */
package com.valratro.music.widgets

enum class ItemType(var count: Int = 1) {
    EDIT,
    SELECTOR,
    UPLOAD,
}
