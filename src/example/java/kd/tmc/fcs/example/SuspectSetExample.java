/*
 * Plays the host's part for two suspect settings of one target entity, a landing one and a warning
 * one: sets the current user, runs save, audit and regist on them as a user would click them, and
 * prints the operations of the target's rule sets.
 */
package kd.tmc.fcs.example;

import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.constant.DBRouteConst;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fcs.common.enums.SuspectCtrlTypeEnum;

public class SuspectSetExample {

    public static void main(String[] args) {
        RequestContext.get().setCurrUserId(1001L);
        String target = "cas_paybill";
        DynamicObject landing = suspectSet(target, SuspectCtrlTypeEnum.LANDING, ",save,", ",submit,audit,");
        DynamicObject warning = suspectSet(target, SuspectCtrlTypeEnum.WARNING, ",save,submit,", "");
        SaveServiceHelper.save(new DynamicObject[]{landing, warning});
        Object[] ids = {landing.getPkValue(), warning.getPkValue()};
        for (String operation : new String[]{"save", "audit", "regist"}) {
            System.out.println(operation + ": " + OperationServiceHelper.executeOperate(operation, "fcs_suspectset", ids).getSuccessPkIds().size() + " done");
        }
        String sql = "select r.fopbizrule, e.foperationkey from t_meta_opbizruleset r join t_meta_opbizrulesetentry e on e.fid = r.fid"
                + " where r.fobjecttypeid = ? order by r.fopbizrule, e.fseq";
        for (Row row : DB.queryDataSet("example", DBRouteConst.META, sql, new Object[]{target})) {
            System.out.println(target + " " + row.getString("fopbizrule") + ": " + row.getString("foperationkey"));
        }
    }

    /** A suspect setting as the setting form leaves it, not yet stored. */
    public static DynamicObject suspectSet(String target, SuspectCtrlTypeEnum ctrlType, String checkOp, String landingOp) {
        DynamicObject suspectSet = TmcDataServiceHelper.newDynamicObject("fcs_suspectset");
        suspectSet.set("destentity", target);
        suspectSet.set("ctrltype", ctrlType.getValue());
        suspectSet.set("checkop", checkOp);
        suspectSet.set("landingop", landingOp);
        suspectSet.set("openmq", false);
        suspectSet.set("mainorgfield", "org");
        suspectSet.set("bizdatefield", "bizdate");
        return suspectSet;
    }
}
