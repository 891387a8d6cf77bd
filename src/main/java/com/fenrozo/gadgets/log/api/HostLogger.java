/*
 * Logging interface with five levels; each two-argument default forwards to its three-argument
 * form with a null Throwable, so an implementation writes only the five three-argument methods and
 * file, which takes a tag and a whole block of log text.
 */
package com.fenrozo.gadgets.log.api;

public interface HostLogger {
    default void d(String tag, String msg) {
        d(tag, msg, null);
    }

    default void v(String tag, String msg) {
        v(tag, msg, null);
    }

    default void i(String tag, String msg) {
        i(tag, msg, null);
    }

    default void w(String tag, String msg) {
        w(tag, msg, null);
    }

    default void e(String tag, String msg) {
        e(tag, msg, null);
    }

    void d(String tag, String msg, Throwable t);

    void v(String tag, String msg, Throwable t);

    void i(String tag, String msg, Throwable t);

    void w(String tag, String msg, Throwable t);

    void e(String tag, String msg, Throwable t);

    void file(String tag, String logs);
}
