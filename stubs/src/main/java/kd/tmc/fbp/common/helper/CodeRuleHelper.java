// Stand-in of the treasury base module: a running number per entity.
package kd.tmc.fbp.common.helper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;

public class CodeRuleHelper {

    private static final Map<String, AtomicLong> NUMBERS = new ConcurrentHashMap<>();

    public static String generateNumber(String entity, DynamicObject dataEntity, String orgId, String codeRule) {
        // The stub ignores the object, org and code rule and returns the entity plus a running
        // count per entity, e.g. "bill-000001" then "bill-000002", unlike the treasury module,
        // which builds the number from the given code rule.
        return String.format("%s-%06d", entity, NUMBERS.computeIfAbsent(entity, k -> new AtomicLong()).incrementAndGet());
    }
}
