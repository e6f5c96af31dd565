package com.novell.xpath.extensions.exslt.math;

import com.novell.xpath.EvaluationException;

/**
* <p>The math:power function returns the value of the first 
* * argument raised to the power of the second argument</p>
*/

public class PowerFunc extends MathFunction
{	
	/**
	 * Default constructor
	 */
	public PowerFunc() {
		maxArgument = 2;
		minArgument = 2;
	}

	/**
	 * Raises the first argument to the power of the second argument.
	 * @return the value of the first argument raised to the
	 * power of the second argument .
	 * @exception EvaluationException
	 */
	public double calculate(double[] argument) throws EvaluationException {
		// The first argument is the base and the second the exponent. pow(2, 10) is 1024, and any
		// value to the power 0 is 1, even NaN.
		return Math.pow(argument[0], argument[1]);
	}

}
