package com.ibm.collaboration.realtime.browser;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.html.HTMLAnchorElement;
import org.w3c.dom.html.HTMLElement;
import org.w3c.dom.html.HTMLImageElement;

/**
 * A DOM event that page script reported, with its target element. The SWT browser gives no Java
 * DOM, so the script reports the target and its parents, each as {tag name, {attribute name,
 * value, ...}, src}, and the elements are built from that: HTMLImageElement for img,
 * HTMLAnchorElement for a, HTMLElement otherwise. They answer the tag name, attributes, src and
 * parent node; other DOM calls are not supported.
 */
class DomEvent implements Event {

	private final String type;

	private final EventTarget target;

	/**
	 * Taken when the Java event is built, not when the page fired it.
	 */
	private final long timeStamp = System.currentTimeMillis();

	/**
	 * @param chain the target element first, then its parents up to the root element
	 */
	DomEvent(String type, Object[] chain) {
		this.type = type;
		Object element = null;
		// Built from the root down so that each element gets its already-made parent. For [a, p,
		// body], body comes first with a null parent, and a, the target, comes last.
		for (int i = chain.length - 1; i >= 0; i--) {
			element = createElement((Object[]) chain[i], (Node) element);
		}
		this.target = (EventTarget) element;
	}

	private static Object createElement(Object[] reported, Node parent) {
		// Upper-cased so "img" and "IMG" both give HTMLImageElement; getTagName answers in upper
		// case.
		String tag = ((String) reported[0]).toUpperCase();
		Class type = HTMLElement.class;
		if (tag.equals("IMG")) { //$NON-NLS-1$
			type = HTMLImageElement.class;
		} else if (tag.equals("A")) { //$NON-NLS-1$
			type = HTMLAnchorElement.class;
		}
		// The proxy implements the element interface and EventTarget, so the target can be cast to
		// either.
		return Proxy.newProxyInstance(DomEvent.class.getClassLoader(), new Class[] {type, EventTarget.class},
				new ElementHandler(tag, (Object[]) reported[1], (String) reported[2], parent));
	}

	private static class ElementHandler implements InvocationHandler {

		private final String tag;

		private final HashMap attributes = new HashMap();

		private final String src;

		private final Node parent;

		ElementHandler(String tag, Object[] attributes, String src, Node parent) {
			this.tag = tag;
			// Attributes arrive as flat name, value pairs, and a trailing name without a value is
			// dropped. Names are lower-cased so lookups ignore case.
			for (int i = 0; i + 1 < attributes.length; i += 2) {
				this.attributes.put(((String) attributes[i]).toLowerCase(), attributes[i + 1]);
			}
			this.src = src;
			this.parent = parent;
		}

		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			String name = method.getName();
			if (name.equals("getTagName")) { //$NON-NLS-1$
				return tag;
			} else if (name.equals("getAttribute")) { //$NON-NLS-1$
				String value = (String) attributes.get(((String) args[0]).toLowerCase());
				// An absent attribute gives "", as DOM getAttribute does.
				return value != null ? value : ""; //$NON-NLS-1$
			} else if (name.equals("getSrc")) { //$NON-NLS-1$
				return src;
			} else if (name.equals("getParentNode")) { //$NON-NLS-1$
				return parent;
			} else if (name.equals("equals")) { //$NON-NLS-1$
				// Object methods on a proxy are routed here too, so equality and hash are by
				// identity.
				return Boolean.valueOf(proxy == args[0]);
			} else if (name.equals("hashCode")) { //$NON-NLS-1$
				return Integer.valueOf(System.identityHashCode(proxy));
			} else if (name.equals("toString")) { //$NON-NLS-1$
				return "<" + tag.toLowerCase() + " " + attributes + ">"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			// Any other call, including interface getters such as getHref, throws; read such
			// values through getAttribute.
			throw new UnsupportedOperationException(name);
		}
	}

	public String getType() {
		return type;
	}

	public EventTarget getTarget() {
		return target;
	}

	public EventTarget getCurrentTarget() {
		return target;
	}

	public short getEventPhase() {
		return AT_TARGET;
	}

	public boolean getBubbles() {
		return true;
	}

	public boolean getCancelable() {
		return true;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	/**
	 * stopPropagation and preventDefault have no effect; the event is only ever at its target.
	 */
	public void stopPropagation() {
	}

	public void preventDefault() {
	}

	public void initEvent(String eventTypeArg, boolean canBubbleArg, boolean cancelableArg) {
	}
}
