/**
 * Parameters in this package are treated as non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package com.telralix.iq.idea.components;

import javax.annotation.ParametersAreNonnullByDefault;
