/*
 * Holds a mutable list that callers fill through the returned list; how the conditions combine is
 * left to its users.
 */
package dev.util.rule;

import java.util.ArrayList;
import java.util.List;

/** A group of conditions. */
public class ComplexCondition implements Condition {
    private final List<Condition> conditions = new ArrayList<Condition>();

    public List<Condition> getConditions() {
        return conditions;
    }
}
