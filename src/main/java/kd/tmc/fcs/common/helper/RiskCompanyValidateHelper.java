/*
 * Save-time rules of a risk company record, one message per broken rule: the end may not lie before
 * the start, and a relation record needs its relation type, begin point and arrive point.
 */
package kd.tmc.fcs.common.helper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.tmc.fbp.common.util.EmptyUtil;

public class RiskCompanyValidateHelper {

    public static List<String> validate(DynamicObject dataEntity) {
        List<String> messages = new ArrayList<>(4);
        Date start = (Date) dataEntity.get("start");
        Date end = (Date) dataEntity.get("end");
        if (start != null && end != null && end.before(start)) {
            messages.add(ResManager.loadKDString("结束日期不能早于开始日期。", "RiskCompanyValidateHelper_0", "tmc-fcs-common"));
        }
        if (dataEntity.getBoolean("isrelation")) {
            if (EmptyUtil.isEmpty(dataEntity.get("relationtype"))) {
                messages.add(ResManager.loadKDString("请填写“关联类型”。", "RiskCompanyValidateHelper_1", "tmc-fcs-common"));
            }
            if (EmptyUtil.isEmpty(dataEntity.get("beginpoint"))) {
                messages.add(ResManager.loadKDString("请填写“起点”。", "RiskCompanyValidateHelper_2", "tmc-fcs-common"));
            }
            if (EmptyUtil.isEmpty(dataEntity.get("arrivepoint"))) {
                messages.add(ResManager.loadKDString("请填写“终点”。", "RiskCompanyValidateHelper_3", "tmc-fcs-common"));
            }
        }
        return messages;
    }
}
