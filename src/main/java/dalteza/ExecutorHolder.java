/*
 * Builds one shared executor when the class loads, with threads from a NumberedThreadFactory
 * labelled GAC_Executor; getExecutor and the public field give the same instance.
 */
package dalteza;

import java.util.concurrent.ExecutorService;
import com.google.android.gms.common.util.concurrent.NumberedThreadFactory;
import com.google.android.gms.internal.base.zao;

public final class ExecutorHolder {
   public static final ExecutorService executor;

   static {
      executor = zao.zaa().zab(2, new NumberedThreadFactory("GAC_Executor"), 9);
   }

   public static ExecutorService getExecutor() {
      return executor;
   }
}
