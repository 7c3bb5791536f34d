/*
 * Static facade over AppLogger. Each level method forwards its varargs to the matching AppLogger
 * logger, initialize disables logging, and configure enables it with a Context and a flag.
 */
package app.logging;

import android.content.Context;

public class Logger {
   public static void initialize() {
      AppLogger.disable();
   }

   public static void configure(Context context, boolean enabled) {
      AppLogger.enable(context, enabled);
   }

   /**
    * The entry and exit markers are plain debug messages.
    */
   public static void logEntry() {
      logDebug("entry");
   }

   public static void logExit() {
      logDebug("exit");
   }

   public static void logDebug(Object... messages) {
      AppLogger.debugLogger.log(messages);
   }

   public static void logInfo(Object... messages) {
      AppLogger.infoLogger.log(messages);
   }

   public static void logWarning(Object... messages) {
      AppLogger.warnLogger.log(messages);
   }

   public static void logError(Object... messages) {
      AppLogger.errorLogger.log(messages);
   }

   /**
    * Prints the stack trace to standard error before handing the throwable to AppLogger.
    */
   public static void logException(Throwable throwable) {
      throwable.printStackTrace();
      AppLogger.logException(throwable);
   }
}
