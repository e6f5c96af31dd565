package com.novell.xpath.extensions.exslt.math;

import com.novell.xpath.EvaluationException;

/**
* <p>The <tt>math:exp</tt> function returns a value equivalent to e 
* ** number, where e is the base of the natural logarithms.</p>
* <p>The number argument is required. It is converted to a number 
* according to the rules defined for the number() function.</p>
*/
public class ExpFunc extends MathFunction
{
	/**
	 * Default constructor
	 */
	public ExpFunc(){
		maxArgument = 1;
		minArgument = 1;
	}

	/**
	 * Calculate the e is the base of the natural logarithms ** <tt>number</tt>. 
	 * @param argument
	 * @return Returns a value equivalent to e is the base of the natural
	 * logarithms ** <tt>number</tt>. 
	 * @exception EvaluationException 
	 */
	public double calculate(double[] argument) throws EvaluationException {
		// Overflows to positive infinity for arguments above about 709.78 and underflows to 0 for
		// large negative ones; exp(1) equals Math.E.
		return Math.exp(argument[0]);
	}
}
