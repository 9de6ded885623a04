/*
 * Rewrites each outgoing request to the trusted API based on the caller's capture tags and the
 * provider's current minor identity, then inspects 401 replies. intercept picks one path: a
 * bootstrap capture strips all credentials, a revoke capture sends the captured token, and
 * otherwise the current identity decides (Adult passes through, Locked fails, Active sends its
 * token). Session requests are tagged with their mutation key, so a 401 whose body is exactly the
 * invalid-session code invalidates that same key through invalidHandler. Validity checks combine
 * the wall clock with a monotonic projection of the server time recorded in the session.
 */
package com.valratro.music.minor.network

import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import java.io.IOException
import java.io.StringReader
import java.time.Instant
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer

/**
 * Attaches current minor credentials, drops conflicting authentication, and classifies current-token 401 responses.
 */
class MinorSessionInterceptor(
    private val provider: MinorSessionProvider,
    private val endpoint: TrustedApiEndpoint,
    private val now: () -> Instant,
    private val invalidHandler: MinorSessionInvalidHandler,
    private val elapsedRealtimeMillis: () -> Long = { 0L },
    private val pendingRevokeAuthorizer: (MinorRevokeRequestTag) -> Boolean = { false },
    private val bootstrapAuthorizer: (MinorBootstrapRequestTag) -> Boolean = { false },
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // The URL is checked before any header work, and any caller-supplied minor header is
        // removed so that only a token chosen below can be sent.
        val clean = chain.request().also { request -> endpoint.requireTrusted(request.url) }
            .newBuilder()
            .removeHeader(MINOR_HEADER)
            .build()
        // The identity is read once, so every branch below decides on the same snapshot.
        val identity = provider.snapshot()
        val revoke = chain.request().tag(MinorRevokeRequestTag::class.java)
        val bootstrap = chain.request().tag(MinorBootstrapRequestTag::class.java)
        // Bootstrap tags are tested before revoke tags, so a request carrying both follows the
        // bootstrap path. Untagged revoke calls, and untagged bootstrap calls while Locked, are
        // refused.
        val authenticated = when {
            bootstrap != null -> capturedBootstrapRequest(clean, identity, bootstrap)
            revoke != null -> capturedRevokeRequest(clean, identity, revoke)
            endpoint.isRevoke(clean.method, clean.url) -> throw MinorSessionRequiredException(
                "A captured minor session is required for revoke",
            )
            endpoint.isBootstrap(clean.method, clean.url) &&
                identity.identity is MinorIdentitySnapshot.Locked -> {
                throw MinorSessionRequiredException("A durable bootstrap capture is required")
            }
            else -> currentIdentityRequest(clean, identity)
        }
        val response = chain.proceed(authenticated)
        // Only 401 bodies are inspected; other codes go back untouched with invalid set to false.
        val (classified, invalid) = if (response.code == 401) {
            inspectInvalidMinorCode(response)
        } else {
            response to false
        }
        // Requests sent without a session tag, such as Adult or bootstrap requests, never reach
        // the handler, even on an invalid 401.
        if (invalid) {
            authenticated.tag(MinorSessionRequestTag::class.java)
                ?.mutationKey
                ?.let(invalidHandler::onInvalid)
        }
        return classified
    }

    private fun capturedBootstrapRequest(
        clean: Request,
        current: VersionedMinorIdentity,
        capture: MinorBootstrapRequestTag,
    ): Request {
        // A bootstrap capture must target the bootstrap endpoint, the identity must still be
        // Locked, and bootstrapAuthorizer must accept the capture; the default authorizer accepts
        // none.
        if (!endpoint.isBootstrap(clean.method, clean.url)) {
            throw MinorSessionRequiredException("A bootstrap capture is valid only for the create endpoint")
        }
        if (current.identity !is MinorIdentitySnapshot.Locked || !bootstrapAuthorizer(capture)) {
            throw MinorSessionRequiredException("The captured bootstrap operation is no longer current")
        }
        if (!matchesBootstrapBody(clean, capture)) {
            throw MinorSessionRequiredException("The bootstrap body does not match its durable capture")
        }
        // Bootstrap requests go out with neither the authorization header nor the minor header.
        return clean.newBuilder()
            .removeHeader(AUTHORIZATION_HEADER)
            .removeHeader(MINOR_HEADER)
            .build()
    }

    // Serializes the captured request with MinorJson's Gson and compares it byte for byte with the
    // outgoing body, so a body that differs only in whitespace or field order fails. Duplex and
    // one-shot bodies are rejected because writing them here would consume them.
    private fun matchesBootstrapBody(
        request: Request,
        capture: MinorBootstrapRequestTag,
    ): Boolean {
        val body = request.body ?: return false
        if (body.isDuplex() || body.isOneShot()) return false
        val actual = try {
            Buffer()
                .use { buffer ->
                    body.writeTo(buffer)
                    // A body over 1024 bytes fails before it is copied out. This return leaves the
                    // whole function through the inline use block, which still closes the buffer.
                    if (buffer.size > MAX_BOOTSTRAP_BODY_BYTES) return false
                    buffer.readByteArray()
                }
        } catch (_: IOException) {
            return false
        }
        val encoded = MinorJson.gson().toJson(capture.request).toByteArray(Charsets.UTF_8)
        return try {
            actual.contentEquals(encoded)
        } finally {
            // Both arrays are zeroed whichever way the comparison ends.
            actual.fill(0)
            encoded.fill(0)
        }
    }

    private fun capturedRevokeRequest(
        clean: Request,
        current: VersionedMinorIdentity,
        capture: MinorRevokeRequestTag,
    ): Request {
        if (!endpoint.isRevoke(clean.method, clean.url)) {
            throw MinorSessionRequiredException("A revoke capture is valid only for the revoke endpoint")
        }
        // The capture passes if the current Active identity has the same mutation key and session
        // as the capture. It also passes if the identity is now Locked and pendingRevokeAuthorizer
        // vouches for the capture, which the default never does.
        val currentSession = (current.identity as? MinorIdentitySnapshot.Active)?.session
        val sameIdentity = current.mutationKey() == capture.mutationKey &&
            currentSession == capture.session
        val samePendingSession = current.identity is MinorIdentitySnapshot.Locked &&
            pendingRevokeAuthorizer(capture)
        if (!sameIdentity && !samePendingSession) {
            throw MinorSessionRequiredException("The captured minor session is no longer current")
        }
        // Validity is judged on the captured session, not the current one. An expired capture
        // invalidates its own key before the request is refused.
        if (!capture.session.isValid(now())) {
            invalidHandler.onInvalid(capture.mutationKey)
            throw MinorSessionRequiredException("A valid captured minor session is required")
        }
        // The captured token replaces any authorization header, and the tag carries the captured
        // key so that a later invalid 401 targets that key.
        return clean.newBuilder()
            .removeHeader(AUTHORIZATION_HEADER)
            .header(MINOR_HEADER, capture.session.token)
            .tag(MinorSessionRequestTag::class.java, MinorSessionRequestTag(capture.mutationKey))
            .build()
    }

    private fun currentIdentityRequest(
        clean: Request,
        versioned: VersionedMinorIdentity,
    ): Request = when (val identity = versioned.identity) {
        is MinorIdentitySnapshot.Adult -> clean
        // Locked throws rather than sending an unauthenticated request.
        MinorIdentitySnapshot.Locked -> throw MinorSessionRequiredException("Minor session is locked")
        is MinorIdentitySnapshot.Active -> {
            val session = identity.session
            // An expired Active session is invalidated under its current key, when it has one,
            // before the request fails.
            if (!session.isValid(now())) {
                versioned.mutationKey()?.let(invalidHandler::onInvalid)
                throw MinorSessionRequiredException("A valid minor session is required")
            }
            // The non-null assertion in the tag requires every Active identity that passes
            // validation to have a mutation key; a null key throws here.
            clean.newBuilder()
                .removeHeader(AUTHORIZATION_HEADER)
                .header(MINOR_HEADER, session.token)
                .tag(
                    MinorSessionRequestTag::class.java,
                    MinorSessionRequestTag(versioned.mutationKey()!!),
                )
                .build()
        }
    }

    // Projects the server time forward by the monotonic time elapsed since it was observed, and
    // uses the later of that and the wall clock. For example, serverTime T observed at 1000 ms,
    // with elapsedRealtimeMillis now at 6000, gives T+5 s; if the wall clock reads T+2 s,
    // expiresAt must be after T+5 s. A monotonic clock behind the observation, as after a reboot,
    // fails the check.
    private fun MinorSessionSnapshot.isValid(current: Instant): Boolean {
        val monotonicNow = elapsedRealtimeMillis()
        if (monotonicNow < observedElapsedRealtimeMillis) return false
        val projectedServerTime = try {
            serverTime.plusMillis(monotonicNow - observedElapsedRealtimeMillis)
        } catch (_: RuntimeException) {
            return false
        }
        val effectiveNow = maxOf(projectedServerTime, current)
        // The token must be non-blank and at most 4096 chars, and expiry must also follow the
        // recorded server time. The policy version and age band must match the constants.
        return token.isNotBlank() && token.length <= MAX_TOKEN_CHARS &&
            expiresAt > effectiveNow &&
            expiresAt > serverTime &&
            policyVersion == POLICY_VERSION &&
            ageBandWire in VALID_AGE_BANDS
    }

    /** @return The response for callers and whether its body was exactly the invalid session code. */
    private fun inspectInvalidMinorCode(response: Response): Pair<Response, Boolean> {
        // A declared length over 64 KiB skips inspection; an unknown length reports -1 and goes on
        // to the peek.
        val body = response.body ?: return response to false
        if (body.contentLength() > MAX_ERROR_BODY_BYTES) return response to false
        val prefix = try {
            // Peeking one byte past the limit detects an oversize body without consuming the
            // original, which is returned unchanged in that case.
            response.peekBody(MAX_ERROR_BODY_BYTES + 1).bytes()
        } catch (_: IOException) {
            return response to false
        }
        if (prefix.size > MAX_ERROR_BODY_BYTES) {
            prefix.fill(0)
            return response to false
        }
        // Reading the body consumes it, so from here on the method returns a replacement response
        // built from a copy of the bytes.
        val bodyBytes = try {
            body.bytes()
        } catch (_: IOException) {
            // If the full read fails, the caller gets a response built from the peeked prefix, and
            // the reply is not treated as invalid.
            body.close()
            val fallback = response.newBuilder()
                .body(prefix.copyOf().toResponseBody(body.contentType()))
                .build()
            prefix.fill(0)
            return fallback to false
        }
        val replacement = response.newBuilder()
            .body(bodyBytes.copyOf().toResponseBody(body.contentType()))
            .build()
        val invalid = try {
            // Blank bodies and any parse exception, including malformed or trailing JSON under the
            // strict reader, count as not invalid.
            String(bodyBytes, Charsets.UTF_8).let { text ->
            if (text.isBlank()) false else {
                try {
                    parseUniqueInvalidCode(text)
                } catch (_: Exception) {
                    false
                }
            }
            }
        } finally {
            // The working arrays are zeroed; the replacement holds its own copy.
            prefix.fill(0)
            bodyBytes.fill(0)
        }
        return replacement to invalid
    }

    // Accepts only a single JSON object holding either a top-level string code or an error object,
    // never both. {"code":"MINOR_SESSION_INVALID"} and {"error":{"code":"MINOR_SESSION_INVALID"}}
    // match, while a repeated key, a non-string code or both shapes together return false.
    private fun parseUniqueInvalidCode(text: String): Boolean = JsonReader(StringReader(text)).use { reader ->
        reader.isLenient = false
        reader.beginObject()
        var topCode: String? = null
        var hasTopCode = false
        var apiCode: String? = null
        var hasApiCode = false
        while (reader.hasNext()) {
            when (reader.nextName()) {
                "code" -> if (hasTopCode || reader.peek() != JsonToken.STRING) {
                    return false
                } else {
                    topCode = reader.nextString()
                    hasTopCode = true
                }
                "error" -> if (hasApiCode || reader.peek() != JsonToken.BEGIN_OBJECT) {
                    return false
                } else {
                    reader.beginObject()
                    while (reader.hasNext()) {
                        when (reader.nextName()) {
                            "code" -> if (hasApiCode || reader.peek() != JsonToken.STRING) {
                                return false
                            } else {
                                apiCode = reader.nextString()
                                hasApiCode = true
                            }
                            else -> reader.skipValue()
                        }
                    }
                    reader.endObject()
                    // Any error object counts as the API shape even without a nested code, so
                    // {"error":{}} yields a null code and returns false.
                    hasApiCode = true
                }
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        // Anything after the closing brace makes the body fail the match.
        if (reader.peek() != JsonToken.END_DOCUMENT) return false
        if (hasTopCode == hasApiCode) return false // Exactly one structurally unique error shape.
        (topCode ?: apiCode) == INVALID_CODE
    }

    companion object {
        const val MINOR_HEADER = "X-Minor-Session"
        private const val AUTHORIZATION_HEADER = "Authorization"
        /**
         * These limits bound how much of an error body is inspected and how large a bootstrap body
         * may be before matching.
         */
        private const val MAX_ERROR_BODY_BYTES = 64L * 1024
        private const val MAX_BOOTSTRAP_BODY_BYTES = 1024L
        private const val MAX_TOKEN_CHARS = 4096
        private const val POLICY_VERSION = "2026-07-20"
        private const val INVALID_CODE = "MINOR_SESSION_INVALID"
        /**
         * These are the only age band wire values that isValid accepts.
         */
        private val VALID_AGE_BANDS = setOf(1, 2, 4, 8, 16)
    }
}
