package com.jp.comp.grid.filter;

/**
 * A condition of a grid's filter: the value that a column is compared with by an operator.
 * Its bean properties <code>name</code> (the column), <code>type</code> (the operator) and
 * <code>value</code> are what a table of conditions shows.
 */
public class FilterCondition {
    public static final String[] OPERATORS = {"equals", "does not equal", "contains", "is less than", "is greater than"};

    private String name;
    private int columnModelIndex;
    private int operator;
    private Object value;

    public FilterCondition(String name, int columnModelIndex, int operator, Object value) {
        this.name = name;
        this.columnModelIndex = columnModelIndex;
        this.operator = operator;
        this.value = value;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getColumnModelIndex() { return columnModelIndex; }
    public void setColumnModelIndex(int columnModelIndex) { this.columnModelIndex = columnModelIndex; }
    public int getOperator() { return operator; }
    public void setOperator(int operator) { this.operator = operator; }
    public Object getValue() { return value; }
    public void setValue(Object value) { this.value = value; }

    public String getType() {
        return OPERATORS[operator];
    }
}
