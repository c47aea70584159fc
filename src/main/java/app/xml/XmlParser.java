/*
 * Adapts a namespace-aware SAX parser to one XmlElementHandler. Document, element, character and
 * prefix events are forwarded to it. Errors, warnings, ignorable whitespace, notations, processing
 * instructions and unparsed entity declarations are dropped, except fatal errors, which
 * DefaultHandler throws. setElementHandler() must be called before parse(), since every forwarded
 * event dereferences the handler.
 */
package app.xml;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class was designed to simplify use of the SAX Parser. You create an instance of this class,
 * set an element handler.
 */
public class XmlParser extends DefaultHandler
{
	SAXParser saxParser = null;
	XMLReader xmlReader = null;
	XmlElementHandler elementHandler = null;

	public XmlParser() throws ParserConfigurationException, SAXException
	{
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// Namespace awareness makes the parser fill localName, which XmlElementHandler matches on.
		spf.setNamespaceAware(true);
		this.saxParser = spf.newSAXParser();
		this.xmlReader = this.saxParser.getXMLReader();
		this.xmlReader.setContentHandler(this);
		// External entities are never loaded
		this.xmlReader.setEntityResolver(new EntityResolver()
		{
			@Override
			public InputSource resolveEntity(String publicId, String systemId)
			{
				// Every external entity resolves to an empty reader, so its references expand to
				// nothing.
				return new InputSource(new StringReader(""));
			}
		});
	}

	public void parse(Reader reader) throws IOException, SAXException
	{
		this.xmlReader.parse(new InputSource(reader));
	}

	public void characters(char[] ch, int start, int length)
	{
		this.elementHandler.characters(ch, start, length);
	}

	public void endDocument()
	{
		this.elementHandler.handleEndDocument();
	}

	public void endElement(String namespaceURI, String localName, String qualifiedName)
	{
		// The boolean result is ignored; a tag that no handler claims only affects depth counting.
		this.elementHandler.endElement(namespaceURI, localName, qualifiedName);
	}

	public void endPrefixMapping(String prefix)
	{
		this.elementHandler.endPrefixMapping(prefix);
	}

	public void error(SAXParseException exception)
	{
	}

	public void fatalError(SAXParseException exception) throws SAXException
	{
		// DefaultHandler rethrows the exception, ending the parse, whereas error() and warning()
		// swallow recoverable problems.
		super.fatalError(exception);
	}

	public void ignorableWhitespace(char ch[], int start, int length)
	{
	}

	public void notationDecl(String name, String publicId, String systemId)
	{
	}

	public void processingInstruction(String target, String data)
	{
	}

	public void startDocument()
	{
		this.elementHandler.handleStartDocument();
	}

	public void startElement(String namespaceURI, String localName, String qualifiedName, Attributes attributes) throws SAXException
	{
		// A SAXException from an onStartElement hook propagates out of parse().
		this.elementHandler.startElement(namespaceURI, localName, qualifiedName, attributes);
	}

	public void startPrefixMapping(String prefix, String uri)
	{
		this.elementHandler.startPrefixMapping(prefix, uri);
	}

	public void unparsedEntityDecl(String name, String publicId, String systemId, String notationName)
	{
	}

	public void warning(SAXParseException exception)
	{
	}

	public void parse(InputSource input) throws IOException, SAXException
	{
		this.xmlReader.parse(input);
	}

	public void setElementHandler(XmlElementHandler elementHandler)
	{
		this.elementHandler = elementHandler;
	}
}
