package net.garrilio.engine.http;

import java.util.HashMap;

import net.objecthunter.exp4j.ExpressionBuilder;

/**
 * The formulas that score pages, by formula ID; callers fill the map.
 */
public class Formulas {
	private HashMap<String, Formula> m_hsFormula = new HashMap<String, Formula>();

	public HashMap<String, Formula> getFormulas() {
		return m_hsFormula;
	}

	/**
	 * An arithmetic expression over column names, each column read from a page by its XPath.
	 */
	public static class Formula {
		public HashMap<String, String> m_hsColXpath;
		public String expression;

		public Formula(String expression, HashMap<String, String> m_hsColXpath) {
			this.expression = expression;
			this.m_hsColXpath = m_hsColXpath;
		}

		/**
		 * Evaluates the expression with each column name set to its value, such as "stake + win * 2".
		 */
		public double calculate(HashMap<String, Double> hsValues) {
			return new ExpressionBuilder(expression).variables(hsValues.keySet()).build()
					.setVariables(hsValues).evaluate();
		}
	}
}
