/**
 * Parameters in this package are non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package com.telralix.iq.idea.client;

import javax.annotation.ParametersAreNonnullByDefault;
