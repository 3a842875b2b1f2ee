/*
 * Four verification stages, declared from FIRST_CHECK through FINALIZE.
 */
package app.picker;

public enum  VerificationStep {
    FIRST_CHECK,
    SECOND_CHECK,
    PASSWORD_CHECK,
    FINALIZE
}
