/*
 * Holds the displayed summary of one component and tells registered listeners when it changes.
 * update copies identity, license, policy, security and rating values out of a
 * NamedComponentDetails, mostly through ComponentDetailsMapper. It then rebuilds the policy
 * violations, license analysis and security issues, and only after that notifies listeners. Until
 * the first update, fields keep Java defaults, so the public collections are null.
 */
package com.telralix.iq.idea.ui.summary;

import com.telralix.clm.dto.model.SecurityVulnerability;
import com.telralix.clm.dto.model.component.HygieneRating;
import com.telralix.clm.dto.model.component.IntegrityRating;
import com.telralix.clm.dto.model.component.NamedComponentDetails;
import com.telralix.clm.dto.model.policy.ComponentFact;
import com.telralix.clm.dto.model.policy.ConditionFact;
import com.telralix.clm.dto.model.policy.ConstraintFact;
import com.telralix.clm.dto.model.policy.PolicyAlert;
import com.telralix.iq.idea.components.util.ComponentDetailsMapper;
import com.telralix.iq.idea.ui.details.LicenseAnalysis;
import com.telralix.iq.idea.ui.details.PolicyViolation;
import com.telralix.iq.idea.ui.details.SecurityIssue;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class SummaryModel {

	/**
	 * These fields have no getters; being package-private, they are reachable from classes in this
	 * package, and each update call overwrites all of them.
	 */
	String type;

	String group;

	String artifact;

	String version;

	String extension;

	String qualifier;

	String declaredLicense;

	String observedLicense;

	String effectiveLicense;

	String highestPolicyThreat;

	int policyCount;

	String highestCvssScore;

	int securityIssuesCount;

	IntegrityRating integrityRating;

	HygieneRating hygieneRating;

	String cataloged;

	String matchState;

	String identificationSource;

	String category;

	String website;

	String identificationComment;

	boolean manual;

	boolean unknown;

	boolean inUse;

	boolean transitive;

	/**
	 * Each update assigns a new list instead of clearing this one, so a reference taken earlier
	 * keeps the previous component's violations.
	 */
	public List<PolicyViolation> policyViolations;

	public LicenseAnalysis licenseAnalysis;

	public List<SecurityIssue> securityIssues;

	/**
	 * Listeners are kept in registration order and notified synchronously in that order; a
	 * listener added twice is notified twice.
	 */
	List<SummaryModelListener> modelListeners = new ArrayList<>();

	public void addListener(SummaryModelListener listener) {
		if( listener == null ) {
			return;
		}
		this.modelListeners.add(listener);
	}

	private void notifyListeners() {
		for(SummaryModelListener modelListener : this.modelListeners) {
			modelListener.modelWasChanged();
		}
	}

	public void update(NamedComponentDetails namedComponentDetails, boolean isInUse, boolean isTransitive) {
		this.type = ComponentDetailsMapper.getType(namedComponentDetails);
		this.artifact = ComponentDetailsMapper.getArtifact(namedComponentDetails);
		this.group = ComponentDetailsMapper.getGroup(namedComponentDetails);
		this.version = ComponentDetailsMapper.getVersion(namedComponentDetails);
		this.extension = ComponentDetailsMapper.getExtension(namedComponentDetails);
		this.qualifier = ComponentDetailsMapper.getQualifier(namedComponentDetails);
		this.manual = ComponentDetailsMapper.isManual(namedComponentDetails);
		this.declaredLicense = ComponentDetailsMapper.getDeclaredLicenses(namedComponentDetails);
		this.observedLicense = ComponentDetailsMapper.getObservedLicenses(namedComponentDetails);
		this.effectiveLicense = ComponentDetailsMapper.getEffectiveLicenses(namedComponentDetails);
		this.highestPolicyThreat = ComponentDetailsMapper.getHighestPolicyThreat(namedComponentDetails);
		this.policyCount = ComponentDetailsMapper.getPolicyCount(namedComponentDetails);
		this.highestCvssScore = ComponentDetailsMapper.getHighestCvssScore(namedComponentDetails);
		this.securityIssuesCount = ComponentDetailsMapper.getSecurityIssuesCount(namedComponentDetails);
		this.integrityRating = namedComponentDetails.getIntegrityRating();
		this.hygieneRating = namedComponentDetails.getHygieneRating();
		this.cataloged = ComponentDetailsMapper.getCataloged(namedComponentDetails);
		this.matchState = namedComponentDetails.getMatchState();
		this.identificationSource = namedComponentDetails.getIdentificationSource();
		this.category = ComponentDetailsMapper.getCategory(namedComponentDetails);
		this.website = namedComponentDetails.getWebsite();
		this.identificationComment = namedComponentDetails.getIdentificationSourceComment();
		this.unknown = ComponentDetailsMapper.isUnknown(namedComponentDetails);
		this.inUse = isInUse;
		this.transitive = isTransitive;


		// Derived collections are rebuilt after the scalar fields and before notification, so
		// listeners see both in step.
		this.loadPolicyViolations(namedComponentDetails);
		this.loadLicenseAnalysis(namedComponentDetails);
		this.loadSecurityIssues(namedComponentDetails);

		this.notifyListeners();
	}

	/**
	 * Orders violations ascending by the threat level reached through getPolicy(), lowest first;
	 * List.sort is stable, so equal levels keep their discovery order.
	 */
	private static final Comparator<PolicyViolation> POLICY_COMPARATOR = Comparator.comparing( pv -> pv.getPolicy().getThreatLevel());

	/**
	 * Produces one violation per constraint fact, walking every component fact of every alert's
	 * trigger. An alert with two component facts of three constraints each yields six entries, all
	 * sharing that trigger's policy name and threat level.
	 */
	private void loadPolicyViolations(NamedComponentDetails namedComponentDetails) {
		this.policyViolations = new ArrayList<>();
		for (PolicyAlert alert : namedComponentDetails.getPolicyAlerts()) {
			for (ComponentFact fact : alert.getTrigger().getComponentFacts()) {
				for (ConstraintFact constraint : fact.getConstraintFacts()) {
					int threatLevel = alert.getTrigger().getThreatLevel();
					String policyName = alert.getTrigger().getPolicyName();
					String constraintName = constraint.getConstraintName();

					// Condition reasons are joined with newlines and no leading separator: reasons
					// A and B give "A\nB", and a constraint with no conditions gets an empty
					// summary.
					StringBuilder summary = new StringBuilder();
					for (ConditionFact condition : constraint.getConditionFacts()) {
						if (summary.isEmpty()) {
							summary.append(condition.getReason());
						} else {
							summary.append("\n").append(condition.getReason());
						}
					}

					policyViolations.add(new PolicyViolation(policyName, constraintName, summary.toString(), threatLevel));
				}
			}
		}

		policyViolations.sort(POLICY_COMPARATOR);
	}

	/**
	 * Declared and observed licenses are computed again here through the same mapper calls that
	 * filled declaredLicense and observedLicense in update. The boxed threat level is passed on
	 * unchanged.
	 */
	private void loadLicenseAnalysis ( NamedComponentDetails namedComponentDetails) {
		Integer threatLevel = namedComponentDetails.getLicenseThreatLevel();
		String groupNames = ComponentDetailsMapper.getLicenseThreatGroupNames(namedComponentDetails);
		String overriddenLicenses = ComponentDetailsMapper.getOverriddenLicenses(namedComponentDetails);
		String declaredLicenses = ComponentDetailsMapper.getDeclaredLicenses(namedComponentDetails);
		String observedLicenses = ComponentDetailsMapper.getObservedLicenses(namedComponentDetails);

		this.licenseAnalysis = new LicenseAnalysis(
				groupNames,
				overriddenLicenses,
				declaredLicenses,
				observedLicenses,
				threatLevel
		);
	}

	/**
	 * Sorts ascending by the threat level read from each issue's CVSS score object, not by the
	 * threatLevel computed from severity below.
	 */
	private static final Comparator<SecurityIssue> SECURITY_COMPARATOR = Comparator.comparing( s -> s.getCvssScore().getThreatLevel());

	private void loadSecurityIssues(NamedComponentDetails namedComponentDetails) {

		this.securityIssues = new ArrayList<>();

		for(SecurityVulnerability vulnerability: namedComponentDetails.getSecurityVulnerabilities()) {

			Float severity = vulnerability.getSeverity();
			String vulnerabilityName = ComponentDetailsMapper.getVulnerabilityName(vulnerability);
			String status = vulnerability.getStatus();
			String summary = vulnerability.getSummary();
			// threat level is the severity rounded up to the next whole number
			Integer threatLevel = severity == null ? null : (int) Math.ceil(severity);

			this.securityIssues.add(new SecurityIssue(
					severity,
					vulnerabilityName,
					status,
					summary,
					threatLevel
			));
		}

		this.securityIssues.sort(SECURITY_COMPARATOR);
	}

	/**
	 * The callback carries no arguments, so implementations must read the new state from the model
	 * itself.
	 */
	public interface SummaryModelListener {
		void modelWasChanged();
	}
}
