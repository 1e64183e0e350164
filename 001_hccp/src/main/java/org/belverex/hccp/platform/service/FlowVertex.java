/*
 * Graph vertex that wraps one ProcessNode and keeps an ordered list of ProcessSnapshot edges to
 * its child vertices; FlowGraph builds and walks these. It also carries static helpers for reading
 * StAX event streams: matching start and end elements by local name, reading required attributes,
 * and skipping ahead to a named end element. A missing attribute, a non-element event, or an end
 * element that never arrives raises PlatformException.
 */
package org.belverex.hccp.platform.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.apache.commons.lang3.StringUtils;
import org.belverex.hccp.platform.common.PlatformException;

class FlowVertex {

	private ProcessNode node;
	private List<ProcessSnapshot> edges;
	
	FlowVertex(final ProcessNode node) {
		this.edges = new ArrayList<ProcessSnapshot>();
		this.node = node;
	}
	
	final ProcessNode getNode() {
		return this.node;
	}
	
	final void addEdge(final ProcessSnapshot edge) {
		edges.add(edge);
	}
	
	final List<ProcessSnapshot> getEdges() {
		return Collections.unmodifiableList(this.edges);
	}
	
	final boolean hasEdges() {
		if(this.edges.size() > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Leaves both node and edges unset. Only the other constructor creates the edge list that
	 * addEdge, getEdges and hasEdges use.
	 */
	FlowVertex() {
		
	}
	
	static boolean matchesStartElement(final XMLEvent e,final String localName) {
		if(e.isStartElement()) {
			StartElement start = e.asStartElement();
			// Start names must match exactly, while matchesEndElement and skipToEndElement compare
			// names ignoring case.
			if(StringUtils.equals(start.getName().getLocalPart(), localName)) {
				return true;
			}
		 }
		return false;
	}
	
	static String readAttribute(final XMLEvent e,final String attributeName) {
		if(e.isStartElement()) {
			return getAttributeValue(e.asStartElement(),attributeName);
		} else {
			throw new PlatformException("Not a element:" + e.getEventType());
		}
	}
	
	static String getAttributeValue(final StartElement select,final String attributeName) {
		// The attribute is looked up with a namespace-less QName, so a prefixed attribute of the
		// same local name is not found.
		Attribute attr = select.getAttributeByName(new QName(attributeName));
		if(attr == null) {
			throw new PlatformException("Attribute not found:" + attributeName);
		} else {
			return attr.getValue();
		}
	}
	
	static void skipToEndElement(final XMLEventReader reader,final XMLEvent e,final String elementName) throws XMLStreamException {
		// If the given event already closes the element, nothing is read. Otherwise events are
		// consumed up to and including the first end tag with that name, so a nested element of
		// the same name ends the skip early.
		if(e != null && matchesEndElement(e,elementName)) {
			return;
		}
		while(reader.hasNext()) {
			XMLEvent event = reader.nextEvent();
			if(event.isEndElement()) {
				EndElement end = event.asEndElement();
				if(end.getName().getLocalPart().equalsIgnoreCase(elementName)) {
					return;
				}
			}	
		}
		throw new PlatformException(String.format("Expecting End Element [%s] is not found",elementName));
	}
	
	static boolean matchesEndElement(final XMLEvent event,final String elementName) {
		if(event.isEndElement()) {
			EndElement end = event.asEndElement();
			if(end.getName().getLocalPart().equalsIgnoreCase(elementName)) {
				return true;
			}
		}	
		return false;
	}
	
	static String joinKey(final String applicationId,
			final String serviceId,final String kind) {
		// For example, app1, svc2 and json give app1:svc2:json. A null part prints as null.
		return String.format("%s:%s:%s",applicationId,serviceId,kind);
	}
}
