/*
 * When suspect settings are saved, each one is reset in memory to save bill status and create use
 * status; this service makes no save call of its own.
 */
package kd.tmc.fcs.business.opservice.suspect;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fcs.common.enums.SuspectUseStatusEnum;

/**
 * @Description 可疑交易列表保存；<br/>
 */
public class SuspectSetSaveService  extends AbstractTmcBizOppService {

    /**
     * Ensures status and usestatus are loaded so process can overwrite them.
     */
    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("status");
        selector.add("usestatus");
        return selector;
    }

    public void process(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject suspectSet : dataEntities) {
            suspectSet.set("status", BillStatusEnum.SAVE.getValue());
            suspectSet.set("usestatus", SuspectUseStatusEnum.CREATE.getValue());
        }
    }
}
