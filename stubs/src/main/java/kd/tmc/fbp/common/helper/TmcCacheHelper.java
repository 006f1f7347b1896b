// Stand-in of the treasury base module: the one shared sessionless cache and its keys.
package kd.tmc.fbp.common.helper;

import kd.bos.cache.DistributeSessionlessCache;

public class TmcCacheHelper {

    private static final DistributeSessionlessCache CACHE = new DistributeSessionlessCache();

    public static DistributeSessionlessCache getSessionlessCacheInstance() {
        return CACHE;
    }

    public static String getCacheKey(String key) {
        return "tmc_" + key;
    }
}
