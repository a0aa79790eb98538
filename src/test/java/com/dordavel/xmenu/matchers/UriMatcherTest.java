/*
 * Runs the glob, Perl5 and Awk URI matchers from four threads at once, each against a request that
 * matches and one that does not. Every wrong answer or runtime exception is counted, and the count
 * must end at zero. Requests are dynamic proxies that answer only the request URI and an empty
 * context path.
 */
package com.dordavel.xmenu.matchers;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

/**
 * The pattern matchers, each shared by the requests of several threads, as a menu's items are.
 */
public class UriMatcherTest {
    /**
     * A request for the URI in the root context, with no query string.
     */
    private static HttpServletRequest request(final String uri) {
        return (HttpServletRequest) Proxy.newProxyInstance(UriMatcherTest.class.getClassLoader(),
                new Class[] {HttpServletRequest.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // Other methods, getQueryString among them, give null.
                        return "getRequestURI".equals(method.getName()) ? uri
                                : "getContextPath".equals(method.getName()) ? "" : null;
                    }
                });
    }

    @Test
    public void sharedMatchersKeepTheirAnswers() throws Exception {
        // Each pattern accepts /products/tv.html and rejects /cart.html; the check below expects
        // match to give a collection of size 1 on a hit and 0 on a miss.
        final UriMatcher[] matchers = {new GlobUriMatcher("/products/*", null, false, 0),
            new Perl5UriMatcher("/products/.*", null, false, 0), new AwkUriMatcher("/products/.*", null, false, 0)};
        final HttpServletRequest[] requests = {request("/products/tv.html"), request("/cart.html")};
        // One-element array so the anonymous threads can update it; every increment is
        // synchronized on it.
        final int[] wrong = new int[1];
        Thread[] threads = new Thread[4];
        for (int i = 0; i < threads.length; i++) {
            final int offset = i;
            threads[i] = new Thread() {
                public void run() {
                    for (int j = 0; j < 60000; j++) {
                        // The offset makes neighbouring threads ask opposite questions at the same
                        // j. At j=0, thread 0 expects 1 and uses requests[0] (tv). Thread 1
                        // expects 0 and uses requests[1] (cart).
                        int expected = (j + offset) % 2 == 0 ? 1 : 0;
                        try {
                            // j % 3 cycles through the three matchers, so each matcher sees both
                            // requests from concurrent threads.
                            if (matchers[j % 3].match(requests[1 - expected]).size() != expected) {
                                synchronized (wrong) {
                                    wrong[0]++;
                                }
                            }
                        } catch (RuntimeException e) {
                            synchronized (wrong) {
                                wrong[0]++;
                            }
                        }
                    }
                }
            };
            threads[i].start();
        }
        // All threads are joined before the assertion so every count is in.
        for (int i = 0; i < threads.length; i++) {
            threads[i].join();
        }
        assertEquals(0, wrong[0]);
    }
}
