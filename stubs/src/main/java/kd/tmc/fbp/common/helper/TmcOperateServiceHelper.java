// Stand-in of the treasury base module: runs an operation, turning any throw into an unsuccessful result.
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class TmcOperateServiceHelper {

    public static OperationResult execOperateWithoutThrow(String operationKey, String entity, Object[] objectsOrIds, OperateOption option) {
        try {
            return OperationServiceHelper.executeOperate(operationKey, entity, objectsOrIds, option);
        } catch (RuntimeException e) {
            OperationResult result = new OperationResult();
            result.addErrorMessage(e.getMessage());
            return result;
        }
    }
}
