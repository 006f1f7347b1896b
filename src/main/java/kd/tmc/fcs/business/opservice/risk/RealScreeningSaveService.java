/*
 * Clears, for each saved record, two distributed cache entries keyed by its bill entity's number,
 * so later reads under those keys cannot return values cached before the save.
 */
package kd.tmc.fcs.business.opservice.risk;

import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.helper.TmcCacheHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class RealScreeningSaveService extends AbstractTmcBizOppService {

    private static final DistributeSessionlessCache cache = TmcCacheHelper.getSessionlessCacheInstance();

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject dataEntity : dataEntities) {
            DynamicObject billEntity = dataEntity.getDynamicObject("billentity");
            if (EmptyUtil.isNoEmpty(billEntity)) {
                String entity = billEntity.getString("number");
                cache.remove(TmcCacheHelper.getCacheKey("tmc.fcs.TradeInterChangeService_" + entity));
                cache.remove(TmcCacheHelper.getCacheKey("tmc.fcs.TradeInterChangeService.Time_" + entity));
            }
        }
    }
}
