// Stand-in of the treasury base module: the base of a change bill's audit service, its history records
// and its change rows.
package kd.tmc.fbp.business.opservice.changebill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

public abstract class AbstractChangeBillAuditService extends AbstractTmcBizOppService {

    protected abstract String getHistoryEntityName();

    protected abstract String getHistoryVersionPrefix();

    /** Stores a history record: the source bill, the change bill and the next version of the source. */
    protected void saveHistory(DynamicObject srcBill, DynamicObject changeBill) {
        String entity = getHistoryEntityName();
        int versions = QueryServiceHelper.query(entity, "id", new QFilter("srcbillid", "=", srcBill.getPkValue()).toArray()).size();
        DynamicObject history = TmcDataServiceHelper.newDynamicObject(entity);
        history.set("srcbillid", srcBill.getPkValue());
        history.set("changebillid", changeBill.getPkValue());
        history.set("version", getHistoryVersionPrefix() + (versions + 1));
        SaveServiceHelper.save(new DynamicObject[]{history});
    }

    protected Object getNewValue(DynamicObject srcBill, DynamicObject changeRow, String fieldName, String entryName) {
        return changeRow.get("newvalue");
    }

    /** Sets the field on the entry row with the given id, adding that row when the source has none. */
    protected void processEntry(DynamicObjectCollection entries, String seq, String fieldName, String entryName, Object value, long entryId) {
        DynamicObject entry = entries.stream().filter(row -> row.getLong("id") == entryId).findFirst().orElse(null);
        if (entry == null) {
            entry = TmcDataServiceHelper.newDynamicObject(entryName);
            entry.set("id", entryId);
            entry.set("seq", Integer.parseInt(seq));
            entries.add(entry);
        }
        entry.set(fieldName, value);
    }
}
