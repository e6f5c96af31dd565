package com.novell.xforms.extensions.soap;

import com.novell.xforms.common.XFormsRuntimeException;
import com.novell.xforms.xpath.XPathHelper;
import com.novell.xpath.Context;
import com.novell.xpath.CustomFunction;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.objects.XPathNodeList;
import com.novell.xpath.objects.XPathObject;
import com.novell.xpath.objects.XPathString;

import java.util.List;

/**
 * A custom XPath function for SOAP
 * method call.
 */
public class SOAPFunc implements CustomFunction
{
    /**
     * Execute the function.
     * @param context The XPath evaluation context.
     * @param arguments The arguments to the custom function.
     * @return The XPathObject returned by the call.
     */
    public XPathObject execute(Context context, List arguments)
        throws EvaluationException
    {
        // We only want one argument.
        if ( arguments.size() != 1 )
        {
            // The single argument is the id of the element holding the soap extension.
            throw new EvaluationException(
                "The soap function requires one argument");
        }

        // The extension is cached on that element, so repeated calls reuse the loaded WSDL and the
        // resolved operation.
        SOAPExtension ext = 
            SOAPHelper.getSOAPExtension(
                XPathHelper.getProcessor(context.getContextNode()), 
                    ((XPathObject) arguments.get(0)).getString());

        // Call it.                    
        try
        {
            // Execute the soap extension and get the value back.
            Object o = ext.execute();
            
            // A null result, which every reported failure also produces, becomes an empty node-set
            // instead of a string.
            if ( o != null )
            {
                // Return it as a string.
                return new XPathString(o.toString());
            }
            else
            {
                return XPathNodeList.EMPTY;
            }
        }
        catch ( Exception ex )
        {
            // Exceptions escaping execute are rethrown unchecked with an empty message.
            throw new XFormsRuntimeException("", ex);
        }
    }
}
