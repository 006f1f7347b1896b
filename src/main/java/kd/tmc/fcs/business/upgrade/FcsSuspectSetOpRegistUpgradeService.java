/*
 * Rebuilds the operation business-rule registrations for suspect-set repeat generation and repeat
 * interception from the suspect sets stored in the TMC database. It first deletes every existing
 * t_meta_opbizruleset row whose rule is SuspectRepeatGen or SuspectRepeatCtrl. It then groups
 * suspect sets by destination entity and merges their comma-separated check and landing operation
 * keys. For each entity it builds one rule set per non-empty operation group, plus one entry per
 * operation, and batch-inserts them into the metadata database. Deleting before inserting lets the
 * upgrade be rerun without piling up duplicate registrations.
 */
package kd.tmc.fcs.business.upgrade;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.util.ExceptionUtils;
import kd.tmc.fbp.common.bean.Pair;
import kd.tmc.fbp.common.constant.DBRouteConst;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description:可疑事件新增重复结果生成后、重复数据拦截后事件
 */
public class FcsSuspectSetOpRegistUpgradeService implements IUpgradeService {
    private static final Log logger = LogFactory.getLog(FcsSuspectSetOpRegistUpgradeService.class);

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        logger.info("FcsSuspectSetOpRegistUpgradeService upgrade begin");
        UpgradeResult result = new UpgradeResult();
        result.setEl("warning");
        // All metadata deletes and inserts run inside a fresh transaction opened here, independent
        // of any caller transaction.
        TXHandle txHandle = TX.requiresNew();
        try {
            result.setLog("FcsSuspectSetOpRegistUpgradeService upgrade start---");
            // 清理原有可疑事件操作注册
            String querySql = "select fid from t_meta_opbizruleset where fopbizrule='SuspectRepeatGen' or fopbizrule='SuspectRepeatCtrl'";
            DataSet strategyData = DB.queryDataSet("FcsSuspectSetOpRegistUpgradeService.querySql", DBRouteConst.META, querySql);
            Set<Long> opBizRuleSetIds = new HashSet<>();
            for (Row strategyDatum : strategyData) {
                opBizRuleSetIds.add(strategyDatum.getLong("fid"));
            }
            strategyData.close();
            if (EmptyUtil.isNoEmpty(opBizRuleSetIds)) {
                // Ids are joined as literal numbers, so ids 101 and 102 give "fid in (101,102)",
                // and the same clause is used for the header table and the entry table. This step
                // is skipped when nothing matched, so no empty in-list is built.
                String deleteWhere = "fid in ("
                        + String.join(",", opBizRuleSetIds.stream().map(String::valueOf).collect(Collectors.toList())) + ")";
                String deleteSql = "delete from t_meta_opbizruleset where " + deleteWhere;
                String deleteEntrySql = "delete from t_meta_opbizrulesetentry where " + deleteWhere;
                DB.execute(DBRouteConst.META, deleteSql);
                DB.execute(DBRouteConst.META, deleteEntrySql);
            }
            // 查询已生效的可疑集
            String querySuspectSql = "select fdestentityid,fcheckop,flandingop from t_fcs_suspectset where fstatus='C'";
            DataSet suspectSetDs = DB.queryDataSet("FcsSuspectSetOpRegistUpgradeService.querySuspectSql", DBRouteConst.TMC, querySuspectSql);
            Map<String, Pair<Set<String>, Set<String>>> opBizRuleSetMap = new HashMap<>();
            for (Row suspectSet : suspectSetDs) {
                String destEntityId = suspectSet.getString("fdestentityid");
                // Several suspect sets can target the same entity, so their operations are merged
                // into one pair whose key holds the check ops and whose value holds the landing
                // ops.
                Pair<Set<String>, Set<String>> pair = opBizRuleSetMap.get(destEntityId);
                if (EmptyUtil.isEmpty(pair)) {
                    pair = Pair.of(new HashSet<>(), new HashSet<>());
                }
                String checkOp = suspectSet.getString("fcheckop");
                if (EmptyUtil.isNoEmpty(checkOp)) {
                    // Splitting drops blank pieces and the sets remove repeats, so "save,,submit"
                    // and a second row "submit,audit" for the same entity yield {save, submit,
                    // audit}.
                    pair.getKey().addAll(Arrays.stream(checkOp.split(",")).filter(EmptyUtil::isNoEmpty).collect(Collectors.toSet()));
                }
                String landingOp = suspectSet.getString("flandingop");
                if (EmptyUtil.isNoEmpty(landingOp)) {
                    pair.getValue().addAll(Arrays.stream(landingOp.split(",")).filter(EmptyUtil::isNoEmpty).collect(Collectors.toSet()));
                }
                opBizRuleSetMap.put(destEntityId, pair);
            }
            suspectSetDs.close();
            //组装业务操作集合
            List<Object[]> upgradeDatas = new ArrayList<>();
            List<Object[]> upgradeEntryDatas = new ArrayList<>();
            for (Map.Entry<String, Pair<Set<String>, Set<String>>> entry : opBizRuleSetMap.entrySet()) {
                String destEntityId = entry.getKey();
                // Each entity gets its own header ids, one per rule, which its entry rows
                // reference as their fid.
                Long newSuspectRepeatGenId = DBServiceHelper.genGlobalLongId();
                Long newSuspectRepeatCtrlId = DBServiceHelper.genGlobalLongId();
                Set<String> checkOps = entry.getValue().getKey();
                Set<String> landingOps = entry.getValue().getValue();
                if (EmptyUtil.isNoEmpty(checkOps)) {
                    // Values follow the insert column order fid, fopbizrule, fenabled,
                    // fobjecttypeid, with the entity id stored as the object type.
                    Object[] params = new Object[]{newSuspectRepeatGenId, "SuspectRepeatGen", " ", destEntityId};
                    upgradeDatas.add(params);
                    int seq = 0;
                    for (String checkOp : checkOps) {
                        if (EmptyUtil.isNoEmpty(checkOp)) {
                            Long newEntryId = DBServiceHelper.genGlobalLongId();
                            // Values follow fid, foperationkey, fentryid, fseq. Seq starts at 1
                            // for each rule set, so three check ops give entries 1, 2 and 3 in the
                            // set's iteration order, which is not fixed.
                            Object[] entryParams = new Object[]{newSuspectRepeatGenId, checkOp, newEntryId, ++seq};
                            upgradeEntryDatas.add(entryParams);
                        }
                    }
                }
                // Landing ops become a separate SuspectRepeatCtrl rule set for the same entity,
                // built the same way as the generation set.
                if (EmptyUtil.isNoEmpty(landingOps)) {
                    Object[] params = new Object[]{newSuspectRepeatCtrlId, "SuspectRepeatCtrl", " ", destEntityId};
                    upgradeDatas.add(params);
                    int seq = 0;
                    for (String landingOp : landingOps) {
                        if (EmptyUtil.isNoEmpty(landingOp)) {
                            Long newEntryId = DBServiceHelper.genGlobalLongId();
                            Object[] entryParams = new Object[]{newSuspectRepeatCtrlId, landingOp, newEntryId, ++seq};
                            upgradeEntryDatas.add(entryParams);
                        }
                    }
                }
            }
            //保存
            if (EmptyUtil.isNoEmpty(upgradeDatas) && EmptyUtil.isNoEmpty(upgradeEntryDatas)) {
                String insertSql = "insert into t_meta_opbizruleset(fid,fopbizrule,fenabled,fobjecttypeid) values (?,?,?,?)";
                String insertEntrySql = "insert into t_meta_opbizrulesetentry(fid,foperationkey,fentryid,fseq) values (?,?,?,?)";
                // Headers are inserted before entries, both on the META route and inside the same
                // transaction.
                DB.executeBatch(DBRouteConst.META, insertSql, upgradeDatas);
                DB.executeBatch(DBRouteConst.META, insertEntrySql, upgradeEntryDatas);
                logger.info("upgrade upgradeIds:{}", Arrays.deepToString(upgradeDatas.toArray()));
                logger.info("upgrade upgradeIds:{}", Arrays.deepToString(upgradeEntryDatas.toArray()));
            }
            result.setLog("FcsSuspectSetOpRegistUpgradeService upgrade end---");
        } catch (Exception e) {
            // On failure the transaction is marked for rollback, so the registrations deleted
            // above are kept. The result carries the message and is marked unsuccessful, while the
            // full stack trace goes to the log.
            txHandle.markRollback();
            result.setErrorInfo(e.getMessage());
            result.setSuccess(false);
            logger.error("FcsSuspectSetOpRegistUpgradeService upgrade error：" + ExceptionUtils.getExceptionStackTraceMessage(e));
        } finally {
            txHandle.close();
        }
        logger.info("FcsSuspectSetOpRegistUpgradeService upgrade end");
        return result;
    }
}
