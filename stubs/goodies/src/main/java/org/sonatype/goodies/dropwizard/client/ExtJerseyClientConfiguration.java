// Stand-in for the goodies client configuration base: Dropwizard's Jersey client settings.
package org.sonatype.goodies.dropwizard.client;

import io.dropwizard.client.JerseyClientConfiguration;

public class ExtJerseyClientConfiguration
    extends JerseyClientConfiguration
{
}
