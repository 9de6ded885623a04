/*
 * Gson adapter that writes Instants as ISO-8601 strings and reads them only from non-null,
 * zero-offset UTC strings. It first checks the shape with a regex, then parses the fields
 * strictly, and every rejection becomes a JsonParseException.
 */
package com.valratro.music.minor.network

import com.google.gson.JsonParseException
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

import java.time.DateTimeException
import java.time.Instant
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.time.format.ResolverStyle

internal class StrictUtcInstantAdapter : TypeAdapter<Instant>() {
    override fun write(out: JsonWriter, value: Instant?) {
        val instant = value ?: throw JsonParseException("Instant must not be null")
        out.value(instant.toString())
    }

    override fun read(input: JsonReader): Instant {
        if (input.peek() == JsonToken.NULL) {
            input.nextNull()
            throw JsonParseException("Instant must not be null")
        }
        val raw = input.nextString()
        // matches needs the whole string to fit, so other offsets such as +01:00, a missing
        // seconds field or more than nine fraction digits fail here.
        if (!raw.matches(CANONICAL_UTC)) {
            throw JsonParseException("Instant must use an exact zero-offset UTC notation")
        }
        return try {
            // The regex only checks digit counts; the STRICT resolver rejects impossible values
            // such as month 13, hour 25 or day 30 in February.
            OffsetDateTime.parse(
                raw,
                DateTimeFormatter.ISO_OFFSET_DATE_TIME.withResolverStyle(ResolverStyle.STRICT)
            ).toInstant().also { instant ->
                // Fails for instants outside the epoch-millisecond range
                instant.toEpochMilli()
            }
        } catch (error: DateTimeException) {
            // The DateTimeException is kept as the cause, which records the field that failed.
            throw JsonParseException("Invalid UTC instant", error)
        }
    }

    private companion object {
        val CANONICAL_UTC = Regex(
            """\d{4}-\d{2}-\d{2}T\d{2}:\d{2}:\d{2}(?:\.\d{1,9})?(?:Z|\+00:00)"""
        )
    }
}
