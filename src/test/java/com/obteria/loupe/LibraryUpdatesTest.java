/*
 * Checks LibraryUpdates in three ways: parsing and freshness judged against a fixed clock, unread
 * state persisted in shared preferences, and refresh() against a local CatalogServer. The server
 * starts once for the class, and each refresh test sets its status and body before waiting on the
 * completion callback.
 */
package com.obteria.loupe;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import example.apps.CatalogServer;

import java.net.MalformedURLException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryUpdatesTest {
    private static CatalogServer server;
    /**
     * LibraryUpdates keeps the accepted catalog text in these preferences under libraryCatalog, as
     * the tests read it back.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("library", Context.MODE_PRIVATE);

    @BeforeClass public static void startServer() throws Exception { server = new CatalogServer(); }
    @AfterClass public static void stopServer() { server.close(); }

    /** An available entry released the given number of days before today (UTC). */
    static String entry(String id, int daysAgo) {
        // The JSON uses unquoted keys and values. Dates are counted back from today in UTC, so
        // freshness doesn't depend on when the test runs; for example, 1 gives yesterday's date.
        return "{id:" + id + ",name:'App " + id + "',status:available,releasedAt:'" + LocalDate.now(ZoneOffset.UTC).minusDays(daysAgo) + "'}";
    }

    private static String summary(java.util.List<LibraryUpdates.Entry> entries) {
        // Joins each entry as its id plus "+" when fresh or "-" when not, in list order.
        return entries.stream().map(entry -> entry.id() + (entry.fresh() ? "+" : "-")).collect(Collectors.joining(" "));
    }

    @Test public void parseKeepsValidEntriesAndJudgesFreshness() throws Exception {
        var entries = LibraryUpdates.parse("[{id:' ',name:A}, {id:a,name:' '}, {id:a,name:A,detailUrl:'/apps/a',status:available,releasedAt:'2026-06-15'},"
                + "{id:a,name:A2}, {id:b,name:B}, {id:c,name:C,detailUrl:'http://apps.example/c'}, {id:d,name:D,detailUrl:'https://other.example/d'},"
                + "{id:e,name:E,detailUrl:'https://apps.example:8443/e'}, {id:f,name:F,detailUrl:'https://u@apps.example/f'},"
                + "{id:g,name:G,status:beta,releasedAt:'2026-06-15'}, {id:h,name:H,status:available,releasedAt:'2026-06-16'},"
                + "{id:i,name:I,status:available,releasedAt:'2026-05-16'}, {id:j,name:J,status:available,releasedAt:'2026-05-17'},"
                + "{id:k,name:K,status:available,releasedAt:'2026-6-15'}, {id:l,name:L,status:available,releasedAt:'2026-13-01'}]",
                Instant.parse("2026-06-15T00:00:00Z").toEpochMilli());
        // Entries with a blank id or name are dropped, and the second "a" loses to the first.
        // Links that use http, another host, a port or user info also drop their entry. Only
        // available entries with a valid, zero-padded date from the same day back to 29 days
        // earlier count as fresh: a day later, 30 days earlier or beta does not.
        assertEquals("a+ b- g- h- i- j+ k- l-", summary(entries));
        // A relative detailUrl resolves against the https catalog host.
        assertEquals("https://apps.example/apps/a", entries.get(0).url());
        // An entry without detailUrl falls back to the library page.
        assertEquals("https://apps.example/library/", entries.get(1).url());
    }

    @Test public void parseRejectsLargeCatalogsAndMalformedLinks() {
        // A catalog of 1,001 objects is refused as a whole rather than trimmed.
        assertThrows(IllegalArgumentException.class, () -> LibraryUpdates.parse("[" + "{},".repeat(1_000) + "{}]", 0));
        // An unparseable link throws instead of dropping the entry, unlike a well-formed link to
        // the wrong place.
        assertThrows(MalformedURLException.class, () -> LibraryUpdates.parse("[{id:x,name:X,detailUrl:'foo:bar'}]", 0));
    }

    @Test public void freshEntriesStayUnreadUntilSeen() {
        prefs.edit().putString("libraryCatalog", "[" + entry("a", 1) + "," + entry("b", 40) + "]").apply();
        var library = new LibraryUpdates(prefs);
        var fresh = library.entries().get(0);
        assertTrue(library.unread(fresh) && library.hasUnread());
        assertFalse(library.unread(library.entries().get(1)));
        library.seen(fresh);
        // Seen state is stored, so a new instance over the same preferences no longer reports
        // unread.
        assertFalse(new LibraryUpdates(prefs).hasUnread());
        prefs.edit().putString("libraryCatalog", "[" + entry("a", 2) + "]").apply();
        // A new release date for the same id makes the entry unread again.
        assertTrue(new LibraryUpdates(prefs).hasUnread());
        prefs.edit().putString("libraryCatalog", "{").apply();
        // A stored catalog that can't be parsed gives an empty list instead of an exception.
        assertTrue(new LibraryUpdates(prefs).entries().isEmpty());
    }

    private void refresh(LibraryUpdates library, int status, String body) throws Exception {
        server.status = status; server.body = body.getBytes();
        var finished = new CountDownLatch(1); library.refresh(finished::countDown);
        // Fails the test if the callback doesn't come within 20 seconds.
        assertTrue(finished.await(20, TimeUnit.SECONDS));
    }

    @Test public void refreshStoresOnlyAnAcceptedCatalog() throws Exception {
        var library = new LibraryUpdates(prefs);
        var catalog = "[" + entry("a", 0) + "," + entry("b", 3) + "]";
        refresh(library, 200, catalog);
        // Entries from 0 and 3 days ago are both fresh, and the body is stored exactly as sent.
        assertEquals("a+ b+", summary(library.entries()));
        assertEquals(catalog, prefs.getString("libraryCatalog", null));
        var other = "[" + entry("c", 0) + "]";
        // Each case is refused: a 404, a redirect (the server would serve the same body with 200
        // at the new location), a body padded past 512 KiB, and truncated JSON. The earlier
        // catalog must survive each one.
        for (var refused : new Object[][]{{404, other}, {302, other}, {200, other + " ".repeat(512 * 1024)}, {200, "[{"}}) {
            refresh(library, (int) refused[0], (String) refused[1]);
            assertEquals("a+ b+", summary(library.entries()));
            assertEquals(catalog, prefs.getString("libraryCatalog", null));
        }
        library.close();
    }
}
