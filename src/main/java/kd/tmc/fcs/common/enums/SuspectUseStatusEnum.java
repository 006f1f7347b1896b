/*
 * Use statuses of a suspect-duplicate setting: created on save, applied on audit, and changing while
 * a change bill for it is open. The value is what a setting stores in usestatus.
 */
package kd.tmc.fcs.common.enums;

public enum SuspectUseStatusEnum {

    CREATE("create"),
    APPLY("apply"),
    CHANGING("changing");

    private final String value;

    SuspectUseStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
