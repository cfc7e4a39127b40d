package com.jp.comp.grid.panel;

import java.util.EventListener;

/** Told when a filter panel applied its conditions to the filter. */
public interface FilterPanelListener extends EventListener {
    void filterChanged(FilterGridOwner owner);
}
