/*
 * Maps a webhook JSON body whose single top-level key, applicationEvaluation, holds an owner id, a
 * stage, a policy evaluation id and an evaluation date. Jackson fills the private fields directly.
 * Reading the date as a Joda DateTime requires the Jackson Joda module on the mapper.
 */
package com.telralix.iq.victoria.iqclient.webhook;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import org.joda.time.DateTime;

/**
 * IQ server application-evaluation webhook payload.
 */
public class ApplicationEvaluationPayload
{
  @JsonProperty
  private ApplicationEvaluation applicationEvaluation;

  public ApplicationEvaluation getApplicationEvaluation() {
    return applicationEvaluation;
  }

  /**
   * Static, so Jackson can create it without an enclosing instance, which a non-static inner class
   * would need.
   */
  public static class ApplicationEvaluation
  {
    @JsonProperty
    private String ownerId;

    @JsonProperty
    private String stage;

    @JsonProperty
    private String policyEvaluationId;

    @JsonProperty
    private DateTime evaluationDate;

    public String getOwnerId() {
      return ownerId;
    }

    public String getStage() {
      return stage;
    }

    public String getPolicyEvaluationId() {
      return policyEvaluationId;
    }

    public DateTime getEvaluationDate() {
      return evaluationDate;
    }

    /**
     * Prints all four fields. ApplicationEvaluationEvent's toString embeds this output.
     */
    @Override
    public String toString() {
      return MoreObjects.toStringHelper(this)
          .add("ownerId", ownerId)
          .add("stage", stage)
          .add("policyEvaluationId", policyEvaluationId)
          .add("evaluationDate", evaluationDate)
          .toString();
    }
  }
}
