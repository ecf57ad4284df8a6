/*
 * Builds a kotest matcher that compares a Micronaut response's status with an expected HttpStatus,
 * and wraps it in infix should and shouldNot helpers. The Int overloads turn a numeric code into
 * an HttpStatus and then call the HttpStatus overloads, so every path ends in the same matcher.
 */
package io.github.dorvarix.micronaut

import io.kotest.matchers.Matcher
import io.kotest.matchers.MatcherResult
import io.kotest.matchers.should
import io.kotest.matchers.shouldNot
import io.micronaut.http.HttpResponse
import io.micronaut.http.HttpStatus

fun <T> haveStatus(expectedHttpStatus: HttpStatus): Matcher<HttpResponse<T>> =
    object : Matcher<HttpResponse<T>> {
        // Both messages are lambdas, so the status text is built only when kotest reports a
        // failure.
        override fun test(value: HttpResponse<T>): MatcherResult =
            MatcherResult(
                expectedHttpStatus == value.status(),
                { "expected:<$expectedHttpStatus> but was:<${value.status()}>" },
                { "not expected:<$expectedHttpStatus> but was:<${value.status()}>" }
            )
    }

infix fun <T> HttpResponse<T>.shouldHaveStatus(status: HttpStatus) {
    this should haveStatus(status)
}

infix fun <T> HttpResponse<T>.shouldNotHaveStatus(status: HttpStatus) {
    this shouldNot haveStatus(status)
}

infix fun <T> HttpResponse<T>.shouldHaveStatus(statusCode: Int) {
    this shouldHaveStatus getHttpStatusFor(statusCode)
}

infix fun <T> HttpResponse<T>.shouldNotHaveStatus(statusCode: Int) {
    this shouldNotHaveStatus getHttpStatusFor(statusCode)
}

/**
 * A null from valueOf becomes an IllegalArgumentException that names the rejected code.
 */
private fun getHttpStatusFor(statusCode: Int): HttpStatus =
    HttpStatus.valueOf(statusCode) ?: throw IllegalArgumentException("$statusCode is not a valid http status code")
