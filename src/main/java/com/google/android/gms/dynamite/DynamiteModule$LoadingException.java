/*
 * Checked exception with a message and an optional cause, constructible only within this package.
 */
package com.google.android.gms.dynamite;

public class DynamiteModule$LoadingException extends Exception {
   DynamiteModule$LoadingException(String message, g accessMarker) {
      super(message);
   }

   /**
    * Chains the underlying throwable as the cause, so its stack trace prints with this one.
    */
   DynamiteModule$LoadingException(String message, Throwable cause, g accessMarker) {
      super(message, cause);
   }
}
