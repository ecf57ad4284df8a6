/*
 * Starts a local JDK HTTP server where /hello answers 200 with "hello" and /missing answers 404
 * with no body, then drives a Micronaut blocking client against it and prints one line per matcher
 * or helper it exercises. The finally block closes the client and then stops the server, even if a
 * check throws.
 */
package io.github.dorvarix.micronaut

import com.sun.net.httpserver.HttpServer
import io.micronaut.http.HttpRequest
import io.micronaut.http.HttpStatus
import io.micronaut.http.client.HttpClient
import java.net.InetSocketAddress
import java.net.URL

/** Runs each job of the library once on responses from a real HTTP server on 127.0.0.1. */
fun main() {
    // Port 0 lets the OS pick a free port, which is read back from server.address when building
    // the client URL.
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    // The length 5 passed to sendResponseHeaders equals the bytes of "hello" that are written; on
    // /missing, -1 declares no body.
    server.createContext("/hello") { it.sendResponseHeaders(200, 5); it.responseBody.use { out -> out.write("hello".toByteArray()) } }
    server.createContext("/missing") { it.sendResponseHeaders(404, -1); it.close() }
    server.start()
    val client = HttpClient.create(URL("http://127.0.0.1:${server.address.port}"))
    val http = client.toBlocking()
    // For an error status the blocking client throws HttpClientResponseException instead of
    // returning, and the /missing calls below rely on that.
    fun get(path: String) = http.exchange(HttpRequest.GET<Any>(path), String::class.java)
    try {
        val hello = get("/hello")
        hello shouldHaveStatus HttpStatus.OK
        hello shouldHaveStatus 200
        println("status: GET /hello answered ${hello.status} (checked by enum and by code 200)")
        hello shouldHaveBody "hello"
        println("body: GET /hello answered \"${hello.body()}\"")
        hello assertAll {
            it shouldHaveStatus HttpStatus.OK
            it shouldNotHaveBody "bye"
        }
        println("assertAll: status OK and body not \"bye\" checked in one soft group")
        assertResponseFor({ get("/hello") }, onSuccess = { it shouldHaveStatus 200 })
        assertResponseFor({ get("/missing") }, onError = { println("assertResponseFor: /hello succeeded, /missing failed with ${it.status}") })
        assertHttpStatusOnFailure(HttpStatus.NOT_FOUND) { get("/missing") }
        println("assertHttpStatusOnFailure: GET /missing failed with NOT_FOUND")
        try {
            // Expects CREATED from a 200 response, so the matcher throws and its message is
            // printed instead of ending main.
            hello shouldHaveStatus HttpStatus.CREATED
        } catch (e: AssertionError) {
            println("a failing matcher says: ${e.message}")
        }
    } finally {
        client.close()
        server.stop(0)
    }
}
