package com.novell.xpath.objects;

import org.w3c.dom.NodeList;

/**
 * Base of every XPath value; subclasses set type and override the conversions they support, and
 * the rest throw.
 */
public class XPathObject implements Comparable {

    public static final short NODELIST = 0;
    public static final short NUMBER = 1;
    public static final short STRING = 2;
    public static final short BOOLEAN = 3;
    public static final short UNDEFINED = 4;

    /**
     * Stays UNDEFINED until a subclass constructor sets it.
     */
    protected short type = UNDEFINED;

    public NodeList getNodeList() {
        throw new RuntimeException("This is not a nodelist object");
    }
    public double getNumber() {
        throw new RuntimeException("This is not a number object");
    }
    public String getString() {
        throw new RuntimeException("This is not a string object");
    }
    public boolean getBoolean() {
        throw new RuntimeException("This is not a boolean object");
    }

    public short getType() {
        return type;
    }

    /**
     * Orders in reverse: 2 sorts before 1. NaN compares as 0 against everything.
     */
    public int compareTo(Object obj) {
        XPathObject o = (XPathObject)obj;
        double n1 = getNumber();
        double n2 = o.getNumber();
        if (n1 < n2) {
            return 1;
        }
        if (n1 > n2) {
            return -1;
        } else {
        	return 0;
        }
    }

    /**
     * XPath 1.0 Specification
     * - 3.4 Boolean Expressions
     * @param   obj The other object to compare to.
     * @return  true if the objects can be considerd to be equal.
     */
    public boolean equals(Object obj) {
        // A non-XPathObject is never equal.
        if (!(obj instanceof XPathObject)) {
            return false;
        }
        XPathObject o = (XPathObject)obj;
        /*
         If both objects to be compared are node-sets, then the comparison will
         be true if and only if there is a node in the first node-set and a node
         in the second node-set such that the result of performing
         the comparison on the string-values of the two nodes is true.
         If one object to be compared is a node-set and the other is a number,
         then the comparison will be true if and only if there is a node in the
         node-set such that the result of performing the comparison on the
         number to be compared and on the result of converting the string-value
         of that node to a number using the number function is true.
         (RelationExpr compares a node-set with a number or string node by node.)

         If one object to be compared is a node-set and the other is a boolean,
         then the comparison will be true if and only if the result
         of performing the comparison on the boolean and on the result of
         converting the node-set to a boolean using the boolean function
         is true.
        */
        if (getType() == BOOLEAN || o.getType() == BOOLEAN) {
            return getBoolean() == o.getBoolean();
        }
        // Uses double ==, so NaN never equals anything, NaN included.
        if (getType() == NUMBER || o.getType() == NUMBER) {
            return getNumber() == o.getNumber();
        }
        // Exact, case-sensitive string match.
        return getString().equals(o.getString());
    }

}
