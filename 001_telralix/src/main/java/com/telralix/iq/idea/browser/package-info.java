/**
 * Annotates the whole browser package with NonNullPolicy, imported after the package declaration.
 */
@NonNullPolicy
package com.telralix.iq.idea.browser;

import com.telralix.iq.idea.annotations.NonNullPolicy;
