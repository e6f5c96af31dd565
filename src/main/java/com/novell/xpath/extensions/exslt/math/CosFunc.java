package com.novell.xpath.extensions.exslt.math;

import com.novell.xpath.EvaluationException;

/**
* The <tt>math:cos</tt> function returns the cosine of the number argument which 
* is expressed in radians.
* 
*/
public class CosFunc extends MathFunction
{
	/**
	 * Default constructor
	 */
	public CosFunc() {
		maxArgument = 1; 
		minArgument = 1;
	}

	/**
	 * Calculate the Cosine of the number argument 
	 * @param argument
	 * @return Returns the cosine of a number.
	 * @exception EvaluationException
	 */
	public double calculate( double[] argument) throws EvaluationException {
		// The argument is in radians, so cos(3.14159...) is about -1. Infinite or NaN input gives
		// NaN.
		return Math.cos(argument[0]);
	}	

}
