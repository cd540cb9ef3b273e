/**
 * Treats every method parameter in this package as non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package com.telralix.iq.idea.components.maven;

import javax.annotation.ParametersAreNonnullByDefault;
