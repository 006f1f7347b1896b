/*
 * Blocks the current operation on records flagged as preset: the selector adds ispreset so that
 * field is loaded with each entity, and validate then attaches an error naming the operation to
 * every flagged entity.
 */
package kd.tmc.fcs.business.validate.base;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

/**
 * @description: 预置数据校验器
 */
public class PresetDataValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector(){

        List<String> selectors = super.getSelector();
        selectors.add("ispreset");
        return selectors;
    }

    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {

        for (ExtendedDataEntity dataEntity : dataEntities){
            // Each flagged entity gets its own error, so unflagged entities in the same batch
            // still pass.
            boolean isPreset = dataEntity.getDataEntity().getBoolean("ispreset");
            if (isPreset){
                addErrorMessage(dataEntity, ResManager.loadKDString("系统预置的数据不允许%1$s。", "PresetDataValidator_0", "tmc-fcs-business", getOperationName()));
            }
        }
    }
}
