/*
 * Holds one parsed range term, with its source expression and bounds that are already converted,
 * and tests values against it. The static inRange converts the value once with the supplied
 * TypeConverter and accepts it if any term in the array contains it, so an array acts as a union.
 * Bounds must be Comparable of the type the converter produces, because compareTo is called on
 * them with the converted value.
 */
package com.talroria.idas.alice.eface.range;

/**
 * 范围: 单值, start~end, start~, ~end; 边界包含在内.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class Range {

    public enum RangeType {
        SINGLE_VALUE, START_END, ONLY_START, ONLY_END
    }

    private final String expr;
    private final RangeType rangeType;
    private final Comparable start;
    private final Comparable end;

    private Range(String expr, RangeType rangeType, Object start, Object end) {
        this.expr = expr;
        this.rangeType = rangeType;
        this.start = (Comparable) start;
        this.end = (Comparable) end;
    }

    public static Range createSingleValueRange(String expr, Object value) {
        // Both bounds hold the same value, so getStart and getEnd each return it.
        return new Range(expr, RangeType.SINGLE_VALUE, value, value);
    }

    public static Range createOnlyStartRange(String expr, Object start) {
        return new Range(expr, RangeType.ONLY_START, start, null);
    }

    public static Range createOnlyEndRange(String expr, Object end) {
        return new Range(expr, RangeType.ONLY_END, null, end);
    }

    public static Range createStartEndRange(String expr, Object start, Object end) {
        return new Range(expr, RangeType.START_END, start, end);
    }

    /**
     * A null value is in range; otherwise the converted value must fall in one of the ranges.
     */
    public static boolean inRange(Range[] ranges, Comparable value, TypeConverter converter) {
        if (value == null) {
            return true;
        }
        // Example: with IntegerConverter, "7" becomes 7, which the term 5~10 accepts because 5 <=
        // 7 and 10 >= 7.
        Comparable v = (Comparable) converter.convert(value);
        for (Range range : ranges) {
            if (range.inRange(v)) {
                return true;
            }
        }
        // An empty array accepts no non-null value.
        return false;
    }

    public boolean inRange(Comparable value) {
        switch (rangeType) {
            case SINGLE_VALUE:
                return start.compareTo(value) == 0;
            case ONLY_START:
                return start.compareTo(value) <= 0;
            case ONLY_END:
                return end.compareTo(value) >= 0;
            default:
                return start.compareTo(value) <= 0 && end.compareTo(value) >= 0;
        }
    }

    public RangeType getRangeType() {
        return rangeType;
    }

    public Comparable getStart() {
        return start;
    }

    public Comparable getEnd() {
        return end;
    }

    public String getExpr() {
        return expr;
    }
}
