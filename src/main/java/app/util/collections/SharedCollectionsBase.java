package app.util.collections;

/**
 * Declares nothing of its own.
 */
public abstract class SharedCollectionsBase {
}
