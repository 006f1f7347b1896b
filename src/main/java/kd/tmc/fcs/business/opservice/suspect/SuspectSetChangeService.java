/*
 * For each selected setting, builds a SuspectSetChgHandle that links the fcs_suspectset source
 * entity to the fcs_suspectset_chgbill change entity and calls doChange, one bill at a time in
 * array order.
 */
package kd.tmc.fcs.business.opservice.suspect;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fcs.common.helper.SuspectSetChgHandle;

/**
 * @Description 可疑交易设置变更服务；<br/>
 */
public class SuspectSetChangeService extends AbstractTmcBizOppService {

    public void process(DynamicObject[] dataEntities) throws KDException {
        Arrays.stream(dataEntities).forEach(t -> new SuspectSetChgHandle(t, "fcs_suspectset_chgbill", "fcs_suspectset").doChange());
    }
}
