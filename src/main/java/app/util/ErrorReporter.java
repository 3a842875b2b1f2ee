/*
 * Turns an exception or throwable into stack-trace text and posts it, with the session token, to
 * the server's client-error logging endpoint. reportException sends the plain printed trace.
 * reportThrowable goes through buildStackTraceText, which merges each cause's trace into its
 * wrapper's. Both report methods swallow anything thrown while building or sending, so reporting
 * never fails the caller.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

import app.callbacks.ReadyCallback;
import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.ErrorLogRequest;
import dortavel.randstad.com.dortavel.global.ThisApplication;

public abstract class ErrorReporter
{
    public static void reportException(final Context context, final Exception towaway)
    {
        try
        {
            final StringWriter w = new StringWriter();

            towaway.printStackTrace(new PrintWriter(w));
            sendErrorLog(context, w.toString());
        }
        catch (Exception eee)
        {
            // ignore
        }
    }

    public static void sendErrorLog(final Context context, final String errorText)
    {
        // Stays empty when the context is not an Activity or the token lookup throws, and the log
        // is still sent.
        String sessionID = "";

        try
        {
            ThisApplication app = (ThisApplication)((Activity)context).getApplication();
            sessionID = ThisApplication.sessionData.getToken();
        }
        catch (Exception e)
        {
            // ignore
        }

        ErrorLogRequest ro = new ErrorLogRequest(context);

        ro.SessionID = sessionID;
        ro.ErrorText = AppUtils.base64UrlEncode(errorText);

        SessionUtils.postForm(context, "/Api/Allgemein/LogClientError?", SessionUtils.buildEncryptedParams(context, ro), new ReadyCallback()
        {
            @Override
            public void readyCallback(DefaultResponseObj result)
            {
                int rc = result.Code;
            }
        });
    }

    public static void reportThrowable(final Context context, final Throwable towaway)
    {
        try
        {
            sendErrorLog(context, buildStackTraceText(towaway));
        }
        catch (Exception eee)
        {
            // ignore
        }
    }

    /**
     * Get stack trace result and might build a concatenated result from any cause.
     */
    private static String buildStackTraceText(Throwable th)
    {
        // Null ends the recursion down the cause chain and yields empty text.
        if (th == null)
            return "";

        try
        {
            String stackTrace = Log.getStackTraceString(th);

            if (th.getCause() != null)
            {
                // The cause's text is built first, so a deep chain is merged from the innermost
                // cause outwards.
                String cause = buildStackTraceText(th.getCause());

                int pos = stackTrace.lastIndexOf("\n");
                // When the trace ends with a newline, pos lands on the newline before the last
                // line, so matching drops that line.
                pos = stackTrace.lastIndexOf("\n", pos - 1);

                // find subset of matching lines between trace and cause
                String matching = stackTrace.subSequence(0, pos).toString();
                String last = matching.substring(matching.lastIndexOf("\n"));

                if (cause.contains(last))
                {
                    // If matching ends with "\n\tat A.f" and the cause holds "\n\tat A.f\n\tat
                    // B.g\n", then "\n\tat B.g\n" is appended, so the shared line appears once.
                    pos = cause.indexOf(last) + last.length();

                    stackTrace = matching.concat(cause.subSequence(pos, cause.length()).toString());
                }
            }

            return stackTrace;
        }
        catch (Exception e)
        {
            // Any failure here, such as a trace without newlines making the substring call throw,
            // yields empty text, which is still sent.
            return "";
        }
    }
}
