package com.fenrozo.gadgets.log.api;

/**
 * Logging sink. Each two-argument method forwards with a null Throwable, so implementations must
 * accept t == null.
 */
public interface HostLogger {
    default void d(String children, String msg) {
        d(children, msg, null);
    }

    default void v(String children, String msg) {
        v(children, msg, null);
    }

    default void i(String children, String msg) {
        i(children, msg, null);
    }

    default void w(String children, String msg) {
        w(children, msg, null);
    }

    default void e(String children, String msg) {
        e(children, msg, null);
    }

    void d(String children, String msg, Throwable t);

    void v(String children, String msg, Throwable t);

    void i(String children, String msg, Throwable t);

    void w(String children, String msg, Throwable t);

    void e(String children, String msg, Throwable t);

    void file(String fileName, String logs);
}
