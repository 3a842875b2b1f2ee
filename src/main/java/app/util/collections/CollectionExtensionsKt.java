package app.util.collections;

import java.util.Collection;

import app.util.ParameterChecks;

/**
 * Extension functions for [Collection] instances.
 */
abstract class CollectionExtensionsKt extends CollectionExtensionsBase {

    /**
     * Returns true if the target changed, so a set that already holds every element gives false.
     */
    public static boolean addAllFrom(Collection this_, Iterable elements) {
        ParameterChecks.checkNotNullParameter(this_, "<this>");
        ParameterChecks.checkNotNullParameter(elements, "elements");
        // Collections go straight to addAll; any other Iterable is added one element at a time.
        if (elements instanceof Collection) {
            return this_.addAll((Collection) elements);
        }
        boolean result = false;
        for (Object item : elements)
            if (this_.add(item)) result = true;
        return result;
    }

    /**
     * Конвертирует [Array] в [Collection] и добавляет все его элементы в
     * исходную коллекцию.
     */

    public static boolean addAllArray(Collection this_, Object[] elements) {
        ParameterChecks.checkNotNullParameter(this_, "<this>");
        ParameterChecks.checkNotNullParameter(elements, "elements");
        return this_.addAll(ArrayListConverter.asList(elements));
    }
}
