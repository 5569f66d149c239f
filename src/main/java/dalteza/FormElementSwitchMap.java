/*
 * Translates LogBuffer.LogTag constants into fixed case numbers so a switch over a tag can index
 * this table by the tag's ordinal and branch on the stored number.
 */
package dalteza;

public final class FormElementSwitchMap {
    /**
     * Sized from LogTag.values(), so indexing by any constant's ordinal stays in bounds; a
     * constant not assigned below keeps 0 and matches no numbered case.
     */
    public static final int[] $SwitchMap$dalteza$RuleEngineLog$EntryType = new int[LogBuffer.LogTag.values().length];

    static {
        // Case numbers run from 1 for FORM to 18 for OTHER. Because a switch branches on these
        // stored numbers rather than on raw ordinals, reordering the LogTag constants does not
        // change which branch a tag takes, while adding a constant without a line here leaves it
        // at 0.
        $SwitchMap$dalteza$RuleEngineLog$EntryType[LogBuffer.LogTag.FORM.ordinal()] = 1;
        $SwitchMap$dalteza$RuleEngineLog$EntryType[LogBuffer.LogTag.ACTION.ordinal()] = 2;
        $SwitchMap$dalteza$RuleEngineLog$EntryType[LogBuffer.LogTag.HEADER.ordinal()] = 3;
        $SwitchMap$dalteza$RuleEngineLog$EntryType[LogBuffer.LogTag.TASK.ordinal()] = 4;
        $SwitchMap$dalteza$RuleEngineLog$EntryType[LogBuffer.LogTag.TASK_SEQ.ordinal()] = 5;
        $SwitchMap$dalteza$RuleEngineLog$EntryType[LogBuffer.LogTag.BR_RULE.ordinal()] = 6;
        $SwitchMap$dalteza$RuleEngineLog$EntryType[LogBuffer.LogTag.BR_RULE_QUERY.ordinal()] = 7;
        $SwitchMap$dalteza$RuleEngineLog$EntryType[LogBuffer.LogTag.RULE_WITH_VALUE.ordinal()] = 8;
        $SwitchMap$dalteza$RuleEngineLog$EntryType[LogBuffer.LogTag.RULE_WITH_COUNT.ordinal()] = 9;
        $SwitchMap$dalteza$RuleEngineLog$EntryType[LogBuffer.LogTag.RULE_WITH_CALCULATE.ordinal()] = 10;
        $SwitchMap$dalteza$RuleEngineLog$EntryType[LogBuffer.LogTag.RULE_WITH_SUBSTR.ordinal()] = 11;
        $SwitchMap$dalteza$RuleEngineLog$EntryType[LogBuffer.LogTag.RULE_WITH_CONCAT.ordinal()] = 12;
        $SwitchMap$dalteza$RuleEngineLog$EntryType[LogBuffer.LogTag.RULE_WITH_DATE_FORMAT.ordinal()] = 13;
        $SwitchMap$dalteza$RuleEngineLog$EntryType[LogBuffer.LogTag.RULE_WITH_FILTER.ordinal()] = 14;
        $SwitchMap$dalteza$RuleEngineLog$EntryType[LogBuffer.LogTag.EVALUATE.ordinal()] = 15;
        $SwitchMap$dalteza$RuleEngineLog$EntryType[LogBuffer.LogTag.FINAL_RULE.ordinal()] = 16;
        $SwitchMap$dalteza$RuleEngineLog$EntryType[LogBuffer.LogTag.TASK_EXECUTED.ordinal()] = 17;
        $SwitchMap$dalteza$RuleEngineLog$EntryType[LogBuffer.LogTag.OTHER.ordinal()] = 18;
    }
}
