/*
 * Computes the tangent of its one argument, read as radians, through Math.tan.
 */
package com.novell.xpath.extensions.exslt.math;

import com.novell.xpath.EvaluationException;

public class TanFunc extends MathFunction {

	public TanFunc() {
		maxArgument = 1;
		minArgument = 1;
	}
	
	public double calculate(double[] argument) throws EvaluationException {
		// Math.tan returns NaN for NaN or infinite input.
		return Math.tan(argument[0]);
	}
}
