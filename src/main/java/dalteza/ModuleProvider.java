/*
 * Factory that builds a SchedulerConfig from a Clock: get pulls a clock from the injected provider
 * on each call and passes it to provideComponent, which returns SchedulerConfig.getDefault for
 * that clock.
 */
package dalteza;

import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.dagger.internal.Preconditions;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.time.Clock;
import javax.inject.Provider;

public final class ModuleProvider implements Factory<SchedulerConfig> {
  public final Provider<Clock> clockProvider;

  public ModuleProvider(Provider<Clock> clockProvider) {
    this.clockProvider = clockProvider;
  }

  @Override
  public SchedulerConfig get() {
    return provideComponent(clockProvider.get());
  }

  public static ModuleProvider create(Provider<Clock> clockProvider) {
    return new ModuleProvider(clockProvider);
  }

  public static SchedulerConfig provideComponent(Clock clock) {
    // A null from getDefault becomes a NullPointerException carrying this message here, instead of
    // a null reaching the caller.
    return Preconditions.checkNotNull(SchedulerConfig.getDefault(clock), "Cannot return null from a non-@Nullable @Provides method");
  }
}
