package com.novell.xpath.extensions.exslt.math;

import com.novell.xpath.EvaluationException;

/**
* The <tt>math:acos</tt> function returns the inverse cosine 
* of a number in the range -1 to 1 in the range 0 to <tt>pi</tt>.
*/
public class AcosFunc extends MathFunction
{
	/**
	 * Default constructor
	 */
	public AcosFunc() {
		maxArgument = 1; 
		minArgument = 1;
	}

	/**
	 * Calculate the inverse cosine in the range 0 to <tt>pi</tt> of
	 * a number from the range -1 to 1.
	 * @param argument  
	 * @return Returns the inverse cosine in the range 0 to <tt>pi</tt> of
	 * a number from the range -1 to 1.
	 * @exception EvaluationException
	 */
	public double calculate(double[] argument) throws EvaluationException {
		// Input outside -1 to 1, or NaN, gives NaN rather than an error; e.g. acos(2) is NaN and
		// acos(-1) is pi.
		return Math.acos(argument[0]);
	}
}
