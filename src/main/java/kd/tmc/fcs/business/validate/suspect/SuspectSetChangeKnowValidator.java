/*
 * Rejects a batch of change records that point to more than one distinct disclaimer by throwing,
 * which stops the whole batch rather than flagging single entities.
 */
package kd.tmc.fcs.business.validate.suspect;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

/**
 * @description: 疑似防重变更单 风险告知 校验器,如果变更单关联了多个版本的风险告知，给出提示。
 */
public class SuspectSetChangeKnowValidator extends AbstractTmcBizOppValidator {

    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {

            // Every entity's disclaimer id goes into the set, so repeated ids count once: 3 and 3
            // pass, 3 and 4 throw.
            Set<Long> disclaimerIds = Arrays.stream(dataEntities)
                    .map(s -> s.getDataEntity().getDynamicObject("disclaimer").getLong("id"))
                    .collect(Collectors.toSet());
            if(disclaimerIds.size() > 1){
                throw new KDBizException(ResManager.loadKDString("审核的变更单关联了多个版本的风险告知，不支持批量操作。", "SuspectSetChangeKnowValidator_0", "tmc-fcs-business"));
            }

    }
}
