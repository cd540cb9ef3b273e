/**
 * Annotates the idea package with NonNullPolicy; subpackages such as browser carry their own
 * annotation.
 */
@NonNullPolicy
package com.telralix.iq.idea;

import com.telralix.iq.idea.annotations.NonNullPolicy;
