/*
 * Drives the operations of suspect settings (fcs_suspectset) and their change bills
 * (fcs_suspectset_chgbill) end to end. Settings are stored through FcsTestData.suspectSet and
 * operations run through OperationServiceHelper. Results are read back from storage, or, for rule
 * sets, from the metadata tables through ruleOps. The tests cover save; audit and how it copies
 * fields to other landing settings of the same target; regist and unregist, which build the
 * SuspectRepeatCtrl and SuspectRepeatGen rule sets; change; change-bill audit and delete; the
 * protection of preset settings; and the regist checks. Each test uses its own target name, so its
 * rule sets and sibling settings stay apart from the other tests'.
 */
package kd.tmc.fcs;

import static kd.tmc.fcs.FcsTestData.load;
import static kd.tmc.fcs.FcsTestData.ruleOps;
import static kd.tmc.fcs.FcsTestData.suspectSet;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fcs.common.enums.SuspectCtrlTypeEnum;
import kd.tmc.fcs.common.enums.SuspectUseStatusEnum;

class SuspectSetJobsTest {

    /**
     * Rule-set operations are compared as sets, because the tests assert which operations appear
     * but not their order; duplicates collapse too.
     */
    private static Set<String> set(String... values) {
        return new HashSet<>(Arrays.asList(values));
    }

    /**
     * Returns the pks in argument order; the tests that merge fields depend on this order.
     */
    private static Object[] ids(DynamicObject... objects) {
        return Arrays.stream(objects).map(DynamicObject::getPkValue).toArray();
    }

    /**
     * Takes the first change bill pointing at the setting. A change operation must have run first,
     * or indexing [0] throws.
     */
    private static DynamicObject changeBillOf(DynamicObject suspectSet) {
        return TmcDataServiceHelper.load("fcs_suspectset_chgbill", null, new QFilter("srcbillpk", "=", suspectSet.getPkValue()).toArray())[0];
    }

    /** Edits a change bill as the change form would, one row a changed value: fieldname, entryname, srcentryid, srcbillentryid, entrychangetype, newvalue. */
    private static DynamicObject editChangeBill(DynamicObject changeBill, long disclaimer, Object[]... rows) {
        // Each row array is read by position against names, so it needs at least six values; a
        // shorter one throws ArrayIndexOutOfBoundsException.
        for (Object[] values : rows) {
            DynamicObject row = TmcDataServiceHelper.newDynamicObject("entryentity");
            String[] names = {"fieldname", "entryname", "srcentryid", "srcbillentryid", "entrychangetype", "newvalue"};
            for (int i = 0; i < names.length; i++) {
                row.set(names[i], values[i]);
            }
            changeBill.getDynamicObjectCollection("entryentity").add(row);
        }
        changeBill.set("disclaimer", disclaimer);
        // Modifier 8 is set here so that a later test can expect 8 on the setting after audit, as
        // a value that can only have come from the change bill.
        changeBill.set("modifier", 8L);
        return FcsTestData.save(changeBill);
    }

    /**
     * Gives the row its own global id so a change row can point at it through srcbillentryid. Seq
     * is set apart from insertion order: kept is added first with seq 2, dropped second with seq
     * 1.
     */
    private static DynamicObject matchRow(DynamicObject suspectSet, int seq, String matchField) {
        DynamicObject row = TmcDataServiceHelper.newDynamicObject("matchentity");
        row.set("id", DBServiceHelper.genGlobalLongId());
        row.set("seq", seq);
        row.set("matchfield", matchField);
        suspectSet.getDynamicObjectCollection("matchentity").add(row);
        return row;
    }

    @Test
    void saveStoresSavedAndCreated() {
        // The setting is first stored with status C, so the save operation itself must bring it
        // back to A with use status create.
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
        // Only the audited setting gets payorg. Every other setting in this test keeps org from
        // SuspectSetExample, so any payorg found later was copied across.
        audited.set("mainorgfield", "payorg");
        FcsTestData.save(audited);
        DynamicObject otherLanding = suspectSet("job5_bill", SuspectCtrlTypeEnum.LANDING, ",save,", ",audit,");
        DynamicObject warning = suspectSet("job5_bill", SuspectCtrlTypeEnum.WARNING, ",save,submit,", "");
        DynamicObject otherTarget = suspectSet("job5_other", SuspectCtrlTypeEnum.LANDING, ",save,", ",audit,");

        // Only the first setting is audited. The test expects the other landing setting of
        // job5_bill to take payorg, while the warning setting of the same target and the landing
        // setting of job5_other keep org.
        OperationServiceHelper.executeOperate("audit", "fcs_suspectset", new Object[]{audited.getPkValue()});

        DynamicObject auditedNow = load("fcs_suspectset", audited.getPkValue());
        assertEquals("C", auditedNow.getString("status"));
        assertEquals(SuspectUseStatusEnum.APPLY.getValue(), auditedNow.getString("usestatus"));
        assertEquals("payorg", load("fcs_suspectset", otherLanding.getPkValue()).getString("mainorgfield"));
        assertEquals("org", load("fcs_suspectset", warning.getPkValue()).getString("mainorgfield"));
        assertEquals("org", load("fcs_suspectset", otherTarget.getPkValue()).getString("mainorgfield"));
    }

    @Test
    void auditOfTwoLandingSettingsOfOneTargetLeavesTheFirstOnesFieldsOnAll() {
        DynamicObject first = suspectSet("job5_pair", SuspectCtrlTypeEnum.LANDING, ",save,", ",submit,");
        first.set("mainorgfield", "payorg");
        FcsTestData.save(first);
        DynamicObject second = suspectSet("job5_pair", SuspectCtrlTypeEnum.LANDING, ",save,", ",audit,");
        second.set("mainorgfield", "recorg");
        FcsTestData.save(second);
        DynamicObject other = suspectSet("job5_pair", SuspectCtrlTypeEnum.LANDING, ",unaudit,", ",close,");

        // First (payorg) and second (recorg) are audited together, in that order. The third
        // landing setting is not audited, yet all three are expected to end with payorg, the value
        // of the first in the id list.
        OperationServiceHelper.executeOperate("audit", "fcs_suspectset", ids(first, second));

        for (DynamicObject suspectSet : new DynamicObject[]{first, second, other}) {
            assertEquals("payorg", load("fcs_suspectset", suspectSet.getPkValue()).getString("mainorgfield"));
        }
    }

    @Test
    void registMergesAuditedSettingsWarningAddingOnlyCheckOps() {
        DynamicObject landing = suspectSet("job4_bill", SuspectCtrlTypeEnum.LANDING, ",save,", ",submit,audit,");
        DynamicObject warning = suspectSet("job4_bill", SuspectCtrlTypeEnum.WARNING, ",save,unaudit,", ",delete,");
        // This third landing setting is stored but not audited and not in the ids, so close and
        // open must not reach either rule set.
        suspectSet("job4_bill", SuspectCtrlTypeEnum.LANDING, ",close,", ",open,");
        Object[] ids = {landing.getPkValue(), warning.getPkValue()};
        OperationServiceHelper.executeOperate("audit", "fcs_suspectset", ids);

        OperationServiceHelper.executeOperate("regist", "fcs_suspectset", ids);

        // The control rule set is expected to hold only the landing setting's control operations;
        // the warning setting's delete does not appear.
        assertEquals(set("submit", "audit"), new HashSet<>(ruleOps("job4_bill", "SuspectRepeatCtrl")));
        // The generate rule set is expected to hold the check operations of both audited settings;
        // the "save" they share appears once in the set.
        assertEquals(set("save", "unaudit"), new HashSet<>(ruleOps("job4_bill", "SuspectRepeatGen")));
    }

    @Test
    void registOfWarningSettingsAloneWritesNoControlRuleSet() {
        DynamicObject first = suspectSet("job4_warn", SuspectCtrlTypeEnum.WARNING, ",save,submit,", "");
        DynamicObject second = suspectSet("job4_warn", SuspectCtrlTypeEnum.WARNING, ",audit,submit,", "");
        Object[] ids = {first.getPkValue(), second.getPkValue()};
        OperationServiceHelper.executeOperate("audit", "fcs_suspectset", ids);

        OperationServiceHelper.executeOperate("regist", "fcs_suspectset", ids);

        // With only warning settings registered, no control rule set row is expected at all, so
        // ruleOps returns null.
        assertNull(ruleOps("job4_warn", "SuspectRepeatCtrl"));
        // The two check lists share submit, so the expected union is save, submit and audit.
        assertEquals(set("save", "submit", "audit"), new HashSet<>(ruleOps("job4_warn", "SuspectRepeatGen")));
    }

    @Test
    void changeOpensOneChangeBillPerSetting() {
        // The user id is set before the change because each change bill is expected to carry it as
        // creator.
        RequestContext.get().setCurrUserId(7L);
        DynamicObject first = suspectSet("job8_bill", SuspectCtrlTypeEnum.LANDING, ",save,", ",submit,");
        DynamicObject second = suspectSet("job8_bill", SuspectCtrlTypeEnum.WARNING, ",save,submit,", "");

        // Neither setting is audited before the change. One call with two ids is expected to give
        // exactly one change bill for each setting.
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

    @Test
    void changeBillAuditAppliesChangesSyncsSiblingsAndRegistsAgain() {
        // The landing setting gets two match rows so that one change bill can modify one row,
        // delete the other and add a third.
        DynamicObject landing = suspectSet("job6_bill", SuspectCtrlTypeEnum.LANDING, ",save,", ",submit,");
        DynamicObject kept = matchRow(landing, 2, "billno");
        DynamicObject dropped = matchRow(landing, 1, "amount");
        FcsTestData.save(landing);
        DynamicObject sibling = suspectSet("job6_bill", SuspectCtrlTypeEnum.LANDING, ",unaudit,", ",audit,");
        DynamicObject warning = suspectSet("job6_other", SuspectCtrlTypeEnum.WARNING, ",save,submit,", "");
        // All three settings are audited before the change, which gives the later change-bill
        // audit applied settings and a sibling to copy to.
        OperationServiceHelper.executeOperate("audit", "fcs_suspectset", ids(landing, sibling, warning));
        OperationServiceHelper.executeOperate("change", "fcs_suspectset", ids(landing, warning));
        // Row one edits a header field, so entryname and srcentryid are blank and srcbillentryid
        // is 0. The other rows target match rows by id: modify kept to payee, delete dropped, and
        // add a row with id 77 and currency.
        DynamicObject landingChange = editChangeBill(changeBillOf(landing), 5L,
                new Object[]{"mainorgfield", " ", " ", 0L, "modify", "payorg"},
                new Object[]{"matchfield", "matchentity", "2", kept.getLong("id"), "modify", "payee"},
                new Object[]{"matchfield", "matchentity", "1", dropped.getLong("id"), "delete", "amount"},
                new Object[]{"matchfield", "matchentity", "3", 77L, "add", "currency"});
        // This changes only the warning setting's check operations, to save and audit. Its target,
        // job6_other, has no other setting.
        DynamicObject warningChange = editChangeBill(changeBillOf(warning), 5L, new Object[]{"checkop", "", "", 0L, "modify", ",save,audit,"});

        OperationServiceHelper.executeOperate("audit", "fcs_suspectset_chgbill", ids(landingChange, warningChange));

        DynamicObject changed = load("fcs_suspectset", landing.getPkValue());
        assertEquals("payorg", changed.getString("mainorgfield"));
        DynamicObjectCollection matchRows = changed.getDynamicObjectCollection("matchentity");
        // Payee is expected first and currency second, with dropped gone, so exactly two rows
        // remain.
        assertEquals(Arrays.asList("payee", "currency"), Arrays.asList(matchRows.get(0).getString("matchfield"), matchRows.get(1).getString("matchfield")));
        assertEquals(2, matchRows.size());
        assertEquals(SuspectUseStatusEnum.APPLY.getValue(), changed.getString("usestatus"));
        // The modifier comes from the change bill (8), not from the current user.
        assertEquals(8L, changed.getLong("modifier"));
        assertNotNull(changed.get("modifytime"));
        // A change history record for the landing setting is expected with version "SS1".
        assertEquals("SS1", TmcDataServiceHelper.load("fcs_changehistory", null,
                new QFilter("srcbillid", "=", landing.getPkValue()).toArray())[0].getString("version"));
        // The sibling landing setting of job6_bill is expected to receive the changed mainorgfield
        // as well.
        assertEquals("payorg", load("fcs_suspectset", sibling.getPkValue()).getString("mainorgfield"));
        // The warning change is expected to be registered again, so job6_other's generate rule set
        // holds the new check operations.
        assertEquals(set("save", "audit"), new HashSet<>(ruleOps("job6_other", "SuspectRepeatGen")));
    }

    @Test
    void changeBillAuditOfTwoLandingSettingsOfOneTargetLeavesTheLastChangeOnAll() {
        DynamicObject first = suspectSet("job6_pair", SuspectCtrlTypeEnum.LANDING, ",save,", ",submit,");
        DynamicObject second = suspectSet("job6_pair", SuspectCtrlTypeEnum.LANDING, ",unaudit,", ",audit,");
        DynamicObject other = suspectSet("job6_pair", SuspectCtrlTypeEnum.LANDING, ",close,", ",open,");
        OperationServiceHelper.executeOperate("audit", "fcs_suspectset", ids(first, second, other));
        OperationServiceHelper.executeOperate("change", "fcs_suspectset", ids(first, second));
        // Both change bills edit the same field of two landing settings of one target, first to
        // payorg and then to recorg.
        Object[] changeIds = ids(editChangeBill(changeBillOf(first), 5L, new Object[]{"mainorgfield", "", "", 0L, "modify", "payorg"}),
                editChangeBill(changeBillOf(second), 5L, new Object[]{"mainorgfield", "", "", 0L, "modify", "recorg"}));

        OperationServiceHelper.executeOperate("audit", "fcs_suspectset_chgbill", changeIds);

        // Unlike the direct audit, here all three end with recorg, the value from the last change
        // bill in the id list.
        for (DynamicObject suspectSet : new DynamicObject[]{first, second, other}) {
            assertEquals("recorg", load("fcs_suspectset", suspectSet.getPkValue()).getString("mainorgfield"));
        }
    }

    @Test
    void changeBillDeleteAppliesSettingsAndRemovesTheBills() {
        DynamicObject first = suspectSet("job7_bill", SuspectCtrlTypeEnum.LANDING, ",save,", ",submit,");
        DynamicObject second = suspectSet("job7_bill", SuspectCtrlTypeEnum.WARNING, ",save,submit,", "");
        // The settings are changed without ever being audited; the delete is still expected to
        // leave them in use status apply.
        OperationServiceHelper.executeOperate("change", "fcs_suspectset", ids(first, second));

        // Deleting the change bills is expected to set each setting back to apply and remove its
        // change bill.
        OperationServiceHelper.executeOperate("delete", "fcs_suspectset_chgbill", ids(changeBillOf(first), changeBillOf(second)));

        for (DynamicObject suspectSet : new DynamicObject[]{first, second}) {
            assertEquals(SuspectUseStatusEnum.APPLY.getValue(), load("fcs_suspectset", suspectSet.getPkValue()).getString("usestatus"));
            assertEquals(0, TmcDataServiceHelper.load("fcs_suspectset_chgbill", null,
                    new QFilter("srcbillpk", "=", suspectSet.getPkValue()).toArray()).length);
        }
    }

    @Test
    void changeBillAuditRefusesBillsOfTwoDisclaimers() {
        DynamicObject first = suspectSet("job18_bill", SuspectCtrlTypeEnum.LANDING, ",save,", ",submit,");
        DynamicObject second = suspectSet("job18_bill", SuspectCtrlTypeEnum.WARNING, ",save,submit,", "");
        OperationServiceHelper.executeOperate("change", "fcs_suspectset", ids(first, second));
        // The change bills get no rows and differ only in disclaimer, 5 against 6.
        Object[] changeIds = ids(editChangeBill(changeBillOf(first), 5L), editChangeBill(changeBillOf(second), 6L));

        // A mixed-disclaimer audit is expected to throw, leaving the first setting in changing.
        assertThrows(KDBizException.class, () -> OperationServiceHelper.executeOperate("audit", "fcs_suspectset_chgbill", changeIds));
        assertEquals(SuspectUseStatusEnum.CHANGING.getValue(), load("fcs_suspectset", first.getPkValue()).getString("usestatus"));
    }

    @Test
    void unregistRebuildsRuleSetsFromTheSettingsLeft() {
        DynamicObject first = suspectSet("job10_bill", SuspectCtrlTypeEnum.LANDING, ",unaudit,", ",submit,");
        DynamicObject second = suspectSet("job10_bill", SuspectCtrlTypeEnum.LANDING, ",close,", ",open,");
        DynamicObject remaining = suspectSet("job10_bill", SuspectCtrlTypeEnum.LANDING, ",save,", ",audit,");
        OperationServiceHelper.executeOperate("audit", "fcs_suspectset", ids(first, second, remaining));
        OperationServiceHelper.executeOperate("regist", "fcs_suspectset", ids(first, second, remaining));

        // Two of the three registered settings are unregistered. The rule sets are expected to be
        // rebuilt from the remaining one alone, so exact one-item lists can be compared.
        OperationServiceHelper.executeOperate("unregist", "fcs_suspectset", ids(first, second));

        assertEquals(Arrays.asList("audit"), ruleOps("job10_bill", "SuspectRepeatCtrl"));
        assertEquals(Arrays.asList("save"), ruleOps("job10_bill", "SuspectRepeatGen"));
    }

    @Test
    void unregistOfTheLastSettingDeletesBothRuleSets() {
        DynamicObject only = suspectSet("job10_last", SuspectCtrlTypeEnum.LANDING, ",save,", ",submit,");
        OperationServiceHelper.executeOperate("audit", "fcs_suspectset", ids(only));
        OperationServiceHelper.executeOperate("regist", "fcs_suspectset", ids(only));

        // Unregistering the only setting of job10_last is expected to delete both rule set rows,
        // so ruleOps gives null for each.
        OperationServiceHelper.executeOperate("unregist", "fcs_suspectset", ids(only));

        assertNull(ruleOps("job10_last", "SuspectRepeatGen"));
        assertNull(ruleOps("job10_last", "SuspectRepeatCtrl"));
    }

    @Test
    void deleteKeepsPresetSettingsAndDeletesTheOthers() {
        DynamicObject preset = suspectSet("job14_bill", SuspectCtrlTypeEnum.LANDING, ",save,", ",submit,");
        preset.set("ispreset", true);
        FcsTestData.save(preset);
        DynamicObject plain = suspectSet("job14_bill", SuspectCtrlTypeEnum.WARNING, ",save,submit,", "");

        // One delete call covers both a preset setting and a plain one.
        OperationResult result = OperationServiceHelper.executeOperate("delete", "fcs_suspectset", ids(preset, plain));

        // A single preset refusal message is expected. The preset setting stays stored and the
        // plain one is deleted in the same call.
        assertEquals("系统预置的数据不允许delete。", result.getMessage());
        assertNotNull(load("fcs_suspectset", preset.getPkValue()));
        assertNull(load("fcs_suspectset", plain.getPkValue()));
    }

    @Test
    void registRefusesEachBrokenSettingWithItsMessage() {
        // The setting is stored directly with openmq true and status C, to act as the existing
        // setting of job17_mq that a new one must match.
        DynamicObject existing = suspectSet("job17_mq", SuspectCtrlTypeEnum.WARNING, ",save,submit,", "");
        existing.set("openmq", true);
        existing.set("status", "C");
        FcsTestData.save(existing);
        DynamicObject valid = suspectSet("job17_bill", SuspectCtrlTypeEnum.LANDING, ",save,", ",submit,");
        // There are five broken settings, one per rule: a check operation of a single space; a
        // landing setting with no control operation; a warning setting with only one check
        // operation; check and control operations that share submit; and openmq false against the
        // stored true.
        Object[] ids = ids(suspectSet("job17_bill", SuspectCtrlTypeEnum.LANDING, " ", ",submit,"),
                suspectSet("job17_bill", SuspectCtrlTypeEnum.LANDING, ",save,", ""),
                suspectSet("job17_bill", SuspectCtrlTypeEnum.WARNING, ",save,", ""),
                suspectSet("job17_bill", SuspectCtrlTypeEnum.LANDING, ",save,submit,", ",submit,"),
                suspectSet("job17_mq", SuspectCtrlTypeEnum.LANDING, ",save,", ",submit,"),
                valid);

        OperationResult result = OperationServiceHelper.executeOperate("regist", "fcs_suspectset", ids);

        // One message per broken setting is expected, joined by newlines, in the same order as the
        // ids.
        assertEquals(String.join("\n", "请填写“当前单据的校验操作”。", "请填写“当前单据的控制操作”。", "疑似防重控制类型为预警时，校验操作至少要选择两个。",
                "“当前单据的校验操作”和“当前单据的控制操作”不允许配置相同的操作。", "当前单据的“开启MQ消费”参数与此类单据已存在的“开启MQ消费”参数不一致，请修改。"), result.getMessage());
        // Only the valid setting is expected among the success pks, though none of these settings
        // was audited first.
        assertEquals(Arrays.asList(valid.getPkValue()), result.getSuccessPkIds());
    }
}
