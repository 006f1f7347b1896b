/*
 * Runs save-time checks on risk company records by passing each entity to
 * RiskCompanyValidateHelper and turning every message it returns into an error on that entity. The
 * selector lists the fields loaded for the entities, so any field the helper reads must be listed
 * there.
 */
package kd.tmc.fcs.business.validate.risk;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fcs.common.helper.RiskCompanyValidateHelper;

/**
 * @description: 风险公司信息单 保存 校验器
 */
public class RiskCompanySaveValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector(){
        List<String> selector = super.getSelector();
        selector.add("start");
        selector.add("end");
        selector.add("isrelation");
        selector.add("createtime");
        selector.add("relationpath");
        selector.add("beginpoint");
        selector.add("arrivepoint");

        selector.add("relationtype");
        return selector;
    }

    public void validate(ExtendedDataEntity[] extendedDataEntities) throws KDBizException {

        for (ExtendedDataEntity extendedData : extendedDataEntities){
            DynamicObject dataEntity = extendedData.getDataEntity();
            // An empty list means the entity passed; several messages give several errors on the
            // same entity.
            List<String> errorMsgs = RiskCompanyValidateHelper.validate(dataEntity);
            for (String errorMsg : errorMsgs){
                addErrorMessage(extendedData, errorMsg);
            }
        }
    }
}
