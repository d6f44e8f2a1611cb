// Replaces com.franmontiel.persistentcookiejar.cache.CookieCache (PersistentCookieJar is not served).
package com.franmontiel.persistentcookiejar.cache;

import java.util.Collection;

import okhttp3.Cookie;

/**
 * Unlike the library's CookieCache, this interface declares no clear().
 */
public interface CookieCache extends Iterable<Cookie> {

    /** Adds the cookies, replacing any cached cookie with the same name, domain and path. */
    void addAll(Collection<Cookie> cookies);
}
