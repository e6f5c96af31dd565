package com.novell.xpath.extensions.exslt.math;

import com.novell.xpath.EvaluationException;

/**
* The <tt>math:atan2</tt> function returns the inverse tangent 
* of the quotient of the function's two arguments (the first argument 
* is divided by second argument).
* 
*/
public class Atan2Func extends MathFunction
{	
	/**
	 * Default constructor
	 */
	public Atan2Func(){
		maxArgument = 2;
		minArgument = 2;
	}

	/**
	 * Calculate the inverse tangent of the quotient of the function's 
	 * two arguments (the first argument is divided by second argument).
	 * @param argument
	 * @returns Returns the inverse tangent in the range -pi to pi of
	 * the quotient of <tt> argument[0] / argument[1] </tt>.
	 * @exception EvaluationException
	 */
	public double calculate( double[] argument) throws EvaluationException {
		// The first argument is y and the second is x. So atan2(1, -1) is about 2.356, in the
		// second quadrant, which atan(1 / -1) cannot give.
		return Math.atan2(argument[0], argument[1]);
	}

}
