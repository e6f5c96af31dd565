package com.novell.xforms.schema.handler;

import org.w3c.dom.Element;

/**
 * An attribute declaration, along with information about requiredness.
 *
 */
public class HfoAttributeNode extends HfoNode implements HfiSchemaNode {
    boolean required;

    HfoAttributeNode(HfoPreparserVisitor context, Element schemaElement) {
    	super(context, schemaElement);
        // required is read from the referencing element, which carries "use", while the
        // superclass keeps the referencing element.
        Element useElement = schemaElement;
        if (SchemaUtil.getAttributeValue(schemaElement, "ref") != null) {
            Element a = context.getAttribute(schemaElement);
            if (a != null) {
                schemaElement = a;
            }
        }
        if (SchemaUtil.getAttributeValue(useElement, "use") != null) {
        	required = HfoSchemaHelper.collapsedValue(useElement, "use").equals("required"); 
        }
    }
    
    public boolean isRequired() {
    	return required;
    }

	public int getNodeType() {
		// 2 equals the DOM Node.ATTRIBUTE_NODE constant.
		return 2;
	}
}
