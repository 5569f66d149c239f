package dalteza;

public final class ModuleProvider implements Factory<ScheduleConfig> {
  public final Provider<Clock> clockProvider;

  public ModuleProvider(Provider<Clock> clockProvider) {
    this.clockProvider = clockProvider;
  }

  @Override
  public ScheduleConfig get() {
    // Reads the clock provider on every call, so each get builds a new config.
    return provideComponent(clockProvider.get());
  }

  public static ModuleProvider create(Provider<Clock> clockProvider) {
    return new ModuleProvider(clockProvider);
  }

  public static ScheduleConfig provideComponent(Clock clock) {
    // A null config is rejected here with this message.
    return Preconditions.checkNotNull(ScheduleConfigModule.createConfig(clock), "Cannot return null from a non-@Nullable @Provides method");
  }
}
