/*
 * Takes the rows chosen on a suspect confirmation form, builds one confirmation bill per row, then
 * saves, submits and, for some rows, audits them as three batch operations. Rows are picked from
 * the entry collection either by an id list carried in a tag field (on the detail form) or by each
 * row's select flag. Each step acts only on the ids that succeeded in the step before, and none of
 * the steps throws on failure, so a partial failure just narrows the set passed on. The disclaimer
 * id from the first entity goes to submit and audit as an operation variable.
 */
package kd.tmc.fcs.business.opservice.suspect;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDException;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.CodeRuleHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 疑似数据确认，并生成疑似数据确认单，同时进行提交、审核
 */
public class SuspectConfirmAndGenerateBillService extends AbstractTmcBizOppService {

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {

        // Only the first entity is used; it supplies the disclaimer, the tags and the entry rows
        // for every generated bill.
        DynamicObject dataEntity = dataEntities[0];
        long disclaimerId = dataEntity.getDynamicObject("disclaimer").getLong("id");
        Map<String, String> operationVariable = getOperationVariable();
        String bizBillEntity = operationVariable.get("bizbillentity");
        // This tag string is copied unchanged onto every generated bill, so each bill carries the
        // full set of suspect ids.
        String suspectBillIds = dataEntity.getString("supectbillid_tag");
        long currUserId = RequestContext.get().getCurrUserId();
        Timestamp currentTime = DateUtils.getCurrentTime();
        String sourceFormId = dataEntity.getDynamicObjectType().getName();
        DynamicObjectCollection bizCardEntry = dataEntity.getDynamicObjectCollection("bizcardentry");
        List<DynamicObject> confirmDatas;
        if ("fcs_supectconfirm_detail".equals(sourceFormId)) {
            String selectDataIds = dataEntity.getString("selectdataid_tag");
            // 本次确认的赋值
            Set<Long> confirmBillIds = Arrays.stream(selectDataIds.split(",")).map(Long::parseLong).collect(Collectors.toSet());
            confirmDatas = bizCardEntry.stream().filter(s -> confirmBillIds.contains(s.getLong("bizbillid"))).collect(Collectors.toList());
        } else {
            // On any other form the rows the user ticked are the ones confirmed.
            confirmDatas = bizCardEntry.stream().filter(s -> s.getBoolean("select")).collect(Collectors.toList());
        }

        List<DynamicObject> confirmBills = new ArrayList<>(confirmDatas.size());
        List<Object> needAuditIds = new ArrayList<>(confirmDatas.size());

        for (DynamicObject data : confirmDatas) {
            boolean needAudit = data.getBoolean("needaudit");
            DynamicObject confirmBill = TmcDataServiceHelper.newDynamicObject("fcs_suspectconfirmbill");
            // The id is generated before saving so it can be kept in needAuditIds and matched
            // against the success ids that submit returns later.
            long id = DB.genLongId(EntityMetadataCache.getDataEntityType("fcs_suspectconfirmbill").getAlias());
            String billno = CodeRuleHelper.generateNumber("fcs_suspectconfirmbill", confirmBill, null, null);
            confirmBill.set("id", id);
            confirmBill.set("billno", billno);
            confirmBill.set("bizbillid", data.getLong("bizbillid"));
            confirmBill.set("bizbillno", data.getString("bizbillno"));
            confirmBill.set("suspectbillid_tag", suspectBillIds);
            confirmBill.set("bizbillentity", bizBillEntity);
            // New bills start in saved status; the submit and audit calls below move them on.
            confirmBill.set("billstatus", BillStatusEnum.SAVE.getValue());
            confirmBill.set("org", data.getLong("orgid"));
            confirmBill.set("awaredisclaimer", true);
            confirmBill.set("creator", currUserId);
            confirmBill.set("createtime", currentTime);
            confirmBills.add(confirmBill);
            // Rows whose needaudit flag is false are the ones audited automatically below; rows
            // with the flag true stop after submit.
            if (!needAudit) {
                needAuditIds.add(id);
            }
        }

        if (EmptyUtil.isNoEmpty(confirmBills)) {
            // Save failures are collected in the result instead of thrown, and only the ids it
            // reports as successful are submitted.
            OperationResult operationResult = TmcOperateServiceHelper.execOperateWithoutThrow("save", "fcs_suspectconfirmbill", confirmBills.toArray(new DynamicObject[0]), OperateOption.create());
            List<Object> saveSuccessPkIds = operationResult.getSuccessPkIds();
            if (EmptyUtil.isNoEmpty(saveSuccessPkIds)) {
                // 批量提交
                OperateOption submitOperateOption = OperateOption.create();
                submitOperateOption.setVariableValue("disclaimer", Long.toString(disclaimerId));
                // Submit is sent with type "sign" and audit with type "know"; both carry the same
                // disclaimer and flag variables.
                submitOperateOption.setVariableValue("type", "sign");
                submitOperateOption.setVariableValue("isDoneConfirm", Boolean.TRUE.toString());
                submitOperateOption.setVariableValue("ishasright", Boolean.TRUE.toString());
                OperationResult submitOperationResult = TmcOperateServiceHelper.execOperateWithoutThrow("submit", "fcs_suspectconfirmbill", saveSuccessPkIds.toArray(), submitOperateOption);
                List<Object> submitSuccessPkIds = submitOperationResult.getSuccessPkIds();
                if (EmptyUtil.isNoEmpty(submitSuccessPkIds) && EmptyUtil.isNoEmpty(needAuditIds)) {
                    // 需要自动审核的单据
                    Object[] needAuditAndSubmitSuccessIds = submitSuccessPkIds.stream().filter(needAuditIds::contains).toArray();
                    if (EmptyUtil.isNoEmpty(needAuditAndSubmitSuccessIds)) {
                        OperateOption auditOperateOption = OperateOption.create();
                        auditOperateOption.setVariableValue("disclaimer", Long.toString(disclaimerId));
                        auditOperateOption.setVariableValue("type", "know");
                        auditOperateOption.setVariableValue("isDoneConfirm", Boolean.TRUE.toString());
                        auditOperateOption.setVariableValue("ishasright", Boolean.TRUE.toString());
                        TmcOperateServiceHelper.execOperateWithoutThrow("audit", "fcs_suspectconfirmbill", needAuditAndSubmitSuccessIds, auditOperateOption);
                    }
                }
            }
        }
    }
}
