/**
 * Marks parameters throughout this package as non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package com.telralix.iq.idea.util;

import javax.annotation.ParametersAreNonnullByDefault;
