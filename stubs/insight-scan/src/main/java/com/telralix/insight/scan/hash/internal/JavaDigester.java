// Stand-in for the IQ scan library's Java digester: hashes a class file's code (no debug info) and its API shape, also without package names.
package com.telralix.insight.scan.hash.internal;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.EnumMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import com.telralix.insight.scan.hash.Hash;
import com.telralix.insight.scan.hash.HashType;
import com.telralix.insight.scan.hash.IMatchable;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

public class JavaDigester
{
  /** Maps every internal class name to its simple name, so relocated (shaded) classes hash alike. */
  private static final Remapper NO_PACKAGE = new Remapper()
  {
    @Override
    public String map(String internalName) {
      return internalName.substring(internalName.lastIndexOf('/') + 1);
    }
  };

  /**
   * BYTECODE: the class without debug information; SIGNATURE: its non-private API; NOPKG_*: the same without packages.
   */
  Map<HashType, IMatchable> digest(byte[] classFile, Set<HashType> types) {
    Map<HashType, IMatchable> result = new EnumMap<>(HashType.class);
    ClassReader reader = new ClassReader(classFile);
    if (types.contains(HashType.BYTECODE)) {
      result.put(HashType.BYTECODE, bytecode(reader, null));
    }
    if (types.contains(HashType.NOPKG_BYTECODE)) {
      result.put(HashType.NOPKG_BYTECODE, bytecode(reader, NO_PACKAGE));
    }
    if (types.contains(HashType.SIGNATURE)) {
      result.put(HashType.SIGNATURE, signature(reader, null));
    }
    if (types.contains(HashType.NOPKG_SIGNATURE)) {
      result.put(HashType.NOPKG_SIGNATURE, signature(reader, NO_PACKAGE));
    }
    return result;
  }

  private static Hash bytecode(ClassReader reader, Remapper remapper) {
    ClassWriter writer = new ClassWriter(0);
    reader.accept(remapper == null ? writer : new ClassRemapper(writer, remapper), ClassReader.SKIP_DEBUG);
    return new Hash(sha1().digest(writer.toByteArray()));
  }

  private static Hash signature(ClassReader reader, Remapper remapper) {
    TreeSet<String> members = new TreeSet<>();
    StringBuilder header = new StringBuilder();
    ClassVisitor collector = new ClassVisitor(Opcodes.ASM9)
    {
      @Override
      public void visit(int version, int access, String name, String signature, String superName,
                        String[] interfaces)
      {
        header.append(access).append(' ').append(name).append(' ').append(superName);
        for (String anInterface : interfaces) {
          header.append(' ').append(anInterface);
        }
      }

      @Override
      public FieldVisitor visitField(int access, String name, String descriptor, String signature, Object value) {
        if ((access & Opcodes.ACC_PRIVATE) == 0) {
          members.add("F " + access + ' ' + name + ' ' + descriptor);
        }
        return null;
      }

      @Override
      public MethodVisitor visitMethod(int access, String name, String descriptor, String signature,
                                       String[] exceptions)
      {
        if ((access & Opcodes.ACC_PRIVATE) == 0) {
          members.add("M " + access + ' ' + name + ' ' + descriptor);
        }
        return null;
      }
    };
    reader.accept(remapper == null ? collector : new ClassRemapper(collector, remapper),
        ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    MessageDigest sha1 = sha1();
    sha1.update(header.toString().getBytes(StandardCharsets.UTF_8));
    for (String member : members) {
      sha1.update(('\n' + member).getBytes(StandardCharsets.UTF_8));
    }
    return new Hash(sha1.digest());
  }

  static MessageDigest sha1() {
    try {
      return MessageDigest.getInstance("SHA-1");
    }
    catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }
}
