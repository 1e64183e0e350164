/*
 * Decodes a flow definition from raw XML bytes with a StAX event reader whose factory has DTD and
 * external entity support switched off. decode looks for the first flow-definition start tag, then
 * for the first later flow start tag whose version is exactly 1.0, and hands the reader to
 * FlowDefinitionReader to build the ProcessFlow; it returns null when no such flow is found.
 */
package org.belverex.hccp.platform.service;

import java.io.ByteArrayInputStream;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.belverex.hccp.platform.common.PlatformException;

/**
 * This is flow definition parser
 */
final class FlowParser extends MessageDecoder {

    private FlowDefinitionReader flowReader = new FlowDefinitionReader();

    private final XMLInputFactory xmlInputFactory = XMLInputFactory.newFactory();

    FlowParser() {
        super();
        // 禁止DTD及外部实体解析
        xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
        xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
    }

    /**
     * Decode
     */
    @Override
    final ProcessFlow decode(byte[] bytes) {
        XMLEventReader reader = null;
        try {
            reader = xmlInputFactory.createXMLEventReader(new ByteArrayInputStream(bytes));
            XMLEvent event;
            StartElement startElement;
            MAIN:
            while (reader.hasNext()) {
                event = reader.nextEvent();
                if (event.isStartElement()) {
                    startElement = event.asStartElement();
                    if (startElement.getName().getLocalPart().equalsIgnoreCase("flow-definition")) {
                        // 遇到flow-definition后只在其后查找flow，读完即结束
                        while (reader.hasNext()) {
                            event = reader.nextEvent();
                            if (event.isStartElement()) {
                                startElement = event.asStartElement();
                                if (startElement.getName().getLocalPart().equalsIgnoreCase("flow")) {
                                    // A flow with any other version is passed over and the scan
                                    // goes on, so the first 1.0 flow after flow-definition is
                                    // used; tag names match ignoring case.
                                    if ("1.0".equals(FlowVertex.getAttributeValue(startElement, "version"))) {
                                        return flowReader.readFlow(reader, startElement);
                                    }
                                }
                            }
                        }

                        // Without a 1.0 flow the inner loop has consumed the rest of the document,
                        // so the outer scan stops and decode returns null.
                        break MAIN;
                    }
                }
            }
        } catch (XMLStreamException ex) {
            // Malformed XML surfaces as a PlatformException carrying the parser's message; the
            // reader is closed in every case, and errors on close are dropped.
            throw new PlatformException(ex.getMessage(), ex);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (XMLStreamException ex) {
                }
            }
        }

        return null;
    }

}
