/*
 * Computes the square root of its one argument through Math.sqrt.
 */
package com.novell.xpath.extensions.exslt.math;

import com.novell.xpath.EvaluationException;

public class SqrtFunc extends MathFunction {

	public SqrtFunc() {
		maxArgument = 1;
		minArgument = 1;
	}
	
	public double calculate(double[] argument) throws EvaluationException {
		// Math.sqrt gives NaN for negative or NaN input, so no exception is raised here.
		return Math.sqrt(argument[0]);
	}
}
