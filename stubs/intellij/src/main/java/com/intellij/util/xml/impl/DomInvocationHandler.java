// Stand-in for the IntelliJ platform's DomInvocationHandler: a DOM interface over XML tags; getX() is the sub-tag x, a List getter the sub-tags of the singular name, addX() adds a sub-tag x.
package com.intellij.util.xml.impl;

import com.intellij.psi.impl.source.xml.XmlTagImpl;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.SubTag;

import java.beans.Introspector;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public final class DomInvocationHandler implements InvocationHandler {
  private final DomInvocationHandler parent;
  private final String tagName;
  private final XmlTagImpl fixedTag;

  private DomInvocationHandler(DomInvocationHandler parent, String tagName, XmlTagImpl fixedTag) {
    this.parent = parent;
    this.tagName = tagName;
    this.fixedTag = fixedTag;
  }

  public static <T extends DomElement> T create(Class<T> type, XmlTagImpl tag) {
    return proxy(type, new DomInvocationHandler(null, tag.getName(), tag));
  }

  private static <T> T proxy(Class<T> type, DomInvocationHandler handler) {
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler));
  }

  private XmlTagImpl getTag() {
    if (fixedTag != null) {
      return fixedTag;
    }
    XmlTagImpl parentTag = parent.getTag();
    return parentTag == null ? null : parentTag.findFirstSubTag(tagName);
  }

  private XmlTagImpl ensureTag() {
    XmlTagImpl tag = getTag();
    return tag != null ? tag : parent.ensureTag().addSubTag(tagName);
  }

  private void undefine() {
    XmlTagImpl tag = getTag();
    if (tag != null) {
      tag.delete();
    }
  }

  @Override
  public Object invoke(Object proxy, Method method, Object[] args) {
    String name = method.getName();
    XmlTagImpl tag;
    switch (name) {
      case "getXmlTag":
      case "getXmlElement":
        return getTag();
      case "ensureTagExists":
        return ensureTag();
      case "undefine":
        undefine();
        return null;
      case "getValue":
      case "getStringValue":
      case "getRawText":
        tag = getTag();
        // Gives the trimmed tag text whatever the declared value type, with no converter, whereas
        // the platform's GenericDomValue converts the text to its type.
        return tag == null ? null : tag.getValue().getText().trim();
      case "setValue":
      case "setStringValue":
        if (args[0] == null) {
          undefine();
        }
        else {
          ensureTag().getValue().setText((String) args[0]);
        }
        return null;
      case "equals":
        return proxy == args[0];
      case "hashCode":
        return System.identityHashCode(proxy);
      case "toString":
        return tagName + "@" + getTag();
      default:
    }
    SubTag subTag = method.getAnnotation(SubTag.class);
    // Tag names are the decapitalized method names (getGroupId gives groupId) unless @SubTag names
    // one, and no @NameStrategy is read, while the platform's default name strategy hyphenates
    // such names.
    String child = subTag != null ? subTag.value() : Introspector.decapitalize(name.substring(3));
    if (name.startsWith("add")) {
      return proxy(method.getReturnType(), new DomInvocationHandler(this, child, ensureTag().addSubTag(child)));
    }
    if (method.getReturnType() == List.class) {
      String singular = child.endsWith("ies") ? child.substring(0, child.length() - 3) + "y" : child.substring(0, child.length() - 1);
      Class<?> type = (Class<?>) ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0];
      List<Object> result = new ArrayList<>();
      tag = getTag();
      if (tag != null) {
        for (var sub : tag.getSubTags()) {
          if (sub.getName().equals(singular)) {
            result.add(proxy(type, new DomInvocationHandler(this, singular, (XmlTagImpl) sub)));
          }
        }
      }
      return result;
    }
    return proxy(method.getReturnType(), new DomInvocationHandler(this, child, null));
  }
}
