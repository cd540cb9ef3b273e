package com.telralix.iq.victoria.internal.report;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;

/**
 * A {@link NormalizedComponent} that was evaluated.
 *
 * This class is being used as a place to attach the type information for Jackson JSON object marshalling.
 *
 */
@JsonTypeInfo(use=JsonTypeInfo.Id.CUSTOM, property="@type", visible=true)
@JsonTypeIdResolver(EvaluatedComponentTypeIdResolver.class)
public class EvaluatedComponent
  extends NormalizedComponent
{
}
