// Stand-in of the host platform: stores objects in the in-memory entity store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.EntityStore;

public class SaveServiceHelper {

    public static void save(DynamicObject[] objects) {
        EntityStore.save(objects);
    }
}
