/*
 * Runs when a change bill is deleted during a change: every suspect setting it references is
 * loaded with only usestatus, set back to apply use status and saved in one batch.
 */
package kd.tmc.fcs.business.opservice.suspect;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fcs.common.enums.SuspectUseStatusEnum;

/**
 * @Description 在变更的过程中删除了单据；<br/>
 */
public class SuspectSetChangeDeleteService extends AbstractTmcBizOppService {

    /**
     * srcbillpk is needed to find the source settings; srcbilltype is selected alongside it.
     */
    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("srcbillpk");
        selector.add("srcbilltype");
        return selector;
    }

    public void process(DynamicObject[] dataEntities) throws KDException {
        // Duplicate source ids in the in-filter still load each setting once.
        DynamicObject[] srcBillLists = TmcDataServiceHelper.load("fcs_suspectset", "usestatus", new QFilter("id", "in", Arrays.stream(dataEntities).map(cb -> cb.getLong("srcbillpk")).collect(Collectors.toList())).toArray());
        for (DynamicObject suspectSet : srcBillLists) {
            suspectSet.set("usestatus", SuspectUseStatusEnum.APPLY.getValue());
        }
        SaveServiceHelper.save(srcBillLists);
    }
}
