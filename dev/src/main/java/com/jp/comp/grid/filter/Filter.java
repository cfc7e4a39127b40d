package com.jp.comp.grid.filter;

import java.util.ArrayList;
import java.util.List;

/** The conditions of a grid's filter, all or any of which a row must match. */
public class Filter {
    private List conditions = new ArrayList();
    private boolean matchAll = true;

    public List getConditions() { return conditions; }
    public void setConditions(List conditions) { this.conditions = conditions; }
    public boolean isMatchAll() { return matchAll; }
    public void setMatchAll(boolean matchAll) { this.matchAll = matchAll; }
}
