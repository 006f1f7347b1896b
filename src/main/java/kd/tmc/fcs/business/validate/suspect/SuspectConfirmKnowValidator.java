/*
 * Rejects a batch whose entities point to more than one distinct disclaimer by throwing, which
 * stops the whole batch instead of flagging single entities.
 */
package kd.tmc.fcs.business.validate.suspect;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @description: 重复落地业务 生成 风险告知 校验器,如果重复落地确认单的关联单据id不一致，给出提示。
 */
public class SuspectConfirmKnowValidator extends AbstractTmcBizOppValidator {

    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        // Entities with no disclaimer are skipped and the set drops repeats: ids 5, 5 and none
        // give {5} and pass, while 5 and 7 give two ids and throw.
        Set<Long> disclaimerIds = Arrays.stream(dataEntities)
                .filter(s -> EmptyUtil.isNoEmpty(s.getDataEntity().getDynamicObject("disclaimer")))
                .map(s -> s.getDataEntity().getDynamicObject("disclaimer").getLong("id"))
            .collect(Collectors.toSet());

            if(disclaimerIds.size() > 1){
                throw new KDBizException(ResManager.loadKDString("审核的疑似重复落地确认单关联了多个版本的风险告知，不支持批量操作。", "SuspectConfirmKnowValidator_0", "tmc-fcs-business"));
            }

    }
}
