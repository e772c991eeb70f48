/*
 * Checks that HttpRestConnection hands a request's outcome to a NetworkCallBack, using a local
 * PulseService on a free port and then a port with no listener. post sends a one-field form with
 * request code 7 and idles the main looper so the callback runs. It then takes the recorded
 * outcome from results. A second test checks how ResponseParser reads the gender field of a
 * sign-in reply.
 */
package com.pritaren.stressdetective.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pulseservice.PulseService;

/** How a request's outcome reaches the callback, and how a sign-in reply becomes a user. */
@RunWith(RobolectricTestRunner.class)
public class HttpRestConnectionTest {

    /**
     * Filled by the callback and emptied by post, one entry per request.
     */
    private final List<String> results = new ArrayList<>();

    private final NetworkCallBack callBack = new NetworkCallBack() {
        @Override
        public void onSuccess(int requestCode, Object o) {
            results.add(requestCode + " ok " + o);
        }

        @Override
        public void onFailure(int requestCode, String error) {
            results.add(requestCode + " failed " + error);
        }

        // A cancelled request records nothing, so post would then find results empty.
        @Override
        public void onCancelled() {
        }
    };

    private String post(String url) {
        List<NameValuePair> form = Collections.<NameValuePair>singletonList(new BasicNameValuePair("email", "x@y.example"));
        HttpRestConnection.execute(url, form, RequestMethod.POST, new RequestHandler(7, callBack));
        // Idling runs the tasks queued on the main thread; the callback must have been delivered
        // by then, or remove(0) throws IndexOutOfBoundsException.
        shadowOf(Looper.getMainLooper()).idle();
        return results.remove(0);
    }

    @Test
    public void aBodyIsASuccessAnErrorStatusOrNoServerAFailure() throws Exception {
        PulseService server = PulseService.start(0);
        try {
            assertEquals("7 ok No account was found for x@y.example", post(server.url() + "forgot.php"));
            assertEquals("7 failed Unable to process your request Error is:Not Found", post(server.url() + "missing.php"));
        } finally {
            server.stop();
        }
        int closedPort;
        // The socket is bound only to get a free port, and it is closed at once, so nothing
        // listens there.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Only the prefix is checked, because the rest of the text depends on the connection
        // error.
        assertTrue(post("http://127.0.0.1:" + closedPort + "/forgot.php").startsWith("7 failed Unable to process your request "));
    }

    @Test
    public void aSignInReplyWithoutGenderIsAMale() {
        // The reply's fields are id, email, password, date and birth year; with no sixth field the
        // gender is "Male", and a sixth field is used as given.
        assertEquals("Male", ResponseParser.parseLoginResponse("4,a@b.example,pw,2020/01/01,1970").getmUserGender());
        assertEquals("Female", ResponseParser.parseLoginResponse("4,a@b.example,pw,2020/01/01,1970,Female").getmUserGender());
    }
}
