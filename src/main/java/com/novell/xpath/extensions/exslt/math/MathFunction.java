package com.novell.xpath.extensions.exslt.math;

import com.novell.xpath.Context;
import com.novell.xpath.CustomFunction;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.objects.XPathNumber;
import com.novell.xpath.objects.XPathObject;

import java.util.List;

/**
* <tt>MathFunction</tt> is the abstract base class for most of the XPath
* math functions.
*/

public abstract class MathFunction implements CustomFunction
{
	/**
	 * Subclasses narrow these bounds in their constructors; the defaults accept any count.
	 */
	int minArgument = 0;
	int maxArgument = Integer.MAX_VALUE;
	/**
	 * The argument buffer and its fill count are instance state reused by every call, so calls on
	 * one instance share them.
	 */
	double[] array = new double[1];
	int size = 0;

	/**
	 * Default constructor
	 */
	public MathFunction() {
	}

	/**
	 * Calculate the result depending on the implementation
	 * of the subclass.
	 * @param  argument   an array of double values
	 * @return  Returns the value of the calcultion.
	 * @exception EvaluationException
	 */
	public abstract double calculate(double[] argument) throws EvaluationException;

	/**
	 * Get arguments
	 * @return Returns an array of double values representing the arguments
	 */
	public double[] getArguments() {
		// Copies exactly the filled slots, so calculate receives an array whose length equals the
		// number of converted arguments.
		double []args = new double[size];
		System.arraycopy(array, 0, args, 0, size);
		return args;
	}

	/**
	 * Clear all arguments
	 */
	public void clear() {
		size = 0;
	}
	/**
	 * Add a double value to the list of arguments
	 * @param  d  an double value
	 */
	public void addDouble(double d) {
		// Capacity doubles when full (1, 2, 4 slots), so adding a third value copies two.
		if(size == array.length) {
			double[] temp = new double[array.length * 2];
			System.arraycopy(array, 0, temp, 0, size);
			array = temp;
		}
		array[size] = d;
		size++;
	}

	/**
	 * Execute the function
	 * @param args the list of arguments passed to the extension function
	 * @returns the result of the function execution
	 * @exception EvaluationException
	 */
	public XPathObject  execute(Context context, List args) throws EvaluationException {

		// This local shadows the field; the second set of checks uses this.size, the count of
		// converted values.
		int size = args.size();
		if(size < minArgument) {
			throw new EvaluationException(getClass().getName() +
								   ": " + size + " argument was specified"                            + 
								   " but at least " + minArgument + " is required"
								   );
		}
		else if(size > maxArgument) {
			throw new EvaluationException(getClass().getName() +
								   ": " + size + " argument was specified"                            + 
								   " but at most " + maxArgument + " is required"
								   );
		}

		// Resets only the fill count; stale values past it are never read.
		clear();
		
		for (int i = 0; i < args.size(); i++) {
			XPathObject arg = (XPathObject)args.get(i);
			
			// node-set, number, string and boolean are all converted to numbers
			switch (arg.getType() ) {
				case XPathObject.NODELIST:
					addDouble(arg.getNumber());
					break;
				case XPathObject.NUMBER:
					addDouble(arg.getNumber());
					break;
				case XPathObject.STRING:
					addDouble(arg.getNumber());
					break;
				case XPathObject.BOOLEAN:
					addDouble(arg.getNumber());
					break;
				default:
					break;
			}
		}
		
		// Only type codes 0 to 3 are converted and any other type is skipped, so the converted
		// count can miss the bounds even after the argument count passed.
		if(this.size < minArgument) {
			throw new EvaluationException(getClass().getName() +
								   ": " + this.size + " argument was specified"                            + 
								   " but at least " + minArgument + " is required"
								   );
		}
		else if(this.size > maxArgument) {
			throw new EvaluationException(getClass().getName() +
								   ": " + this.size + " argument was specified"                            + 
								   " but at most " + maxArgument + " is required"
								   );
		}

		return new XPathNumber(calculate(getArguments()));
	}
}
