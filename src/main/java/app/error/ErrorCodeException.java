/*
 * Wraps a throwable in a checked exception that also carries an integer code for callers.
 */
package app.error;

public class ErrorCodeException extends Exception
{
    private final int code;

    public ErrorCodeException(int code, Throwable cause)
    {
        super(cause);

        this.code = code;
    }

    public int getCode()
    {
        return code;
    }
}
