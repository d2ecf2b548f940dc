/*
 * Runs on its own thread for CrashHandler: it posts an ERROR ULog wrapping the crash to
 * Log.config.url, and the finally block then ends the process with System.exit(0) whether the post
 * succeeded or threw.
 */
package com.melredor.sdk.log;

final class CrashReporter implements Runnable
{
	final CrashHandler owner;
	private final Throwable error;
    CrashReporter(CrashHandler hd, Throwable e)
    {
    	owner = hd;
        error = e;
    }

    public final void run()
    {
        try
        {
            new URemoteLogPrinter().printImmediate(Log.config.url, new ULog("ERROR", "Crash", "Application Crashed!!!", error));
        }
        catch(Exception ex1)
        {
            ex1.printStackTrace();
        }
        finally
        {
            System.exit(0);
        }
    }
}
