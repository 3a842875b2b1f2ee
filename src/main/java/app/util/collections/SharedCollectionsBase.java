package app.util.collections;

/**
 * Declares nothing of its own; subclasses get only what ListHelperBase provides.
 */
public abstract class SharedCollectionsBase extends ListHelperBase {
}
