/*
 * Supplies a pseudo-random number through Math.random, taking no arguments since both argument
 * bounds are zero.
 */
package com.novell.xpath.extensions.exslt.math;

import com.novell.xpath.EvaluationException;

public class RandomFunc extends MathFunction {

	public RandomFunc() {
		maxArgument = 0;
		minArgument = 0;
	}
	
	public double calculate(double[] argument) throws EvaluationException {
		// The argument array is ignored; Math.random yields a double from 0.0 inclusive to 1.0
		// exclusive.
		return Math.random();
	}
}
