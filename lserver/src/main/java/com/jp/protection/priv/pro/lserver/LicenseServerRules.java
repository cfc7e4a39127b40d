package com.jp.protection.priv.pro.lserver;

import dev.util.rule.Rule;
import dev.util.rule.RuleDecision;
import dev.util.rule.RuleResult;

import java.util.HashMap;
import java.util.Map;

/**
 * The rules of the server by sequence ID: pre-process and post-process rules (a rule that is not set
 * passes everything through), the error rules (pass through), the access-list rules (allow all),
 * and the license and customer equals rules.
 */
public class LicenseServerRules
{
	/** Passes everything through. */
	public static final Rule<RuleResult> PASS_THROUGH = new Rule<RuleResult>()
	{
		public RuleResult execute(Object context)
		{
			return RuleResult.NEITHER;
		}
	};

	/** Allows every client. */
	public static final Rule<RuleDecision> ALLOW_ALL = new Rule<RuleDecision>()
	{
		public RuleDecision execute(Object context)
		{
			return RuleDecision.ALLOWED;
		}
	};

	/** Passes when a session has the product and license number of the request (see {@link LicenseSession#check}). */
	public static final Rule<RuleResult> LICENSE_EQUALS = new Rule<RuleResult>()
	{
		public RuleResult execute(Object context)
		{
			SessionMatchContext c = (SessionMatchContext) context;
			return c.getSession().check(c.getLicenseData(), null) ? RuleResult.PASSED : RuleResult.NEITHER;
		}
	};

	/** Passes when a session's client attributes match the request's, as its session manager compares them. */
	public static final Rule<RuleResult> CUSTOMER_EQUALS = new Rule<RuleResult>()
	{
		public RuleResult execute(Object context)
		{
			SessionMatchContext c = (SessionMatchContext) context;
			LicenseSessionManager manager = (LicenseSessionManager) c.getSession().getOwner();
			return manager.matchesAttributes(c.getSession(), c.getUserData()) ? RuleResult.PASSED : RuleResult.NEITHER;
		}
	};

	protected final Map<Integer, Rule> preProcessRules = new HashMap<Integer, Rule>();
	protected final Map<Integer, Rule> postProcessRules = new HashMap<Integer, Rule>();

	private static <R> R orDefault(Map<Integer, R> rules, int sequenceID, R rule)
	{
		R result = rules.get(sequenceID);
		return result != null ? result : rule;
	}

	public Rule getPreProcessRule(int sequenceID) { return orDefault(preProcessRules, sequenceID, PASS_THROUGH); }
	public void setPreProcessRule(int sequenceID, Rule rule) { preProcessRules.put(sequenceID, rule); }
	public Rule getPostProcessRule(int sequenceID) { return orDefault(postProcessRules, sequenceID, PASS_THROUGH); }
	public void setPostProcessRule(int sequenceID, Rule rule) { postProcessRules.put(sequenceID, rule); }
	public Rule getErrorRule(int sequenceID) { return PASS_THROUGH; }
	public Rule<RuleDecision> getAccessListRule(int sequenceID) { return ALLOW_ALL; }
	public Rule getLicenseEqualsRule() { return LICENSE_EQUALS; }
	public Rule getCustomerEqualsRule() { return CUSTOMER_EQUALS; }
}
