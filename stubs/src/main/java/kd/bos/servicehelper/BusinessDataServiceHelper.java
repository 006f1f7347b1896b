// Stand-in of the host platform: loads from the in-memory entity store, keyed by id.
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static Map<Object, DynamicObject> loadFromCache(String entity, String selector, QFilter[] filters) {
        Map<Object, DynamicObject> loaded = new LinkedHashMap<>();
        EntityStore.load(entity, selector, filters).forEach(object -> loaded.put(object.getPkValue(), object));
        return loaded;
    }
}
