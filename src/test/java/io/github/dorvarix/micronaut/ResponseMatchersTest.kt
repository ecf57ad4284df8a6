/*
 * Tests the response matchers and call helpers against an in-memory 200 "hello" response and a
 * call that throws HttpClientResponseException carrying a 404. Every failing case goes through
 * failureOf, which captures the AssertionError text and checks that error collection is back in
 * Hard mode. Any helper that switches to soft collection must therefore restore it. Exact messages
 * are pinned, so rewording a matcher breaks these tests.
 */
package io.github.dorvarix.micronaut

import io.kotest.assertions.ErrorCollectionMode.Hard
import io.kotest.assertions.ErrorCollector
import io.kotest.assertions.assertSoftly
import io.kotest.assertions.fail
import io.kotest.assertions.throwables.shouldThrow
import io.kotest.matchers.shouldBe
import io.micronaut.http.HttpResponse
import io.micronaut.http.HttpStatus
import io.micronaut.http.client.exceptions.HttpClientResponseException
import org.junit.jupiter.api.Test

class ResponseMatchersTest {
    /**
     * A data class, so two instances with the same name are equal, which is what the body match is
     * expected to use.
     */
    private data class Item(val name: String)

    private val ok = HttpResponse.ok("hello")
    /**
     * Reports a 404 the way the blocking client does: it throws with the response attached instead
     * of returning.
     */
    private fun notFound(): HttpResponse<String> =
        throw HttpClientResponseException("Not Found", HttpResponse.notFound<String>())

    /**
     * The message may be null; the check runs only after the block has thrown.
     */
    private fun failureOf(block: () -> Unit) = shouldThrow<AssertionError>(block).message
        .also { check(ErrorCollector.collectionMode == Hard) }

    @Test
    fun `status matchers compare the status by enum and by code`() {
        ok shouldHaveStatus HttpStatus.OK
        ok shouldNotHaveStatus 404
        failureOf { ok shouldHaveStatus 404 } shouldBe "expected:<NOT_FOUND> but was:<OK>"
        failureOf { ok shouldNotHaveStatus HttpStatus.OK } shouldBe "not expected:<OK> but was:<OK>"
        // Code 999 is expected to raise IllegalArgumentException, not an AssertionError.
        shouldThrow<IllegalArgumentException> { ok shouldNotHaveStatus 999 }
    }

    @Test
    fun `body matchers compare with equality and match a missing body only with null`() {
        HttpResponse.ok(Item("a")) shouldHaveBody Item("a")
        // A response built without a body matches null, while the next line shows that an empty
        // string does not count as that missing body.
        HttpResponse.notFound<String>() shouldHaveBody null
        HttpResponse.notFound<String>() shouldNotHaveBody ""
        failureOf { ok shouldHaveBody "bye" } shouldBe "Expected response body to be bye, but got hello"
        failureOf { ok shouldNotHaveBody "hello" } shouldBe "Not expected response body to be hello."
    }

    @Test
    fun `assertAll reports every failure together and leaves an enclosing soft block to throw`() {
        val message = failureOf {
            ok assertAll {
                it shouldHaveStatus HttpStatus.CREATED
                it shouldHaveBody "bye"
            }
        }!!
        // Both failures appear numbered in one message, so assertAll keeps going after the first
        // failure.
        message.contains("1) expected:<CREATED> but was:<OK>") shouldBe true
        message.contains("2) Expected response body to be bye, but got hello") shouldBe true
        // A plain fail inside the group still surfaces as an AssertionError.
        failureOf { ok assertAll { fail("x") } }
        var reached = false
        // Inside assertSoftly the failed group does not throw at once: reached becomes true, and
        // the error is raised when assertSoftly ends.
        failureOf {
            assertSoftly {
                ok assertAll { it shouldHaveStatus HttpStatus.CREATED }
                reached = true
            }
        }
        reached shouldBe true
    }

    @Test
    fun `assertResponseFor runs the handler of the path taken and fails on the other`() {
        var body: String? = null
        var status: HttpStatus? = null
        assertResponseFor({ ok }, onSuccess = { body = it.body() })
        assertResponseFor(::notFound, onError = { status = it.status })
        body shouldBe "hello"
        status shouldBe HttpStatus.NOT_FOUND
        // Leaving out the handler for the path taken turns that path into a failure.
        failureOf { assertResponseFor({ ok }) } shouldBe "Http Call was not expected to succeed, but it succeed."
        failureOf { assertResponseFor(::notFound) } shouldBe "Http Call was not expected to failed, but it failed."
    }

    @Test
    fun `assertHttpStatusOnFailure passes only when the call fails with that status`() {
        assertHttpStatusOnFailure(HttpStatus.NOT_FOUND, ::notFound)
        failureOf { assertHttpStatusOnFailure(HttpStatus.NOT_FOUND) { ok } } shouldBe
            "Expected httpCall to fail with status: NOT_FOUND, but it passed with status: OK"
        // Failing with another status is reported in the same expected/was form as
        // shouldHaveStatus.
        failureOf { assertHttpStatusOnFailure(HttpStatus.BAD_REQUEST, ::notFound) } shouldBe
            "expected:<BAD_REQUEST> but was:<NOT_FOUND>"
    }
}
