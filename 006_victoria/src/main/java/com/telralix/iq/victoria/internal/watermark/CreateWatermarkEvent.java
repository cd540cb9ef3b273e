package com.telralix.iq.victoria.internal.watermark;

/**
 * Event for beginning generating the watermark.
 */
public class CreateWatermarkEvent
{
}
