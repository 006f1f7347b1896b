/*
 * Static helpers shared by the test classes. They save and load single objects, store suspect
 * settings built by SuspectSetExample, and read a target's rule-set operations straight from the
 * metadata database.
 */
package kd.tmc.fcs;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.constant.DBRouteConst;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fcs.common.enums.SuspectCtrlTypeEnum;
import kd.tmc.fcs.example.SuspectSetExample;

/** Data the tests start from, stored as a user's form would leave it. */
final class FcsTestData {

    private FcsTestData() {
    }

    /**
     * Saves the object and returns the same instance, so a caller can chain the call and then read
     * the pk assigned at save.
     */
    static DynamicObject save(DynamicObject object) {
        SaveServiceHelper.save(new DynamicObject[]{object});
        return object;
    }

    static DynamicObject suspectSet(String target, SuspectCtrlTypeEnum ctrlType, String checkOp, String landingOp) {
        return save(SuspectSetExample.suspectSet(target, ctrlType, checkOp, landingOp));
    }

    /**
     * Returns null when nothing is stored under the id, which the tests rely on to check deletes.
     */
    static DynamicObject load(String entity, Object id) {
        DynamicObject[] loaded = TmcDataServiceHelper.load(new Object[]{id}, MetadataServiceHelper.getDataEntityType(entity));
        return loaded.length == 0 ? null : loaded[0];
    }

    /** The operations of a target's rule set in seq order, or null when it has none. */
    static List<String> ruleOps(String target, String rule) {
        // The list is created only on the first row, so a missing rule set gives null rather than
        // an empty list. Because of the left join, a rule set with no entries gives a list holding
        // one null.
        List<String> operations = null;
        for (Row row : DB.queryDataSet("test", DBRouteConst.META, "select e.foperationkey from t_meta_opbizruleset r"
                + " left join t_meta_opbizrulesetentry e on e.fid = r.fid where r.fobjecttypeid = ? and r.fopbizrule = ? order by e.fseq",
                new Object[]{target, rule})) {
            operations = operations == null ? new ArrayList<>() : operations;
            operations.add(row.getString("foperationkey"));
        }
        return operations;
    }
}
