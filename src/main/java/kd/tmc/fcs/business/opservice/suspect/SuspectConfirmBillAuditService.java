/*
 * After confirmation bills are audited, marks their suspect records as confirmed through a
 * dispatched service. This happens only for a business bill whose tag covers every unconfirmed
 * landing-type suspect record stored for it. One query loads those records for all bills at once,
 * grouped by business bill id.
 */
package kd.tmc.fcs.business.opservice.suspect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fcs.common.enums.SuspectCtrlTypeEnum;

public class SuspectConfirmBillAuditService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        // These fields are read in process, so they are added to the loaded field list.
        List<String> selector = super.getSelector();
        selector.add("suspectbillid_tag");
        selector.add("bizbillid");
        selector.add("bizbillentity");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        Set<Long> bizBillIds = Arrays.stream(dataEntities).map(s -> s.getLong("bizbillid")).collect(Collectors.toSet());
        // Only suspect records that are still unconfirmed and of landing control type are
        // considered.
        DynamicObjectCollection suspectBills = QueryServiceHelper.query("fcs_suspectbill", "id,billid", new QFilter[]{new QFilter("billid", "in", bizBillIds).and("confirm", "=", "0")
                .and("ctrltype", "=", SuspectCtrlTypeEnum.LANDING.getValue())});
        Map<Long, Set<Long>> suspectBillIdsFromDBMap = suspectBills.stream().collect(Collectors.groupingBy(s -> s.getLong("billid"), Collectors.mapping(s -> s.getLong("id"), Collectors.toSet())));
        Set<Long> allSuspectBillIds = new HashSet<>(16);
        Map<String, Set<Long>> writeBackIds = new HashMap<>(16);
        // 审核后更新疑似数据的确认状态
        for (DynamicObject dataEntity : dataEntities) {
            String suspectBillIdTag = dataEntity.getString("suspectbillid_tag");
            Long bizBillId = dataEntity.getLong("bizbillid");
            Set<Long> suspectBillIds = Arrays.stream(suspectBillIdTag.split(",")).map(Long::valueOf).collect(Collectors.toSet());
            Set<Long> suspectBillIdsFromDB = suspectBillIdsFromDBMap.get(bizBillId);
            // E.g. if the store holds records {5,6} for bill 100, a tag "5,6,7" passes and marks 5
            // and 6, while a tag "5" skips the bill; a bill with no such records is skipped too.
            if (EmptyUtil.isNoEmpty(suspectBillIdsFromDB) && suspectBillIds.containsAll(suspectBillIdsFromDB)) {
                allSuspectBillIds.addAll(suspectBillIdsFromDB);
                String bizBillEntityNumber = dataEntity.getDynamicObject("bizbillentity").getString("number");
                // Business bill ids are grouped by the number of their bill entity for the
                // write-back.
                writeBackIds.computeIfAbsent(bizBillEntityNumber, k -> new HashSet<>()).add(bizBillId);
            }
        }
        if (EmptyUtil.isNoEmpty(allSuspectBillIds)) {
            // The service is called once for the whole batch, and only when at least one bill
            // qualified, with the ids, the grouped map and "1".
            DispatchServiceHelper.invokeBizService("tmc", "fcs", "suspectRepeatService", "updateSuspectRepeatInfo", new Object[]{new ArrayList<>(allSuspectBillIds), writeBackIds, "1"});
        }
    }

}
