package com.novell.xpath.extensions.xforms;

import com.novell.xforms.model.Model;
import com.novell.xforms.xpath.XPathHelper;
import com.novell.xpath.Context;
import com.novell.xpath.CustomFunction;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.objects.NodeListImpl;
import com.novell.xpath.objects.XPathNodeList;
import com.novell.xpath.objects.XPathObject;

import java.util.List;

import org.w3c.dom.Document;

/**
 * The XPath function that returns nodes from another instance document. 
 * It is intended to be used to access multi-model data. If the 
 * referenced instance id does not exist, returned is a an empty node set.
 * <BR>
 * Syntax: instance(<instance id>)
 */
public class InstanceFunc implements CustomFunction {

    public InstanceFunc() {
    }

    /** Selects nodes from a given instance.
     * @param context 
     * @param argList 
     */
    public XPathObject execute(Context context, List argList)
        throws EvaluationException {
        
        Document dom = null;
        if(argList.size() == 1) {
            String instanceid = ((XPathObject)argList.get(0)).getString() ;
            Model model =XPathHelper.getModel(context.getContextNode());
            // An unknown instance id gives a null document, which maps to an empty node set
            // instead of an error.
            dom = model.getInstanceDocument(instanceid);
            if (dom == null) {
                return XPathNodeList.EMPTY;
            }
            // The set holds the instance's root element, not the document node, so instance('x')/a
            // selects children of that root element.
            return new XPathNodeList(new NodeListImpl.SingleNodeList(dom.getDocumentElement()));
        } else {
            throw new EvaluationException("syntax [instance(<id for instancedata>)]");
        }
    }
}
