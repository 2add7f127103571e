package com.welvelix.common.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MarketUrlRedirectActivityTest {

    private HttpServer server;
    private String base;

    @Before
    public void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/promo", exchange -> {
            exchange.getResponseHeaders().add("Location", base + "/track");
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.createContext("/track", exchange -> {
            exchange.getResponseHeaders().add("Location", "market://details?id=com.example.clock");
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** Does what the WebView engine does with a redirect: starts loading its target. */
    private static String follow(ShadowWebView web, WebView view, String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        String location = connection.getHeaderField("Location");
        connection.disconnect();
        web.getWebViewClient().onPageStarted(view, location, null);
        return location;
    }

    private MarketUrlRedirectActivity start(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MarketUrlRedirectActivity.class)
                .putExtra("OriginalUrl", url).putExtra("AppName", "Clock");
        return Robolectric.buildActivity(MarketUrlRedirectActivity.class, intent).setup().get();
    }

    @Test
    public void redirectsAreFollowedToTheStorePage() throws Exception {
        MarketUrlRedirectActivity activity = start(base + "/promo");
        ShadowWebView web = shadowOf(findWebView(activity));
        assertEquals(base + "/promo", web.getLastLoadedUrl());

        String next = follow(web, findWebView(activity), base + "/promo");
        assertNull(shadowOf(activity).getNextStartedActivity());
        follow(web, findWebView(activity), next);

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.clock", store.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anotherPageIsOpenedAfterTheTimeout() {
        MarketUrlRedirectActivity activity = start(base + "/landing");
        ShadowWebView web = shadowOf(findWebView(activity));
        web.getWebViewClient().onPageStarted(findWebView(activity), base + "/landing", null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(base + "/landing", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }

    private static WebView findWebView(MarketUrlRedirectActivity activity) {
        android.view.ViewGroup content = activity.findViewById(android.R.id.content);
        return (WebView) content.getChildAt(0);
    }
}
