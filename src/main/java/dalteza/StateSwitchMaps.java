/*
 * Two ordinal-to-case tables: vj constants SIGNED_IN and SIGNED_OUT map to 1 and 2, and ck
 * constants DONE, SMS_MFA and NEW_PASSWORD_REQUIRED map to 1 through 3. Each array is sized from
 * values(), so any ordinal indexes in range, and unassigned constants stay 0.
 */
package dalteza;

public final class StateSwitchMaps {
    public static final int[] $SwitchMap$dalteza$AuthUserState = new int[vj.values().length];
    public static final int[] $SwitchMap$dalteza$SignInStep;

    static {
        $SwitchMap$dalteza$AuthUserState[vj.SIGNED_IN.ordinal()] = 1;
        $SwitchMap$dalteza$AuthUserState[vj.SIGNED_OUT.ordinal()] = 2;
        $SwitchMap$dalteza$SignInStep = new int[ck.values().length];
        $SwitchMap$dalteza$SignInStep[ck.DONE.ordinal()] = 1;
        $SwitchMap$dalteza$SignInStep[ck.SMS_MFA.ordinal()] = 2;
        $SwitchMap$dalteza$SignInStep[ck.NEW_PASSWORD_REQUIRED.ordinal()] = 3;
    }
}
