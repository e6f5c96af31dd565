package com.novell.xforms.actions;

import com.novell.xforms.common.DomUtil;
import com.novell.xforms.common.XFormsException;
import com.novell.xforms.events.EventTable;
import com.novell.xforms.xpath.XPathHelper;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DeleteAction extends Action
{
    /** Will dispatch xforms-delete if successful.
     */
    public void invoke( Node invocationNode ) throws XFormsException
    {
        //  If the initial evaluation of the 'nodeset' attribute results in an empty node-set, then the delete action performs no operation; there is no change to instance data, no events are dispatched, and the implementation must not throw an error
        if (getContextNode() == null)
        {
            return;
        }

        //  The delete action allows for the deletion of nodes from instance data
        String at = getProperty( "at" );
        NodeList children = getNodesetNodes(); // gets the nodes to delete

	// 'at' is a 1-based XPath number evaluated against the nodeset. Subtracting 1 and casting
	// truncates toward zero, so 3 gives index 2 and 2.7 gives index 1.
	double atValue = XPathHelper.evalNumber( getDeclarationElement(), children, 0, at );
	int pos = Double.isNaN( atValue ) ? -1 : (int)(atValue - 1);
	Node parentNode = null;
        // An index outside the nodeset deletes nothing, sets no flags and dispatches no event.
        if (pos >= 0 && pos < children.getLength())
        {
            parentNode = children.item( pos ).getParentNode();

            parentNode.removeChild( children.item(pos) ); // remove the node
            // Removing a node changes instance structure, so all four model update flags are
            // raised.
            setRebuildFlag( true );
            setRecalculationFlag( true );
            setRevalidationFlag( true );
            setRefreshFlag( true );
            // Dispatched only after the removal succeeded, targeted at the instance element.
            EventTable.dispatchEvent( "xforms-delete", getModel().getInstanceElement(), getNodesetRef() );
            return;
        }

        // no action was taken
    }

    /* An exception is reported if 'at' is missing, or, when 'bind' is absent, if 'nodeset' is
     * missing or is not a valid XPath expression.
     */
    protected void checkValidity()
    {
        String at = getProperty( "at" );
        String nodeset = getProperty( "nodeset" );
        String bind = getProperty( "bind" );
        StringBuffer buf = null;

        // Every missing or invalid attribute is collected into one message, which is dispatched
        // once as an xforms-exception at the end rather than thrown.
        if ( at == null)
        {
            buf = new StringBuffer();
            buf.append( DomUtil.nodeToString( getDeclarationElement() ) );
            buf.append( " requires attribue 'at'" );
        }

        // When 'bind' is present, 'nodeset' is neither required nor checked.
        if (bind == null)
        {
            if ( nodeset == null )
            {
                if ( buf == null )
                {
                    buf = new StringBuffer();
                    buf.append( DomUtil.nodeToString( getDeclarationElement() ) );
                    buf.append( " requires attribue 'nodeset'" );
                }
                else
                {
                    buf.append( " and attribute 'nodeset'" );
                }
            }
            else
            {
                String ex = XPathHelper.checkXPath( getDeclarationElement(), nodeset );
                if ( ex != null )
                {
                    if ( buf == null )
                    {
                        buf = new StringBuffer();
                        buf.append( DomUtil.nodeToString( getDeclarationElement() ) );
                        buf.append( " xpath expression on 'nodeset' is invalid\n" );
                        buf.append( ex );
                    }
                    else
                    {
                        buf.append( " and xpath expression on 'nodeset' is invalid\n" );
                        buf.append( ex );
                    }
                }
            }
        }
        if (buf != null)
        {
            EventTable.dispatchEvent( "xforms-exception", getModel().getDeclarationElement(), buf.toString() );
        }
    }
}
