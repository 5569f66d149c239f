package dalteza;

public final class StateSwitchMaps {
    /**
     * Indexed by ordinal. Case numbers follow assignment order, and unlisted constants keep 0.
     */
    public static final int[] $SwitchMap$dalteza$AuthUserState = new int[AuthUserState.values().length];
    public static final int[] $SwitchMap$dalteza$SignInStep;

    static {
        $SwitchMap$dalteza$AuthUserState[AuthUserState.SIGNED_IN.ordinal()] = 1;
        $SwitchMap$dalteza$AuthUserState[AuthUserState.SIGNED_OUT.ordinal()] = 2;
        $SwitchMap$dalteza$SignInStep = new int[SignInStep.values().length];
        $SwitchMap$dalteza$SignInStep[SignInStep.DONE.ordinal()] = 1;
        $SwitchMap$dalteza$SignInStep[SignInStep.SMS_MFA.ordinal()] = 2;
        $SwitchMap$dalteza$SignInStep[SignInStep.NEW_PASSWORD_REQUIRED.ordinal()] = 3;
    }
}
