/*
 * Two selection choices: a single item or multiple items.
 */
package app.choice;

//Selectionmode
public enum SelectionMode {
    Single,
    Multiple
}
