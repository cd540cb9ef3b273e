/**
 * Annotates the whole client package with NonNullPolicy at package level.
 */
@NonNullPolicy
package com.telralix.iq.idea.client;

import com.telralix.iq.idea.annotations.NonNullPolicy;
