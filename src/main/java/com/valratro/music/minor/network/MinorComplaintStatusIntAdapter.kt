/*
 * Gson adapter that reads a complaint status as either a number or one of four names, maps names
 * to 0 through 3, and rejects any other value; writing a null fails.
 */
package com.valratro.music.minor.network

import com.google.gson.JsonParseException
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class MinorComplaintStatusIntAdapter : TypeAdapter<Int>() {
    override fun write(out: JsonWriter, value: Int?) {
        out.value(value ?: throw JsonParseException("Complaint status must not be null"))
    }

    override fun read(input: JsonReader): Int? = when (input.peek()) {
        JsonToken.NUMBER -> input.nextInt()
        // Name matching is case-sensitive, so "pending" throws.
        JsonToken.STRING -> when (input.nextString()) {
            "Pending" -> 0
            "Processing" -> 1
            "Resolved" -> 2
            "Rejected" -> 3
            else -> throw JsonParseException("Unknown complaint status")
        }
        else -> throw JsonParseException("Complaint status must be a number or enum name")
    }.also {
        // Numbers are range-checked too: 5 throws while 2 passes.
        if (it !in 0..3) throw JsonParseException("Unknown complaint status")
    }
}
