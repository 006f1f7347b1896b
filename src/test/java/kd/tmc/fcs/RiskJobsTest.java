/*
 * Tests the risk jobs. Saving two real screening settings should drop the cached values for their
 * two bill entities and leave another entity's cache alone. A save of one valid and one broken
 * risk company should store only the valid one. RiskCompanyValidateHelper should report all three
 * missing relation fields in its own check order.
 */
package kd.tmc.fcs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Date;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.tmc.fbp.common.helper.TmcCacheHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fcs.common.helper.RiskCompanyValidateHelper;

class RiskJobsTest {

    /**
     * java.sql.Date.valueOf needs yyyy-[m]m-[d]d text and throws IllegalArgumentException on
     * anything else. The record is not saved here.
     */
    private static DynamicObject riskCompany(String start, String end, boolean isRelation) {
        DynamicObject riskCompany = TmcDataServiceHelper.newDynamicObject("fcs_riskcompany");
        riskCompany.set("start", Date.valueOf(start));
        riskCompany.set("end", Date.valueOf(end));
        riskCompany.set("isrelation", isRelation);
        return riskCompany;
    }

    @Test
    void realScreeningSaveDropsTheCachedValuesOfEachBillEntity() {
        DistributeSessionlessCache cache = TmcCacheHelper.getSessionlessCacheInstance();
        // There is a value key and a Time key for ap_bill and for ar_bill, plus a value key for
        // gl_bill, which no screening names. All five are seeded with "cached".
        String[] keys = {"tmc.fcs.TradeInterChangeService_ap_bill", "tmc.fcs.TradeInterChangeService.Time_ap_bill",
                "tmc.fcs.TradeInterChangeService_ar_bill", "tmc.fcs.TradeInterChangeService.Time_ar_bill", "tmc.fcs.TradeInterChangeService_gl_bill"};
        for (String key : keys) {
            cache.put(TmcCacheHelper.getCacheKey(key), "cached");
        }
        DynamicObject[] screenings = new DynamicObject[2];
        for (int i = 0; i < 2; i++) {
            screenings[i] = TmcDataServiceHelper.newDynamicObject("fcs_realscreening");
            screenings[i].set("billentity", i == 0 ? "ap_bill" : "ar_bill");
        }

        OperationServiceHelper.executeOperate("save", "fcs_realscreening", screenings, OperateOption.create());

        // The first four keys, indexes 0 to 3, belong to ap_bill and ar_bill and must be gone.
        // Index 4 is the gl_bill key and must still hold "cached".
        for (int i = 0; i < 4; i++) {
            assertNull(cache.get(TmcCacheHelper.getCacheKey(keys[i])));
        }
        assertEquals("cached", cache.get(TmcCacheHelper.getCacheKey(keys[4])));
    }

    @Test
    void saveStoresValidRecordAndRefusesBrokenOne() {
        // The valid record is a relation record with all three relation fields filled in and an
        // end after its start.
        DynamicObject valid = riskCompany("2026-01-01", "2026-12-31", true);
        valid.set("relationtype", "holding");
        valid.set("beginpoint", 11L);
        valid.set("arrivepoint", 12L);
        // The broken record starts after it ends and is not a relation, so only the date rule
        // applies and exactly one message is expected.
        DynamicObject broken = riskCompany("2026-12-31", "2026-01-01", false);

        // Whole objects are passed instead of pks, so the save stores them as built here.
        OperationResult result = OperationServiceHelper.executeOperate("save", "fcs_riskcompany", new Object[]{valid, broken}, OperateOption.create());

        assertEquals(Arrays.asList(valid.getPkValue()), result.getSuccessPkIds());
        assertEquals("结束日期不能早于开始日期。", result.getMessage());
        // With a null filter every fcs_riskcompany record is loaded, so a count of 1 holds only if
        // the table starts empty.
        assertEquals(1, TmcDataServiceHelper.load("fcs_riskcompany", "id", null).length);
    }

    @Test
    void relationRecordNeedsTypeAndBothPoints() {
        // Start equals end, so the date rule passes because Date.before is strict. All three
        // relation messages then come, in the helper's order: type, begin point, arrive point.
        List<String> messages = RiskCompanyValidateHelper.validate(riskCompany("2026-01-01", "2026-01-01", true));
        assertEquals(Arrays.asList("请填写“关联类型”。", "请填写“起点”。", "请填写“终点”。"), messages);
    }
}
