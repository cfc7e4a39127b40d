package dev.util.rule;

/** A rule that judges a context. */
public interface Rule<R extends RuleResult> {
    R execute(Object context);
}
