/*
 * Static helpers for StAX event handling: name checks on start and end events, attribute reads
 * that throw PlatformException when missing, skipping forward to an end tag, and building
 * colon-joined keys.
 */
package org.belverex.hccp.platform.service;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.apache.commons.lang3.StringUtils;
import org.belverex.hccp.platform.common.PlatformException;

/**
 * XML Event Utilities
 *
 */
final class XmlEventUtils {

    /**
     * 判断节点是否匹配
     *
     * @param event
     * @param elementName
     * @return
     */
    static boolean isStartElementNamed(XMLEvent event, String elementName) {
        if (event.isStartElement()) {
            StartElement startElement = event.asStartElement();
            // Start names are compared case-sensitively and null-safely, unlike the end checks
            // below, which ignore case.
            return StringUtils.equals(startElement.getName().getLocalPart(), elementName);
        }

        return false;
    }

    /**
     * 获取属性值
     *
     * @param event
     * @param qname
     * @return
     */
    static String getAttributeFromEvent(XMLEvent event, String qname) {
        if (event.isStartElement()) {
            StartElement startElement = event.asStartElement();
            return getAttribute(startElement, qname);
        } else {
            // Any non-start event is rejected, with its numeric event type in the message.
            throw new PlatformException("Not a element:" + event.getEventType());
        }
    }

    /**
     * 获取属性值
     *
     * @param startElement
     * @param qname
     * @return
     */
    static String getAttribute(StartElement startElement, String qname) {
        Attribute orderIdAttr = startElement.getAttributeByName(new QName(qname));
        if (orderIdAttr == null) {
            // A missing attribute throws instead of returning null, so a returned value means the
            // attribute was present.
            throw new PlatformException("Attribute not found:" + qname);
        }

        return orderIdAttr.getValue();
    }

    /**
     * 跳过到节点元素
     *
     * @param reader
     * @param event
     * @param local
     * @throws XMLStreamException
     */
    static void skipToEndElement(XMLEventReader reader, XMLEvent event, String local) throws XMLStreamException {
        // If the given event is already the wanted end tag, nothing is consumed.
        if (event != null && isEndElementNamed(event, local)) {
            return;
        }

        XMLEvent curEvent;
        while (reader.hasNext()) {
            curEvent = reader.nextEvent();
            // Stops at the first end tag with that name, not counting nesting, so skipping from
            // the outer start of <a><a/></a> stops at the inner end; if the stream ends first a
            // PlatformException is thrown.
            if (curEvent.isEndElement()) {
                EndElement endElement = curEvent.asEndElement();
                if (endElement.getName().getLocalPart().equalsIgnoreCase(local)) {
                    return;
                }
            }
        }

        throw new PlatformException(String.format("Expecting End Element [%s] is not found", local));
    }

    /**
     * 检查是否到尾节点
     *
     * @param event
     * @param local
     * @return
     */
    static boolean isEndElementNamed(XMLEvent event, String local) {
        EndElement endElement;
        if (event.isEndElement() && ((endElement = event.asEndElement()).getName().getLocalPart()
                .equalsIgnoreCase(local))) {
            return true;
        }
        return false;
    }

    /**
     * Format key
     *
     * @param name
     * @param service
     * @param code
     * @return
     */
    static String formatKey(String name, String service, String code) {
        // Joins the parts with colons, e.g. ("app", "svc", "001") gives app:svc:001; a null part
        // prints as null.
        return String.format("%s:%s:%s", name, service, code);
    }
}
