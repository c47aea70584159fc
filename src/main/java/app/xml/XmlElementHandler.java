/*
 * Builds a tree of SAX element handlers, each bound to one local element name. An idle handler
 * claims a start tag whose name matches. Once inside, it counts nesting depth and passes each
 * nested start tag to the active child, or else to the first child in add order that claims it.
 * End tags and character data follow the same route, so text collects in the innermost active
 * handler. When a handler's own end tag arrives at depth zero, it fires onText and then
 * onEndElement.
 */
package app.xml;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class XmlElementHandler
{
	private String elementName;
	private Attributes attributes;
	private List<XmlElementHandler> children = null;

	protected boolean inElement = false;
	/**
	 * Counts start tags opened inside this element and not yet closed; the handler's own end tag
	 * counts only when this is zero.
	 */
	private int depth = 0;
	/**
	 * Index of the child currently receiving events, or -1 when none; it is reset when that child
	 * reports its own end tag.
	 */
	private int childIndex = -1;

	public XmlElementHandler(String elementName)
	{
		this.elementName = elementName;
		this.children = new ArrayList<XmlElementHandler>();
	}

	protected final static String normalize(String s)
	{
		// Example: " x  y " becomes "x y ". The leading space goes and the double space between
		// words collapses, but trailing whitespace is kept.
		return s.replaceAll("\n", " ").replaceAll("^\\s+", "").replaceAll("\\b\\s{2,}\\b", " ").replaceAll("\r", "");
	}

	public void addChild(XmlElementHandler child)
	{
		this.children.add(child);
	}

	public final Attributes getAttributes()
	{
		return this.attributes;
	}

	public final String getText()
	{
		return this.textBuffer.toString();
	}

	public final String getElementName()
	{
		return this.elementName;
	}

	protected final Integer getIntAttribute(String attributeName)
	{
		// Attributes are looked up by an empty namespace URI and the local name, and a missing or
		// non-numeric value gives null. Before the first matching startElement, attributes is null
		// and this throws.
		int i = this.getAttributes().getIndex("", attributeName);
		if (i >= 0)
		{
			try
			{
				return Integer.parseInt(this.getAttributes().getValue(i));
			}
			catch (NumberFormatException e)
			{
				return null;
			}
		}
		return null;
	}

	protected final Long getLongAttribute(String attributeName)
	{
		int i = this.getAttributes().getIndex("", attributeName);
		if (i >= 0)
		{
			try
			{
				return Long.parseLong(this.getAttributes().getValue(i));
			}
			catch (NumberFormatException e)
			{
				return null;
			}
		}
		return null;
	}

	protected final String getStringAttribute(String attributeName)
	{
		int i = this.getAttributes().getIndex("", attributeName);
		if (i >= 0)
		{
			return this.getAttributes().getValue(i);
		}
		return null;
	}

	protected final void handleStartDocument()
	{
		this.onStartDocument();
	}

	protected final void handleEndDocument()
	{
		this.onEndDocument();
	}

	protected final Boolean getBooleanAttribute(String attributeName)
	{
		int i = this.getAttributes().getIndex("", attributeName);
		if (i >= 0)
		{
			// Boolean.parseBoolean gives true only for "true" in any case, so "yes" or "1" give
			// false; a missing attribute gives null.
			return Boolean.parseBoolean(this.getAttributes().getValue(i));
		}
		return null;
	}

	/**
	 * Each handler has its own formatters: SimpleDateFormat is not thread-safe, and requests
	 * parse their replies on their own threads at the same time.
	 */
	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	private SimpleDateFormat dateTimeZoneFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssz", Locale.getDefault());
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

	protected final Date getDateAttribute(String attributeName)
	{
		int i = this.getAttributes().getIndex("", attributeName);
		if (i >= 0)
		{
			return parseDate(getAttributes().getValue(i));
		}
		return null;
	}

	protected final Double getDoubleAttribute(String attributeName)
	{
		int i = this.getAttributes().getIndex("", attributeName);
		if (i >= 0)
		{
			try
			{
				return Double.parseDouble(this.getAttributes().getValue(i));
			}
			catch (NumberFormatException e)
			{
				return null;
			}
		}
		return null;
	}

	/**
	 * @return resulting Date or null if conversion failed.
	 */
	protected final Date parseDate(String dateTimeString)
	{
		Date value = null;
		// Exactly 25 characters selects the zoned form. Every other length tries the date-time
		// pattern, then the date-only pattern, then whole seconds since the epoch.
		int len = dateTimeString.length();
		if (len != 25)
		{
			try
			{
				value = dateTimeFormat.parse(dateTimeString);
			}
			catch (ParseException e)
			{
				try
				{
					value = dateFormat.parse(dateTimeString);
				}
				catch (ParseException e2)
				{
					try
					{
						// For example, "1000" fails both patterns and becomes 1,000,000
						// milliseconds after the epoch. A non-numeric value leaves null.
						long val = Long.parseLong(dateTimeString);
						value = new Date();
						value.setTime(val * 1000);
					}
					catch (NumberFormatException e3)
					{
					}
				}
			}
		}
		else
		{
			textBuffer.setLength(0);
			// The character at index 10 is replaced by a space, joining the 10-character date to
			// the 14 characters from index 11 so the result fits the zoned pattern.
			textBuffer.append(dateTimeString.substring(0, 10)).append(" ").append(dateTimeString.substring(11, 25));
			try
			{
				value = dateTimeZoneFormat.parse(textBuffer.toString());
			}
			catch (ParseException e)
			{
			}
		}
		// textBuffer serves as scratch space and is cleared on every path, so calling this while
		// an element is open discards the text collected so far.
		this.textBuffer.setLength(0);
		return value;
	}

	protected final boolean startElement(String namespaceURI, String localName, String qualifiedName, Attributes attributes) throws SAXException
	{
		if (!this.inElement)
		{
			// An idle handler reacts only to its own name; other tags return false, so the parent
			// offers them to the next child.
			if (this.elementName.equals(localName))
			{
				this.inElement = true;
				this.depth = 0;
				this.attributes = attributes;
				this.textBuffer.setLength(0);
				this.onStartElement();
				return true;
			}
		}
		else
		{
			this.depth++;
			if (this.childIndex >= 0)
			{
				// While a child is active, nested tags go only to it, and its answer is passed up.
				return this.children.get(this.childIndex).startElement(namespaceURI, localName, qualifiedName, attributes);
			}
			// If two children share a name, the one added earlier always wins. Tags no child
			// claims stay with this handler, and their text joins its buffer.
			for (int i = 0; i < this.children.size(); i++)
			{
				XmlElementHandler child = this.children.get(i);
				if (child.startElement(namespaceURI, localName, qualifiedName, attributes))
				{
					this.childIndex = i;
					return true;
				}
			}
		}
		return false;
	}

	protected final boolean endElement(String namespaceURI, String localName, String qualifiedName)
	{
		if (this.inElement)
		{
			// Depth is read before the decrement. With <a><b>x</b></a> and a child for b, </b>
			// lowers a's depth from 1 to 0 and goes to b, which fires onText("x") and returns
			// true, clearing childIndex. </a> then arrives at depth 0 and ends a.
			boolean nested = this.depth > 0;
			if (nested)
			{
				this.depth--;
			}
			if (this.childIndex >= 0)
			{
				if (children.get(childIndex).endElement(namespaceURI, localName, qualifiedName))
				{
					this.childIndex = -1;
				}
			}
			else if (!nested && this.elementName.equals(localName))
			{
				// onText fires once, with all text collected since the start tag, and only when
				// that text is not empty.
				if (this.getText().length() > 0)
				{
					this.onText(this.getText());
				}
				this.onEndElement();
				this.inElement = false;
				return true;
			}
		}
		return false;
	}

	protected final void characters(char[] ch, int start, int length)
	{
		if (this.inElement)
		{
			if (this.childIndex >= 0)
			{
				this.children.get(this.childIndex).characters(ch, start, length);
			}
			else
			{
				this.textBuffer.append(ch, start, length);
			}
		}
	}

	protected final void endPrefixMapping(String prefix)
	{
	}

	protected final void startPrefixMapping(String prefix, String uri)
	{
	}

	/**
	 * Shared by character collection, getText() and parseDate()'s scratch use.
	 */
	private StringBuffer textBuffer = new StringBuffer();

	public void onStartDocument()
	{
	}

	public void onEndDocument()
	{
	}

	/**
	 * onStartElement may throw SAXException, which startElement passes on to the parser.
	 */
	public void onStartElement() throws SAXException
	{
	}

	public void onEndElement()
	{
	}

	public void onText(String text)
	{
	}
}
