package com.novell.xpath.analyze;

import com.novell.xpath.Expression;
import com.novell.xpath.objects.XPathObject;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A interface to listen the evaluation  
 */

public interface AnalyseEvaluation {
    
    /**
     * @param expression
     * @param nodeSet
     */
    void step(Expression expression, NodeList nodeSet);
    
    /**
     * @param expression
     * @param predicate
     */
    void predicateStart(Expression expression, Expression predicate);
    
    /**
     * @param inputNode
     * @param selected
     */
    void predicate(Node inputNode, boolean selected);
    
    /**
     * For each predicate, AxisWalker reports predicateStart, then one predicate call per candidate
     * node with whether it was kept, then predicateEnd.
     */
    void predicateEnd();
    
    /**
     * @param nodeTest
     * @param n
     * @param selected
     */
    void nodeTest(Expression nodeTest, Node n, boolean selected);

    /**
     * @param nodeSet
     */
    void selectedNodeList(NodeList nodeSet);
    
    
    /**
     * @param namespaceUri
     * @param localName
     */
    void functionCallStart(String namespaceUri, String localName);
    
    /**
     * @param i
     * @param param
     */
    void functionParameter(int i, XPathObject param);
    
    /**
     * @param namespaceUri
     * @param localName
     * @param retNodeSet
     */
    void functionCallEnd(String namespaceUri, String localName,XPathObject retNodeSet);

}
