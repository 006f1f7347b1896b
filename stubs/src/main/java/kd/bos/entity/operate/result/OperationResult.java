// Stand-in of the host platform: what an operation did, the ids that went through and the messages.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {

    private final List<Object> successPkIds = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public void addErrorMessage(String message) {
        messages.add(message);
    }

    public String getMessage() {
        return String.join("\n", messages);
    }
}
