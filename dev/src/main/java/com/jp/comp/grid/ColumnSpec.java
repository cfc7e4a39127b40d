package com.jp.comp.grid;

/** A column of a grid, by its index in the grid's model. */
public class ColumnSpec {
    private final int modelIndex;

    public ColumnSpec(int modelIndex) {
        this.modelIndex = modelIndex;
    }

    public int getModelIndex() {
        return modelIndex;
    }
}
