package com.novell.xpath.extensions.exslt.math;

import com.novell.xpath.EvaluationException;

/**
* The <tt>math:abs</tt> function returns the absolute value of a number.
* It accepts one argument.
*/

public class AbsFunc extends MathFunction
{	
	/**
	 * Default constructor
	 */
	public AbsFunc() {
		// Exactly one argument; MathFunction rejects any other count.
		maxArgument = 1; 
		minArgument = 1;
	}

	/**
	 * Calculate the absolute value of a number.
	 * @param argument 
	 * @return Returns a double precision number which is 
	 * 		the absolute value of <tt>argument</tt>. 
	 * @exception EvaluationException
	 */
	public double calculate( double[] argument) throws EvaluationException {
		// Maps -0.0 to 0.0 and either infinity to positive infinity; NaN stays NaN.
		return Math.abs(argument[0]);
	}
}
