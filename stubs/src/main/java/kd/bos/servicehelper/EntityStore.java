// Stand-in of the host platform: the saved objects of each entity, in memory. Loads hand out copies.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;

public final class EntityStore {

    private static final Map<String, Map<String, DynamicObject>> ENTITIES = new ConcurrentHashMap<>();

    private EntityStore() {
    }

    private static Map<String, DynamicObject> of(String entity) {
        return ENTITIES.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }

    /** Gives an object without an id a new one and writes only the properties it holds. */
    public static synchronized void save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            String entity = object.getDynamicObjectType().getName();
            if (object.getLong("id") == 0L) {
                object.set("id", DB.genLongId(object.getDynamicObjectType().getAlias()));
            }
            DynamicObject stored = of(entity).get(object.getString("id"));
            if (stored == null) {
                of(entity).put(object.getString("id"), object.copy(null));
            } else {
                for (String name : object.getPropertyNames()) {
                    stored.set(name, DynamicObject.copyValue(object.get(name)));
                }
            }
        }
    }

    /** Copies of the stored objects that every filter holds for, with the selected properties and id. */
    public static synchronized List<DynamicObject> load(String entity, String selector, QFilter[] filters) {
        Set<String> names = null;
        if (selector != null) {
            names = new HashSet<>();
            names.add("id");
            for (String field : selector.split(",")) {
                names.add(field.trim().split("\\.")[0]);
            }
        }
        List<DynamicObject> loaded = new ArrayList<>();
        for (DynamicObject stored : of(entity).values()) {
            if (QFilter.testAll(filters, stored)) {
                loaded.add(stored.copy(names));
            }
        }
        return loaded;
    }

    public static List<DynamicObject> loadByIds(String entity, Object[] ids) {
        return load(entity, null, new QFilter("id", "in", ids).toArray());
    }

    public static synchronized void delete(String entity, Collection<Object> ids) {
        ids.forEach(id -> of(entity).remove(String.valueOf(id)));
    }
}
