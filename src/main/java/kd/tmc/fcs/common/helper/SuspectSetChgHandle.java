/*
 * Opens a change for one source bill: saves a new change bill in saved status that points back to
 * the source (srcbillpk, srcbilltype), with the current user as creator and modifier, and saves the
 * source bill with its use status at changing.
 */
package kd.tmc.fcs.common.helper;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fcs.common.enums.SuspectUseStatusEnum;

public class SuspectSetChgHandle {

    private final DynamicObject srcBill;
    private final String changeEntity;
    private final String srcEntity;

    public SuspectSetChgHandle(DynamicObject srcBill, String changeEntity, String srcEntity) {
        this.srcBill = srcBill;
        this.changeEntity = changeEntity;
        this.srcEntity = srcEntity;
    }

    public void doChange() {
        long currUserId = RequestContext.get().getCurrUserId();
        DynamicObject changeBill = TmcDataServiceHelper.newDynamicObject(changeEntity);
        changeBill.set("srcbillpk", srcBill.getPkValue());
        changeBill.set("srcbilltype", srcEntity);
        changeBill.set("billstatus", BillStatusEnum.SAVE.getValue());
        changeBill.set("creator", currUserId);
        changeBill.set("createtime", DateUtils.getCurrentTime());
        changeBill.set("modifier", currUserId);
        SaveServiceHelper.save(new DynamicObject[]{changeBill});
        srcBill.set("usestatus", SuspectUseStatusEnum.CHANGING.getValue());
        SaveServiceHelper.save(new DynamicObject[]{srcBill});
    }
}
