package mt.protect;

import android.util.Log;

import mt.protectinl.utils.IMTProtectCrashLogInterface;

/*
 * Internal errors reporter.
 */
public class MTProtectLog {
    /* Reporter that is used to report errors */
    private static IMTProtectCrashLogInterface reporter;
    private static boolean flag = false;

    /**
     * This method is used to configure reporter that will be used by MTProtect
     * to report errors.
     *
     * @param reporter MTProtect Report.
     */
    public static void setReporter(IMTProtectCrashLogInterface reporter) {
        MTProtectLog.reporter = reporter;
    }

    /**
     * Uses the configured `reporter`, if any.
     *
     * @param e is the error that has been thrown.
     */
    private static void report(Throwable e) {
        // Avoid throwing exceptions from reporter.
        if (reporter != null) {
            // Reporter errors are swallowed so that error() never throws because of the reporter.
            try {
                reporter.report(new MtProtectException(e));
            } catch (Throwable t) {

            }
        }
    }

    /**
     * Reports error.
     *
     * @param e is the error that has been thrown.
     */
    public static void error(Throwable e) {
        // A null error is ignored. Otherwise the reporter is called first, then the top stack
        // frame is logged as "[-] Error : Class(line): message".
        if (e == null) {
            return;
        }
        report(e);
        Log.e("mtpcrash", ("[-] Error : " + e.getStackTrace()[0].getClassName() + "(" + e.getStackTrace()[0].getLineNumber() + "): " + e.getLocalizedMessage()));
    }

    /**
     * Reports error.
     *
     * @param message is the error message.
     */
    public static void error(String message) {
        // Wrapped so that string messages take the same reporter and log path.
        error(new MtProtectException(message));
    }
}
