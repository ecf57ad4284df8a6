/*
 * Runs groups of response assertions in kotest's soft mode so that several failures are reported
 * together, and checks how an HTTP call ends. In hard mode each runner switches the collector to
 * soft, runs the caller's block, and then throws everything collected from a finally block. In
 * soft mode the block simply runs inside the outer collection. assertResponseFor sends a normal
 * response to onSuccess and an HttpClientResponseException to onError.
 */
package io.github.dorvarix.micronaut

import io.kotest.assertions.ErrorCollectionMode
import io.kotest.assertions.ErrorCollector
import io.kotest.assertions.fail
import io.kotest.assertions.throwCollectedErrors
import io.kotest.matchers.shouldBe
import io.micronaut.http.HttpResponse
import io.micronaut.http.HttpStatus
import io.micronaut.http.client.exceptions.HttpClientResponseException

infix fun <T> HttpResponse<T>.assertAll(assertion: (HttpResponse<T>) -> Unit) {
    when (ErrorCollector.collectionMode) {
        ErrorCollectionMode.Soft -> assertion(this)
        ErrorCollectionMode.Hard -> {
            // Switching before the block lets each failed assertion inside it be recorded, instead
            // of the block stopping at the first failure.
            ErrorCollector.collectionMode = ErrorCollectionMode.Soft
            try {
                assertion(this)
            } finally {
                ErrorCollector.throwCollectedErrors()
            }
        }
    }
}

fun <T> assertResponseFor(
    httpCall: () -> HttpResponse<T>,
    onSuccess: (HttpResponse<T>) -> Unit = { fail("Http Call was not expected to succeed, but it succeed.") },
    onError: (HttpClientResponseException) -> Unit = { fail("Http Call was not expected to failed, but it failed.") }
) {
    try {
        httpCall()
            .also {
                when (ErrorCollector.collectionMode) {
                    ErrorCollectionMode.Soft -> onSuccess(it)
                    ErrorCollectionMode.Hard -> {
                        ErrorCollector.collectionMode = ErrorCollectionMode.Soft
                        try {
                            onSuccess(it)
                        } finally {
                            ErrorCollector.throwCollectedErrors()
                        }
                    }
                }
            }
    } catch (exception: HttpClientResponseException) {
        when (ErrorCollector.collectionMode) {
            ErrorCollectionMode.Soft -> onError(exception)
            ErrorCollectionMode.Hard -> {
                ErrorCollector.collectionMode = ErrorCollectionMode.Soft
                try {
                    onError(exception)
                } finally {
                    ErrorCollector.throwCollectedErrors()
                }
            }
        }
    }
}

fun assertHttpStatusOnFailure(httpStatus: HttpStatus, httpCall: () -> HttpResponse<*>) {
    try {
        val httpResponse = httpCall()
        // The AssertionError from fail is not an HttpClientResponseException, so it escapes the
        // catch below.
        fail("Expected httpCall to fail with status: $httpStatus, but it passed with status: ${httpResponse.status}")
    } catch (ex: HttpClientResponseException) {
        ex.status shouldBe httpStatus
    }
}
