/*
 * Its constructor sets exactly one of the two flags, so a decision is passed (allowed) or failed
 * (denied), never neither.
 */
package dev.util.rule;

/** A rule result that allows or denies. */
public class RuleDecision extends RuleResult {
    public static final RuleDecision ALLOWED = new RuleDecision(true);
    public static final RuleDecision DENIED = new RuleDecision(false);

    public RuleDecision(boolean allowed) {
        super(allowed, !allowed);
    }

    public boolean isAllowed() {
        return isPassed();
    }
}
