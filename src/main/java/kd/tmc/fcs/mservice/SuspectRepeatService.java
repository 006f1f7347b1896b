/*
 * The fcs app's suspect repeat service, reached as tmc.fcs.suspectRepeatService: sets the confirm
 * state of the listed suspect records and saves them.
 */
package kd.tmc.fcs.mservice;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

public class SuspectRepeatService {

    public void updateSuspectRepeatInfo(List<Long> suspectBillIds, Map<String, Set<Long>> writeBackIds, String confirm) {
        DynamicObject[] suspectBills = TmcDataServiceHelper.load("fcs_suspectbill", "confirm", new QFilter("id", "in", suspectBillIds).toArray());
        for (DynamicObject suspectBill : suspectBills) {
            suspectBill.set("confirm", confirm);
        }
        SaveServiceHelper.save(suspectBills);
    }
}
