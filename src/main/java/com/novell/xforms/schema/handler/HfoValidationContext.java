package com.novell.xforms.schema.handler;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Supplies namespace-prefix resolution for datatype checks, taken from a DOM node that
 * setNodeContext can swap between checks. IDs, notations and unparsed entities are always reported
 * as absent, and no base URI is given.
 */
class HfoValidationContext implements HfiValidationContext {
    Node nodeContext;

    HfoValidationContext(Node e) {
        this.nodeContext = e;
    }

    void setNodeContext (Node e) {
        this.nodeContext = e;
    }

    public boolean isUniqueID () {
        return false;
    }
    public boolean isNotation (String notationName) {
        return false;
    }
    public boolean isUnparsedEntity (String entityName) {
        return false;
    }
    /**
     * The prefix must not be null. The fixed XML namespace is answered for xml without any lookup.
     * An Element is searched directly. An Attr is searched through its owner element. Any other
     * node, or an Attr without an owner, gives null.
     */
    public String resolveNamespacePrefix (String prefix) {
        String ns = null;

        if (prefix.equals("xml")) {
            ns = "http://www.w3.org/XML/1998/namespace";
        }
        else if (this.nodeContext instanceof Element) {
            ns = SchemaUtil.getNamespaceForPrefix((Element) this.nodeContext, prefix);
        }
        else if ((this.nodeContext instanceof Attr)
                 && (((Attr) this.nodeContext).getOwnerElement() != null)) {
            ns = SchemaUtil.getNamespaceForPrefix(((Attr) this.nodeContext).getOwnerElement(), prefix);
        }
        else return null;

        if (ns == null) return null;
        return ns;
    }

    public String getBaseUri() {
        return null;
    }
}
