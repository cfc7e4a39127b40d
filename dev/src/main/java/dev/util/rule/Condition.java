package dev.util.rule;

/** A condition of a rule: a basic comparison or a group of conditions. */
public interface Condition {
}
