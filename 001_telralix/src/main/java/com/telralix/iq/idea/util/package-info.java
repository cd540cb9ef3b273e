/**
 * Puts the NonNullPolicy annotation on the whole package, so it covers every class declared here.
 */
@NonNullPolicy
package com.telralix.iq.idea.util;

import com.telralix.iq.idea.annotations.NonNullPolicy;
