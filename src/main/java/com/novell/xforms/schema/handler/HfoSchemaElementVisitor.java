/*
 * Walks an XML Schema DOM tree by recursive descent, starting from visitSchema on a schema element
 * and descending through each child element. Each visit method checks that the element children
 * appear in the order its content model allows, throws XFormsException when they do not, and
 * concatenates the collections returned by the child visits into a fresh collection from
 * newResultType. Leaf hooks such as visitFacet, visitAppinfo, visitDocumentation, visitNotation
 * and visitAnyAttribute return the shared empty set, so a subclass overriding them decides what
 * ends up in the result. The class holds no fields: all data flows back up through return values,
 * and no call order beyond visitSchema as the entry is needed.
 */
package com.novell.xforms.schema.handler;

import com.novell.xforms.common.XFormsException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Walks the elements of a schema document, dispatching to a visit method
 * per element type and collecting the results of each visit.
 */
class HfoSchemaElementVisitor {

  /**
   * Iterates the schema element's element children in document order. Each child must be in a
   * namespace listed in HfoSchemaHelper.schemaNamespaces and must have a recognised local name, or
   * the walk aborts with XFormsException. Each child's visit result is appended, so the returned
   * collection follows document order.
   */
  protected Collection visitSchema(Element e)
      throws HfoVisitorException, XFormsException {
    Collection result = newResultType();
    // state stays 0 while only include, import, redefine and annotation children have been seen.
    // Any definition (simpleType, complexType, group, attributeGroup, element, attribute,
    // notation) sets it to 1. Example: children element then import leave state 1 after the
    // element, so the import is visited, its results are kept, and a warning is printed to
    // standard error.
    int state = 0; // determine placement of <include> declarations
    // Each item is cast to Element, so the list from SchemaUtil is expected to hold element
    // children only.
    NodeList iter = SchemaUtil.getElementNodeList(e);
    for (int i = 0; i < iter.getLength(); i++) {
      Element ch = (Element) iter.item(i);
      if (HfoSchemaHelper.schemaNamespaces.contains(ch.getNamespaceURI())) {
        String name = ch.getLocalName();
        if (name.equals("include")) {
          // A misplaced include only produces a warning; it is still visited and its results are
          // still added.
          if (state != 0)
            System.err.println("<include> at illegal location in <schema>");
          result.addAll(visitInclude(ch));
        } else if (name.equals("import")) {
          result.addAll(visitImport(ch));
          if (state != 0)
            System.err.println("<import> at illegal location in <schema>");
        } else if (name.equals("redefine")) {
          result.addAll(visitRedefine(ch));
          if (state != 0)
            System.err.println("<redefine> at illegal location in <schema>");
        } else if (name.equals("annotation")) {
          // Annotations leave state unchanged, so they may appear before, between or after
          // include, import and redefine without causing warnings.
          result.addAll(visitAnnotation(ch));
        } else if (name.equals("simpleType")) {
          result.addAll(visitSimpleType(ch));
          state = 1;
        } else if (name.equals("complexType")) {
          result.addAll(visitComplexType(ch));
          state = 1;
        } else if (name.equals("group")) {
          result.addAll(visitGroup(ch));
          state = 1;
        } else if (name.equals("attributeGroup")) {
          result.addAll(visitAttributeGroup(ch));
          state = 1;
        } else if (name.equals("element")) {
          result.addAll(visitElement(ch));
          state = 1;
        } else if (name.equals("attribute")) {
          result.addAll(visitAttribute(ch));
          state = 1;
        } else if (name.equals("notation")) {
          result.addAll(visitNotation(ch));
          state = 1;
        } else {
          // A schema-namespace child with a local name not handled above ends the whole walk.
          throw new XFormsException("Illegal element in content of <schema> " +
                                    "element: " + ch.getNodeName());
        }
      } else {
        // A child from any namespace outside schemaNamespaces is rejected with the same message as
        // an unknown name.
        throw new XFormsException("Illegal element in content of <schema> " +
                                  "element: " + ch.getNodeName());
      }
    }
    return result;
  }

  /**
   * Accepts children in the order annotation?, (simpleType | complexType)?, (unique | key |
   * keyref)*. Each optional step advances the iterator only when it matched, and the method
   * returns as soon as the children run out. An element with no children yields an empty
   * collection.
   */
  protected Collection visitElement(Element e)
      throws HfoVisitorException, XFormsException {
    Collection result = newResultType();
    Iterator iter = SchemaUtil.getElementChildIterator(e);
    if (iter.hasNext()) {
      Element ch = (Element) iter.next();
      // Optional <annotation>
      if (ch.getLocalName().equals("annotation")) {
        result.addAll(visitAnnotation(ch));
        // look for next element
        if (iter.hasNext()) {
          ch = (Element) iter.next();
        } else {
          return result;
        }
      }
      // Optional inline simpleType or complexType
      if (ch.getLocalName().equals("simpleType")) {
        result.addAll(visitSimpleType(ch));
        if (iter.hasNext()) {
          ch = (Element) iter.next();
        } else {
          return result;
        }
      } else if (ch.getLocalName().equals("complexType")) {
        result.addAll(visitComplexType(ch));
        if (iter.hasNext()) {
          ch = (Element) iter.next();
        } else {
          return result;
        }
      }
      // Optional (unique | key | keyref)*
      while (ch != null) {
        // The empty branch is deliberate: the namespace test exists only to reject foreign
        // elements in the else branch.
        if (HfoSchemaHelper.schemaNamespaces.contains(ch.getNamespaceURI())) {
        } else {
          throw new XFormsException("Illegal element in schema: " +
                                    ch.getLocalName() +
                                    " from namespace " + ch.getNamespaceURI());
        }
        if (ch.getLocalName().equals("unique")) {
          result.addAll(visitUnique(ch));
        } else if (ch.getLocalName().equals("key")) {
          result.addAll(visitKey(ch));
        } else if (ch.getLocalName().equals("keyref")) {
          result.addAll(visitKeyref(ch));
        } else {
          throw new XFormsException("Illegal element in schema: " +
                                    ch.getLocalName());
        }
        if (iter.hasNext()) {
          ch = (Element) iter.next();
        } else {
          return result;
        }
      }
    }
    return result;
  }

  /**
   * Content model: annotation?, then either simpleContent or complexContent, which end the visit,
   * or an optional group or model group followed by attribute declarations. When the first
   * non-annotation child is none of these, it falls straight into the attribute loop.
   */
  protected Collection visitComplexType(Element e)
      throws HfoVisitorException, XFormsException {
    Collection result = newResultType();
    Iterator iter = SchemaUtil.getElementChildIterator(e);
    if (iter.hasNext()) {
      Element ch = (Element) iter.next();
      // Optional <annotation>
      if (ch.getLocalName().equals("annotation")) {
        result.addAll(visitAnnotation(ch));
        // look for next element
        if (iter.hasNext()) {
          ch = (Element) iter.next();
        } else {
          return (result);
        }
      }
      // simpleContent and complexContent return at once, so the attribute loop below runs only for
      // the group, model-group or particle-free forms.
      if (ch.getLocalName().equals("simpleContent")) {
        result.addAll(visitSimpleContent(ch));
        return result;
      } else if (ch.getLocalName().equals("complexContent")) {
        result.addAll(visitComplexContent(ch));
        return result;
      } else if (ch.getLocalName().equals("group")) {
        result.addAll(visitGroup(ch));
        if (iter.hasNext())
          ch = (Element) iter.next();
        else
          return result;
      } else if (ch.getLocalName().equals("all") ||
                 ch.getLocalName().equals("choice") ||
                 ch.getLocalName().equals("sequence")) {
        result.addAll(visitModelGroup(ch));
        if (iter.hasNext())
          ch = (Element) iter.next();
        else
          return result;
      }
      // attribute and attributeGroup may repeat in any mix, but anyAttribute must come last.
      // Example: children sequence, attribute a, anyAttribute, attribute b. The sequence and a are
      // visited, then anyAttribute is visited, then an exception naming b is thrown.
      while (ch != null) {
        if (! HfoSchemaHelper.schemaNamespaces.contains(
            ch.getNamespaceURI()) ) {
          throw new XFormsException("Illegal element in schema: " +
                                    SchemaUtil.nodeToString(ch));
        }
        if (ch.getLocalName().equals("attribute")) {
          result.addAll(visitAttribute(ch));
        } else if (ch.getLocalName().equals("attributeGroup")) {
          result.addAll(visitAttributeGroup(ch));
        } else if (ch.getLocalName().equals("anyAttribute")) {
          result.addAll(visitAnyAttribute(ch));
          if (iter.hasNext()) {
            // The message names the element that follows anyAttribute, not anyAttribute itself.
            throw new XFormsException("Illegal element in schema: " +
                                      SchemaUtil.nodeToString( (Element)iter.next()) );
          }
        } else {
          throw new XFormsException("Illegal element in schema: " +
                                    SchemaUtil.nodeToString(ch) );
        }
        if (iter.hasNext())
          ch = (Element) iter.next();
        else
          break;
      }
    }
    return result;
  }

  /**
   * Requires annotation? followed by exactly one of restriction, list or union, and rejects any
   * element after that choice.
   */
  protected Collection visitSimpleType(Element e)
      throws HfoVisitorException, XFormsException {
    Collection result = newResultType();
    Iterator iter = SchemaUtil.getElementChildIterator(e);
    if (iter.hasNext()) {
      Element ch = (Element) iter.next();
      // Optional <annotation>
      if (ch.getLocalName().equals("annotation")) {
        result.addAll(visitAnnotation(ch));
        // look for next element
        if (iter.hasNext()) {
          ch = (Element) iter.next();
        } else {
          // An annotation-only simpleType is accepted and yields just the annotation's results,
          // while a childless one throws below.
          return (result);
        }
      }
      if (ch.getLocalName().equals("restriction")) {
        result.addAll(visitRestriction(ch));
        if (iter.hasNext()) {
          throw new XFormsException("Illegal element in schema: " +
                                    ( (Element) iter.next()).getLocalName());
        }
      } else if (ch.getLocalName().equals("list")) {
        result.addAll(visitList(ch));
        if (iter.hasNext()) {
          throw new XFormsException("Illegal element in schema: " +
                                    ( (Element) iter.next()).getLocalName());
        }
      } else if (ch.getLocalName().equals("union")) {
        result.addAll(visitUnion(ch));
        if (iter.hasNext()) {
          throw new XFormsException("Illegal element in schema: " +
                                    ( (Element) iter.next()).getLocalName());
        }
      } else {
        throw new XFormsException("Illegal element in schema: " +
                                  ch.getLocalName());
      }
    } else {
      throw new XFormsException(
        "<simpleType>: Expected <annotation>? (<restriction> | <list> | " +
        "<union>))");
    }
    return result;
  }

  /**
   * The parent's local name picks the form. Under schema or redefine, the group is a named
   * definition needing annotation? and one all, choice or sequence. Anywhere else, it is a
   * reference particle that must carry a ref attribute; its children are not visited and the
   * result is empty.
   */
  protected Collection visitGroup(Element e)
      throws HfoVisitorException, XFormsException {
    Collection result;
    // Only local names are compared, so the namespace of the parent is not considered here.
    if (e.getParentNode().getLocalName().equals("schema") ||
        e.getParentNode().getLocalName().equals("redefine")) {
      // named group declaration
      result = newResultType();
      Iterator iter = SchemaUtil.getElementChildIterator(e);
      if (iter.hasNext()) {
        Element ch = (Element) iter.next();
        // Optional <annotation>
        if (ch.getLocalName().equals("annotation")) {
          result.addAll(visitAnnotation(ch));
          // look for next element
          if (iter.hasNext()) {
            ch = (Element) iter.next();
          } else {
            return (result);
          }
        }
        if (ch.getLocalName().equals("all") ||
            ch.getLocalName().equals("choice") ||
            ch.getLocalName().equals("sequence")) {
          result.addAll(visitModelGroup(ch));
        } else {
          throw new XFormsException("Illegal element in schema: " +
                                    ch.getLocalName());
        }
      } else {
        throw new XFormsException(
          "<group>: Expected <annotation>? (<all> | <choice> | <sequence>))");
      }
    } else { // group particle
      // The shared immutable empty set is safe to return because callers only read it through
      // addAll and never add to it.
      result = Collections.EMPTY_SET;
      // SchemaUtil.getAttributeValue returning null is taken to mean the attribute is absent.
      String refName = SchemaUtil.getAttributeValue(e, "ref");
      if (refName == null)
        throw new XFormsException("<group> particle: Expected ref attribute");
    }
    return result;
  }

  /**
   * Content model: annotation? then exactly one restriction or extension, with nothing after it.
   * Unlike most visits here, an empty element or one holding only an annotation throws instead of
   * returning.
   */
  private Collection visitAnnotationRestrictionExtension(Element e)
      throws HfoVisitorException, XFormsException {
    Collection result = newResultType();
    Iterator iter = SchemaUtil.getElementChildIterator(e);
    if (iter.hasNext()) {
      Element ch = (Element) iter.next();
      // Optional <annotation>
      if (ch.getLocalName().equals("annotation")) {
        result.addAll(visitAnnotation(ch));
        // look for next element
        if (iter.hasNext()) {
          ch = (Element) iter.next();
        } else {
          throw new XFormsException("Expected (<restriction> | <extension>)");
        }
      }
      if (ch.getLocalName().equals("restriction")) {
        result.addAll(visitRestriction(ch));
      } else if (ch.getLocalName().equals("extension")) {
        result.addAll(visitExtension(ch));
      } else {
        throw new XFormsException("Expected (<restriction> | <extension>)");
      }
      if (iter.hasNext()) {
        throw new XFormsException("Illegal element in schema: " +
                                    ( (Element) iter.next()).getLocalName());
      }
    } else {
      throw new XFormsException("Expected (<restriction> | <extension>)");
    }
    return result;
  }

  /**
   * complexContent and simpleContent share one content model, so both delegate to
   * visitAnnotationRestrictionExtension.
   */
  protected Collection visitComplexContent(Element e)
      throws HfoVisitorException, XFormsException {
    return visitAnnotationRestrictionExtension(e);
  }

  protected Collection visitSimpleContent(Element e)
      throws HfoVisitorException, XFormsException {
    return visitAnnotationRestrictionExtension(e);
  }

  /**
   * Content model: annotation?, an optional group or all/choice/sequence, then attributes with
   * anyAttribute last. Nested groups and model groups recurse through visitGroup and
   * visitModelGroup.
   */
  protected Collection visitExtension(Element e)
      throws HfoVisitorException, XFormsException {
    Collection result = newResultType();
    Iterator iter = SchemaUtil.getElementChildIterator(e);
    if (iter.hasNext()) {
      Element ch = (Element) iter.next();
      // Optional <annotation>
      if (ch.getLocalName().equals("annotation")) {
        result.addAll(visitAnnotation(ch));
        // look for next element
        if (iter.hasNext()) {
          ch = (Element) iter.next();
        } else {
          return (result);
        }
      }
      if (ch.getLocalName().equals("group")) {
        result.addAll(visitGroup(ch));
        if (iter.hasNext())
          ch = (Element) iter.next();
        else
          return result;
      } else if (ch.getLocalName().equals("all") ||
                 ch.getLocalName().equals("choice") ||
                 ch.getLocalName().equals("sequence")) {
        result.addAll(visitModelGroup(ch));
        if (iter.hasNext())
          ch = (Element) iter.next();
        else
          return result;
      }
      // ch here is either the first non-annotation child, when no group or model group matched, or
      // the child after that particle.
      while (ch != null) {
        if (HfoSchemaHelper.schemaNamespaces.contains(ch.getNamespaceURI())) {}
        else {
          throw new XFormsException("Illegal element in schema: " +
                                    ch.getLocalName() +
                                    " from namespace " + ch.getNamespaceURI());
        }
        if (ch.getLocalName().equals("attribute")) {
          result.addAll(visitAttribute(ch));
        } else if (ch.getLocalName().equals("attributeGroup")) {
          result.addAll(visitAttributeGroup(ch));
        } else if (ch.getLocalName().equals("anyAttribute")) {
          result.addAll(visitAnyAttribute(ch));
          // Anything after anyAttribute is rejected, which keeps anyAttribute as the last child.
          if (iter.hasNext()) {
            throw new XFormsException("Illegal element in schema: " +
                                    ( (Element) iter.next()).getLocalName());
          }
        }
        if (iter.hasNext())
          ch = (Element) iter.next();
        else
          break;
      }
    }
    return result;
  }

  /**
   * Handles both forms of restriction. A group or model group leads into the complex form.
   * Otherwise an optional inline simpleType and a run of facets form the simple form. Both forms
   * then share the trailing attribute loop.
   */
  protected Collection visitRestriction(Element e)
      throws HfoVisitorException, XFormsException {

    Collection result = newResultType();
    Iterator iter = SchemaUtil.getElementChildIterator(e);
    if (iter.hasNext()) {
      Element ch = (Element) iter.next();
      // Optional <annotation>
      if (ch.getLocalName().equals("annotation")) {
        result.addAll(visitAnnotation(ch));
        // look for next element
        if (iter.hasNext()) {
          ch = (Element) iter.next();
        } else {
          return (result);
        }
      }
      if (ch.getLocalName().equals("group")) {
        result.addAll(visitGroup(ch));
        if (iter.hasNext())
          ch = (Element) iter.next();
        else
          return result;
      } else if (ch.getLocalName().equals("all") ||
                 ch.getLocalName().equals("choice") ||
                 ch.getLocalName().equals("sequence")) {
        result.addAll(visitModelGroup(ch));
        if (iter.hasNext())
          ch = (Element) iter.next();
        else
          return result;
      } else {
        // Optional inline simpleType
        if (ch.getLocalName().equals("simpleType")) {
          result.addAll(visitSimpleType(ch));
          if (iter.hasNext()) {
            ch = (Element) iter.next();
          } else {
            return result;
          }
        }
        // Optional facet*
        while (ch != null) {
          if (ch.getLocalName().equals("attribute") ||
              ch.getLocalName().equals("attributeGroup") ||
              ch.getLocalName().equals("anyAttribute"))
            break;
          else if (ch.getLocalName().equals("minExclusive") ||
                   ch.getLocalName().equals("minInclusive") ||
                   ch.getLocalName().equals("maxExclusive") ||
                   ch.getLocalName().equals("maxInclusive") ||
                   ch.getLocalName().equals("totalDigits") ||
                   ch.getLocalName().equals("fractionDigits") ||
                   ch.getLocalName().equals("length") ||
                   ch.getLocalName().equals("minLength") ||
                   ch.getLocalName().equals("maxLength") ||
                   ch.getLocalName().equals("enumeration") ||
                   ch.getLocalName().equals("whiteSpace") ||
                   ch.getLocalName().equals("pattern")) {
            // Only the twelve facet names listed reach visitFacet.
            result.addAll(visitFacet(ch));
          }
          if (iter.hasNext()) {
            ch = (Element) iter.next();
          } else {
            // Returning here skips the attribute loop, since no children remain.
            return result;
          }
        }
      }
      // On entry, ch is the child after a group or model group, or the attribute-like child that
      // stopped the facet loop.
      while (ch != null) {
        if (HfoSchemaHelper.schemaNamespaces.contains(ch.getNamespaceURI())) {
        } else {
          throw new XFormsException("Illegal element in schema: " +
                                    ch.getLocalName() +
                                    " from namespace " + ch.getNamespaceURI());
        }
        if (ch.getLocalName().equals("attribute")) {
          result.addAll(visitAttribute(ch));
        } else if (ch.getLocalName().equals("attributeGroup")) {
          result.addAll(visitAttributeGroup(ch));
        } else if (ch.getLocalName().equals("anyAttribute")) {
          result.addAll(visitAnyAttribute(ch));
          if (iter.hasNext()) {
            throw new XFormsException("Illegal element in schema: " +
                                      ( (Element) iter.next()).getLocalName());
          }
        }
        if (iter.hasNext())
          ch = (Element) iter.next();
        else
          break;
      }
    }
    return result;
  }

  /**
   * Leaf hook: every facet contributes nothing by default, so a subclass overrides this to collect
   * facet information.
   */
  protected Collection visitFacet(Element e)
      throws HfoVisitorException, XFormsException {
    return Collections.EMPTY_SET;
  }

  /**
   * Content model: annotation? then at most one inline simpleType. Any child left after these
   * optional parts throws, including a first non-annotation child that is not a simpleType. Both
   * list and attribute use this shape.
   */
  private Collection visitAnnotationSimpleType(Element e)
      throws HfoVisitorException, XFormsException {
    Collection result = newResultType();
    Iterator iter = SchemaUtil.getElementChildIterator(e);
    if (iter.hasNext()) {
      Element ch = (Element) iter.next();
      // Optional <annotation>
      if (ch.getLocalName().equals("annotation")) {
        result.addAll(visitAnnotation(ch));
        // look for next element
        if (iter.hasNext()) {
          ch = (Element) iter.next();
        } else {
          return (result);
        }
      }
      // Optional inline simpleType
      if (ch.getLocalName().equals("simpleType")) {
        result.addAll(visitSimpleType(ch));
        if (iter.hasNext()) {
          ch = (Element) iter.next();
        } else {
          return result;
        }
      }
      // Reached only when a child remains after the optional parts. Example: a list holding
      // simpleType then enumeration throws an error naming enumeration.
      throw new XFormsException("Illegal element in schema: " +
                                ch.getLocalName());
    }
    return result;
  }

  /**
   * A list has the same annotation?, simpleType? shape as an attribute.
   */
  protected Collection visitList(Element e)
      throws HfoVisitorException, XFormsException {
    return visitAnnotationSimpleType(e);
  }

  /**
   * Content model: annotation? followed by any number of inline simpleType members, each visited
   * in order. Any other child throws.
   */
  protected Collection visitUnion(Element e)
      throws HfoVisitorException, XFormsException {
    Collection result = newResultType();
    Iterator iter = SchemaUtil.getElementChildIterator(e);
    if (iter.hasNext()) {
      Element ch = (Element) iter.next();
      // Optional <annotation>
      if (ch.getLocalName().equals("annotation")) {
        result.addAll(visitAnnotation(ch));
        // look for next element
        if (iter.hasNext()) {
          ch = (Element) iter.next();
        } else {
          return (result);
        }
      }
      // Optional simpleType*
      while (ch != null) {
        // Optional inline simpleType
        if (ch.getLocalName().equals("simpleType")) {
          // Each member is visited recursively, and the loop exits through the return once no
          // children remain.
          result.addAll(visitSimpleType(ch));
          if (iter.hasNext()) {
            ch = (Element) iter.next();
          } else {
            return result;
          }
        } else {
          throw new XFormsException("Illegal element in schema: " +
                                    ch.getLocalName());
        }
      }
    }
    return result;
  }

  /**
   * Handles all, choice and sequence: annotation? followed by particles. Nested choice and
   * sequence recurse into this method, so deep particle trees are walked depth first.
   */
  protected Collection visitModelGroup(Element e)
      throws HfoVisitorException, XFormsException {
    Collection result = newResultType();
    Iterator iter = SchemaUtil.getElementChildIterator(e);
    if (iter.hasNext()) {
      Element ch = (Element) iter.next();
      // Optional <annotation>
      if (ch.getLocalName().equals("annotation")) {
        result.addAll(visitAnnotation(ch));
        // look for next element
        if (iter.hasNext())
          ch = (Element) iter.next();
        else
          return result;
      }

      // The flag comes from this group's own local name. Example: an all containing a sequence
      // throws, while a sequence containing a choice recurses.
      boolean all = e.getLocalName().equals("all");
      while (ch != null) {
        if (HfoSchemaHelper.schemaNamespaces.contains(ch.getNamespaceURI())) {}
        else {
          throw new XFormsException("Illegal element in schema: " +
                                    ch.getLocalName() +
                                    " from namespace " + ch.getNamespaceURI());
        }
        // element is the only particle permitted inside all; group, choice, sequence and any are
        // accepted only when all is false.
        if (ch.getLocalName().equals("element")) {
          result.addAll(visitElement(ch));
        } else if (!all && ch.getLocalName().equals("group")) {
          result.addAll(visitGroup(ch));
        } else if (!all && (ch.getLocalName().equals("choice") ||
                            ch.getLocalName().equals("sequence"))) {
          result.addAll(visitModelGroup(ch));
        } else if (!all && ch.getLocalName().equals("any")) {
          result.addAll(visitAny(ch));
        } else {
          throw new XFormsException("Illegal element in schema: " +
                                    ch.getLocalName());
        }
        if (iter.hasNext())
          ch = (Element) iter.next();
        else
          break;
      }
    }
    return result;
  }

  /**
   * Only an annotation child is permitted; any other child throws, and a childless any yields an
   * empty collection.
   */
  protected Collection visitAny(Element e)
      throws HfoVisitorException, XFormsException {
    Collection result = newResultType();
    Iterator iter = SchemaUtil.getElementChildIterator(e);
    if (iter.hasNext()) {
      Element ch = (Element) iter.next();
      // Optional <annotation>
      if (ch.getLocalName().equals("annotation")) {
        result.addAll(visitAnnotation(ch));
        // look for next element
        if (iter.hasNext()) {
          ch = (Element) iter.next();
        } else {
          return (result);
        }
      }
      throw new XFormsException("Illegal element in schema: " +
                                ch.getLocalName());
    }
    return result;
  }

  /**
   * Accepts any number of appinfo and documentation children in any order, delegating each to its
   * hook. Any other local name throws.
   */
  protected Collection visitAnnotation(Element e)
      throws HfoVisitorException, XFormsException {
    Collection result = newResultType();
    Iterator iter = SchemaUtil.getElementChildIterator(e);
    while (iter.hasNext()) {
      Element ch = (Element) iter.next();
      if (ch.getLocalName().equals("appinfo")) {
        result.addAll(visitAppinfo(ch));
      } else if (ch.getLocalName().equals("documentation")) {
        result.addAll(visitDocumentation(ch));
      } else {
        throw new XFormsException("Illegal element in schema: " +
                                  ch.getLocalName());
      }
    }
    return result;
  }

  /**
   * Leaf hook: appinfo content is not inspected by default; override to gather it.
   */
  protected Collection visitAppinfo(Element e)
      throws HfoVisitorException, XFormsException {
    return Collections.EMPTY_SET;
  }

  /**
   * Leaf hook like visitAppinfo; documentation contributes nothing unless overridden.
   */
  protected Collection visitDocumentation(Element e)
      throws HfoVisitorException, XFormsException {
    return Collections.EMPTY_SET;
  }

  /**
   * Leaf hook: notation declarations are accepted at schema level but contribute nothing by
   * default.
   */
  protected Collection visitNotation(Element e)
      throws HfoVisitorException, XFormsException {
    return Collections.EMPTY_SET;
  }

  /**
   * Attributes share the annotation?, simpleType? content model of list, so both delegate to
   * visitAnnotationSimpleType.
   */
  protected Collection visitAttribute(Element e)
      throws HfoVisitorException, XFormsException {
    return visitAnnotationSimpleType(e);
  }

  /**
   * Leaf hook: the children of anyAttribute are not examined, and the result is empty unless
   * overridden.
   */
  protected Collection visitAnyAttribute(Element e)
      throws HfoVisitorException, XFormsException {
    return Collections.EMPTY_SET;
  }

  /**
   * Serves both attributeGroup definitions and references: annotation?, then attributes and nested
   * attributeGroups, with anyAttribute last. Nested attributeGroups recurse into this method.
   */
  protected Collection visitAttributeGroup(Element e)
      throws HfoVisitorException, XFormsException {
    Collection result = newResultType();
    Iterator iter = SchemaUtil.getElementChildIterator(e);
    if (iter.hasNext()) {
      Element ch = (Element) iter.next();
      // Optional <annotation>
      if (ch.getLocalName().equals("annotation")) {
        result.addAll(visitAnnotation(ch));
        // look for next element
        if (iter.hasNext()) {
          ch = (Element) iter.next();
        } else {
          return (result);
        }
      }
      // After the annotation step, every remaining child must be in a schema namespace or the walk
      // aborts.
      while (ch != null) {
        if (HfoSchemaHelper.schemaNamespaces.contains(ch.getNamespaceURI())) {}
        else {
          throw new XFormsException("Illegal element in schema: " +
                                    ch.getLocalName() +
                                    " from namespace " + ch.getNamespaceURI());
        }
        if (ch.getLocalName().equals("attribute")) {
          result.addAll(visitAttribute(ch));
        } else if (ch.getLocalName().equals("attributeGroup")) {
          result.addAll(visitAttributeGroup(ch));
        } else if (ch.getLocalName().equals("anyAttribute")) {
          result.addAll(visitAnyAttribute(ch));
          if (iter.hasNext()) {
            throw new XFormsException("Illegal element in schema: " +
                                      ( (Element) iter.next()).getLocalName());
          }
        }
        if (iter.hasNext())
          ch = (Element) iter.next();
        else
          break;
      }
    }
    return result;
  }

  /**
   * Shared by include, import, selector and field, whose only allowed child is an annotation. An
   * annotation child's collection is returned directly rather than copied into a new result. No
   * children gives the shared empty set, and a first child of any other name throws.
   */
  private Collection visitOptionalAnnotation(Element e)
      throws HfoVisitorException, XFormsException {
    Iterator iter = SchemaUtil.getElementChildIterator(e);
    if (iter.hasNext()) {
      Element ch = (Element) iter.next();
      // Optional <annotation>
      if (ch.getLocalName().equals("annotation")) {
        return (visitAnnotation(ch));
      } else {
        throw new XFormsException("Illegal element in schema: " +
                                  ch.getLocalName());
      }
    }
    return Collections.EMPTY_SET;
  }

  /**
   * include, import, selector and field all carry only an optional annotation, so each delegates
   * to visitOptionalAnnotation.
   */
  protected Collection visitInclude(Element e)
      throws HfoVisitorException, XFormsException {
    return visitOptionalAnnotation(e);
  }

  protected Collection visitImport(Element e)
      throws HfoVisitorException, XFormsException {
    return visitOptionalAnnotation(e);
  }

  /**
   * Accepts annotation, simpleType, complexType, group and attributeGroup children in any order
   * and any number. Because the parent is redefine, visitGroup treats each group here as a named
   * definition rather than a reference.
   */
  protected Collection visitRedefine(Element e)
      throws HfoVisitorException, XFormsException {
    Collection result = newResultType();
    Iterator iter = SchemaUtil.getElementChildIterator(e);
    while (iter.hasNext()) {
      Element ch = (Element) iter.next();
      // Optional <annotation>
      if (ch.getLocalName().equals("annotation")) {
        result.addAll(visitAnnotation(ch));
      } else if (ch.getLocalName().equals("simpleType")) {
        result.addAll(visitSimpleType(ch));
      } else if (ch.getLocalName().equals("complexType")) {
        result.addAll(visitComplexType(ch));
      } else if (ch.getLocalName().equals("group")) {
        result.addAll(visitGroup(ch));
      } else if (ch.getLocalName().equals("attributeGroup")) {
        result.addAll(visitAttributeGroup(ch));
      } else {
        throw new XFormsException("Illegal element in schema: " +
                                  ch.getLocalName());
      }
    }
    return result;
  }

  /**
   * Shared by unique, key and keyref: annotation?, exactly one selector, then one or more fields.
   * Example: a key with selector, field, field calls visitSelector once and visitField twice. An
   * annotation with no selector, or a selector with no field, throws. A childless element yields
   * an empty collection.
   */
  private Collection visitAnnotationSelectorField(Element e)
      throws HfoVisitorException, XFormsException {
    Collection result = newResultType();
    Iterator iter = SchemaUtil.getElementChildIterator(e);
    if (iter.hasNext()) {
      Element ch = (Element) iter.next();
      // Optional <annotation>
      if (ch.getLocalName().equals("annotation")) {
        result.addAll(visitAnnotation(ch));
        // look for next element
        if (iter.hasNext()) {
          ch = (Element) iter.next();
        } else {
          throw new XFormsException("Expected (<selector>, <field>+)");
        }
      }
      if (ch.getLocalName().equals("selector")) {
        result.addAll(visitSelector(ch));
        if (iter.hasNext()) {
          ch = (Element) iter.next();
        } else {
          throw new XFormsException("Expected (<selector>, <field>+)");
        }
        // The loop exits through break when the iterator runs out. Any non-field child after the
        // selector throws.
        while (ch != null) {
          if (ch.getLocalName().equals("field")) {
            result.addAll(visitField(ch));
          } else {
            throw new XFormsException("Expected (<field>+)");
          }
          if (iter.hasNext())
            ch = (Element) iter.next();
          else
            break;
        }
      } else {
        throw new XFormsException("Expected (<selector>, <field>+)");
      }
    }
    return result;
  }

  /**
   * unique, key and keyref share one content model and delegate to visitAnnotationSelectorField.
   */
  protected Collection visitUnique(Element e)
      throws HfoVisitorException, XFormsException {
    return visitAnnotationSelectorField(e);
  }

  protected Collection visitKey(Element e)
      throws HfoVisitorException, XFormsException {
    return visitAnnotationSelectorField(e);
  }

  protected Collection visitKeyref(Element e)
      throws HfoVisitorException, XFormsException {
    return visitAnnotationSelectorField(e);
  }

  protected Collection visitSelector(Element e)
      throws HfoVisitorException, XFormsException {
    return visitOptionalAnnotation(e);
  }

  protected Collection visitField(Element e)
      throws HfoVisitorException, XFormsException {
    return visitOptionalAnnotation(e);
  }

  /**
   * Factory for the accumulator of every visit method that builds a result. It must return a
   * mutable collection because addAll is called on it. The ArrayList keeps visit order and
   * duplicates, and overriding this changes the accumulator type throughout the walk.
   */
  protected Collection newResultType() {
    return new ArrayList();
  }

}
