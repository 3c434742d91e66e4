/*
 * Plays the analytics server in tests. A MockWebServer decodes every request body and files it as
 * a session when the path ends in the init route, and otherwise as a batch together with its
 * x-content header. Creating one points the library at it through the analytics.api.url system
 * property, and each test creates it before initialising the module. The companion adds the
 * decoding, an app-start helper and a polling wait that idles the main looper.
 */
package com.valrodex.libs.analytics

import android.os.Looper
import android.provider.Settings
import androidx.startup.InitializationProvider
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The collector's part in tests: decodes what the library sends and answers 200.
 */
class TestCollector {
    val server = MockWebServer()
    /**
     * Copy-on-write lists, because MockWebServer calls dispatch on its own threads while the tests
     * read on the test thread.
     */
    val sessions = CopyOnWriteArrayList<JsonObject>()
    val batches = CopyOnWriteArrayList<JsonObject>()
    val checksums = CopyOnWriteArrayList<String>()

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val json = decode(request.body.readUtf8())
                if (request.path!!.endsWith("/collector/caterpillar/init")) {
                    sessions.add(JsonParser.parseString(json).asJsonObject)
                } else {
                    checksums.add(request.getHeader("x-content") + " " + json)
                    batches.add(JsonParser.parseString(json).asJsonObject)
                }
                // Every request gets 200, so the library never sees a failed delivery from this
                // server.
                return MockResponse().setResponseCode(200)
            }
        }
        server.start()
        System.setProperty("analytics.api.url", server.url("/v1/").toString())
    }

    /** Every event delivered so far, from every batch. */
    fun events(): List<JsonObject> = batches.flatMap {
        // A batch's payload is itself a JSON string holding the array of signals, so it is parsed
        // a second time.
        JsonParser.parseString(it["payload"].asString).asJsonArray.map { e -> e.asJsonObject }
    }

    companion object {
        fun decode(body: String): String {
            // Undoes the library's encoding: a Base64 decode, a reversal of the characters, then a
            // second Base64 decode.
            val once = String(Base64.getDecoder().decode(body)).reversed()
            return String(Base64.getDecoder().decode(once))
        }

        /** The device's ANDROID_ID, and what Android does at app start: the androidx.startup provider initialises WorkManager. */
        fun startApp() {
            val app = RuntimeEnvironment.getApplication()
            Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
            Robolectric.setupContentProvider(InitializationProvider::class.java, "com.alvarel.sdkone.offerwall.androidx-startup")
        }

        /** Idles the main looper until the condition holds, for at most the given time. */
        fun await(millis: Long = 30_000, condition: () -> Boolean): Boolean {
            val end = System.currentTimeMillis() + millis
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                if (condition()) return true
                Thread.sleep(50)
            }
            // One last check after the deadline; callers passing { false } use await as a timed
            // wait that keeps the main looper running.
            return condition()
        }
    }
}
