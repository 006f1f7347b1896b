// Stand-in of the treasury base module: new objects and loads from the in-memory entity store.
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.EntityStore;
import kd.bos.servicehelper.MetadataServiceHelper;

public class TmcDataServiceHelper {

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(MetadataServiceHelper.getDataEntityType(entity));
    }

    public static DynamicObject[] load(String entity, String selector, QFilter[] filters) {
        return EntityStore.load(entity, selector, filters).toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(Object[] ids, DynamicObjectType type) {
        return EntityStore.loadByIds(type.getName(), ids).toArray(new DynamicObject[0]);
    }
}
