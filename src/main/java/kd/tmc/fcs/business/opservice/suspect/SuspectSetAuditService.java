/*
 * On audit, sets each suspect setting's use status to apply. For landing-type settings it also
 * copies the main-org and business-date fields onto every other landing setting of the same target
 * entity that differs in either field. After this, all landing settings of one entity share the
 * same basis fields.
 */
package kd.tmc.fcs.business.opservice.suspect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fcs.common.enums.SuspectCtrlTypeEnum;
import kd.tmc.fcs.common.enums.SuspectUseStatusEnum;

public class SuspectSetAuditService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        // These fields are read or written in process, so they are added to the loaded field list.
        List<String> selector = super.getSelector();
        selector.add("usestatus");
        selector.add("mainorgfield");
        selector.add("bizdatefield");
        selector.add("mainorgfieldname");
        selector.add("bizdatefieldname");
        selector.add("ctrltype");
        selector.add("destentity");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        Map<Long, DynamicObject> dataEntityMap = Arrays.stream(dataEntities).collect(Collectors.toMap(v -> v.getLong("id"), v -> v));
        for (DynamicObject suspectSet : dataEntities) {
            // The status is set on every audited setting, landing or not, before the control type
            // is checked.
            suspectSet.set("usestatus", SuspectUseStatusEnum.APPLY.getValue());
            List<DynamicObject> synOrgFieldBills = new ArrayList<>(10);
            // 设置依据字段并修改其他单据依据的字段
            if (SuspectCtrlTypeEnum.LANDING.getValue().equals(suspectSet.getString("ctrltype"))) {
                String mainOrgField = suspectSet.getString("mainorgfield");
                String bizDateField = suspectSet.getString("bizdatefield");
                Object mainOrgFieldName = suspectSet.get("mainorgfieldname");
                Object bizDateFieldName = suspectSet.get("bizdatefieldname");
                // Other settings are matched by the target entity's id, must be a different
                // setting and must also be of landing type.
                QFilter qFilter = new QFilter("destentity", "=", suspectSet.getDynamicObject("destentity").getString("id"));
                qFilter.and("id", "!=", suspectSet.getLong("id"));
                qFilter.and("ctrltype", "=", SuspectCtrlTypeEnum.LANDING.getValue());
                // Either field differing is enough; e.g. with org A and date D here, another
                // setting with A and E is updated, while one with A and D is left as is.
                QFilter orgDateFieldFilter = new QFilter("mainorgfield", "!=", mainOrgField).or("bizdatefield", "!=", bizDateField);
                // 获取需要修改依据字段的其他疑似设置
                DynamicObject[] existsNoSameOrgField = TmcDataServiceHelper.load("fcs_suspectset", "id,mainorgfield,bizdatefield,mainorgfieldname,bizdatefieldname", new QFilter[]{qFilter, orgDateFieldFilter});
                if (EmptyUtil.isNoEmpty(existsNoSameOrgField)) {
                    for (DynamicObject dynamicObject : existsNoSameOrgField) {
                        // A setting of this batch is changed in memory, as the host saves it after
                        // process, so the first audited setting's fields hold for all of them.
                        dynamicObject = dataEntityMap.getOrDefault(dynamicObject.getLong("id"), dynamicObject);
                        dynamicObject.set("mainorgfield", mainOrgField);
                        dynamicObject.set("bizdatefield", bizDateField);
                        dynamicObject.set("mainorgfieldname", mainOrgFieldName);
                        dynamicObject.set("bizdatefieldname", bizDateFieldName);
                        synOrgFieldBills.add(dynamicObject);
                    }
                }
                // The list is rebuilt for each audited setting, so the other settings are saved
                // once per audited setting that changed them.
                if (EmptyUtil.isNoEmpty(synOrgFieldBills)) {
                    SaveServiceHelper.save(synOrgFieldBills.toArray(new DynamicObject[0]));
                }
            }
        }
    }
}
