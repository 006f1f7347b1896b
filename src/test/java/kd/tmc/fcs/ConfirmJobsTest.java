/*
 * Tests the suspect confirmation flow. Helpers store suspect records for business bills with
 * confirm "0", build confirmation forms whose bizcardentry rows name business bills, and store
 * confirmation bills already in status B. Each test then runs the confirm operation on a form or
 * the audit operation on stored bills. It reads back two things from storage: the confirmation
 * bills found by bizbillid and the confirm state of the suspect records. Each test uses its own
 * range of business bill ids (6xx, 7xx, 8xx, 9xx), so its bizbillid queries stay apart from the
 * other tests' rows.
 */
package kd.tmc.fcs;

import static kd.tmc.fcs.FcsTestData.load;
import static kd.tmc.fcs.FcsTestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fcs.common.enums.SuspectCtrlTypeEnum;

class ConfirmJobsTest {

    /**
     * Stores a suspect record for one business bill with confirm "0", so a later "1" can only come
     * from the confirmation. The saved object is returned so that its pk can go into a suspect
     * tag.
     */
    private static DynamicObject suspectBill(long bizBillId, SuspectCtrlTypeEnum ctrlType) {
        DynamicObject suspectBill = TmcDataServiceHelper.newDynamicObject("fcs_suspectbill");
        suspectBill.set("billid", bizBillId);
        suspectBill.set("ctrltype", ctrlType.getValue());
        suspectBill.set("confirm", "0");
        return save(suspectBill);
    }

    /**
     * Reloads the record from storage instead of reading the caller's copy, because the operations
     * change the stored record and not the object this test holds.
     */
    private static String confirmState(DynamicObject suspectBill) {
        return load("fcs_suspectbill", suspectBill.getPkValue()).getString("confirm");
    }

    /**
     * The form is not saved. Its suspect tag is a comma-separated list of suspect record ids, and
     * it gets one bizcardentry row per business bill id passed in.
     */
    private static DynamicObject confirmForm(String formId, String suspectBillTag, long... bizBillIds) {
        DynamicObject form = TmcDataServiceHelper.newDynamicObject(formId);
        form.set("disclaimer", 3L);
        form.set("supectbillid_tag", suspectBillTag);
        for (long bizBillId : bizBillIds) {
            DynamicObject row = TmcDataServiceHelper.newDynamicObject("bizcardentry");
            row.set("bizbillid", bizBillId);
            row.set("bizbillno", "P" + bizBillId);
            row.set("orgid", 1L);
            // Parity decides needaudit: 602 gets true, while 601, 603, 701 and 703 get false.
            row.set("needaudit", bizBillId % 2 == 0);
            form.getDynamicObjectCollection("bizcardentry").add(row);
        }
        return form;
    }

    /**
     * The operation always runs on fcs_supectconfirm_detail, even for a form built as
     * fcs_suspectconfirm. The without-throw helper keeps a failed confirm from ending the test, so
     * the tests judge the result only by what was stored.
     */
    private static void runConfirm(DynamicObject form) {
        OperateOption option = OperateOption.create();
        option.setVariableValue("bizbillentity", "ap_payapply");
        TmcOperateServiceHelper.execOperateWithoutThrow("confirm", "fcs_supectconfirm_detail", new DynamicObject[]{form}, option);
    }

    /**
     * A null selector loads every field. The result is an empty array when no confirmation bill
     * has that bizbillid.
     */
    private static DynamicObject[] confirmBills(long bizBillId) {
        return TmcDataServiceHelper.load("fcs_suspectconfirmbill", null, new QFilter("bizbillid", "=", bizBillId).toArray());
    }

    /**
     * Stores a confirmation bill for ap_payapply that is already in status B, so it can be audited
     * directly. The disclaimer may be null or a number.
     */
    private static DynamicObject confirmBill(long bizBillId, String suspectBillTag, Object disclaimer) {
        DynamicObject confirmBill = TmcDataServiceHelper.newDynamicObject("fcs_suspectconfirmbill");
        confirmBill.set("bizbillid", bizBillId);
        confirmBill.set("bizbillentity", "ap_payapply");
        confirmBill.set("suspectbillid_tag", suspectBillTag);
        confirmBill.set("billstatus", "B");
        confirmBill.set("disclaimer", disclaimer);
        return save(confirmBill);
    }

    /**
     * The suspect tag names the records of 601 and 602, and selectdataid_tag picks 601 and 602 out
     * of the three form rows.
     */
    @Test
    void detailFormConfirmationSavesSubmitsAndAuditsChosenRows() {
        DynamicObject suspectOf601 = suspectBill(601L, SuspectCtrlTypeEnum.LANDING);
        DynamicObject suspectOf602 = suspectBill(602L, SuspectCtrlTypeEnum.LANDING);
        DynamicObject form = confirmForm("fcs_supectconfirm_detail", suspectOf601.getPkValue() + "," + suspectOf602.getPkValue(), 601L, 602L, 603L);
        form.set("selectdataid_tag", "601,602");

        runConfirm(form);

        // Indexing [0] assumes at least one bill was made; if none was, the test fails with
        // ArrayIndexOutOfBoundsException rather than an assertion message.
        DynamicObject audited = confirmBills(601L)[0];
        assertNotNull(audited.getString("billno"));
        assertEquals("C", audited.getString("billstatus"));
        assertEquals("B", confirmBills(602L)[0].getString("billstatus"));
        // 603 has a form row but lies outside selectdataid_tag, so no confirmation bill is
        // expected for it.
        assertEquals(0, confirmBills(603L).length);
        // Only 601's suspect record is expected to turn "1", the one whose confirmation bill
        // reached status C; 602's bill stays at B and its record stays "0".
        assertEquals("1", confirmState(suspectOf601));
        assertEquals("0", confirmState(suspectOf602));
    }

    /**
     * This form has no selectdataid_tag. The only row ticked with select is the second one (703),
     * so a bill is expected for 703 alone.
     */
    @Test
    void otherFormConfirmsTickedRows() {
        DynamicObject form = confirmForm("fcs_suspectconfirm", "1", 701L, 703L);
        form.getDynamicObjectCollection("bizcardentry").get(1).set("select", true);

        runConfirm(form);

        assertEquals(0, confirmBills(701L).length);
        assertEquals(1, confirmBills(703L).length);
    }

    /**
     * Business bill 801 has two landing records and one warning record; its tag lists both landing
     * ids plus an id 9. Business bill 802 has two landing records, but its tag names only one of
     * them.
     */
    @Test
    void auditConfirmsLandingRecordsOnlyWhereTheTagCoversThemAll() {
        DynamicObject covered = suspectBill(801L, SuspectCtrlTypeEnum.LANDING);
        DynamicObject alsoCovered = suspectBill(801L, SuspectCtrlTypeEnum.LANDING);
        DynamicObject warning = suspectBill(801L, SuspectCtrlTypeEnum.WARNING);
        DynamicObject tagged = suspectBill(802L, SuspectCtrlTypeEnum.LANDING);
        DynamicObject untagged = suspectBill(802L, SuspectCtrlTypeEnum.LANDING);
        DynamicObject whole = confirmBill(801L, covered.getPkValue() + "," + alsoCovered.getPkValue() + ",9", null);
        // getString("id") gives the pk as text, which makes a tag with one id and no comma.
        DynamicObject partial = confirmBill(802L, tagged.getString("id"), null);

        OperationServiceHelper.executeOperate("audit", "fcs_suspectconfirmbill", new Object[]{whole.getPkValue(), partial.getPkValue()});

        // Only 801's landing records are expected to turn "1". The warning record stays "0", and
        // neither 802 record changes, because 802's tag leaves one of them out.
        assertEquals(Arrays.asList("1", "1", "0", "0", "0"),
                Arrays.asList(confirmState(covered), confirmState(alsoCovered), confirmState(warning), confirmState(tagged), confirmState(untagged)));
    }

    /**
     * The two bills carry disclaimers 3 and 4 and are audited in one call. The test expects the
     * call to throw KDBizException and the first bill to stay in status B.
     */
    @Test
    void auditRefusesBillsOfTwoDisclaimers() {
        DynamicObject first = confirmBill(901L, "1", 3L);
        DynamicObject second = confirmBill(902L, "2", 4L);
        Object[] ids = {first.getPkValue(), second.getPkValue()};

        assertThrows(KDBizException.class, () -> OperationServiceHelper.executeOperate("audit", "fcs_suspectconfirmbill", ids));
        assertEquals("B", load("fcs_suspectconfirmbill", first.getPkValue()).getString("billstatus"));
    }
}
