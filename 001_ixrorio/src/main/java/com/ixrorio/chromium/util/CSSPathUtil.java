/*
 * Builds a CSS selector path for a DOM element by walking from the element up through its
 * ancestors. cssPath asks cssPathStep for one step per element, and each step is held in a
 * CSSPathUtil. The step's value is the selector text, and its optimized flag marks that no further
 * ancestors are needed, as when the element has an id or has no element parent. The steps are
 * reversed, joined with " > " and passed to ScriptUtilsBean.escapeStr. Inside a step, siblings
 * with the same tag decide whether class names or an :nth-child index are appended, and ids and
 * class names go through escapeIdentifierIfNeeded.
 */
package com.ixrorio.chromium.util;

import com.ixrorio.browser.Utils;
import com.teamdev.jxbrowser.dom.Element;
import com.teamdev.jxbrowser.dom.Node;
import com.teamdev.jxbrowser.dom.NodeType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pac1.Bean.ScriptUtilsBean;

public class CSSPathUtil {
	/**
	 * Selector text of a single step; toString returns it, so steps can be concatenated directly.
	 */
	private String value = "";
	/**
	 * True when this step ends the path, which makes cssPath stop climbing to the parent.
	 */
	private boolean optimized = false;

	public CSSPathUtil(String value, boolean optimized) {
		this.value = value;
		this.optimized = optimized;
	}

	public CSSPathUtil() {
	}

	@Override
	public String toString() {
		return this.value;
	}

	/**
	 * Hex form of the first code point, padded to at least two digits, so a space gives "20". Any
	 * exception is logged and yields an empty string.
	 */
	private String toHexByte(String c) {
		try {
			String hexByte = Integer.toString(c.codePointAt(0), 16);
			if (hexByte.length() == 1) {
				hexByte = "0" + hexByte;
			}
			return hexByte;
		} catch (Exception e) {
			Utils.scriptLog.stackTraceLog("CSSPathUtil", "toHexByte", "", "", "Exception: ", e);
		}
		return "";
	}

	private boolean isCSSIdentChar(String c) {
		Pattern p = Pattern.compile("[a-zA-Z0-9_-]");
		Matcher m = p.matcher(c);
		if (m.find())
			return true;

		// codePointAt accounts for large code points. Next level is
		// U+00A0 and up
		// for ranges allowed in ident names.
		if (c.codePointAt(0) >= 0xa0) {
			return true;
		}
		return false;
	}

	/**
	 * An optional leading "-", then a letter or underscore, then letters, digits, "_" or "-". So
	 * "a-1" passes, while "1a" and "-1" do not.
	 */
	private boolean isCSSIdentifier(String id) {
		Pattern p = Pattern.compile("^-?[a-zA-Z_][a-zA-Z0-9_-]*$");
		Matcher m = p.matcher(id);
		return m.find();
	}

	/**
	 * Returns "" for non-element nodes and on any exception. Even with optimized false, the path
	 * still stops at the nearest ancestor that has an id.
	 */
	public String cssPath(Element node, boolean optimized) {
		try {
			if (node.type() != NodeType.ELEMENT_NODE) {
				return "";
			}

			ArrayList<CSSPathUtil> steps = new ArrayList<CSSPathUtil>();

			Element contextNode = node;
			while (contextNode != null) {
				// The third argument is true only for the starting element, which is the only one
				// that may get a [type] attribute selector.
				CSSPathUtil step = this.cssPathStep(contextNode, optimized, contextNode.equals(node));
				if (step == null)
					break; // Error - bail out early.
				steps.add(step);
				if (step.optimized)
					break;
				// A step for an element whose parent is missing or is the document is always
				// marked final, so the loop breaks before parent() would be empty or the document.
				contextNode = (Element) contextNode.parent().filter(n -> n != null)
						.get();
			}
			// Steps were collected from the element upwards, so reversing puts the outermost
			// ancestor first, e.g. "div#main > ul > li:nth-child(2)".
			Collections.reverse(steps);
			String value = "";

			for (int i = 0; i < steps.size(); i++) {
				if (i == (steps.size() - 1))
					value += steps.get(i);
				else
					value += steps.get(i) + " > ";
			}
			value = ScriptUtilsBean.escapeStr(value);
			return value;

		} catch (Exception e) {
			Utils.scriptLog.stackTraceLog("CSSPathUtil", "cssPath", "", "", "Exception: ", e);
		}
		return "";
	}

	/**
	 * Returns null if the node is not an element or anything throws, and that null makes cssPath
	 * stop. With optimized true, a bare "#id" or the tag name of body, head or html ends the path;
	 * otherwise an id gives "tag#id".
	 */
	private CSSPathUtil cssPathStep(Element node, boolean optimized,
									boolean isTargetNode) {
		try {
			if (node.type() != NodeType.ELEMENT_NODE)
				return null;

			String id = node.attributeValue("id");
			if (optimized) {
				if (id != null && !id.trim().equals(""))
					return new CSSPathUtil(this.idSelector(id), true);
				String nodeName = node.nodeName().toLowerCase();

				if (nodeName.equals("body") || nodeName.equals("head")
						|| nodeName.equals("html"))
					return new CSSPathUtil(nodeName, true);
			}
			String nodeName = node.nodeName().toLowerCase();

			if (id != null && !id.trim().equals(""))
				return new CSSPathUtil(nodeName + this.idSelector(id),
						true);
			// A missing parent or the document as parent means this is the root element, so the
			// bare tag name ends the path.
			Node parent = node.parent().filter(n2 -> n2 != null)
					.orElse(null);
			if (parent == null || parent.type() == NodeType.DOCUMENT_NODE)
				return new CSSPathUtil(nodeName.toLowerCase(),
						true);

			// Class names carry a "$" prefix while they are compared; substring(1) removes it when
			// they are written out.
			String prefixedOwnClassNamesArray[] = prefixedElementClassNames(node);
			boolean needsClassNames = false;
			boolean needsNthChild = false;
			int ownIndex = -1;
			// Indices count element children only, as :nth-child does, and :nth-child is taken
			// from this list.
			List<Node> siblings = this.elementChildren(parent);

			// The scan stops once the own index is known and nth-child is already required,
			// because later siblings cannot change the result.
			for (int i = 0; (ownIndex == -1 || !needsNthChild) && i < siblings.size(); ++i) {
				Node sibling = siblings.get(i);

				if (sibling.equals(node)) {
					ownIndex = i;
					continue;
				} else if (needsNthChild) {
					continue;
				} else if (!sibling.nodeName().toLowerCase().equals(nodeName.toLowerCase())) {
					continue;
				}

				needsClassNames = true;
				// working copy of the own class names for this sibling only
				String ownClassNamesArray[] = prefixedOwnClassNamesArray;
				int ownClassCount = 0;
				for (String name : ownClassNamesArray) {
					++ownClassCount;
				}
				// With no own classes, any same-tag sibling already matches the bare tag, so only
				// the position can tell them apart.
				if (ownClassCount == 0) {
					needsNthChild = true;
					continue;
				}
				String siblingClassesArray[] = prefixedElementClassNames(sibling);
				// Each sibling class found among the remaining own names removes one of them. Own
				// "a b" against sibling "a" leaves "b", so classes suffice. Own "a" against
				// sibling "a b" drops the count to zero.
				for (int j = 0; j < siblingClassesArray.length; ++j) {
					String siblingClass = siblingClassesArray[j];
					List<String> remainingOwnClassNames = new ArrayList<String>(
							Arrays.asList(ownClassNamesArray));
					if (remainingOwnClassNames.indexOf(siblingClass) == -1)
						continue;

					remainingOwnClassNames.remove(siblingClass);
					ownClassNamesArray = remainingOwnClassNames
							.toArray(new String[0]);
					// Once the sibling has shown every own class, only the position tells them apart.
					if (--ownClassCount == 0) {
						needsNthChild = true;
						break;
					}
				}
			}
			String result = nodeName.toLowerCase();
			String nodeId = node.attributeValue("id");
			boolean isIdPresent = false;
			if (nodeId != null) {
				if (!nodeId.trim().equals(""))
					isIdPresent = true;
			}
			String nodeClass = node.attributeValue("class");
			boolean isClassPresent = false;
			if (nodeClass != null) {
				if (!nodeClass.trim().equals(""))
					isClassPresent = true;
			}
			String nodeType = node.attributeValue("type");
			boolean isTypePresent = false;
			if (nodeType != null) {
				if (!nodeType.trim().equals(""))
					isTypePresent = true;
			}
			// An input at the start of the path with a non-blank type and no class gets its type
			// added, e.g. input[type="text"]:nth-child(3).
			if (isTargetNode && nodeName.toLowerCase().equals("input") && isTypePresent && !isIdPresent
					&& !isClassPresent) {
				result += "[type=\"" + node.attributeValue("type")
							+ "\"]";
			}

			// Position takes precedence over classes. ownIndex counts element siblings from 0, so
			// the second element gives :nth-child(2). With no same-tag sibling, neither is added
			// and the step is just the tag name.
			if (needsNthChild) {
				result += ":nth-child(" + (ownIndex + 1) + ")";
			} else if (needsClassNames) {
				for (int i = 0; i < prefixedOwnClassNamesArray.length; ++i)
					result += "."
							+ escapeIdentifierIfNeeded(prefixedOwnClassNamesArray[i]
									.substring(1));
			}
			return new CSSPathUtil(result, false);
		} catch (Exception e) {
			Utils.scriptLog.stackTraceLog("CSSPathUtil", "cssPathStep", "", "", "Exception: ", e);
		}
		return null;
	}

	/**
	 * Copy of the children without text, comment or other non-element nodes. The i-- keeps the loop
	 * on the node that shifts into the removed slot.
	 */
	private List<Node> elementChildren(Node parent) {
		List<Node> children = new LinkedList<Node>(parent.children());
		for (int i = 0; i < children.size(); i++) {
			Node child = children.get(i);
			if (child.type() != NodeType.ELEMENT_NODE) {
				children.remove(child);
				i--;
			}
		}
		return children;
	}

	/**
	 * Splits the class attribute on runs of whitespace and prefixes each name with "$". A missing
	 * or blank attribute, or a failed cast, gives an empty array.
	 */
	private String[] prefixedElementClassNames(Node node) {
		String a[] = new String[0];
		try {
			String classAttribute = ((Element) node)
					.attributeValue("class");
			if (classAttribute == null || classAttribute.trim().equals(""))
				return a;

			String classNamesArray[] = classAttribute.split("\\s+");
			a = new String[classNamesArray.length];
			for (int i = 0; i < classNamesArray.length; ++i)
				a[i] = ("$" + classNamesArray[i]);

			return a;
		} catch (Exception e) {
			Utils.scriptLog.stackTraceLog("CSSPathUtil", "prefixedElementClassNames", "", "", "Exception: ",
					e);
		}
		return a;
	}

	private String idSelector(String id) {
		return "#" + escapeIdentifierIfNeeded(id);
	}

	/**
	 * Valid identifiers are returned unchanged. Otherwise each character that isn't an ident char
	 * is written as a backslash, its hex code and a space. The first character is also escaped
	 * when the name starts with a digit or "-". Example: "1a" gives "\31 a" and "a b" gives "a\20
	 * b". On an exception the input is returned as is.
	 */
	private String escapeIdentifierIfNeeded(String ident) {
		try {
			if (this.isCSSIdentifier(ident))
				return ident;
			boolean shouldEscapeFirst = Pattern.compile("^(?:[0-9]|-[0-9-]?)")
					.matcher(ident).find();
			int lastIndex = ident.length() - 1;
			String escaped = "";
			for (int i = 0, len = ident.length(); i < len; i++) {
				String c = ident.charAt(i) + "";
				if (!shouldEscapeFirst || i != 0) {
					if (this.isCSSIdentChar(c)) {
						escaped += c;
						continue;
					}
				}
				escaped += this.escapeAsciiChar(c, i == lastIndex);
			}
			return escaped;
		} catch (Exception e) {
			Utils.scriptLog.stackTraceLog("CSSPathUtil", "escapeIdentifierIfNeeded", "", "", "Exception: ",
					e);
		}
		return ident;
	}

	/**
	 * The trailing space ends the hex escape, so a following hex-looking character is not read as
	 * part of it; after the last character none is needed.
	 */
	private String escapeAsciiChar(String c, boolean isLast) {
		return "\\" + this.toHexByte(c) + (isLast ? "" : " ");
	}
	
    public static void main(String[] args) {
    }
}
