package com.novell.xpath.extensions.exslt.math;

import com.novell.xpath.EvaluationException;

/**
* The <tt>math:log</tt> function returns a natural logarithm.
*/

public class LogFunc extends MathFunction
{
	/**
	 * Default constructor
	 */
	public LogFunc(){
		maxArgument = 1;
		minArgument = 1;
	}

	/**
	 * Calculates the natural logarithm of a number.
	 * @param argument
	 * @return Returns the natural logarithm of a number.
	 * @exception EvaluationException
	 */
	public double calculate( double[] argument) throws EvaluationException {
		// Zero gives negative infinity and negative input gives NaN; log(Math.E) is 1.
		return Math.log(argument[0]);
	}
}
