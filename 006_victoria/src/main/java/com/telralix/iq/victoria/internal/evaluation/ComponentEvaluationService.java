/*
 * Takes a newly resolved report and evaluates its components.
 */
package com.telralix.iq.victoria.internal.evaluation;

import com.telralix.iq.victoria.internal.report.NewReport;

public interface ComponentEvaluationService
{
  void evaluate(NewReport newReport);
}
