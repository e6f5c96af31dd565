package com.novell.xpath.extensions.exslt.math;

import com.novell.xpath.EvaluationException;

/**
* The <tt>math:asin</tt> function returns the inverse sine
*/
public class AsinFunc extends MathFunction
{
	/**
	 * Default constructor
	 */
	public AsinFunc() {
		maxArgument = 1; 
		minArgument = 1;
	}

	/**
	 * Calculate the inverse sine of a number from the range -1 to 1.
	 * @param argument
	 * @returns Returns the inverse sine in the range -pi/2 to pi/2 of
	 * a number from the range -1 to 1.
	 * @exception EvaluationException
	 */
	public double calculate( double[] argument) throws EvaluationException {
		// Input outside -1 to 1 gives NaN rather than an error; asin(1) is about 1.5708.
		return Math.asin(argument[0]);
	}
}
