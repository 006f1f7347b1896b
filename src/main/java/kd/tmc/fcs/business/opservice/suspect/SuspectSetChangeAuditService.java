/*
 * Pushes audited change bills back onto the suspect-transaction settings they change. Each source
 * bill is loaded once, set to apply use status and recorded in history, and then gets every
 * changed header field or entry value copied in. Entries flagged for deletion are then dropped
 * from matchentity, and the modifier and modify time are stamped. For landing-control settings,
 * other landing settings with the same destination entity but a different main org or business
 * date field are changed to match and saved in a second batch. Finally the "regist" operation is
 * run again on all source ids.
 */
package kd.tmc.fcs.business.opservice.suspect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.changebill.AbstractChangeBillAuditService;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fcs.common.enums.SuspectCtrlTypeEnum;
import kd.tmc.fcs.common.enums.SuspectUseStatusEnum;

/**
 * @Description 可疑交易设置变更单审核时操作；<br/>
 */
public class SuspectSetChangeAuditService extends AbstractChangeBillAuditService {
    private static final Log logger = LogFactory.getLog(SuspectSetChangeAuditService.class);

    /**
     * Adds entrychangetype so process can see which change rows mark an entry for deletion.
     */
    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("entryentity.entrychangetype");
        return selector;
    }

    /**
     * Hook called once per bill in process, before saveHistory, so the history is recorded after
     * the source bill is already in apply status.
     */
    protected void dealCustomProps(DynamicObject srcBill, DynamicObject changeBill) {
        // 直接修改为申请状态；
        srcBill.set("usestatus", SuspectUseStatusEnum.APPLY.getValue());
    }

    /**
     * Overrides the base hook with an empty body, so no pre-processing runs before process.
     */
    public void beforeProcess(List<ExtendedDataEntity> dataEntities) throws KDException {
    }

    public void process(DynamicObject[] dataEntities) throws KDException {
        List<DynamicObject> srcBills = new ArrayList<>(dataEntities.length);
        List<DynamicObject> synOrgFieldBills = new ArrayList<>(10);
        // Keys are source bill ids; Collectors.toMap throws IllegalStateException if two change
        // bills in one batch point at the same source bill.
        Map<Long, String> srcBillTypeMap = Arrays.stream(dataEntities).collect(Collectors.toMap(item -> item.getLong("srcbillpk"), item -> item.getString("srcbilltype")));
        // Every source bill is loaded with the entity type named by the first change bill's
        // srcbilltype.
        DynamicObject[] srcBillArr = TmcDataServiceHelper.load(srcBillTypeMap.keySet().toArray(), MetadataServiceHelper.getDataEntityType(dataEntities[0].getString("srcbilltype")));
        // Id lookup for the loaded source bills; an id that did not load gives null at the get
        // below.
        Map<Long, DynamicObject> srcBillMap = Arrays.stream(srcBillArr).collect(Collectors.toMap(v -> v.getLong("id"), v -> v));
        for (DynamicObject changeBill : dataEntities) {
            long srcBillPk = changeBill.getLong("srcbillpk");
            DynamicObject srcBill = srcBillMap.get(srcBillPk);
            // Collects ids of source entries marked for deletion; they are removed only after all
            // change rows of this bill are applied.
            Set<Long> deleteEntryIds = new HashSet<>(10);
            // 自定义处理
            dealCustomProps(srcBill, changeBill);
            // 保存变更记录
            saveHistory(srcBill, changeBill);
            DynamicObjectCollection changeEntry = changeBill.getDynamicObjectCollection("entryentity");
            // Each row describes one changed value; a blank entryname means a header field on the
            // source bill, otherwise a field inside the named entry collection.
            for (DynamicObject row : changeEntry) {
                String seq = row.getString("srcentryid").trim();
                String fieldName = row.getString("fieldname");
                String entryName = row.getString("entryname").trim();
                long entryId = row.getLong("srcbillentryid");
                String entryChangeType = row.getString("entrychangetype");
                // 删除分录
                if ("delete".equals(entryChangeType)) {
                    deleteEntryIds.add(entryId);
                }
                Object value = getNewValue(srcBill, row, fieldName, entryName);
                if (EmptyUtil.isNoEmpty(entryName)) {
                    DynamicObjectCollection entryValue = srcBill.getDynamicObjectCollection(entryName);
                    // Orders the target entries by seq before processEntry receives the row's
                    // srcentryid as the seq argument.
                    entryValue.sort(Comparator.comparingInt(entry -> entry.getInt("seq")));
                    processEntry(entryValue, seq, fieldName, entryName, value, entryId);
                } else {
                    srcBill.set(fieldName, value);
                }
            }
            // Only matchentity is pruned, whatever entryname the delete row named; removing
            // through the iterator avoids a ConcurrentModificationException.
            DynamicObjectCollection entryValue = srcBill.getDynamicObjectCollection("matchentity");
            Iterator<DynamicObject> iterator = entryValue.iterator();
            while (iterator.hasNext()) {
                DynamicObject dynamicObject = iterator.next();
                Long entryId = dynamicObject.getLong("id");
                if (deleteEntryIds.contains(entryId)) {
                    iterator.remove();
                }
            }

            // The modifier id comes from the change bill, not from the current operator.
            srcBill.set("modifier", changeBill.getDynamicObject("modifier").getLong("id"));
            srcBill.set("modifytime", new Date());
            srcBills.add(srcBill);

            //同步同一目标单据其他落地控制设置的主体与业务日期字段
            if (SuspectCtrlTypeEnum.LANDING.getValue().equals(srcBill.getString("ctrltype"))) {
                String mainOrgField = srcBill.getString("mainorgfield");
                String bizDateField = srcBill.getString("bizdatefield");
                Object mainOrgFieldName = srcBill.get("mainorgfieldname");
                Object bizDateFieldName = srcBill.get("bizdatefieldname");
                // Finds other landing settings on the same destination entity that differ in
                // either field. For example, one with the same mainorgfield but another
                // bizdatefield matches and is overwritten with both values.
                QFilter qFilter = new QFilter("destentity", "=",srcBill.getDynamicObject("destentity").getString("id"));
                qFilter.and("id", "!=", srcBill.getLong("id"));
                qFilter.and("ctrltype", "=",SuspectCtrlTypeEnum.LANDING.getValue());
                QFilter orgDateFieldFilter = new QFilter("mainorgfield", "!=", mainOrgField).or("bizdatefield", "!=", bizDateField);
                // Loads only the four synced fields plus id, so saving these bills does not touch
                // their other properties.
                DynamicObject[] existsNoSameOrgField = TmcDataServiceHelper.load("fcs_suspectset", "id,mainorgfield,bizdatefield,mainorgfieldname,bizdatefieldname", new QFilter[]{qFilter, orgDateFieldFilter});
                if(EmptyUtil.isNoEmpty(existsNoSameOrgField)){
                    for (DynamicObject dynamicObject : existsNoSameOrgField) {
                        // A source bill of this batch is changed in memory, not through its stale
                        // row, so a later change bill's values win as if audited one by one.
                        dynamicObject = srcBillMap.getOrDefault(dynamicObject.getLong("id"), dynamicObject);
                        dynamicObject.set("mainorgfield",mainOrgField);
                        dynamicObject.set("bizdatefield",bizDateField);
                        dynamicObject.set("mainorgfieldname",mainOrgFieldName);
                        dynamicObject.set("bizdatefieldname",bizDateFieldName);
                        synOrgFieldBills.add(dynamicObject);
                    }
                }
            }
        }
        // Source bills are saved before the synced bills, in separate batches.
        SaveServiceHelper.save(srcBills.toArray(new DynamicObject[0]));
        if(EmptyUtil.isNoEmpty(synOrgFieldBills)){
            SaveServiceHelper.save(synOrgFieldBills.toArray(new DynamicObject[0]));
        }
        // 重新登记
        OperationServiceHelper.executeOperate("regist", "fcs_suspectset", srcBillTypeMap.keySet().toArray());
    }

    /**
     * History hooks for the base class give the table, the entity and the version prefix "SS".
     */
    protected String getHistoryTableName() {
        return "t_fcs_changehistory";
    }

    protected String getHistoryEntityName() {
        return "fcs_changehistory";
    }

    protected String getHistoryVersionPrefix() {
        return "SS";
    }

}
