/*
 * Loads a catalog of app entries from a saved JSON copy at construction and replaces it with a
 * download on a background thread. Both paths go through parse, and refresh saves the raw text
 * only after parse accepts it. Freshness is fixed at parse time, and unread and seen track which
 * fresh entries were opened through a key set kept in the same preferences.
 */
package com.obteria.loupe;

import android.content.SharedPreferences;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;

final class LibraryUpdates {
    /**
     * The key joins id and release date, so an entry whose date changes counts as unread again
     * even if its id was already seen.
     */
    record Entry(String id, String name, String releasedAt, String url, boolean fresh) {
        String key() { return id + "|" + releasedAt; }
    }
    private static final long MONTH_MS = 30L * 24 * 60 * 60 * 1000;
    private final SharedPreferences prefs;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private volatile List<Entry> entries = Collections.emptyList();
    LibraryUpdates(SharedPreferences prefs) {
        this.prefs = prefs;
        // A stored catalog that fails to parse leaves the list empty.
        try { entries = parse(prefs.getString("libraryCatalog", "[]"), System.currentTimeMillis()); } catch (Exception ignored) {}
    }
    List<Entry> entries() { return entries; }
    boolean unread(Entry entry) { return entry.fresh() && !prefs.getStringSet("librarySeen", Collections.emptySet()).contains(entry.key()); }
    boolean hasUnread() { return entries.stream().anyMatch(this::unread); }
    /**
     * A copy is edited because the set SharedPreferences returns must not be modified in place.
     */
    void seen(Entry entry) { if (!entry.fresh()) return; var seen = new HashSet<>(prefs.getStringSet("librarySeen", Collections.emptySet())); seen.add(entry.key()); prefs.edit().putStringSet("librarySeen", seen).apply(); }
    static List<Entry> parse(String json, long now) throws Exception {
        var array = new JSONArray(json);
        if (array.length() > 1_000) throw new IllegalArgumentException("catalog size");
        var result = new ArrayList<Entry>();
        var ids = new HashSet<String>();
        for (int i = 0; i < array.length(); i++) {
            var object = array.getJSONObject(i);
            var id = object.optString("id");
            var name = object.optString("name");
            var releasedAt = object.optString("releasedAt");
            // An id is reserved only when id and name are both non-blank, and it stays reserved
            // even if the link check below then drops the entry, so a later duplicate is still
            // skipped.
            if (id.trim().isEmpty() || name.trim().isEmpty() || !ids.add(id)) continue;
            // A missing detail link falls back to the library path, and relative links resolve
            // against the catalog host.
            var url = new URL(new URL("https://apps.example"), object.optString("detailUrl", "/library/"));
            // Only plain https links on the catalog host are accepted
            if (!url.getProtocol().equals("https") || !url.getHost().equals("apps.example") || url.getPort() != -1 || url.getUserInfo() != null) continue;
            boolean fresh = false;
            try {
                if (releasedAt.matches("\\d{4}-\\d{2}-\\d{2}")) {
                    var released = LocalDate.parse(releasedAt).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli();
                    // With status available, a release 10 days ago gives true, while 31 days ago
                    // or a future date gives false. A well-shaped but impossible date such as
                    // month 13 throws, which keeps the entry but leaves it not fresh.
                    fresh = object.optString("status").equals("available") && (now - released) >= 0 && (now - released) < MONTH_MS;
                }
            } catch (DateTimeException ignored) {}
            result.add(new Entry(id, name, releasedAt, url.toString(), fresh));
        }
        return Collections.unmodifiableList(result);
    }
    /**
     * Refreshes run one at a time on the single worker, and finished runs on that thread after
     * every attempt, including failures and early returns.
     */
    void refresh(Runnable finished) { executor.execute(() -> {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL("https://apps.example/library/apps.json").openConnection();
            connection.setConnectTimeout(8_000);
            connection.setReadTimeout(8_000);
            // With redirects off, any 3xx reply fails the 200 check and the old list is kept.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (compatible; Example-Loupe/0.4.1)");
            if (connection.getResponseCode() != 200) return;
            var body = new ByteArrayOutputStream();
            try (var input = connection.getInputStream()) {
                var buffer = new byte[4096];
                for (int count; (count = input.read(buffer)) != -1;) {
                    body.write(buffer, 0, count);
                    // Reading stops as soon as the body passes 512 KiB, so an oversized catalog is
                    // dropped before it is fully buffered.
                    if (body.size() > 512 * 1024) return;
                }
            }
            var bytes = body.toByteArray();
            if (bytes.length > 512 * 1024) return;
            var json = new String(bytes, StandardCharsets.UTF_8);
            // Parsing before saving means JSON that throws is never persisted, and the volatile
            // field lets other threads see the new list.
            entries = parse(json, System.currentTimeMillis());
            prefs.edit().putString("libraryCatalog", json).apply();
            Log.i("ExampleLibrary", "Catalog entries=" + entries.size());
        } catch (Exception ignored) {
        } finally {
            if (connection != null) connection.disconnect();
            finished.run();
        }
    }); }
    void close() { executor.shutdownNow(); }
}
