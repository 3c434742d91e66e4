/*
 * Fakes the offer-wall backend on a MockWebServer. Every request is recorded and then answered by
 * its path: profile init and guard list always succeed, and any other path is checked against
 * appKey. Starting the server also writes its base URL to the system property offerwall.api.url,
 * and each new instance overwrites it.
 */
package com.alvarel.sdkone.offerwall

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The offer-wall server's part in tests: accepts one app key and answers the three init requests.
 */
class TestOfferWallServer(private val appKey: String = "good-key", private val guard: String = "") {
    val server = MockWebServer()
    /**
     * Dispatch runs on the server's threads while tests read on their own thread, hence a
     * copy-on-write list.
     */
    val requests = CopyOnWriteArrayList<RecordedRequest>()

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests.add(request)
                val path = request.path!!
                return when {
                    path.startsWith("/v2/basket/profile/init") -> json(200, """{"profile_id":"profile-1"}""")
                    path.startsWith("/v1/basket/guard/list") ->
                        json(200, """{"p":"$guard","c":"${guard.split(",").count { it.isNotEmpty() }}","ex":""}""")
                    // Only paths other than the two above reach this check, and a missing or
                    // different app-key header gets 401.
                    request.getHeader("app-key") != appKey -> json(401, """{"error":"Invalid app key","error_code":451091}""")
                    else -> json(200, """{"offerwall_url":"${server.url("/offerwall")}","app_config":{"app_icon":"i","currency_name":"coins","currency_icon":"c"}}""")
                }
            }
        }
        server.start()
        System.setProperty("offerwall.api.url", server.url("/").toString())
    }

    private fun json(code: Int, body: String) = MockResponse().setResponseCode(code).setBody(body)
}
