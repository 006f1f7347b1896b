/*
 * Runs three of the module's upgrade services against the H2 databases that DB opens for each
 * route, then checks what each one reports and what it leaves in the tables. The databases are in
 * memory and stay open for the whole JVM, so rows written by one test are still there in the next.
 * The rule-set and sen-data tests seed source tables with DB.execute, run the service twice, and
 * then count rows. Unchanged counts therefore show that the second run added nothing.
 */
package kd.tmc.fcs;

import static kd.tmc.fcs.FcsTestData.ruleOps;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.OpBizRuleSetServiceHelper;
import kd.tmc.fbp.common.constant.DBRouteConst;
import kd.tmc.fcs.business.upgrade.FcsGrayLicenseUpgradeService;
import kd.tmc.fcs.business.upgrade.FcsSuspectSetOpRegistUpgradeService;
import kd.tmc.fcs.business.upgrade.SenDataUpdateService;

class UpgradeJobsTest {

    /**
     * DBRoute lowercases its key, so this route opens jdbc:h2:mem:basedata unless the system
     * property db.url.basedata is set.
     */
    private static final DBRoute BASEDATA = new DBRoute("basedata");

    /**
     * H2 reports the unquoted label c as C, but DataSet stores column labels in lower case, so
     * getLong("c") still finds it.
     */
    private static long count(DBRoute route, String table) {
        return DB.queryDataSet("test", route, "select count(*) c from " + table).iterator().next().getLong("c");
    }

    @Test
    void grayLicenseUpgradeFailsWithTheLicenceRefusal() {
        // Iteration and SQL file name are passed as null. Only the returned result is checked: it
        // must fail, with an error text naming ILicenseGrayService.
        UpgradeResult result = new FcsGrayLicenseUpgradeService().afterExecuteSqlWithResult("1.0", null, "tmc", null);
        assertFalse(result.isSuccess());
        assertTrue(result.getErrorInfo().contains("ILicenseGrayService"));
    }

    @Test
    void ruleSetUpgradeRebuildsFromAuditedSettingsOnly() {
        // This stale rule set belongs to an entity with no suspect setting, so after the upgrade
        // it should be gone (asserted null below).
        OpBizRuleSetServiceHelper.saveOpBizRuleSet("upgrade_stale", "SuspectRepeatGen", Arrays.asList("save"));
        String insert = "insert into t_fcs_suspectset(fid,fdestentityid,fcheckop,flandingop,fstatus) values (?,?,?,?,?)";
        // Row 1 is audited (status C), and its operation lists carry leading, trailing and doubled
        // commas, which must yield no empty operation.
        DB.execute(DBRouteConst.TMC, insert, new Object[]{1L, "upgrade_bill", ",save,,submit,", ",audit,", "C"});
        // Row 2 has bare commas and a null landing operation, which must add nothing to the Ctrl
        // rule.
        DB.execute(DBRouteConst.TMC, insert, new Object[]{2L, "upgrade_bill", "submit,unaudit", null, "C"});
        // Row 3 has status B, so close and open must appear in neither rule.
        DB.execute(DBRouteConst.TMC, insert, new Object[]{3L, "upgrade_bill", ",close,", ",open,", "B"});

        // The counts asserted below hold only if the second run replaces the rule sets rather than
        // appending to them.
        for (int run = 0; run < 2; run++) {
            assertTrue(new FcsSuspectSetOpRegistUpgradeService().afterExecuteSqlWithResult("1.0", null, "meta", null).isSuccess());
        }

        // The expected Gen operations are save from row 1, submit from rows 1 and 2 (kept once),
        // and unaudit from row 2. The sets are compared, so order does not matter.
        assertEquals(new HashSet<>(Arrays.asList("save", "submit", "unaudit")), new HashSet<>(ruleOps("upgrade_bill", "SuspectRepeatGen")));
        assertEquals(Arrays.asList("audit"), ruleOps("upgrade_bill", "SuspectRepeatCtrl"));
        assertNull(ruleOps("upgrade_stale", "SuspectRepeatGen"));
        assertEquals(2, count(DBRouteConst.META, "t_meta_opbizruleset"));
        // The expected 4 equals the three Gen operations plus the single Ctrl operation.
        assertEquals(4, count(DBRouteConst.META, "t_meta_opbizrulesetentry"));
    }

    @Test
    void senDataUpgradeCopiesOnlyMissingRows() {
        // Bill 11 is in both databases, while bill 12 and its child rows are only in TMC, so only
        // bill 12's rows should be copied.
        Timestamp now = new Timestamp(System.currentTimeMillis());
        // Both change tables take the same column list, so one statement is formatted with each
        // table name.
        String change = "insert into %s(fid, fbillno, fbillstatus, fcreatetime, fawaredisclaimer) values (?,?,?,?,?)";
        DB.execute(DBRouteConst.TMC, String.format(change, "t_fcs_senparam_change"), new Object[]{11L, "SP-1", "C", now, "1"});
        DB.execute(DBRouteConst.TMC, String.format(change, "t_fcs_senparam_change"), new Object[]{12L, "SP-2", "A", now, "0"});
        DB.execute(BASEDATA, String.format(change, "t_bd_senparam_change"), new Object[]{11L, "SP-1", "C", now, "1"});
        DB.execute(DBRouteConst.TMC, "insert into t_fcs_senparam_change_l(fpkid, fid, flocaleid, fchangereason) values (?,?,?,?)",
                new Object[]{"l-12", 12L, "zh_CN", "rate"});
        DB.execute(DBRouteConst.TMC, "insert into t_fcs_senparam_entry(fid, fentryid, fseq, fchangeafter) values (?,?,?,?)",
                new Object[]{12L, 121L, 1, "0.5"});
        DB.execute(DBRouteConst.TMC, "insert into t_fcs_disclaimer_record(fid, fdisclaimerid, fbillid, fsigntime) values (?,?,?,?)",
                new Object[]{31L, 5L, 12L, now});

        // The first run goes through upgrade() and the second through the upgrade entry point with
        // all-null arguments. The second run must succeed without copying again.
        new SenDataUpdateService().upgrade();
        UpgradeResult rerun = new SenDataUpdateService().afterExecuteSqlWithResult(null, null, null, null);

        assertTrue(rerun.isSuccess(), rerun.getErrorInfo());
        // The expected values are 2 bills (11 already present, 12 copied) and one each of bill
        // 12's locale row, entry row and disclaimer record, despite the two runs.
        assertEquals(Arrays.asList(2L, 1L, 1L, 1L), Arrays.asList(count(BASEDATA, "t_bd_senparam_change"), count(BASEDATA, "t_bd_senparam_change_l"),
                count(BASEDATA, "t_bd_senparam_entry"), count(BASEDATA, "t_bd_disclaimer_record")));
        assertEquals("SP-2", DB.queryDataSet("test", BASEDATA, "select fbillno from t_bd_senparam_change where fid = ?", new Object[]{12L})
                .iterator().next().getString("fbillno"));
    }
}
