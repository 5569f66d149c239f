package dalteza;

import java.util.concurrent.ExecutorService;

public final class ExecutorHolder {
   public static final ExecutorService executor;

   static {
      // Built once when the class loads and shared by every caller.
      executor = lo0.a().a(2, new nl0("GAC_Executor"), 9);
   }

   public static ExecutorService getExecutor() {
      return executor;
   }
}
