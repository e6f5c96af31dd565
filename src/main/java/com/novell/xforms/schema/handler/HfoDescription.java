/*
 * Builds a DTD-like text description of the content model of an XML Schema element declaration,
 * schema or complex type. getDescription stores the root and dispatches on its local name into the
 * inherited visitor, whose overridden visit methods here each return a collection of string
 * fragments. Parent visits join those fragments with concat: sequences use ", ", all groups use "
 * & ", and choices and substitution groups use " | " after sorting, with HfoAnyType cardinality
 * suffixes appended. The attribute visits return empty lists, so attributes add nothing to the
 * text. The root field must be set before visiting, because visitElementDecl compares against it
 * to decide whether to expand a declaration's type or only name it.
 */
package com.novell.xforms.schema.handler;

import com.novell.xforms.common.XFormsException;
import com.novell.xpath.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

class HfoDescription extends HfoSemanticVisitor {

  /**
   * Scope used to format qualified names; when it is null, the formatQName overload without a
   * namespace context is used instead.
   */
  Element namespaceContext;
  /**
   * Set on every getDescription call; only this declaration has its type expanded, and every other
   * declaration is reduced to its name plus cardinality.
   */
  Element root;
  
  HfoDescription(HfoPreparserVisitor context, Element namespaceContext) {
    super(context);
    this.namespaceContext = namespaceContext;
  }
  
  /**
   * An XFormsException returns its message as the description. An HfoVisitorException, or a local
   * name other than the three handled, leaves result null and gives "Can't get description of
   * <name>". An empty collection gives "EMPTY".
   */
  String getDescription(Element root) {
    this.root = root;
    Collection result = null; // used for collecting return values
    try { // for visit procedure, returns a collection of 
          //                      collected structure information
      // call appropriate visit procedure
      if (root.getLocalName().equals("element")) {
        result = visitElement(root);
      } else if (root.getLocalName().equals("schema")) {
        result = visitSchema(root);
      } else if (root.getLocalName().equals("complexType")) {
        result = visitComplexType(root);
      }
    } catch (XFormsException se) {
      return se.getMessage();
    } catch (HfoVisitorException ve) {
      // result stays null and is reported below
    }
    if (result == null) {
      return "Can't get description of " + root.getLocalName();
    } else {
      if (result.size() == 0) {
        return "EMPTY";
      }
      return concat(result, null);
    }
  }
  
  /**
   * A null separator joins the items with nothing between them; otherwise the separator goes only
   * between items, never after the last, so ["a","b"] with ", " gives "a, b".
   */
  private String concat(Collection c, String separator) {
    StringBuffer description = new StringBuffer();
    for (Iterator i = c.iterator(); i.hasNext(); ) {
      Object substr = i.next();
      description.append(substr.toString());
      if (separator != null) {
        if (i.hasNext()) {
          description.append(separator);
        }
      }
    }
    return description.toString();
  }
  
  /**
   * Renders one element as its formatted qualified name directly followed by the cardinality
   * suffix that HfoAnyType derives from the element.
   */
  private String visitE(Element e) {
    StringBuffer description = new StringBuffer();
    if (namespaceContext != null) {
      description.append(HfoSchemaHelper.formatQName(namespaceContext, 
                                                  context.helper.getQName(e), 
                                                  false));
    } else {
      description.append(HfoSchemaHelper.formatQName(
                                                   context.helper.getQName(e), 
                                                   false));
    }
    description.append(HfoAnyType.getCardinality(e));
    return description.toString();
  }
  
  /**
   * Expands the substitution group and drops abstract members before rendering. If every member is
   * abstract, the list stays empty and the particle contributes nothing to its parent group.
   */
  protected Collection visitElementParticle(Element e) 
               throws HfoVisitorException, XFormsException {
    List result = new ArrayList();
    Collection subGroup = context.expandSubstitutionGroup(e);
    context.removeAbstract(subGroup);
    // The element stands alone only when it is the single remaining member. An abstract head with
    // one concrete substitute falls to the else branch and renders as "(sub)".
    if (subGroup.size() == 1 && subGroup.contains(e)) {
      result.add(visitE(e));
    } else if (subGroup.size() > 0) {
      List sortedGroup = new ArrayList(subGroup);
      // The alternatives are ordered with a Context instance as the comparator before they are
      // joined with " | ".
      Collections.sort(sortedGroup, new Context());
      StringBuffer description = new StringBuffer("(");
      for (Iterator iter = sortedGroup.iterator(); iter.hasNext(); ) {
        Element sg = (Element)iter.next();
        description.append(visitE(sg));
        if (iter.hasNext()) {
          description.append(" | ");
        }
      }
      description.append(")");
      result.add(description.toString());
    }
    return result;
  }

  /**
   * Non-root declarations render like particles. The root renders as "name : " followed by its
   * type's fragments joined with single spaces, with no cardinality suffix.
   */
  protected Collection visitElementDecl(Element e) 
               throws HfoVisitorException, XFormsException {
    if (!e.equals(root)) return visitElementParticle(e);
    StringBuffer description = new StringBuffer();
    if (namespaceContext != null) {
      description.append(HfoSchemaHelper.formatQName(namespaceContext, 
                                                  context.helper.getQName(e), 
                                                  false));
    } else {
      description.append(HfoSchemaHelper.formatQName(
                                                   context.helper.getQName(e), 
                                                   false));
    }
    description.append(" : "); 
    description.append(concat(super.visitElementDecl(e), " "));
    return Collections.singleton(description.toString());
  }

  protected Collection visitModelGroup(Element e) 
               throws HfoVisitorException, XFormsException {
    StringBuffer description = new StringBuffer();
    Collection c = super.visitModelGroup(e);
    // Groups with no content fragments vanish, instead of rendering as "()" with a cardinality.
    if (c == null || c.size() == 0) return Collections.EMPTY_LIST;
    description.append("(");
    // Fragments of all and choice groups are sorted by natural order, so the choice fragments
    // "b","a" give "(a | b)". Sequence fragments keep document order. Any other local name renders
    // as empty parentheses.
    if (e.getLocalName().equals("all")) {
      List result = new ArrayList(c);
      Collections.sort(result);
      description.append(concat(result, " & "));
    } else if (e.getLocalName().equals("choice")) {
      List result = new ArrayList(c);
      Collections.sort(result);
      description.append(concat(result, " | "));
    } else if (e.getLocalName().equals("sequence")) {
      description.append(concat(c, ", "));
    }
    description.append(")");
    description.append(HfoAnyType.getCardinality(e));
    return Collections.singleton(description.toString());
  }
  
  protected Collection visitAny(Element e) 
               throws HfoVisitorException, XFormsException  {
    List result = new ArrayList();
    result.add(HfoSchemaHelper.anyToString(context, namespaceContext, e));
    return result;
  }
  
  protected Collection visitGroupParticle(Element e) 
               throws HfoVisitorException, XFormsException {

    // A null result from the superclass is passed through unchanged. Otherwise the fragments are
    // joined without a separator and the cardinality of the group reference is appended.
    Collection result = super.visitGroupParticle(e);

  // join the collected parts and add the group's cardinality
    if (result != null) {
      return Collections.singleton(
        new StringBuffer()
          .append(concat(result, null))
          .append(HfoAnyType.getCardinality(e))
          .toString()
      );
    } else {
      return result;
    }    
  }
  
  /**
   * Renders the schema's global elements, sorted, as one choice such as "(a | b)". Because the
   * schema rather than any declaration is the root, each element gets the particle form; a schema
   * without globals gives "()".
   */
  protected Collection visitSchema(Element e) 
               throws HfoVisitorException, XFormsException  {
    StringBuffer description = new StringBuffer("(");
    List globals = new ArrayList(context.getGlobalElements(e));
    Collections.sort(globals, new Context());
    for (Iterator iter = globals.iterator(); iter.hasNext(); ) {
      Element ch = (Element)iter.next();
      description.append(concat(visitElementDecl(ch), null));
      if (iter.hasNext()) description.append(" | ");
    }
    description.append(")");
    return Collections.singleton(description.toString());
  }
  
  /**
   * Wraps the simple type's fragments as "(simple content: ...)".
   */
  protected Collection visitSimpleType(Element e) 
               throws HfoVisitorException, XFormsException  {
    StringBuffer description = new StringBuffer("(simple content: ");
    description.append(concat(super.visitSimpleType(e), null));
    description.append(")");
    return Collections.singleton(description.toString());
  }

  protected Collection visitComplexType(Element e) 
               throws HfoVisitorException, XFormsException  {
    Collection result = super.visitComplexType(e);
    StringBuffer description = new StringBuffer(concat(result, null));
    // The mixed attribute counts as true only for the literal values "true" or "1". Mixed types
    // get "(#PCDATA)" appended after their content fragments.
    boolean mixed = SchemaUtil.getAttributeValue(e, "mixed") != null && 
                    (SchemaUtil.getAttributeValue(e, "mixed").equals("true") ||
                     SchemaUtil.getAttributeValue(e, "mixed").equals("1"));
    if (mixed) description.append("(#PCDATA)");
    // A type with no fragments that is not mixed yields an empty list rather than an empty string.
    if (description.length() > 0) {
      return Collections.singleton(description.toString());
    } else {
      return Collections.EMPTY_LIST;
    }
  }

  protected Collection visitExtension(Element e) 
               throws HfoVisitorException, XFormsException  {
    Collection result = super.visitExtension(e);
    // Fragments are joined with ", ". With no fragments, the raw base attribute value, prefix
    // included, stands in as the description. With neither, the result is an empty list.
    if (result.size() > 0) {
      return Collections.singleton(concat(result, ", "));
    } else {
      if (SchemaUtil.getAttributeValue(e, "base") != null) {
        return Collections.singleton(
                 SchemaUtil.getAttributeValue(e, "base"));
      } else {
        return Collections.EMPTY_LIST;
      }
    }
  }

  /**
   * Built-in type names are emitted exactly as received.
   */
  protected Collection visitBuiltinType(String type)
               throws HfoVisitorException, XFormsException  {
    return Collections.singleton(type);
  }
  
  protected Collection visitList(Element e) 
               throws HfoVisitorException, XFormsException  {
    // A named itemType is resolved through context.getType and described as a simple type; if it
    // does not resolve, the output is "list of ()". Without itemType, the inline item type is
    // visited by the superclass.
    StringBuffer description = new StringBuffer("list of (");
    if (SchemaUtil.getAttributeValue(e, "itemType") != null) {
      Element type = context.getType(e, 
                                     SchemaUtil.getAttributeValue(e, "itemType"));
      if (type != null) description.append(concat(visitSimpleType(type), null));
    } else {
      description.append(concat(super.visitList(e), null));
    }
    description.append(")");
    return Collections.singleton(description.toString());
  }
  
  protected Collection visitUnion(Element e) 
               throws HfoVisitorException, XFormsException  {
    StringBuffer description = new StringBuffer("union of (");
    description.append(concat(super.visitUnion(e), null));
    description.append(")");
    return Collections.singleton(description.toString());
  }
  
  /**
   * This and the next three attribute visits return empty lists, so attribute declarations,
   * references and groups never appear in the description.
   */
  protected Collection visitAttributeDecl(Element e) 
               throws HfoVisitorException, XFormsException  {
    return Collections.EMPTY_LIST;
  }
  
  protected Collection visitAttributeRef(Element e) 
               throws HfoVisitorException, XFormsException  {
    return Collections.EMPTY_LIST;
  }
  
  protected Collection visitAttributeGroupDecl(Element e) 
               throws HfoVisitorException, XFormsException  {
    return Collections.EMPTY_LIST;
  }

  protected Collection visitAttributeGroupRef(Element e) 
               throws HfoVisitorException, XFormsException  {
    return Collections.EMPTY_LIST;
  }
}
