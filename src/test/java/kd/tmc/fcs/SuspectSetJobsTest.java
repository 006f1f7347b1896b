package kd.tmc.fcs;

import static kd.tmc.fcs.FcsTestData.load;
import static kd.tmc.fcs.FcsTestData.ruleOps;
import static kd.tmc.fcs.FcsTestData.suspectSet;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fcs.common.enums.SuspectCtrlTypeEnum;
import kd.tmc.fcs.common.enums.SuspectUseStatusEnum;

class SuspectSetJobsTest {

    private static Set<String> set(String... values) {
        return new HashSet<>(Arrays.asList(values));
    }

    @Test
    void saveStoresSavedAndCreated() {
        DynamicObject suspectSet = suspectSet("job9_bill", SuspectCtrlTypeEnum.LANDING, ",save,", ",submit,");
        suspectSet.set("status", "C");
        FcsTestData.save(suspectSet);
        OperationServiceHelper.executeOperate("save", "fcs_suspectset", new Object[]{suspectSet.getPkValue()});
        DynamicObject saved = load("fcs_suspectset", suspectSet.getPkValue());
        assertEquals("A", saved.getString("status"));
        assertEquals(SuspectUseStatusEnum.CREATE.getValue(), saved.getString("usestatus"));
    }

    @Test
    void auditAppliesAndSyncsOtherLandingSettings() {
        DynamicObject audited = suspectSet("job5_bill", SuspectCtrlTypeEnum.LANDING, ",save,", ",submit,");
        audited.set("mainorgfield", "payorg");
        FcsTestData.save(audited);
        DynamicObject otherLanding = suspectSet("job5_bill", SuspectCtrlTypeEnum.LANDING, ",save,", ",audit,");
        DynamicObject warning = suspectSet("job5_bill", SuspectCtrlTypeEnum.WARNING, ",save,submit,", "");
        DynamicObject otherTarget = suspectSet("job5_other", SuspectCtrlTypeEnum.LANDING, ",save,", ",audit,");

        OperationServiceHelper.executeOperate("audit", "fcs_suspectset", new Object[]{audited.getPkValue()});

        DynamicObject auditedNow = load("fcs_suspectset", audited.getPkValue());
        assertEquals("C", auditedNow.getString("status"));
        assertEquals(SuspectUseStatusEnum.APPLY.getValue(), auditedNow.getString("usestatus"));
        assertEquals("payorg", load("fcs_suspectset", otherLanding.getPkValue()).getString("mainorgfield"));
        assertEquals("org", load("fcs_suspectset", warning.getPkValue()).getString("mainorgfield"));
        assertEquals("org", load("fcs_suspectset", otherTarget.getPkValue()).getString("mainorgfield"));
    }

    @Test
    void registMergesAuditedSettingsWarningAddingOnlyCheckOps() {
        DynamicObject landing = suspectSet("job4_bill", SuspectCtrlTypeEnum.LANDING, ",save,", ",submit,audit,");
        DynamicObject warning = suspectSet("job4_bill", SuspectCtrlTypeEnum.WARNING, ",save,unaudit,", ",delete,");
        suspectSet("job4_bill", SuspectCtrlTypeEnum.LANDING, ",close,", ",open,");
        Object[] ids = {landing.getPkValue(), warning.getPkValue()};
        OperationServiceHelper.executeOperate("audit", "fcs_suspectset", ids);

        OperationServiceHelper.executeOperate("regist", "fcs_suspectset", ids);

        assertEquals(set("submit", "audit"), new HashSet<>(ruleOps("job4_bill", "SuspectRepeatCtrl")));
        assertEquals(set("save", "unaudit"), new HashSet<>(ruleOps("job4_bill", "SuspectRepeatGen")));
    }

    @Test
    void registOfWarningSettingsAloneWritesNoControlRuleSet() {
        DynamicObject first = suspectSet("job4_warn", SuspectCtrlTypeEnum.WARNING, ",save,submit,", "");
        DynamicObject second = suspectSet("job4_warn", SuspectCtrlTypeEnum.WARNING, ",audit,submit,", "");
        Object[] ids = {first.getPkValue(), second.getPkValue()};
        OperationServiceHelper.executeOperate("audit", "fcs_suspectset", ids);

        OperationServiceHelper.executeOperate("regist", "fcs_suspectset", ids);

        assertNull(ruleOps("job4_warn", "SuspectRepeatCtrl"));
        assertEquals(set("save", "submit", "audit"), new HashSet<>(ruleOps("job4_warn", "SuspectRepeatGen")));
    }

    @Test
    void changeOpensOneChangeBillPerSetting() {
        RequestContext.get().setCurrUserId(7L);
        DynamicObject first = suspectSet("job8_bill", SuspectCtrlTypeEnum.LANDING, ",save,", ",submit,");
        DynamicObject second = suspectSet("job8_bill", SuspectCtrlTypeEnum.WARNING, ",save,submit,", "");

        OperationServiceHelper.executeOperate("change", "fcs_suspectset", new Object[]{first.getPkValue(), second.getPkValue()});

        for (DynamicObject suspectSet : new DynamicObject[]{first, second}) {
            DynamicObject[] changeBills = TmcDataServiceHelper.load("fcs_suspectset_chgbill", null,
                    new QFilter("srcbillpk", "=", suspectSet.getPkValue()).toArray());
            assertEquals(1, changeBills.length);
            assertEquals("fcs_suspectset", changeBills[0].getString("srcbilltype"));
            assertEquals(7L, changeBills[0].getLong("creator"));
            assertEquals(SuspectUseStatusEnum.CHANGING.getValue(), load("fcs_suspectset", suspectSet.getPkValue()).getString("usestatus"));
        }
    }
}
