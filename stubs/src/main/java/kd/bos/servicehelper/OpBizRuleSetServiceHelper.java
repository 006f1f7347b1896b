// Stand-in of the host platform: an entity's operation rule sets, in t_meta_opbizruleset and
// t_meta_opbizrulesetentry on the META route.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class OpBizRuleSetServiceHelper {

    private static final DBRoute META = new DBRoute("meta");

    public static void saveOpBizRuleSet(String entity, String rule, List<String> operations) {
        deleteOpBizRuleSet(entity, rule);
        long id = DB.genLongId("t_meta_opbizruleset");
        DB.execute(META, "insert into t_meta_opbizruleset(fid,fopbizrule,fenabled,fobjecttypeid) values (?,?,?,?)",
                new Object[]{id, rule, "1", entity});
        List<Object[]> entries = new ArrayList<>();
        for (String operation : operations) {
            entries.add(new Object[]{id, operation, DB.genLongId("t_meta_opbizrulesetentry"), entries.size() + 1});
        }
        DB.executeBatch(META, "insert into t_meta_opbizrulesetentry(fid,foperationkey,fentryid,fseq) values (?,?,?,?)", entries);
    }

    public static void deleteOpBizRuleSet(String entity, String rule) {
        for (Row row : DB.queryDataSet("OpBizRuleSet", META,
                "select fid from t_meta_opbizruleset where fobjecttypeid = ? and fopbizrule = ?", new Object[]{entity, rule})) {
            DB.execute(META, "delete from t_meta_opbizrulesetentry where fid = ?", new Object[]{row.get("fid")});
            DB.execute(META, "delete from t_meta_opbizruleset where fid = ?", new Object[]{row.get("fid")});
        }
    }
}
