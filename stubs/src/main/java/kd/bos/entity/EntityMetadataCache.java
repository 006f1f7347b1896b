// Stand-in of the host platform: an entity's type by its number.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.servicehelper.MetadataServiceHelper;

public class EntityMetadataCache {

    public static DynamicObjectType getDataEntityType(String entity) {
        return MetadataServiceHelper.getDataEntityType(entity);
    }
}
