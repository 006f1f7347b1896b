// Stand-in of the treasury base module: the base of a validator plug-in; its errors go to the host.
package kd.tmc.fbp.business.validate;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;

public abstract class AbstractTmcBizOppValidator {

    private String operationName;
    private final Map<ExtendedDataEntity, List<String>> errors = new LinkedHashMap<>();

    /** Called by the host before validate. */
    public void initialize(String operationName) {
        this.operationName = operationName;
    }

    public List<String> getSelector() {
        return new ArrayList<>();
    }

    public String getOperationName() {
        return operationName;
    }

    public abstract void validate(ExtendedDataEntity[] dataEntities) throws KDBizException;

    protected void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        errors.computeIfAbsent(dataEntity, k -> new ArrayList<>()).add(message);
    }

    public Map<ExtendedDataEntity, List<String>> getErrors() {
        return errors;
    }
}
