/**
 * Every parameter in this package is non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package com.telralix.iq.idea;

import javax.annotation.ParametersAreNonnullByDefault;
