// Stand-in of the host platform: a filter on entity objects, its and/or chain read left to right.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;
    private final String compare;
    private final Object value;
    private final List<QFilter> chain = new ArrayList<>();
    private final List<Boolean> chainIsAnd = new ArrayList<>();

    public QFilter(String property, String compare, Object value) {
        this.property = property;
        this.compare = compare;
        this.value = value;
    }

    public QFilter and(String property, String compare, Object value) {
        return join(true, new QFilter(property, compare, value));
    }

    public QFilter or(String property, String compare, Object value) {
        return join(false, new QFilter(property, compare, value));
    }

    private QFilter join(boolean isAnd, QFilter filter) {
        chain.add(filter);
        chainIsAnd.add(isAnd);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public boolean test(DynamicObject object) {
        boolean result = holds(object);
        for (int i = 0; i < chain.size(); i++) {
            result = chainIsAnd.get(i) ? result && chain.get(i).holds(object) : result || chain.get(i).holds(object);
        }
        return result;
    }

    /** Every filter of the array must hold. */
    public static boolean testAll(QFilter[] filters, DynamicObject object) {
        return filters == null || Arrays.stream(filters).allMatch(filter -> filter.test(object));
    }

    private boolean holds(DynamicObject object) {
        Object actual = object.get(property);
        String text = text(actual instanceof DynamicObject ? ((DynamicObject) actual).getPkValue() : actual);
        String operator = compare.trim().toLowerCase();
        switch (operator) {
            case "=":
                return Objects.equals(text, text(value));
            case "!=":
                return !Objects.equals(text, text(value));
            case "in":
            case "not in":
                Collection<?> values = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
                return values.stream().anyMatch(v -> Objects.equals(text, text(v))) == "in".equals(operator);
            default:
                // Only =, !=, in and not in are handled here; any other compare throws. The
                // platform's QFilter also takes compares such as > and like.
                throw new UnsupportedOperationException("QFilter compare " + compare);
        }
    }

    private static String text(Object value) {
        return value == null ? null : value.toString();
    }
}
