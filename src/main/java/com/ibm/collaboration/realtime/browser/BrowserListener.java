package com.ibm.collaboration.realtime.browser;

import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.Expression;
import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;

/**
 * Handles a DOM event of the browser it is bound to, such as a right-click menu action. Listeners
 * are contributed to the browser listener extension point; an optional expression, evaluated with
 * the event's target element as default variable, tells whether the listener applies.
 */
public abstract class BrowserListener implements EventListener {

	/**
	 * Set by BrowserEventDescriptor right after the listener is created.
	 */
	private Browser browser;

	/**
	 * Null means the listener applies to every target.
	 */
	private Expression expression;

	public Browser getBrowser() {
		return browser;
	}

	public void setBrowser(Browser browser) {
		this.browser = browser;
	}

	public void setExpression(Expression expression) {
		this.expression = expression;
	}

	/**
	 * @return whether the listener applies to the target: true without an expression
	 */
	public boolean isEnabled(EventTarget target) {
		if (expression == null) {
			return true;
		}
		try {
			// The target is the default variable and there is no parent context. Only TRUE
			// enables; FALSE, NOT_LOADED and an evaluation error all disable.
			return expression.evaluate(new EvaluationContext(null, target)) == EvaluationResult.TRUE;
		} catch (CoreException e) {
			return false;
		}
	}
}
