/*
 * Helpers over the W3C DOM that read text or attributes of elements found by tag name, write an
 * element back out as markup, and build new elements carrying text and attributes. Lookups use
 * getElementsByTagName, so they match descendants at any depth in document order, not just direct
 * children. getIntValue builds on getTextValue, and every reader rejects a null element or tag
 * name with IllegalArgumentException.
 */
package com.gartalin.library.java.file;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

public class XMLUtils
{
	/**
	 * Returns defValue when the tag is absent, when every match is empty, or when the text is not
	 * a valid int; e.g. " 42" falls back because parseInt does not trim.
	 */
	public static Integer getIntValue(final org.w3c.dom.Element element, final String tagName, final Integer defValue)
	{
		final String strValue = getTextValue(element, tagName, null);
		try
		{
			if ((strValue != null) && (strValue.length() > 0))
			{
				return Integer.parseInt(strValue);
			}
			else
			{
				return defValue;
			}
		}
		catch (final NumberFormatException e)
		{
			return defValue;
		}
	}

	public static String getTextValue(final org.w3c.dom.Element element, final String tagName)
	{
		return getTextValue(element, tagName, null);
	}

	public static String getTextValue(final org.w3c.dom.Element element, final String tagName, final String defValue)
	{
		// Both arguments are checked up front, so null input fails with IllegalArgumentException
		// and a clear message.
		if (tagName == null)
		{
			throw new IllegalArgumentException("tagName is Null");
		}
		if (element == null)
		{
			throw new IllegalArgumentException("element is Null");
		}
		final org.w3c.dom.NodeList nl = element.getElementsByTagName(tagName);
		if ((nl != null) && (nl.getLength() > 0))
		{
			// Empty matches are skipped and the first non-empty text wins; for <a/><a>x</a> the
			// result is "x". getTextContent of an element also includes the text of all its
			// descendants.
			for (int x = 0; x < nl.getLength(); x++)
			{
				if ((nl.item(x).getTextContent() != null) && (nl.item(x).getTextContent().length() > 0))
				{
					return nl.item(x).getTextContent();
				}
			}
			return defValue;
		}
		else
		{
			return defValue;
		}
	}

	/**
	 * Empty texts are dropped, so the list can be shorter than the number of matches; with no
	 * match the result is an empty list.
	 */
	public static List<String> getTextValues(final org.w3c.dom.Element element, final String tagName)
	{
		if (tagName == null)
		{
			throw new IllegalArgumentException("tagName is Null");
		}
		if (element == null)
		{
			throw new IllegalArgumentException("element is Null");
		}
		final List<String> values = new ArrayList<String>();
		final org.w3c.dom.NodeList nl = element.getElementsByTagName(tagName);
		if ((nl != null) && (nl.getLength() > 0))
		{
			for (int idx = 0; idx < nl.getLength(); idx++)
			{
				if ((nl.item(idx).getTextContent() != null) && (nl.item(idx).getTextContent().length() > 0))
				{
					values.add(nl.item(idx).getTextContent());
				}
			}
			return values;
		}
		else
		{
			return values;
		}
	}

	public static List<Map<String, String>> getAttributes(final org.w3c.dom.Element element, final String tagName)
	{
		if (tagName == null)
		{
			throw new IllegalArgumentException("tagName is Null");
		}
		if (element == null)
		{
			throw new IllegalArgumentException("element is Null");
		}
		final List<Map<String, String>> allAttributes = new ArrayList<Map<String, String>>();
		final org.w3c.dom.NodeList nl = element.getElementsByTagName(tagName);
		if ((nl != null) && (nl.getLength() > 0))
		{
			for (int idx = 0; idx < nl.getLength(); idx++)
			{
				// Each matching element adds one map, empty if it has no attributes, so list
				// positions follow match order. The maps are HashMaps and do not keep attribute
				// order.
				final Map<String, String> attributes = new HashMap<String, String>();
				final org.w3c.dom.Element ele = (org.w3c.dom.Element) nl.item(idx);
				final NamedNodeMap attribs = ele.getAttributes();
				for (int atIdx = 0; atIdx < attribs.getLength(); atIdx++)
				{
					attributes.put(attribs.item(atIdx).getNodeName(), attribs.item(atIdx).getNodeValue());
				}
				allAttributes.add(attributes);
			}
			return allAttributes;
		}
		else
		{
			return allAttributes;
		}
	}

	/**
	 * Rebuilds markup recursively; with ContentOnly true only the children are written, without
	 * the element's own start and end tags. Attribute values and text are escaped, CDATA is copied
	 * raw inside its wrapper, and entity references become &name;. Other node types, such as
	 * comments and processing instructions, are dropped.
	 */
	public static String getElementAsString(final org.w3c.dom.Element element, final boolean ContentOnly)
	{
		final StringBuffer strBuf = new StringBuffer();
		if (!ContentOnly)
		{
			strBuf.append("<").append(element.getTagName());
			final NamedNodeMap attrs = element.getAttributes();
			for (int i = 0; i < attrs.getLength(); i++)
			{
				final org.w3c.dom.Node node = attrs.item(i);
				strBuf.append(" ").append(node.getNodeName()).append("=\"").append(escapeXml(node.getNodeValue()))
						.append("\"");
			}
			strBuf.append(">");
		}
		final org.w3c.dom.NodeList nl = element.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++)
		{
			org.w3c.dom.Node node = nl.item(i);
			if (node.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE)
			{
				final org.w3c.dom.Element elChild = (org.w3c.dom.Element) node;
				strBuf.append(getElementAsString(elChild, false));
			}
			if (node.getNodeType() == org.w3c.dom.Node.TEXT_NODE)
			{
				strBuf.append(escapeXml(node.getNodeValue()));
			}
			if (node.getNodeType() == org.w3c.dom.Node.CDATA_SECTION_NODE)
			{
				strBuf.append("<![CDATA[");
				strBuf.append(node.getNodeValue());
				strBuf.append( "]]>");
			}
			if (node.getNodeType() == org.w3c.dom.Node.ENTITY_REFERENCE_NODE)
			{
				strBuf.append( "&");
				strBuf.append(node.getNodeName());
				strBuf.append( ";");
			}
		}
		if (!ContentOnly)
		{
			strBuf.append("</").append(element.getTagName()).append(">");
		}
		// With ContentOnly true, trim removes whitespace text at the edges of the content; e.g. "
		// <b>x</b>\n" becomes "<b>x</b>".
		return strBuf.toString().trim();
	}

	private static String escapeXml(final String value)
	{
		// The ampersand must be replaced first; otherwise the & inside "&lt;" and the other
		// inserted entities would be escaped again into "&amp;lt;".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public static Element CreateElement(final String Name, final String Data, final Document document)
	{
		return CreateElement(Name, Data, null, document);
	}

	/**
	 * The element is created by the document but not attached to it, so the caller must append it.
	 * A null or empty map adds no attributes. Null Data adds no child, while "" adds an empty text
	 * node.
	 */
	public static Element CreateElement(final String Name, final String Data, final Map<String, String> Attributes,
			final Document document)
	{
		final org.w3c.dom.Element element = document.createElement(Name);
		if ((Attributes != null) && (Attributes.size() > 0))
		{
			for (final String attribName : Attributes.keySet())
			{
				element.setAttribute(attribName, Attributes.get(attribName));
			}
		}
		if (Data != null)
		{
			element.appendChild(document.createTextNode(Data));
		}
		return element;
	}

}
