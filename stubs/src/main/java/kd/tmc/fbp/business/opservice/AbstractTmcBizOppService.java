// Stand-in of the treasury base module: the base of an operation service plug-in.
package kd.tmc.fbp.business.opservice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;

public abstract class AbstractTmcBizOppService {

    private Map<String, String> operationVariable;

    /** Called by the host before process. */
    public void initialize(Map<String, String> operationVariable) {
        this.operationVariable = operationVariable;
    }

    public List<String> getSelector() {
        return new ArrayList<>();
    }

    public Map<String, String> getOperationVariable() {
        return operationVariable;
    }

    public abstract void process(DynamicObject[] dataEntities) throws KDException;
}
