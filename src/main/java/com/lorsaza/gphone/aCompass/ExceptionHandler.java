/*
 * As an uncaught-exception handler, it passes every failure straight to the thread's current
 * default handler and keeps no state of its own.
 */
package com.lorsaza.gphone.aCompass;

final class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    final ArWnd activity;

    ExceptionHandler(final ArWnd activity) {
        this.activity = activity;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable ex) {
        Thread.UncaughtExceptionHandler oldHandler = Thread
                .getDefaultUncaughtExceptionHandler();
        oldHandler.uncaughtException(thread, ex);
    }
}
