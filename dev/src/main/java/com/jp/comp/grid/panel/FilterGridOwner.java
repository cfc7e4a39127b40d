package com.jp.comp.grid.panel;

import com.jp.comp.grid.Grid;
import com.jp.comp.grid.filter.Filter;

/** A grid, its filter and the panel that edits the filter. */
public class FilterGridOwner {
    private final Grid grid;
    private final Filter filter;
    private final BaseFilterPanel panel;
    private final FilterPanelListener listener;

    /** Joins the panel to the grid and shows the filter's conditions in it. */
    public FilterGridOwner(Grid grid, Filter filter, BaseFilterPanel panel, FilterPanelListener listener) {
        this.grid = grid;
        this.filter = filter;
        this.panel = panel;
        this.listener = listener;
        panel.setFilterOwner(this, listener);
        panel.loadConditions();
    }

    public Grid getGrid() {
        return grid;
    }

    public Filter getFilter() {
        return filter;
    }

    public BaseFilterPanel getPanel() {
        return panel;
    }

    /** Saves the panel's valid conditions to the filter and tells the listener. */
    public void apply() {
        if (panel.isInputValid()) {
            panel.saveConditions();
            if (listener != null) {
                listener.filterChanged(this);
            }
        }
    }
}
