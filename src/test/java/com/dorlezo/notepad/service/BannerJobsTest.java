/*
 * Robolectric tests of the home screen's banner. They cover the banner request that HomeActivity
 * starts through RequestService, and the parsing of its JSON reply into the BannerHelper
 * singleton. They also check that HttpManager sends POST parameters form-encoded in UTF-8 to a
 * local HTTP server, and what the quit dialog shows when the banner request fails.
 */
package com.dorlezo.notepad.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.dorlezo.notepad.R;
import com.dorlezo.notepad.io.HttpManager;
import com.dorlezo.notepad.io.request.Request;
import com.dorlezo.notepad.io.response.Response;
import com.dorlezo.notepad.ui.HomeActivity;
import com.dorlezo.notepad.utils.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class BannerJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The banner request HomeActivity sends at start, for RequestService. */
    private Intent bannerRequest() {
        // Returns the first started-service intent whose component is RequestService; get() throws
        // if HomeActivity started none, so each test that uses it fails at this point.
        return shadowOf(app).getAllStartedServices().stream()
                .filter(i -> i.getComponent().getClassName().equals(RequestService.class.getName())).findFirst().get();
    }

    @Test
    public void bannerReplyIsParsedIntoBannerHelper() {
        Robolectric.buildActivity(HomeActivity.class).setup();
        Request request = bannerRequest().getParcelableExtra(RequestService.EXTRA_REQUEST);

        // The reply goes straight to the request's own handler, with no network; each JSON field
        // should come back from one BannerHelper getter.
        Response ok = request.getResponseHandler().handleResponse(app, "{\"success\":true,\"data\":{\"image\":\"http://i/b.png\","
                + "\"color\":\"FF0000\",\"text\":\"New app\",\"link\":\"http://go/app\",\"banner\":42}}");
        assertTrue(ok.isSuccessed());
        BannerHelper b = BannerHelper.getInstance();
        // All five values are joined with spaces, so one assertion shows every mismatch together.
        assertEquals("http://i/b.png FF0000 New app http://go/app 42", b.getBannerImageUrl() + " " + b.getBannerTextColor()
                + " " + b.getBannerText() + " " + b.getBannerUrl() + " " + b.getBannerId());
    }

    @Test
    public void postParametersReachTheServerInUtf8() throws Exception {
        // A one-element array lets the handler lambda, which runs on the server's thread, pass the
        // body back to the test.
        final String[] body = {null};
        // Port 0 lets the OS pick a free port; it is read back from getAddress() when the URL is
        // built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The "\\A" delimiter makes Scanner return the whole body as a single token.
            body[0] = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
            // A length of -1 sends the 200 status with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            Request request = new Request("http://127.0.0.1:" + server.getAddress().getPort() + "/", null);
            request.addParam("title", "Молоко");
            HttpManager.executeHttp(request);
        } finally {
            // Stopping in finally frees the port even when executeHttp throws.
            server.stop(0);
        }
        // The expected body is the field name plus the percent-encoded UTF-8 bytes of the Cyrillic
        // value.
        assertEquals("title=" + URLEncoder.encode("Молоко", "UTF-8"), body[0]);
    }

    @Test
    public void failedBannerRequestLeavesPlainQuitDialog() {
        // With no active network the device looks offline, so the banner request can only fail.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Robolectric does not run started services by itself, so the captured intent is handled
        // here by hand.
        Robolectric.buildIntentService(RequestService.class, bannerRequest()).create().handleIntent();
        ShadowLooper.idleMainLooper();
        assertNull(BannerHelper.getInstance().getBanner());

        home.onBackPressed();
        Dialog quit = ShadowDialog.getLatestDialog();
        assertTrue(quit.isShowing());
        // With no banner, the banner text view holds the plain quit question and the image takes
        // no taps.
        assertEquals(app.getString(R.string.label_quit_question), ((TextView) quit.findViewById(R.id.text_banner)).getText().toString());
        assertFalse(quit.findViewById(R.id.img_banner).hasOnClickListeners());
    }
}
