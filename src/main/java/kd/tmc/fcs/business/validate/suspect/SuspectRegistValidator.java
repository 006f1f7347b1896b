/*
 * Checks suspect-duplicate settings per entity: checkop must be filled, landingop too unless the
 * control type is the warning value, and then the operation lists and the MQ flag are compared.
 * Every failure becomes an error on that entity. The first two checks exclude each other and the
 * rest, so an entity missing checkop gets only that one error. The selector lists the fields
 * loaded for the entities, including those read here.
 */
package kd.tmc.fcs.business.validate.suspect;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fcs.common.enums.SuspectCtrlTypeEnum;

/**
 * @description: 疑似防重设置 校验器
 */
public class SuspectRegistValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector(){

        List<String> selector = super.getSelector();

        selector.add("status");
        selector.add("destentity");
        selector.add("ctrltype");
        selector.add("checkop");
        selector.add("landingop");
        selector.add("enable");
        selector.add("openmq");
        return selector;
    }

    public void validate(ExtendedDataEntity[] extendedDataEntities) throws KDBizException {

        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities){
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            String ctrlType = dataEntity.getString("ctrltype");
            // 当前单据的校验操作 必填
            if (EmptyUtil.isEmpty(dataEntity.getString("checkop"))){
                addErrorMessage(extendedDataEntity, ResManager.loadKDString("请填写“当前单据的校验操作”。", "SuspectRegistValidator_1", "tmc-fcs-business"));
            }else if (!SuspectCtrlTypeEnum.WARNING.getValue().equals(ctrlType) && EmptyUtil.isEmpty(dataEntity.getString("landingop"))){
                addErrorMessage(extendedDataEntity, ResManager.loadKDString("请填写“当前单据的控制操作”。", "SuspectRegistValidator_2", "tmc-fcs-business"));
            }else {
                // The first comma is removed and the rest split, so a value like ",save,submit,"
                // becomes {save, submit}; split drops the trailing empty string.
                Set<String> checkOpList = Arrays.stream(dataEntity.getString("checkop").replaceFirst(",", "").split(",")).collect(Collectors.toSet());
                if (SuspectCtrlTypeEnum.WARNING.getValue().equals(ctrlType)){
                    // Because the set drops repeats, one operation, or the same one listed twice,
                    // counts as fewer than two.
                    if (checkOpList.size() < 2){
                        addErrorMessage(extendedDataEntity, ResManager.loadKDString("疑似防重控制类型为预警时，校验操作至少要选择两个。", "SuspectRegistValidator_0", "tmc-fcs-business"));
                    }
                } else {
                    Set<String> landingOpList = Arrays.stream(dataEntity.getString("landingop").replaceFirst(",", "").split(",")).collect(Collectors.toSet());
                    // After retainAll the set holds only operations named in both lists, so any
                    // overlap is an error.
                    landingOpList.retainAll(checkOpList);
                    if (!landingOpList.isEmpty()) {
                        addErrorMessage(extendedDataEntity, ResManager.loadKDString("“当前单据的校验操作”和“当前单据的控制操作”不允许配置相同的操作。", "FCS-E-307107", "tmc-fcs-business"));
                    }
                }

                String destentity = dataEntity.getString("destentity.number");
                boolean openmq = (Boolean) dataEntity.get("openmq");
                    // The MQ check runs for every entity that passed the required-field checks,
                    // whatever its control type, looking at audited settings for the same
                    // destination entity other than this one.
                    QFilter qFilter = new QFilter("destentity.number", "=", destentity);
                    qFilter.and("status", "=", BillStatusEnum.AUDIT.getValue());
                    qFilter.and("id", "!=", dataEntity.getPkValue());
                    DynamicObjectCollection suspectSets = QueryServiceHelper.query("fcs_suspectset", "openmq", qFilter.toArray());
                    if (suspectSets.size() > 0){
                        // Only the first returned row is compared; other audited rows for the same
                        // destination are not checked.
                        boolean openmqOfDataBase = (Boolean) suspectSets.get(0).get("openmq");
                        if (openmqOfDataBase !=  openmq){
                            addErrorMessage(extendedDataEntity, ResManager.loadKDString("当前单据的“开启MQ消费”参数与此类单据已存在的“开启MQ消费”参数不一致，请修改。", "SuspectSaveValidator_0", "tmc-fcs-business"));
                        }
                    }

            }

        }
    }
}
