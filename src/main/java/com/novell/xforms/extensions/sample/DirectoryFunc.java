/*
 * XPath function that rescales a size string into a target unit. The size's "Kb" or "Mb" suffix
 * sets a byte multiplier; only leading digits are read, so "1.5Mb" counts as 1 Mb. Example:
 * ("3Kb", "auto") gives 3 × 1024 = 3072 bytes, which exceeds 1024, so 3072 / 1024 yields "3.0Kb".
 */
package com.novell.xforms.extensions.sample;

import com.novell.xpath.Context;
import com.novell.xpath.CustomFunction;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.objects.XPathObject;
import com.novell.xpath.objects.XPathString;

import java.util.List;

public class DirectoryFunc implements CustomFunction
{
	public XPathObject execute(Context context, List arguments) throws EvaluationException
	{
		// Exactly two arguments are accepted: the size and the target unit.
		if (arguments.size() != 2)
		{
			throw new EvaluationException("Byte converter requires two arguments.");
		}
		
		XPathObject firstArg = (XPathObject)arguments.get(0);
		XPathObject secondArg = (XPathObject)arguments.get(1);
		String filesize = firstArg.getString();
		String convertTo = secondArg.getString();
		long lfilesize = 1;

		// An empty size is no number to format.
		if (filesize == null || "".equals(filesize))
			return new XPathString("");

		if (filesize != null && !"".equals(filesize))
		{
			if (filesize.endsWith("Kb"))
			{
				lfilesize = 0x400;
			}
			else
			if (filesize.endsWith("Mb"))
			{
				lfilesize = 0x100000;
			}
		}
		
		double converted = getNumber(filesize) * lfilesize;
		String result = "";
		// From here lfilesize is the divisor for the target unit rather than the source
		// multiplier.
		lfilesize = 1;
		
		if (convertTo != null && !"".equals(convertTo))
		{
			if ("Kb".equals(convertTo))
			{
				lfilesize = 0x400;
				converted /= lfilesize;
				result = "Kb";
			}
			else
			if ("Mb".equals(convertTo))
			{
				lfilesize = 0x100000;
				converted /= lfilesize;
				result = "Mb";
			}
			else
			if ("auto".equals(convertTo))
			{
				// The comparisons are strict, so exactly 1048576 bytes with "auto" gives
				// "1024.0Kb". An unrecognised unit leaves the value in bytes with no suffix.
				if (converted > 0x100000)
				{
					lfilesize = 0x100000;
					converted /= lfilesize;
					result = "Mb";
				}
				else
				if (converted > 0x400)
				{
					lfilesize = 0x400;
					converted /= lfilesize;
					result = "Kb";
				}
			}
		}
	
		// Concatenating a double keeps a fractional part, so 3072 bytes with no unit prints
		// "3072.0".
		return new XPathString(converted + result);
	}
	
	public double getNumber(String number)
	{
		StringBuffer buf = new StringBuffer(number.length());

		for (int i = 0; i < number.length(); ++i)
		{
			char c = number.charAt(i);
			
			if (Character.isDigit(c))
				buf.append(c);
			else
				break;
		}

		return Double.parseDouble(buf.toString());
	}
}
