/*
 * Finds the schema declaration that matches a node of an instance document. The node is given as a
 * path of instance elements or element names from the root down, and may end in an attribute name.
 * The private constructor runs the whole search at once. It starts at the schema root for the
 * first step's namespace, enters global elements that can produce that step, and walks down into
 * each matched declaration's type, advancing pathComponent one step per level. The search ends by
 * throwing HfoVisitorException, whose found field holds the matching declaration or null when a
 * step was not matched; getMatch returns that value.
 */
package com.novell.xforms.schema.handler;

import com.novell.xforms.common.XFormsException;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class HfoElementMatcherVisitor extends HfoSchemaElementVisitor
{
  private HfoPreparserVisitor context;
  /**
   * Each entry is either an instance DOM Element or a QName, and the accessors below read both
   * kinds.
   */
  private List instancePath;
  private QName attribute;
  /**
   * Index of the path step now being matched; it only moves forward, except where visitExtension
   * restores it after a failed try in the base type.
   */
  private int pathComponent = 0;
  private Element result;

  private HfoSchemaHelper helper = HfoSchemaHelper.getInstance();

  // --------------------------------------------------------------

  static Element getMatch(HfoPreparserVisitor context, List instancePath, QName attribute)
                    throws XFormsException
  {
    HfoElementMatcherVisitor matcher = new HfoElementMatcherVisitor(context, instancePath, attribute);
    return matcher.getMatch();
  }

  static Element getMatch(HfoPreparserVisitor context, List instancePath) throws XFormsException
  {
    HfoElementMatcherVisitor matcher = new HfoElementMatcherVisitor(context, instancePath, null);
    return matcher.getMatch();
  }

  static Element getMatch(HfoPreparserVisitor context, Node instanceNode) throws XFormsException
  {
    List instancePath = null;
    HfoElementMatcherVisitor matcher = null;
    // An attribute is matched through its owner element's path plus its own QName; node types
    // other than Attr and Element give null with no search.
    if (instanceNode instanceof Attr)
    {
      instancePath = HfoSchemaHelper.getPathElements(((Attr)instanceNode).getOwnerElement());
      matcher = new HfoElementMatcherVisitor(context, instancePath, SchemaUtil.getQName((Attr)instanceNode));
    }
    else if (instanceNode instanceof Element)
    {
      instancePath = HfoSchemaHelper.getPathElements((Element)instanceNode);
      matcher = new HfoElementMatcherVisitor(context, instancePath, null);
    }
    else return null;
    return matcher.getMatch();
  }


  private HfoElementMatcherVisitor(HfoPreparserVisitor _context,
                                   List _instancePath, QName _attribute) throws XFormsException
  {
    context = _context;
    instancePath = _instancePath;
    attribute = _attribute;

    // An empty path has no first step whose namespace could pick a schema, so result stays null.
    if (_instancePath.size() == 0)
      return;

    Element startSchema =
        _context.getSchemaRoot(getPathComponentQName().getNamespaceURI());

    try
    {
      visitSchema(startSchema);
    }
    catch (HfoVisitorException e)
    {
      // Catching here is the normal end of a search. A null found means some step had no match,
      // and the full path is printed to trace it. If visitSchema returns without throwing, result
      // also stays null but nothing is printed.
      result = e.found;
      if (result == null)
      {
        System.err.println("Did not match an element for:");
        StringBuffer path = new StringBuffer();
        Iterator iter = _instancePath.iterator();
        while (iter.hasNext())
        {
          Object o = iter.next();
          QName q;
          if (o instanceof Element)
            q = SchemaUtil.getQName((Element)o);
          else
            q = (QName)o;
          path.append(HfoSchemaHelper.formatQName(q,false));
        }
        if (_attribute != null)
          path.append(HfoSchemaHelper.formatQName(_attribute,true));
        System.err.println(path.toString());
      }
    }
  }


  // --------------------------------------------------------------

  private Element getMatch()
  {
    return result;
  }


  // --------------------------------------------------------------

  private boolean hasMorePathComponents()
  {
    // True while a later step exists: with a path of 3 entries, steps 0 and 1 have more and step 2
    // is the last.
    return pathComponent < instancePath.size()-1;
  }

  private QName nextPathComponent()
  {
    if (hasMorePathComponents())
    {
      pathComponent++;
      return getPathComponentQName();
    }
    return null;
  }

  private QName getPathComponentQName()
  {
    if (pathComponent<0 || pathComponent>=instancePath.size())
      return null;
    if (instancePath.get(pathComponent) instanceof Element)
      return SchemaUtil.getQName((Element)instancePath.get(pathComponent));
    return  (QName)instancePath.get(pathComponent);
  }

  private Element getPathComponentElement()
  {
    if (pathComponent<0 || pathComponent>=instancePath.size())
      return null;
    if (instancePath.get(pathComponent) instanceof Element)
      return  (Element)instancePath.get(pathComponent);
    // QName entries carry no instance element, so xsi:type can only be read when the path holds
    // Elements.
    return null;
  }


  // --------------------------------------------------------------


  protected Collection visitSchema(Element e)
                   throws HfoVisitorException, XFormsException
  {
    QName instanceName = getPathComponentQName();

    // Only globals that can produce the first step are entered, and the first one whose subtree
    // throws ends the whole search.
    Collection c = context.getGlobalElements(e);
    if (c == null)
    {
      System.err.println("No global elements could be found");
      return Collections.EMPTY_SET;
    }
    Iterator iter = c.iterator();
    while (iter.hasNext())
    {
      Element ch = (Element)iter.next();
      Element s = context.getProducer(ch, instanceName, false);
      if (s == null)
        continue;
      visitElement(ch);
    }
    return Collections.EMPTY_SET;
  }


  protected Collection visitGroup(Element e)
                    throws HfoVisitorException, XFormsException
  {
    // Only group references are followed, by visiting the referenced global group; a group with no
    // ref adds nothing here.
    if (SchemaUtil.getAttributeValue(e, "ref") != null)
    {
      Element group = context.getGroup(e, SchemaUtil.getAttributeValue(e, "ref"));
      if (group == null)
        throw new XFormsException("Can't reference global <group>: " +
                                                SchemaUtil.getAttributeValue(e, "ref"), e);
      else
        return super.visitGroup(group);
    }
    return Collections.EMPTY_SET;
  }


  protected Collection visitElement(Element e)
                    throws HfoVisitorException, XFormsException
  {
    QName instanceName = getPathComponentQName();

    // A reference is replaced by the global declaration it names before the name check and the
    // producer test.
    if (e.getAttributeNode("ref") != null)
    {
      Element deref = context.getElement(e, SchemaUtil.getAttributeValue(e, "ref"));
      if (deref == null)
        throw new XFormsException("Can't reference global <element>: " +
                                                SchemaUtil.getAttributeValue(e, "ref"), e);
      e = deref;
    }
    if (SchemaUtil.getAttributeValue(e, "name") == null)
      throw new XFormsException("Element has no name", e);

    Element s = context.getProducer(e, instanceName, false);
    // A declaration that cannot produce the current step lets the walk go on to the next sibling
    // particle.
    if (s == null)
      return Collections.EMPTY_SET;
    else
      return acceptNext(s);
  }


  /**
   * Called once a declaration has matched the current step. With steps left, it moves into the
   * type and throws null if nothing deeper matched, so other siblings are not tried for that step
   * unless visitExtension catches it. At the last step, it throws the declaration itself or, when
   * an attribute name is set, that attribute's declaration.
   */
  private Collection acceptNext(Element e)
                    throws HfoVisitorException, XFormsException
  {
    Element type = null;

    if (hasMorePathComponents())
    {
      Element instanceElement = getPathComponentElement();
      if (instanceElement != null)
      {
        // An xsi:type on the instance element replaces the declared type for the next step's
        // lookup.
        Attr xsiType = instanceElement.getAttributeNodeNS("http://www.w3.org/2001/XMLSchema-instance", "type");
        if (xsiType != null)
        {
          type = context.getType(instanceElement, xsiType.getValue());
          if (type != null)
          {
            nextPathComponent();
            if (type.getLocalName().equals("complexType"))
              visitComplexType(type);
            else if (type.getLocalName().equals("simpleType"))
              visitSimpleType(type);
            else
              throw new XFormsException("Illegal xsi:type: " + xsiType.getValue());
            throw new HfoVisitorException(null);
          }

        }
      }

      // No usable xsi:type, so advance and search the element's declared type.
      nextPathComponent();
      type = context.getTypeElement(e);
      if (type != null)
      {
        if (type.getLocalName().equals("complexType"))
          visitComplexType(type);
        else if (type.getLocalName().equals("simpleType"))
          visitSimpleType(type);
        else
          throw new XFormsException("Illegal type: " + type.getLocalName());
      }
      else if (e.getLocalName().equals("element"))
      {
        // An element with no type, or typed as anyType, may hold any global element, so the next
        // step is looked up among all of them.
        if (e.getAttributeNode("type") == null
                 ||
            "anyType".equals(HfoSchemaHelper.nsPostfix(SchemaUtil.getAttributeValue(e, "type"))))
        {
          visitAnyType(e);
        }
      }

      throw new HfoVisitorException(null);
    }
    else if (attribute != null)
    {
      // The attribute is looked up in the type named by xsi:type when it resolves, else in the
      // element declaration.
      Element instanceElement = getPathComponentElement();
      if (instanceElement != null)
      {
        Attr xsiType = instanceElement.getAttributeNodeNS("http://www.w3.org/2001/XMLSchema-instance", "type");
        if (xsiType != null)
        {
          type = context.getType(instanceElement, xsiType.getValue());
          if (type != null)
          {
            HfoAnyType v = HfoAnyType.getType(context,type);
            throw new HfoVisitorException(v.getSchemaAttribute(attribute, false));
          }
        }
      }
      HfoAnyType v = HfoAnyType.getType(context,e);
      throw new HfoVisitorException(v.getSchemaAttribute(attribute, false));
    }

    throw new HfoVisitorException(e);
  }


  protected Collection visitAny(Element e)
                    throws HfoVisitorException, XFormsException
  {
    // The wildcard is resolved against the current step's name; null means it cannot hold that
    // step.
    Element actual = context.resolveWildcard(e, getPathComponentQName());
    if (actual != null)
    {
      if (actual.getLocalName().equals("any"))
      {
        // An unresolved wildcard only matches when processing is not strict
        if (e.getAttributeNode("processContents") == null ||
            !"strict".equals(SchemaUtil.getAttributeValue(e, "processContents")))
        {
          throw new HfoVisitorException(e);
        }
        else
          return Collections.EMPTY_SET;
      }
      return acceptNext(actual);
    }
    else
      return Collections.EMPTY_SET;
  }


  protected Collection visitExtension(Element e)
                    throws HfoVisitorException, XFormsException
  {
    Attr base = e.getAttributeNode("base");
    if (base == null)
      return Collections.EMPTY_SET;

    Element type = context.getType(e, base.getValue());
    if (type != null)
    {
      // Saved so that a failed attempt in the base type, which may have advanced the index, lets
      // the extension's own content start from the same step.
      int savedComponent = pathComponent;
      try
      {
        if (type.getLocalName().equals("complexType"))
          visitComplexType(type);
        else if (type.getLocalName().equals("simpleType"))
          visitSimpleType(type);
        else
          throw new XFormsException("Illegal base type: " + type.getLocalName());
      }
      catch (HfoVisitorException ex)
      {
        // A null result from the base type only means the step is not found there. The search then
        // goes on in the extension's own content, from the same step. A real match is passed on.
        if (ex.found != null)
          throw ex;
        pathComponent = savedComponent;
      }
    }
    super.visitExtension(e);
    // Neither the base type nor the extension's own particles matched the step.
    throw new HfoVisitorException(null);
  }


  private Collection visitAnyType(Element e)
                    throws HfoVisitorException, XFormsException
  {
    QName instanceName = getPathComponentQName();

    // Unlike visitSchema, this searches all global elements, not just those of one schema root.
    Collection c = context.getGlobalElements();

    if (c == null)
      return Collections.EMPTY_SET;

    Iterator iter = c.iterator();
    while (iter.hasNext())
    {
      Element ch = (Element)iter.next();
      Element s = context.getProducer(ch, instanceName, false);
      if (s == null)
        continue;
      visitElement(ch);
    }

    // When no global element matches the step, the untyped element itself is the match.
    throw new HfoVisitorException(e);
  }


  /**
   * Attribute declarations, attribute groups, annotations and simple content hold no child
   * elements, so the path walk skips them.
   */
  protected Collection visitAttribute(Element e)
                   throws HfoVisitorException, XFormsException
  {
    return Collections.EMPTY_SET;
  }

  protected Collection visitAttributeGroup(Element e)
                   throws HfoVisitorException, XFormsException
  {
    return Collections.EMPTY_SET;
  }


  protected Collection visitAnnotation(Element e)
                    throws HfoVisitorException, XFormsException
  {
    return Collections.EMPTY_SET;
  }


  protected Collection visitSimpleContent(Element e) throws HfoVisitorException, XFormsException
  {
    return Collections.EMPTY_SET;
  }

}
