package com.telralix.iq.victoria.internal.evaluation.dc;

/**
 * Event sent to update engine database.
 *
 * @see DcComponentEvaluator
 */
public class UpdateEngineDatabaseEvent
{
}
