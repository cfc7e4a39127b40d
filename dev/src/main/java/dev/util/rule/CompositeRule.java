package dev.util.rule;

import java.util.List;

/**
 * Runs its rules in order on the same context. The first result that passes or fails
 * is kept; every rule still runs.
 */
public class CompositeRule implements Rule<RuleResult> {
    private final List<Rule> rules;

    public CompositeRule(List<Rule> rules) {
        this.rules = rules;
    }

    public RuleResult execute(Object context) {
        RuleResult result = RuleResult.NEITHER;
        for (Rule rule : rules) {
            RuleResult next = rule.execute(context);
            if (!result.isPassed() && !result.isFailed()) {
                result = next;
            }
        }
        return result;
    }
}
