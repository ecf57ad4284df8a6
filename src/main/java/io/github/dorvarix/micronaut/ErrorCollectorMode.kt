package io.github.dorvarix.micronaut

import io.kotest.assertions.ErrorCollectionMode
import io.kotest.assertions.ErrorCollector

/** Kotest 4.0's ErrorCollector keeps its mode behind getCollectionMode and setCollectionMode. */
internal var ErrorCollector.collectionMode: ErrorCollectionMode
    get() = getCollectionMode()
    set(mode) = setCollectionMode(mode)
