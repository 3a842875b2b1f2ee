/*
 * Static helpers that append elements to a collection and return true when the target changed.
 * Both reject null arguments through Kotlin's parameter checks.
 */
package app.util.collections;

import java.util.Collection;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Extension functions for [Collection] instances.
 */
abstract class CollectionExtensionsKt {

    public static boolean addAllFrom(Collection this_, Iterable elements) {
        Intrinsics.checkNotNullParameter(this_, "<this>");
        Intrinsics.checkNotNullParameter(elements, "elements");
        // A Collection is passed in a single addAll call, while other iterables are added one
        // element at a time.
        if (elements instanceof Collection) {
            return this_.addAll((Collection) elements);
        }
        boolean result = false;
        // The result becomes true if any single add changes the target. For example, adding 1, 1
        // to an empty set returns true.
        for (Object item : elements)
            if (this_.add(item)) result = true;
        return result;
    }

    /**
     * Конвертирует [Array] в [Collection] и добавляет все его элементы в
     * исходную коллекцию.
     */

    public static boolean addAllArray(Collection this_, Object[] elements) {
        Intrinsics.checkNotNullParameter(this_, "<this>");
        Intrinsics.checkNotNullParameter(elements, "elements");
        return this_.addAll(ArraysKt.asList(elements));
    }
}
