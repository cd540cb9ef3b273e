/**
 * Marks the whole components package with the NonNullPolicy annotation, at package level.
 */
@NonNullPolicy
package com.telralix.iq.idea.components;

import com.telralix.iq.idea.annotations.NonNullPolicy;
