/*
 * Copies sensitive-parameter change bills, their localized rows, their entries and disclaimer
 * records from TMC tables into matching basedata tables. afterExecuteSqlWithResult maps each
 * source table to its column list, and query then handles each table on its own. For each table,
 * query reads the primary keys already present in the target and skips the source rows whose key
 * is among them. It hands each other row to execute, which inserts it with the same columns, so a
 * rerun copies only the rows still missing.
 */
package kd.tmc.fcs.business.upgrade;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.util.ExceptionUtils;

public class SenDataUpdateService implements IUpgradeService {

    private static final Log LOGGER=LogFactory.getLog(SenDataUpdateService.class);

    /**
     * Runs the copy outside the upgrade framework; the four arguments are not read, so passing
     * nulls changes nothing.
     */
    public void upgrade() {
        afterExecuteSqlWithResult(null, null, null, null);
    }

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();

        // Each column list must name columns that exist in both schemas, because execute reuses
        // the same list for the insert.
        Map<String,String> table = new HashMap<>(4);

        table.put("t_fcs_senparam_change", "fid, fbillno, fbillstatus, fcreatorid, fmodifierid, fauditorid, fauditdate, fmodifytime, fcreatetime, forgid, fchangereason, fchangeparam, fawaredisclaimer, fdisclaimerid, fsubmitorid, fsubmittime");
        table.put("t_fcs_senparam_change_l", "fpkid, fid, flocaleid, fchangereason");
        table.put("t_fcs_senparam_entry", "fid, fentryid, fseq, fchangeorg, fchangebefore, fchangeafter, fafterprop, fafterpropmul, fcustommin, fbeforeprop, fafterpropbox");
        table.put("t_fcs_disclaimer_record", "fid, fdisclaimerid, ftype, fcreaterid, fcreatetime, fbillentity, fbillid, fsigntime");

        SenDataUpdateService.query(result, table);

        return result;
    }

    /**
     *  捞取数据
     * @param result 升级结果
     * @param tables 资金表名与资金表字段
     */
    public static void query(UpgradeResult result, Map<String,String> tables) {

        tables.forEach((oldTable,columns) ->{

            // Each table gets its own new transaction and its errors are caught separately, so one
            // failing table still lets the rest be attempted.
            try (TXHandle h = TX.requiresNew("fcsSenDataUpdateService")) {
                try {

                    // The target name comes from replacing every fcs with bd, so
                    // t_fcs_senparam_entry becomes t_bd_senparam_entry.
                    String newTable = oldTable.replaceAll("fcs", "bd");
                    String selectPKIDSql = "";

                    Set<Object> pkIds = new HashSet<>();
                    boolean isFid = false;

                    if (oldTable.equals("t_fcs_senparam_change")
                            || oldTable.equals("t_fcs_senparam_entry")
                            || oldTable.equals("t_fcs_disclaimer_record")) {

                        selectPKIDSql = "select fid from " + newTable;
                        isFid = true;
                    }if (oldTable.equals("t_fcs_senparam_change_l")) {

                        selectPKIDSql = "select fpkid from " + newTable;
                        isFid = false;
                    }

                    DataSet newTableDataSet = DB.queryDataSet("SenData",new DBRoute("basedata"),selectPKIDSql);

                    for (Row row : newTableDataSet) {
                        Object pkid =  isFid ?  row.get("fid") : row.get("fpkid");
                        pkIds.add(pkid);
                    }
                    newTableDataSet.close();

                    // The keys already copied are skipped while the rows are read, not listed in
                    // the query, so no count of keys outgrows a database's in-list limits.
                    String sql = String.format("select %1$s from %2$s", columns, oldTable);

                    // 在旧表中查询数据
                    DataSet dataSet = DB.queryDataSet("SenData",new DBRoute("TMC"),sql);

                    try {
                        if (!dataSet.isEmpty()) {
                            for (Row row : dataSet) {
                                if (!pkIds.contains(isFid ? row.get("fid") : row.get("fpkid"))) {
                                    execute(row, columns,  newTable);
                                }
                            }
                        }
                    } finally {
                        dataSet.close();
                    }

                } catch (Exception e) {

                    LOGGER.error("SenDataUpdateService==============="+ e);
                    // A null result lets the error propagate. Otherwise the error is recorded and
                    // the result is marked failed while later tables continue.
                    if (result == null) {
                        throw e;
                    }
                    result.setErrorInfo(ExceptionUtils.getExceptionStackTraceMessage(e));
                    result.setSuccess(false);
                }
            }
        });

    }

    /**
     *  将数据新增到新表中
     * @param row 数据源
     * @param columns 资金表字段
     * @param newTable 基础数据表名
     */
    private static void execute(Row row,String columns,String newTable){
        StringBuilder buf=new StringBuilder();
        // For columns "fpkid, fid, flocaleid, fchangereason" this builds "insert into t ( fpkid, fid,
        // flocaleid, fchangereason ) values( ?,?,?,?,", then cuts the last comma and closes the
        // list with ")".
        String sql = "insert into "+newTable+" ( "+columns+" ) values( ";
        buf.append(sql);
        String[] properties=columns.split(",");
        for (int i = 0; i <properties.length ; i++) {
            buf.append("?,");
        }
        String insertSql=buf.toString();
        insertSql=insertSql.substring(0,insertSql.length()-1)+")";
        Object[] params=new Object[properties.length];
        for (int i = 0; i < properties.length; i++) {
            // Names are trimmed because splitting on commas keeps the spaces after them, and
            // values are read from the source row in column order.
            params[i]=row.get(properties[i].trim());
        }

        DB.execute(new DBRoute("basedata"),insertSql,params);
    }
}
