package com.novell.xpath.extensions.exslt.math;

import com.novell.xpath.EvaluationException;

/**
* The <tt>math:atan</tt> function returns the inverse tangent
*/
public class AtanFunc extends MathFunction
{	
	/**
	 * Default constructor
	 */
	public AtanFunc(){
		maxArgument = 1;
		minArgument = 1;
	}

	/**
	 * Calculate the inverse tangent of a number.
	 * @param argument
	 * @returns Returns the inverse tangent in the range <i>-pi/2</i> to
	 * <i>pi/2</i> of a number.
	 * @exception EvaluationException
	 */
	public double calculate( double[] argument) throws EvaluationException {
		// Results lie within -pi/2 to pi/2; positive infinity maps to pi/2.
		return Math.atan(argument[0]);
	}
}
