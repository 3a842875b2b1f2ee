/*
 * Declares an empty abstract base type with no members or behaviour.
 */
package dortavel.randstad.com.dortavel.view_components;

public abstract class ViewComponentBase {
}
