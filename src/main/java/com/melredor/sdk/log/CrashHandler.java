/*
 * Uncaught-exception handler that starts a CrashReporter thread for the throwable, then blocks the
 * crashing thread for 500 ms.
 */
package com.melredor.sdk.log;

final class CrashHandler implements Thread.UncaughtExceptionHandler
{
    public final void uncaughtException(Thread t, Throwable e)
    {
    	new Thread(new CrashReporter(this,e)).start();
        try
        {
            Thread.sleep(500);
        }
        catch (InterruptedException e1)
        {
            e1.printStackTrace();
        }

    }
}
