/*
 * Describes allowed input as a maximum length, unlimited by default, plus a leading flag that only
 * Number lets callers set; Text and Decimal fix it to true.
 */
package com.valratro.music.widgets

sealed class InputType(var length: Int, var leading: Boolean) {
    class Text(
        length: Int = Int.MAX_VALUE,
    ) : InputType(length, true)

    class Number(
        length: Int = Int.MAX_VALUE,
        leading: Boolean = true,
    ) : InputType(length, leading)

    class Decimal(
        length: Int = Int.MAX_VALUE,
    ) : InputType(length, true)
}
