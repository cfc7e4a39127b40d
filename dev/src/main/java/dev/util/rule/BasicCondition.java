package dev.util.rule;

/**
 * A comparison of a property with a value by an operator. The property and the value are either
 * named (by a constant that settings can display) or given as they are.
 */
public class BasicCondition implements Condition {
    public static final int EQUALS = 0;
    public static final int NOT_EQUALS = 1;
    public static final int LESS = 2;
    public static final int GREATER = 3;
    public static final int IS_EMPTY = 4;
    public static final int IS_NOT_EMPTY = 5;

    private static final String[] OPERATOR_NAMES = {"=", "!=", "<", ">", "is empty", "is not empty"};

    private String propertyName;
    private Object property;
    private int operator;
    private String valueName;
    private Object value;

    public String getPropertyName() { return propertyName; }
    public void setPropertyName(String propertyName) { this.propertyName = propertyName; }
    public Object getProperty() { return property; }
    public void setProperty(Object property) { this.property = property; }
    public int getOperator() { return operator; }
    public void setOperator(int operator) { this.operator = operator; }
    public String getValueName() { return valueName; }
    public Object getValue() { return value; }
    public void setValue(Object value) { this.value = value; }

    public static String[] getOperatorNames() {
        return OPERATOR_NAMES.clone();
    }

    public String getOperatorName(int operator) {
        return OPERATOR_NAMES[operator];
    }

    /** False for the operators that test the property alone. */
    public boolean hasOperand(int operator) {
        return operator != IS_EMPTY && operator != IS_NOT_EMPTY;
    }

    /** A value as a user reads it: text in quotes, nothing for null. */
    public static String toDisplayString(Object value) {
        if (value == null) {
            return "";
        }
        return (value instanceof String) ? "\"" + value + "\"" : value.toString();
    }
}
