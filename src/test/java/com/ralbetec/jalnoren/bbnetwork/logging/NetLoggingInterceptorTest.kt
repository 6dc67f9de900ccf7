/*
 * Tests the shared logging interceptor by sending real calls to a MockWebServer through an OkHttp
 * client that has it installed. A listener added in setUp and removed in tearDown collects the
 * NetLogging record handed over at the start and at the end of each call, and the assertions read
 * those records. Retries on connection failure are off, so a dropped connection yields exactly one
 * failed call. The last test checks decryption with an AES key set in CodeUtils, encrypting on the
 * test side with the same key.
 */
package com.ralbetec.jalnoren.bbnetwork.logging

import com.ralbetec.jalnoren.bbnetwork.util.CodeUtils
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
class NetLoggingInterceptorTest {

    private val server = MockWebServer()
    private val interceptor = NetLoggingInterceptor.getInstance()
    private val started = mutableListOf<NetLogging>()
    private val ended = mutableListOf<NetLogging>()
    private val listener = object : ILoggingListener {
        override fun onStart(logging: NetLogging) { started += logging }
        override fun onEnd(logging: NetLogging) { ended += logging }
    }
    /**
     * Without retryOnConnectionFailure(false) the client could retry the dropped connection, and
     * the second queued response would then answer the first call.
     */
    private val client = OkHttpClient.Builder().addInterceptor(interceptor).retryOnConnectionFailure(false).build()

    private fun get() = client.newCall(Request.Builder().url(server.url("/get")).build()).execute()

    @Before
    fun setUp() = interceptor.addListener(listener)

    @After
    fun tearDown() {
        interceptor.removeListener(listener)
        server.shutdown()
    }

    @Test
    fun successLogsRequestAndResponseAndLeavesTheBodyToTheCaller() {
        server.enqueue(MockResponse().setBody("{\"ok\":1}"))
        val body = "{\"a\":1}".toRequestBody("application/json".toMediaType())
        val request = Request.Builder().url(server.url("/api")).header("X-Token", "t").post(body).build()
        // The caller can still read the whole response body, so logging its content must not use
        // it up.
        client.newCall(request).execute().use { assertEquals("{\"ok\":1}", it.body!!.string()) }

        // One record goes through both callbacks: the object passed to onEnd is the one passed to
        // onStart, with state 1 on success.
        val log = ended.single()
        assertSame(log, started.single())
        assertEquals(1, log.state)
        assertEquals(server.url("/api").toString(), log.url)
        assertEquals("POST", log.method)
        assertEquals("http/1.1", log.protocol)
        assertEquals("application/json; charset=utf-8", log.contentType)
        // 7 is the byte length of the JSON request body {"a":1}.
        assertEquals(7L, log.contentLength)
        assertEquals(mapOf("X-Token" to "t"), log.headers)
        assertEquals("{\"a\":1}", log.requestParameters)
        assertEquals("{\"ok\":1}", log.responseContent)
        assertEquals(emptyList<String>(), log.errors)
    }

    @Test
    fun failedCallAndEmptyResponseEndInError() {
        // The server drops the connection at once, so the call throws and its record ends with
        // state 2 and a last error from chain.proceed.
        server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START))
        assertThrows(IOException::class.java) { get() }
        assertEquals(2, ended[0].state)
        assertTrue(ended[0].errors.last().startsWith("chain.proceed:"))

        server.enqueue(MockResponse().setStatus("HTTP/1.1 204 No Content"))
        get().close()
        assertEquals(2, ended[1].state)
        // A 204 reply ends in state 2 too, with errors for the request's missing body, the code
        // and the message, in that order.
        assertEquals(listOf("requestBody:null", "code:204", "msg:No Content"), ended[1].errors)
        // Both calls produced a start record, the failed one included.
        assertEquals(2, started.size)
    }

    @Test
    fun decryptionDecodesStateOneOnly() {
        val key = "0123456789abcdef"
        CodeUtils.setAesKey(key)
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES"))
        // Encrypts with AES/ECB/PKCS5Padding under the same key and Base64-encodes the result, the
        // form decryption is expected to read for state 1.
        val encoded = Base64.getEncoder().encodeToString(cipher.doFinal("hello".toByteArray()))
        assertEquals("hello", interceptor.decryption(1, encoded))
        // For any other state the text comes back unchanged.
        assertEquals(encoded, interceptor.decryption(2, encoded))
    }
}
