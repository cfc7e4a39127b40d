package com.jp.comp.grid.panel;

import com.jp.comp.grid.Grid;

import dev.gui.ListTextProvider;

import javax.swing.JPanel;

/** A panel that edits the filter of a grid. */
public abstract class BaseFilterPanel extends JPanel {
    public static int controlFlag;

    protected Grid grid;
    /** Shows the grid's columns by their headers. */
    protected ListTextProvider context;
    protected FilterGridOwner filterOwner;

    /** Joins the panel to the owner of the grid and its filter. */
    void setFilterOwner(FilterGridOwner owner, FilterPanelListener listener) {
        filterOwner = owner;
        grid = owner.getGrid();
        context = new ColumnHeaderRenderer(owner, this, listener);
    }

    public abstract void loadConditions();

    public abstract void saveConditions();

    public abstract void clearConditions();

    public abstract boolean isInputValid();
}
