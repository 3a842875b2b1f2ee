/*
 * Exercises SessionUtils.buildEncryptedParams and postForm against the server set up by AppTest.
 * The helper post sends a form and then pumps the main looper until the callback has filled a
 * Reply, which records the response and whether it arrived on the main thread. One test logs in by
 * PIN, applies the login so the token lands in ThisApplication.sessionData and the stored
 * preferences, and then uses it to register a PIN. The other tests cover a session the server does
 * not know and a port with nothing listening.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

import dortavel.randstad.com.dortavel.classes.DefaultResponseObj;
import dortavel.randstad.com.dortavel.classes.cPinRegRequest;
import dortavel.randstad.com.dortavel.classes.cPortLoginRequestData;
import dortavel.randstad.com.dortavel.AppTest;
import dortavel.randstad.com.dortavel.global.ThisApplication;

/**
 * The app's SessionUtils against the stand-in server on a free loopback port: a PIN login and a
 * call with its session (Code 0, Obj, main thread), an unknown session (600, stored session
 * cleared), and a closed port (-1 with the connection text).
 */
public class SessionUtilsTest extends AppTest {
    /**
     * Mixed into the PIN hash and sent as PinID, so the server can check the hash against the same
     * value.
     */
    private static final String PIN_ID = "5f1b7c3e-2d4a-4c8e-9a61-0b2f3d4e5a6b";

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void pinLoginThenCallWithTheSession() throws Exception {
        cPortLoginRequestData login = new cPortLoginRequestData(context);
        login.tp = 3;
        login.PinID = PIN_ID;
        // The PIN sent is Base64 of SHA-256 over PinID followed by the digits, and NO_WRAP keeps
        // newlines out of the form value.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest((PIN_ID + "1234").getBytes(StandardCharsets.UTF_8));
        login.Pin = Base64.encodeToString(hash, Base64.NO_WRAP);
        Reply reply = post("/Api/WebClient/LoginWebClientUserV6?", SessionUtils.buildEncryptedParams(context, login));

        assertTrue(reply.onMainThread);
        assertEquals(0, reply.response.Code);
        String token = reply.response.Obj.getString("SessionID");
        // UUID.fromString throws on a malformed string, so this line serves as a format assertion.
        UUID.fromString(token);
        SessionUtils.applyLoginResponse(context, reply.response.Obj, true);
        assertEquals(token, ThisApplication.sessionData.getToken());
        assertEquals(token, SessionUtils.getSessionId(context));
        assertEquals("Anna Schmidt", ThisApplication.sessionData.userName);

        cPinRegRequest register = new cPinRegRequest(context);
        register.SessionID = ThisApplication.sessionData.getToken();
        register.Password = "Sommer2024!";
        register.Pin = "4321";
        // This request depends on the token that applyLoginResponse stored above.
        reply = post("/Api/WebClient/RegisterWebClientPin?", SessionUtils.buildEncryptedParams(context, register));

        assertTrue(reply.onMainThread);
        assertEquals(0, reply.response.Code);
        UUID.fromString(reply.response.Obj.getString("PinID"));
    }

    @Test
    public void unknownSessionGives600AndClearsTheStoredSession() throws Exception {
        String stale = UUID.randomUUID().toString();
        // commit writes synchronously, so getSessionId already sees the old session before the
        // request.
        context.getSharedPreferences("randstad.dortavel", Context.MODE_PRIVATE).edit().putString("SessionID", stale).commit();
        ThisApplication.sessionData.setToken(stale);

        cPinRegRequest register = new cPinRegRequest(context);
        register.SessionID = stale;
        register.Password = "Sommer2024!";
        register.Pin = "4321";
        Reply reply = post("/Api/WebClient/RegisterWebClientPin?", SessionUtils.buildEncryptedParams(context, register));

        assertEquals(600, reply.response.Code);
        // The 600 reply empties both the in-memory token and the stored session.
        assertEquals("", ThisApplication.sessionData.getToken());
        assertEquals("", SessionUtils.getSessionId(context));
    }

    @Test
    public void closedPortGivesMinusOneWithTheConnectionText() throws Exception {
        int port;
        // Port 0 lets the system pick a free port, and try-with-resources closes the socket, so
        // nothing is likely to be listening when the post connects.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("app.server.url", "http://127.0.0.1:" + port);

        Reply reply = post("/Api/WebClient/LoginWebClientUserV6?", SessionUtils.buildEncryptedParams(context, new cPortLoginRequestData(context)));

        assertTrue(reply.onMainThread);
        assertEquals(-1, reply.response.Code);
        // A refused connection yields Code -1, the "500/3" status text and the default ErrorText
        // of a fresh DefaultResponseObj.
        assertEquals("500/3", reply.response.HttpStatusCode);
        assertEquals(new DefaultResponseObj().ErrorText, reply.response.ErrorText);
    }

    /**
     * Filled by the postForm callback and polled by post's loop.
     */
    private static class Reply {
        DefaultResponseObj response;
        boolean onMainThread;
    }

    // Posts, then runs the main looper until the reply arrives (at most 20 s).
    private Reply post(String path, String params) throws InterruptedException {
        final Reply reply = new Reply();
        SessionUtils.postForm(context, path, params, response -> {
            // Checked in the callback itself, so it records the thread that delivered the
            // response.
            reply.onMainThread = Looper.myLooper() == Looper.getMainLooper();
            reply.response = response;
        });
        // Gives a 20000 ms deadline: each pass lets queued main-looper work run, then sleeps 10 ms
        // so the network thread can progress.
        long end = System.currentTimeMillis() + 20000;
        while (reply.response == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (reply.response == null) Thread.sleep(10);
        }
        // A null response here means the deadline passed without a callback.
        assertNotNull("no reply within 20 s", reply.response);
        return reply;
    }
}
