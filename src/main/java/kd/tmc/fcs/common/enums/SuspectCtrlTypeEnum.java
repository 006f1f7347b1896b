/*
 * Control types of a suspect-duplicate setting: a landing setting stops the business operation, a
 * warning setting only warns. The value is what settings and suspect records store in ctrltype.
 */
package kd.tmc.fcs.common.enums;

public enum SuspectCtrlTypeEnum {

    LANDING("landing"),
    WARNING("warning");

    private final String value;

    SuspectCtrlTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
