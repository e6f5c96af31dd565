package com.novell.xpath.extensions.exslt.math;

import com.novell.xpath.Context;
import com.novell.xpath.CustomFunction;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.objects.XPathNumber;
import com.novell.xpath.objects.XPathObject;

import java.util.List;

/**
* <p>The math:constant function returns a number representing various 
* mathematical constants that were defined in the SVG Rec [SVG]. 
* The function takes two arguments. The first argument is a string
* which gives the name of constant to return. The second argument specifies
* the required precision. The numeric value of the constant is 
* rounded to the specified precision. </p>
* 
* <table border="0" cellspacing="1">
*	<tr><td>PI	     </td><td>Pi				</td></tr>
*	<tr><td>E	     </td><td>Base of natural logarithms  	</td></tr>
*	<tr><td>SQRRT2      </td><td>Square root of two        	</td></tr>
*	<tr><td>LN2	     </td><td>Natural log of two      	</td></tr>
*	<tr><td colspan="2"> All other values result in a return
*			value of <tt>NaN</tt>.
*	</td></tr>
* </table>
*  
*/
public class ConstantFunc implements CustomFunction  {

	/**
	 * Default constructor.
	 */
	public ConstantFunc() {
	}
	/**
	 * Returns a number representing various mathematical constants that
	 * were defined in the SVG  Rec [SVG]. 
	 * @param argument[0] This represents the name of constant to return.
	 * 		 The argument should be an <tt> XPath string</tt> type.
	 * @param argument[1] This represents the required precision.
	 * 		 The argument should be an <tt> XPath number</tt> type.
	 * @return The numeric value of the constant rounded to the
	 * specified precision. 
	 * All other values result in a return
	 * value of <tt>NaN</tt>.
	 * @exception EvaluationException
	 */
	public XPathObject  execute(Context context, List args) 
												throws EvaluationException {
		if(args.size() != 2) {
			throw new EvaluationException("constant takes 2 argument");
		}
		
		// Names are matched exactly and case-sensitively. Any other string leaves the value NaN.
		String s = ((XPathObject)args.get(0)).getString();
		
		double value = Double.NaN;
		
		if("PI".equals(s)) {
			value = Math.PI;
		}
		else if("E".equals(s)) {
			value = Math.E;
		}
		else if("SQRRT2".equals(s)) {
			value = Math.sqrt(2);
		}
		else if("LN2".equals(s)) {
			value = Math.log(2);
		}
		
		// The second argument counts decimal places. For "PI" with 2, pre is 100,
		// round(314.159...) is 314, and 314 / 100 gives 3.14. A negative count rounds left of the
		// point: PI with -1 gives 0.
		double pre = Math.pow(10, ((XPathObject)args.get(1)).getNumber());
		// rounding NaN would turn it into 0
		if(!Double.isNaN(value)) {
			value = Math.round(pre * value)/pre;
		}
		return new XPathNumber(value);
	}

}
