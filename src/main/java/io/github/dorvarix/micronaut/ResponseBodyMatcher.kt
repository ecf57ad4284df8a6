/*
 * Builds a kotest matcher that compares a Micronaut response body with an expected value using ==,
 * with infix helpers for the positive and negated checks.
 */
package io.github.dorvarix.micronaut

import io.kotest.matchers.Matcher
import io.kotest.matchers.MatcherResult
import io.kotest.matchers.should
import io.kotest.matchers.shouldNot
import io.micronaut.http.HttpResponse

fun <T> haveBody(body: T): Matcher<HttpResponse<T>> = object : Matcher<HttpResponse<T>> {
    // Equality uses equals, so a null body matches only a null expectation.
    override fun test(value: HttpResponse<T>): MatcherResult =
        MatcherResult(
            value.body() == body,
            { "Expected response body to be $body, but got ${value.body()}" },
            { "Not expected response body to be $body." }
        )
}

infix fun <T> HttpResponse<T>.shouldHaveBody(body: T) {
    this should haveBody(body)
}

infix fun <T> HttpResponse<T>.shouldNotHaveBody(body: T) {
    this shouldNot haveBody(body)
}
