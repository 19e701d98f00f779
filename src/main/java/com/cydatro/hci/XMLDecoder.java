/*
 * Parses with SAX while keeping a stack of frames, one per open element. startElement picks and
 * creates the element's object, characters collects its text, and endElement delivers that text
 * and hands the finished object to its parent, or records it as the root. A null component and
 * everything nested in it get placeholder frames, which create no objects and keep no children.
 * Mappings are asked in list order for each element.
 */
package com.cydatro.hci;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an XML document into XMLMarshallable objects. Each element gets the class that the first
 * mapping of the list names, or an XMLNode; setAttributes is called at its start tag, its text is
 * given in one addCharacterData call, and the parent gets it through addChild once it has ended.
 * A &lt;component type="null"/&gt; element is given to its parent as a null child.
 */
public class XMLDecoder {

  private static final String COMPONENT = "component";
  private static final String NULL_TYPE = "null";

  private final List<XMLMapping> mappings;

  public XMLDecoder(List<XMLMapping> mappings) {
    this.mappings = mappings;
  }

  /**
   * @return the object of the document element
   */
  public XMLMarshallable decode(Reader in) throws IOException, SAXException {
    SAXParserFactory factory = SAXParserFactory.newInstance();
    // Namespace awareness fills uri and localName, which the mappings receive.
    factory.setNamespaceAware(true);
    try {
      // These features turn on secure processing, reject a DOCTYPE and disable external entities,
      // so no outside content is fetched or expanded; a factory that lacks one of them fails here.
      factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      Handler handler = new Handler();
      factory.newSAXParser().parse(new InputSource(in), handler);
      // Null when the document element was itself a null component.
      return handler.root;
    } catch (ParserConfigurationException e) {
      throw new SAXException(e);
    }
  }

  /**
   * An open element: its tag, its object (null for a placeholder) and its text.
   */
  private static final class Frame {
    private final String tag;
    private final XMLMarshallable object;
    /**
     * True for a null-component placeholder and for every element inside one; such frames carry no
     * object.
     */
    private final boolean skip;
    /**
     * Collects text across several characters callbacks, since SAX may split one run of text.
     */
    private final StringBuilder text = new StringBuilder();

    private Frame(String tag, XMLMarshallable object, boolean skip) {
      this.tag = tag;
      this.object = object;
      this.skip = skip;
    }
  }

  private final class Handler extends DefaultHandler {
    private final Deque<Frame> stack = new ArrayDeque<>();
    private Locator locator;
    private XMLMarshallable root;

    @Override
    public void setDocumentLocator(Locator locator) {
      this.locator = locator;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
        throws SAXException {
      String tag = localName == null || localName.isEmpty() ? qName : localName;
      XMLAttributes atts = new XMLAttributes(attributes);
      String type = atts.getValue("type");
      // Inside a placeholder every descendant becomes a placeholder too, whatever its tag or
      // mappings.
      boolean inPlaceholder = !stack.isEmpty() && stack.peek().skip;
      if (inPlaceholder || (COMPONENT.equals(tag) && NULL_TYPE.equals(type))) {
        stack.push(new Frame(tag, null, true));
        return;
      }
      Class<?> cls = null;
      // The first non-null answer wins; if two mappings both claim a tag, the earlier one in the
      // list decides.
      for (int i = 0; cls == null && i < mappings.size(); i++) {
        cls = mappings.get(i).getClass(uri, tag, atts);
      }
      // An unmapped component is an error, while any other unmapped tag falls back to a generic
      // XMLNode.
      if (cls == null && COMPONENT.equals(tag)) {
        throw new SAXParseException("Unknown component type: " + type, locator);
      }
      try {
        // A mapped class needs a no-argument constructor and must implement XMLMarshallable; any
        // failure, including a ClassCastException, becomes a SAXParseException at the locator's
        // position.
        XMLMarshallable object = cls == null ? new XMLNode(tag)
            : (XMLMarshallable) cls.getDeclaredConstructor().newInstance();
        object.setAttributes(atts);
        stack.push(new Frame(tag, object, false));
      } catch (ReflectiveOperationException | RuntimeException e) {
        throw new SAXParseException("Cannot read <" + tag + ">: " + e, locator, e);
      }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
      if (!stack.peek().skip) {
        stack.peek().text.append(ch, start, length);
      }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
      Frame frame = stack.pop();
      try {
        // Whitespace-only text, such as indentation between children, is not passed on. Text from
        // around all the children is joined and delivered untrimmed, after every child has been
        // added.
        if (frame.object != null && !frame.text.toString().isBlank()) {
          frame.object.addCharacterData(frame.text.toString());
        }
        // The frame popped with the stack left empty is the document element.
        if (stack.isEmpty()) {
          root = frame.object;
        } else if (!stack.peek().skip) {
          stack.peek().object.addChild(frame.tag, frame.object);
        }
      } catch (RuntimeException e) {
        throw new SAXParseException("Cannot read <" + frame.tag + ">: " + e, locator, e);
      }
    }
  }
}
