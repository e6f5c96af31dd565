/*
 * Caches named schema declarations in two levels: a namespace normalised by
 * SchemaUtil.getNamespace, then a local name mapped to either an Element or an HfoRedefinition
 * chain. add keeps the first declaration of a name, while redefine wraps the current entry so that
 * earlier definitions stay reachable. Lookups by QName return the newest redefinition. Lookups by
 * a prefixed reference from inside a redefine element return the definition that the redefinition
 * replaces, resolved through getActual.
 */
package com.novell.xforms.schema.handler;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;

//  Cache to store elements and types by namespace and name
class HfoElementMap {
  /**
   * Outer keys are namespaces and values are name maps. get(QName) looks up an empty namespace URI
   * under the null key.
   */
  Map cache;
  HfoPreparserVisitor context;
  
  HfoElementMap(HfoPreparserVisitor context) {
    cache = new HashMap();
    this.context = context;
  }
  /*
   *   add uniquely named item to Map; the first declaration of a name is kept
   */
  void add(Element e) {
    String name = SchemaUtil.getAttributeValue(e, "name");
    // Declarations without a name are reported on standard error and are not cached.
    if (name == null) {
      System.err.println(
        "ElementCache called with element without name attribute");
      return;
    }
    String targetNamespace = SchemaUtil.getNamespace(context.getTargetNamespace(e));
    Map decl = (Map)cache.get(targetNamespace);
    if (decl == null) {
      decl = new HashMap();
      cache.put(targetNamespace, decl);
    } else if (decl.get(name) != null) {
      return;
    }
    decl.put(name, e);
  }
  
  /**
   * Without an existing entry, this acts as add. Otherwise the current value becomes the original
   * of a new HfoRedefinition: A, then R1, then R2 becomes Redef(Redef(A,R1),R2). If e already
   * appears in the chain, the entry is left as is, so repeated processing does not nest it twice.
   */
  void redefine(Element e) {
    Map decl = (Map)cache.get(SchemaUtil.getNamespace(context.getTargetNamespace(e)));
    String name = SchemaUtil.getAttributeValue(e, "name");
    if (decl == null || decl.get(name) == null) {
      add(e);
      return;
    }
    if (decl.get(name) instanceof HfoRedefinition && 
        alreadyRedefined(
          (HfoRedefinition)decl.get(name), e)) return;
    decl.put(name, new HfoRedefinition(decl.get(name), e));
  }
  
  /**
   * Walks the chain through each original, checking every redefining element against e.
   */
  private boolean alreadyRedefined(HfoRedefinition redef, Element e) {
    if (redef.getRedefinition().equals(e)) return true;
    if (redef.getOriginal() instanceof HfoRedefinition) 
      return alreadyRedefined((HfoRedefinition)redef.getOriginal(), e);
    return false;
  }
  
  /**
   * Returns a plain declaration as is, or the newest redefinition of a chain; any other key or
   * namespace gives null.
   */
  Element get(QName qname) {
    Map decl = (Map)cache.get(
    !"".equals(qname.getNamespaceURI()) ? qname.getNamespaceURI() : null);
    if (decl != null) {
      if (decl.get(qname.getLocalPart()) instanceof Element)
        return (Element)decl.get(qname.getLocalPart());
      else if (decl.get(qname.getLocalPart()) instanceof HfoRedefinition)
        return ((HfoRedefinition)
                 decl.get(qname.getLocalPart())).getRedefinition();
    }
    return null;
  }
  
  Element get(Element e, String ref) {
    Map namespace = null;

    context.getTargetNamespace(e);
    String p = null;
    if (ref.indexOf(':') != -1) {
      // The prefix is resolved in e's scope. An undeclared "xml" prefix falls back to the XML
      // namespace URI, and any other undeclared prefix gives null.
      p = SchemaUtil.getNamespaceForPrefix(e, HfoSchemaHelper.nsPrefix(ref));
      // If we are dealing with XML namespace and it's not declared explicitly
      if (p == null) {
        if (HfoSchemaHelper.nsPrefix(ref).equals("xml"))
          namespace = (Map)cache.get("http://www.w3.org/XML/1998/namespace");
        else
          return null;
      } else 
        namespace = (Map)cache.get(p);
      if (namespace == null) 
        return null;
      ref = HfoSchemaHelper.nsPostfix(ref);
    } else {
      namespace = (Map)cache.get(SchemaUtil.getNamespace(SchemaUtil.getNamespaceForPrefix(e, null)));
      if (namespace == null) {
        return null;
      }
    }
    // References made from inside a redefine element resolve to an earlier definition in the
    // chain, while all others get the newest one.
    if (namespace.get(ref) instanceof HfoRedefinition) {
      HfoRedefinition redef = (HfoRedefinition)namespace.get(ref);
      if (inRedefine(e)) return getActual(redef, e);
      else return redef.getRedefinition();
    } else if (((Map)namespace).get(ref) instanceof Element) {
       return (Element)namespace.get(ref);
    } else {
      return null;
    }
  }
  
  /**
   * If e lies under the parent of this redefining element, the reference means the definition just
   * before it: the original's redefinition or the original element. Otherwise the search recurses
   * into older links. With Redef(Redef(A,R1),R2), e under R2's parent gives R1, and e under R1's
   * parent recurses and gives A.
   */
  private Element getActual(HfoRedefinition redef, Element e) {
    if (anchestorOf((Element)redef.getRedefinition().getParentNode(), e)) {
      if (redef.getOriginal() instanceof HfoRedefinition)
        return ((HfoRedefinition)redef.getOriginal()).getRedefinition();
      else return (Element)redef.getOriginal();
    } else {
      if (redef.getOriginal() instanceof HfoRedefinition)
        return getActual((HfoRedefinition)redef.getOriginal(), e);
      else return (Element)redef.getOriginal();
    }
  }
  
  /**
   * Climbs from ch through getParentElementAsDom4J and returns true on the first parent equal to
   * anchestor; null arguments or reaching the top give false.
   */
  private boolean anchestorOf(Element anchestor, Element ch) {
    if (anchestor == null || ch == null || SchemaUtil.getParentElementAsDom4J(ch) == null) return false;
    if (SchemaUtil.getParentElementAsDom4J(ch).equals(anchestor)) return true;
    return anchestorOf(anchestor, SchemaUtil.getParentElementAsDom4J(ch));
  }
  
  /**
   * True when any ancestor has the local name "redefine".
   */
  boolean inRedefine(Element e) {
    if (SchemaUtil.getParentElementAsDom4J(e) == null) return false;
    if (SchemaUtil.getParentElementAsDom4J(e).getLocalName().equals("redefine")) 
      return true;
    return inRedefine((Element)e.getParentNode());
  }
  
  /**
   * Returns a read-only view of the name map's values, which may include HfoRedefinition objects
   * as well as Elements; an unknown namespace gives an empty set.
   */
  Collection getElements(String uri) {
    uri = SchemaUtil.getNamespace(uri);
    if ((Map)cache.get(uri) != null)
      return Collections.unmodifiableCollection(
        ((Map)cache.get(uri)).values());
    return Collections.EMPTY_SET;
  }
  
  /**
   * Copies the values of every namespace into a new set; as in the single-namespace form, these
   * may be redefinition chains.
   */
  Collection getElements() {
    Set result = new HashSet();
    Iterator iter = cache.keySet().iterator();
    while (iter.hasNext()) {
      String uri = (String)iter.next();
      result.addAll(((Map)cache.get(uri)).values());
    }
    return result;
  }
}
