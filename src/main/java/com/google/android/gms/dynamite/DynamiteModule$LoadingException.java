package com.google.android.gms.dynamite;

/**
 * Checked exception whose package-private constructors limit creation to this package.
 */
public class DynamiteModule$LoadingException extends Exception {
   DynamiteModule$LoadingException(String message, zzp accessMarker) {
      super(message);
   }

   DynamiteModule$LoadingException(String message, Throwable cause, zzp accessMarker) {
      super(message, cause);
   }
}
