/*
 * Builds strings of the form "SimpleName{v1, v2}". forObject takes the simple class name, which
 * throws if the object is null. addValue appends each value to a singly linked list that starts at
 * an empty head node. toString walks that list in insertion order and joins the printed values
 * with ", ".
 */
package util.describe;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

public final class ToStringHelpers {

    public static ToStringHelper forObject(Object thing) {
        return new ToStringHelper(thing.getClass().getSimpleName());
    }

    public static final class ToStringHelper {
        /**
         * The head is a sentinel that holds no value, so appending never needs a special case for
         * an empty list, and printing starts at head.next.
         */
        private final ValueNode head = new ValueNode();
        private ValueNode tail = this.head;
        private boolean omitNullValues = false;
        private boolean omitEmptyValues = false;
        private final String className;

        private ToStringHelper(String className) {
            this.className = Checks.checkNotNull(className);
        }

        private ValueNode addNode() {
            ToStringHelper.ValueNode valueNode = new ToStringHelper.ValueNode();
            this.tail.next = valueNode;
            this.tail = valueNode;
            return valueNode;
        }

        private ToStringHelper appendValue(Object value) {
            this.addNode().value = value;
            return this;
        }

        /**
         * Expects a non-null value. Strings, collections, maps, EmptyAware objects and arrays are
         * empty at zero length or size, and any other object counts as non-empty.
         */
        private static boolean isEmptyValue(Object value) {
            if (value instanceof CharSequence) {
                return ((CharSequence) value).length() == 0;
            } else if (value instanceof Collection) {
                return ((Collection) value).isEmpty();
            } else if (value instanceof Map) {
                return ((Map) value).isEmpty();
            } else if (value instanceof EmptyAware) {
                return !((EmptyAware) value).isNotEmpty();
            } else {
                return value.getClass().isArray() && Array.getLength(value) == 0;
            }
        }

        public ToStringHelper addValue(Object value) {
            return this.appendValue(value);
        }

        @Override
        public String toString() {
            boolean omitNullValuesSnapshot = this.omitNullValues;
            boolean omitEmptyValuesSnapshot = this.omitEmptyValues;
            StringBuilder builder = new StringBuilder(32).append(this.className).append('{');
            String separator = "";

            for (ToStringHelper.ValueNode valueNode = this.head.next; valueNode != null;
                 valueNode = valueNode.next) {
                Object value = valueNode.value;
                // A null value is printed unless omitNullValues is set; a non-null value is
                // printed unless omitEmptyValues is set and the value is empty.
                if (value == null ? !omitNullValuesSnapshot : !omitEmptyValuesSnapshot ||
                        !isEmptyValue(value)) {
                    builder.append(separator);
                    String name = valueNode.name;
                    // addValue never sets a name, so values added that way print without "name=",
                    // e.g. "Foo{a, null}".
                    if (name != null) {
                        builder.append(name).append('=');
                    }

                    // Wrapping the value in a one-element array lets deepToString print primitive
                    // and nested arrays, and the outer brackets are then cut off: int[]{1,2} gives
                    // "[[1, 2]]" and then "[1, 2]".
                    if (value != null && value.getClass().isArray()) {
                        Object[] objectArray = new Object[]{value};
                        String arrayString = Arrays.deepToString(objectArray);
                        builder.append(arrayString, 1, arrayString.length() - 1);
                    } else {
                        builder.append(value);
                    }

                    separator = ", ";
                }
            }

            return builder.append('}').toString();
        }

        private static class ValueNode {
            String name;
            Object value;
            ToStringHelper.ValueNode next;
        }
    }
}
