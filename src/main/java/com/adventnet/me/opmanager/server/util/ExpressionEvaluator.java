/*
 * Evaluates formulas in two steps: convert_toPostFix splits the text into tokens and reorders them
 * with an operator stack, and evaluateExpr walks the postfix list with a value stack, looking
 * names up in the given map. A postfix list can be reused with different values, and a malformed
 * formula or a non-numeric value gives null rather than an exception.
 */
package com.adventnet.me.opmanager.server.util;

import java.util.HashMap;
import java.util.Stack;
import java.util.Vector;

/**
 * Formulas of collected values: infix text such as "(Total-Free)*100/Total" or
 * "sum(FreeSpace)/1024", turned into postfix tokens and evaluated with the values of its names.
 * Operators + - * / % ^, functions max(a,b), min(a,b) and sum(a); a name's value is a number as
 * text, or a Vector of them (one for each row), which sum adds up and the others read at its
 * first element.
 */
public class ExpressionEvaluator
{
	/** Binary operators and the two-argument functions. */
	public boolean oper(String op)
	{
		return op.equals("+") || op.equals("-") || op.equals("*") || op.equals("/") || op.equals("%") || op.equals("^")
			|| op.equals("max") || op.equals("min");
	}

	private int precedence(String op)
	{
		if(op.equals("^"))
		{
			return 3;
		}
		if(op.equals("*") || op.equals("/") || op.equals("%"))
		{
			return 2;
		}
		return 1;
	}

	private boolean function(String token)
	{
		return token.equals("max") || token.equals("min") || token.equals("sum");
	}

	/**
	 * Example: "(Total-Free)*100/Total" gives Total Free - 100 * Total /, and "max(a,b)" gives a b
	 * max; a function waits on the stack until its closing parenthesis emits it.
	 */
	public Vector convert_toPostFix(String expr)
	{
		Vector postFix = new Vector();
		Stack ops = new Stack();
		Vector tokens = tokenize(expr);
		for(int i = 0; i < tokens.size(); i++)
		{
			String token = (String)tokens.elementAt(i);
			if(function(token) || token.equals("("))
			{
				ops.push(token);
			}
			else if(token.equals(","))
			{
				// A comma flushes the operators of the first argument but keeps the function's
				// parenthesis open.
				while(!ops.isEmpty() && !ops.peek().equals("("))
				{
					postFix.addElement(ops.pop());
				}
			}
			else if(token.equals(")"))
			{
				while(!ops.isEmpty() && !ops.peek().equals("("))
				{
					postFix.addElement(ops.pop());
				}
				if(!ops.isEmpty())
				{
					ops.pop();
				}
				if(!ops.isEmpty() && function((String)ops.peek()))
				{
					postFix.addElement(ops.pop());
				}
			}
			else if(oper(token))
			{
				// Equal precedence pops first, so + - * / % are left-associative while ^ is
				// right-associative: 2^3^2 gives 2 3 2 ^ ^, that is 2^9 = 512. max and min are
				// never popped here.
				while(!ops.isEmpty() && oper((String)ops.peek()) && !function((String)ops.peek())
					&& (precedence((String)ops.peek()) > precedence(token) || (precedence((String)ops.peek()) == precedence(token) && !token.equals("^"))))
				{
					postFix.addElement(ops.pop());
				}
				ops.push(token);
			}
			else
			{
				postFix.addElement(token);
			}
		}
		while(!ops.isEmpty())
		{
			postFix.addElement(ops.pop());
		}
		return postFix;
	}

	/**
	 * Operator characters, parentheses and commas become one-character tokens and whitespace only
	 * separates, so any other run of characters, such as "1.5", is one token.
	 */
	private Vector tokenize(String expr)
	{
		Vector tokens = new Vector();
		StringBuffer name = new StringBuffer();
		for(int i = 0; i < expr.length(); i++)
		{
			char c = expr.charAt(i);
			if("+-*/%^(),".indexOf(c) != -1 || Character.isWhitespace(c))
			{
				if(name.length() > 0)
				{
					tokens.addElement(name.toString());
					name.setLength(0);
				}
				if(!Character.isWhitespace(c))
				{
					tokens.addElement(String.valueOf(c));
				}
			}
			else
			{
				name.append(c);
			}
		}
		if(name.length() > 0)
		{
			tokens.addElement(name.toString());
		}
		return tokens;
	}

	/** The value of the postfix tokens, or null when a name has no numeric value. */
	public Double evaluateExpr(Vector postFix, HashMap values)
	{
		Stack stack = new Stack();
		try
		{
			for(int i = 0; i < postFix.size(); i++)
			{
				String token = (String)postFix.elementAt(i);
				// sum is checked before oper because it takes one operand; with FreeSpace as
				// [1024, 2048], sum(FreeSpace)/1024 gives 3072/1024 = 3.
				if(token.equals("sum"))
				{
					Object operand = stack.pop();
					double total = 0;
					if(operand instanceof Vector)
					{
						for(int j = 0; j < ((Vector)operand).size(); j++)
						{
							total += Double.parseDouble(((Vector)operand).elementAt(j).toString());
						}
					}
					else
					{
						total = number(operand);
					}
					stack.push(new Double(total));
				}
				else if(oper(token))
				{
					// The right operand is popped first; a missing operand empties the stack and
					// the exception gives null.
					double b = number(stack.pop());
					double a = number(stack.pop());
					stack.push(new Double(apply(token, a, b)));
				}
				else if(values.containsKey(token))
				{
					stack.push(values.get(token));
				}
				else
				{
					// A token not in the map must parse as a number, or the exception gives null.
					stack.push(new Double(Double.parseDouble(token)));
				}
			}
			if(stack.size() != 1)
			{
				return null;
			}
			return new Double(number(stack.pop()));
		}
		catch(Exception e)
		{
			return null;
		}
	}

	/**
	 * A Vector counts as its first element; an empty one throws and so gives null.
	 */
	private double number(Object operand)
	{
		if(operand instanceof Vector)
		{
			operand = ((Vector)operand).elementAt(0);
		}
		return Double.parseDouble(operand.toString());
	}

	private double apply(String op, double a, double b)
	{
		if(op.equals("+"))
		{
			return a + b;
		}
		if(op.equals("-"))
		{
			return a - b;
		}
		if(op.equals("*"))
		{
			return a * b;
		}
		if(op.equals("/"))
		{
			// Double division: a zero divisor gives Infinity or NaN, not an exception.
			return a / b;
		}
		if(op.equals("%"))
		{
			return a % b;
		}
		if(op.equals("^"))
		{
			return Math.pow(a, b);
		}
		if(op.equals("max"))
		{
			return Math.max(a, b);
		}
		return Math.min(a, b);
	}
}
