// Stand-in for the goodies package URL Jackson module: package URLs as their canonical text.
package org.sonatype.goodies.packageurl.jackson;

import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.FromStringDeserializer;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import org.sonatype.goodies.packageurl.PackageUrl;

public class PackageUrlModule
    extends SimpleModule
{
  public PackageUrlModule() {
    addSerializer(PackageUrl.class, ToStringSerializer.instance);
    addDeserializer(PackageUrl.class, new FromStringDeserializer<PackageUrl>(PackageUrl.class)
    {
      @Override
      protected PackageUrl _deserialize(final String value, final DeserializationContext context) {
        return PackageUrl.parse(value);
      }
    });
  }
}
