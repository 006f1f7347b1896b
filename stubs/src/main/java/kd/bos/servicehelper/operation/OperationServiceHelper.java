// Stand-in of the host platform: runs an operation's plug-ins, as plugins.properties lists them for
// entity.operation, and then the operation's own part.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.EntityStore;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;

public class OperationServiceHelper {

    public static OperationResult executeOperate(String operationKey, String entity, Object[] ids) {
        return executeOperate(operationKey, entity, ids, OperateOption.create());
    }

    /** Takes ids, which are loaded from the store, or the objects themselves. */
    public static OperationResult executeOperate(String operationKey, String entity, Object[] objectsOrIds, OperateOption option) {
        List<DynamicObject> objects = new ArrayList<>();
        List<Object> ids = new ArrayList<>();
        for (Object item : objectsOrIds) {
            if (item instanceof DynamicObject) {
                objects.add((DynamicObject) item);
            } else {
                ids.add(item);
            }
        }
        objects.addAll(EntityStore.loadByIds(entity, ids.toArray()));
        OperationResult result = new OperationResult();
        String plugins = DispatchServiceHelper.lookup(entity + "." + operationKey);
        for (String className : plugins == null ? new String[0] : plugins.split(",")) {
            Object plugin = DispatchServiceHelper.newInstance(className);
            if (plugin instanceof AbstractTmcBizOppValidator) {
                AbstractTmcBizOppValidator validator = (AbstractTmcBizOppValidator) plugin;
                validator.initialize(operationKey);
                List<ExtendedDataEntity> extended = new ArrayList<>();
                objects.forEach(object -> extended.add(new ExtendedDataEntity(object)));
                validator.validate(extended.toArray(new ExtendedDataEntity[0]));
                for (Map.Entry<ExtendedDataEntity, List<String>> error : validator.getErrors().entrySet()) {
                    objects.remove(error.getKey().getDataEntity());
                    error.getValue().forEach(result::addErrorMessage);
                }
            } else {
                AbstractTmcBizOppService service = (AbstractTmcBizOppService) plugin;
                service.initialize(option.getVariables());
                service.process(objects.toArray(new DynamicObject[0]));
            }
        }
        List<Object> pkIds = new ArrayList<>();
        objects.forEach(object -> pkIds.add(object.getPkValue()));
        // In this stub only the delete, submit and audit keys change anything beyond saving:
        // delete removes the objects that passed, submit and audit set billstatus (or status) to B
        // or C, and any other key just saves them. The platform instead takes each operation's
        // behaviour from the entity's metadata.
        if ("delete".equals(operationKey)) {
            EntityStore.delete(entity, pkIds);
        } else {
            if ("submit".equals(operationKey) || "audit".equals(operationKey)) {
                String status = "submit".equals(operationKey) ? BillStatusEnum.SUBMIT.getValue() : BillStatusEnum.AUDIT.getValue();
                objects.forEach(object -> object.set(object.getPropertyNames().contains("billstatus") ? "billstatus" : "status", status));
            }
            EntityStore.save(objects.toArray(new DynamicObject[0]));
        }
        objects.forEach(object -> result.getSuccessPkIds().add(object.getPkValue()));
        return result;
    }
}
