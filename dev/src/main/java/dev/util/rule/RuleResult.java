/*
 * Holds two independent flags. The constants give the three outcomes, and because the constructor
 * is protected, other results come only from subclasses such as RuleDecision or from this package.
 */
package dev.util.rule;

/** The outcome of a rule: passed, failed or neither. */
public class RuleResult {
    public static final RuleResult PASSED = new RuleResult(true, false);
    public static final RuleResult FAILED = new RuleResult(false, true);
    public static final RuleResult NEITHER = new RuleResult(false, false);

    private final boolean passed;
    private final boolean failed;

    protected RuleResult(boolean passed, boolean failed) {
        this.passed = passed;
        this.failed = failed;
    }

    public boolean isPassed() {
        return passed;
    }

    public boolean isFailed() {
        return failed;
    }
}
