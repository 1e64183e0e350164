/*
 * Turns a StAX event stream into a ProcessFlow tree by recursive descent: readFlow collects nodes,
 * a node gets one method or service element plus action groups, an action group holds conditions
 * and actions, and actions carry component invocations with their params. The looping readers are
 * called just after their start element has been consumed and pull events until their own end
 * element, so on return the shared reader sits past that element and the caller's loop resumes
 * there. Events matching no case are dropped, and the loops also stop when the stream runs out,
 * returning what was built so far.
 */
package org.belverex.hccp.platform.service;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

/**
 * Flow Definition Reader
 *
 */
final class FlowDefinitionReader {

    FlowDefinitionReader() {
    }

    /**
     * 读取流程
     *
     * @param reader
     * @param startElement
     * @return
     * @throws XMLStreamException
     */
    final ProcessFlow readFlow(XMLEventReader reader, StartElement startElement) throws XMLStreamException {
        // The flow start element was already consumed by the caller, so its attributes come from
        // startElement and the loop below reads only the flow's content.
        ProcessFlow flow = new ProcessFlow();
        setCommonFields(flow, startElement);
        FlowHolder dataHolder = new FlowHolder(flow);

        XMLEvent curEvent;
        MAIN:
        while (reader.hasNext()) {
            curEvent = reader.nextEvent();
            // Nodes are appended in document order; readNode consumes everything up to </node>, so
            // elements nested in a node never reach this loop.
            if (FlowVertex.matchesStartElement(curEvent, "node") == true) {
                ProcessNode node = readNode(reader, curEvent, dataHolder);
                flow.addStep(node);
            } else if (FlowVertex.matchesStartElement(curEvent, "path") == true) {
                // path 元素不读取
            } else if (FlowVertex.matchesEndElement(curEvent, "flow") == true) {
                // Leaving at </flow> leaves the reader just after the flow; path start tags and
                // their children simply fall through this loop unmatched.
                break MAIN;
            }
        }

        return flow;
    }

    /**
     * Read element
     *
     * @param reader
     * @param startElement
     * @param dataHolder
     * @return
     * @throws XMLStreamException
     */
    private ProcessTransition readTransition(XMLEventReader reader, XMLEvent startElement,
                                             FlowHolder dataHolder) throws XMLStreamException {
        // Fills the transition from the from, to and title attributes of the path start element,
        // then collects each nested condition until </path>.
        ProcessTransition transition = new ProcessTransition();
        transition.setFrom(FlowVertex.readAttribute(startElement, "from"));
        transition.setTo(FlowVertex.readAttribute(startElement, "to"));
        transition.setTitle(FlowVertex.readAttribute(startElement, "title"));

        XMLEvent curEvent;
        MAIN:
        while (reader.hasNext()) {
            curEvent = reader.nextEvent();
            if (FlowVertex.matchesStartElement(curEvent, "condition") == true) {
                // 处理条件
                ProcessParam param = readCondition(reader, curEvent);
                if (param != null) {
                    transition.addCondition(param);
                }
            } else if (FlowVertex.matchesEndElement(curEvent, "path") == true) {
                break MAIN;
            }
        }

        return transition;
    }

    /**
     * Read Condition
     *
     * @param reader
     * @param startElement
     * @return
     * @throws XMLStreamException
     */
    private ProcessParam readCondition(XMLEventReader reader, XMLEvent startElement) throws XMLStreamException {
        // The condition's desc attribute becomes the param name and the text inside its exp child
        // becomes the value.
        ProcessParam param = new ProcessParam();
        param.setName(FlowVertex.readAttribute(startElement, "desc"));

        // expStarted is true only between <exp> and </exp>, so whitespace or text directly inside
        // condition is never taken as the value.
        boolean expStarted = false;
        XMLEvent curEvent;
        MAIN:
        while (reader.hasNext()) {
            curEvent = reader.nextEvent();
            if (FlowVertex.matchesStartElement(curEvent, "exp")) {
                // The event after <exp> is read at once and checked below in the same pass, so for
                // <exp>x==1</exp> the text is stored right away; for <exp/> or <exp></exp> that
                // event is the end tag and the value stays unset.
                curEvent = reader.nextEvent();
                expStarted = true;
            }

            if (FlowVertex.matchesEndElement(curEvent, "exp")) {
                expStarted = false;
            } else if (expStarted && curEvent.isCharacters()) {
                // Each Characters event replaces the value, so if the parser splits the text into
                // several events only the last chunk remains.
                param.setValue(curEvent.asCharacters().getData());
            } else if (FlowVertex.matchesEndElement(curEvent, "condition")) {
                break MAIN;
            }
        }

        return param;
    }

    /**
     * 读取流程节点元素
     *
     * @param reader
     * @param startElement
     * @return
     * @throws XMLStreamException
     */
    private ProcessNode readNode(XMLEventReader reader, XMLEvent startElement, FlowHolder dataHolder) throws
            XMLStreamException {
        // Read Node
        ProcessNode node = new ProcessNode();
        node.setName(FlowVertex.readAttribute(startElement, "id"));

        XMLEvent curEvent;
        MAIN:
        while (reader.hasNext()) {
            curEvent = reader.nextEvent();
            // method and service both fill the node's single element slot, so if a node contains
            // both, the later one in document order wins.
            if (FlowVertex.matchesStartElement(curEvent, "method") == true) {
                node.setElement(readMethod(reader, curEvent));
            } else if (FlowVertex.matchesStartElement(curEvent, "service") == true) {
                node.setElement(readService(reader, curEvent));
            } else if (FlowVertex.matchesStartElement(curEvent, "action-groups") == true) {
                // Each action-groups block becomes its own group, so a node may hold several, in
                // the order they appear.
                node.addActionGroup(readActionGroups(reader, curEvent));
            } else if (FlowVertex.matchesEndElement(curEvent, "node") == true) {
                break MAIN;
            }
        }

        return node;
    }

    /**
     * 读取动作组
     *
     * @param reader
     * @param startElement
     * @return
     * @throws XMLStreamException
     */
    private ProcessGroup readActionGroups(XMLEventReader reader, XMLEvent startElement) throws XMLStreamException {
        ProcessGroup group = new ProcessGroup();
        // The phase attribute names the group; each nested action-group becomes one invocation.
        group.setName(FlowVertex.readAttribute(startElement, "phase"));

        XMLEvent curEvent;
        MAIN:
        while (reader.hasNext()) {
            curEvent = reader.nextEvent();
            if (FlowVertex.matchesStartElement(curEvent, "action-group") == true) {
                ProcessInvocation invocation = readActionGroup(reader, curEvent);
                group.addItem(invocation);
            } else if (FlowVertex.matchesEndElement(curEvent, "action-groups") == true) {
                break MAIN;
            }
        }

        return group;
    }

    /**
     * Read Action Group
     *
     * @param reader
     * @param startElement
     * @return
     * @throws XMLStreamException
     */
    private ProcessInvocation readActionGroup(XMLEventReader reader, XMLEvent startElement) throws XMLStreamException {
        ProcessInvocation invocation = new ProcessInvocation();
        // no becomes the invocation name and desc its type.
        invocation.setName(FlowVertex.readAttribute(startElement, "no"));
        invocation.setType(FlowVertex.readAttribute(startElement, "desc"));

        // Read elements
        XMLEvent curEvent;
        MAIN:
        while (reader.hasNext()) {
            curEvent = reader.nextEvent();
            // Conditions go in through addParam and actions through addRule.
            if (FlowVertex.matchesStartElement(curEvent, "condition")) {
                // Condition
                ProcessParam param = readCondition(reader, curEvent);
                if (param != null) {
                    invocation.addParam(param);
                }
            } else if (FlowVertex.matchesStartElement(curEvent, "action")) {
                 ServiceBinding binding = readAction(reader, curEvent);
                 invocation.addRule(binding);
            } else if (FlowVertex.matchesEndElement(curEvent, "action-group")) {
                break MAIN;
            }
        }

        return invocation;
    }

    /**
     * Read Action
     *
     * @param reader
     * @param startElement
     * @return
     * @throws XMLStreamException
     */
    private ServiceBinding readAction(XMLEventReader reader, XMLEvent startElement) throws XMLStreamException {
        ServiceBinding binding = new ServiceBinding();
        // no becomes the service name and desc the handler name of the binding.
        binding.setServiceName(FlowVertex.readAttribute(startElement, "no"));
        binding.setHandlerName(FlowVertex.readAttribute(startElement, "desc"));

        // Read elements
        XMLEvent curEvent;
        MAIN:
        while (reader.hasNext()) {
            curEvent = reader.nextEvent();
            // Each component-invoking replaces the handler, so with several only the last is kept.
            if (FlowVertex.matchesStartElement(curEvent, "component-invoking")) {
                // Component Invoking
                binding.setHandler(readComponentInvoke(reader, curEvent));
            } else if (FlowVertex.matchesEndElement(curEvent, "action")) {
                break MAIN;
            }
        }

        return binding;
    }

    /**
     * 读取组件
     *
     * @param reader
     * @param startElement
     * @return
     * @throws XMLStreamException
     */
    private ProcessAttributes readComponentInvoke (XMLEventReader reader, XMLEvent
            startElement) throws XMLStreamException {
        ProcessAttributes attrs = new ProcessAttributes();
        // The code attribute names the component; each nested param adds one code-to-value
        // attribute, e.g. <param code="timeout" value="30"/> puts timeout -> 30.
        attrs.setName(FlowVertex.readAttribute(startElement, "code"));

        // Read elements
        XMLEvent curEvent;
        MAIN:
        while (reader.hasNext()) {
            curEvent = reader.nextEvent();
            if (FlowVertex.matchesStartElement(curEvent, "param")) {
                // Param
            	String value = FlowVertex.readAttribute(curEvent, "value");
                attrs.putAttribute(FlowVertex.readAttribute(curEvent, "code"), value);
            } else if (FlowVertex.matchesEndElement(curEvent, "component-invoking")) {
                break MAIN;
            }
        }


        return attrs;
    }

    /**
     * 读取服务节点
     *
     * @param reader
     * @param startElement
     * @return
     * @throws XMLStreamException
     */
    private ProcessService readService(XMLEventReader reader, XMLEvent startElement) throws XMLStreamException {
        ProcessService service = new ProcessService();
        // The three attributes are copied as they are; request-mapping and response-mapping
        // children are parsed by readSetValues.
        service.setApplication(FlowVertex.readAttribute(startElement, "application"));
        service.setService(FlowVertex.readAttribute(startElement, "service"));
        service.setCode(FlowVertex.readAttribute(startElement, "code"));

        XMLEvent curEvent;
        MAIN:
        while (reader.hasNext()) {
            curEvent = reader.nextEvent();
            if (FlowVertex.matchesStartElement(curEvent, "request-mapping") == true) {
                // Passing the block's own name tells readSetValues where to stop; a second block
                // of the same kind replaces the first.
                service.setRequestMapping(readSetValues(reader, curEvent, "request-mapping"));
            } else if (FlowVertex.matchesStartElement(curEvent, "response-mapping") == true) {
                service.setResponseMapping(readSetValues(reader, curEvent, "response-mapping"));
            } else if (FlowVertex.matchesEndElement(curEvent, "service") == true) {
                break MAIN;
            }
        }

        return service;
    }

    /**
     * 读取传值列表
     *
     * @param reader
     * @param startElement
     * @return
     * @throws XMLStreamException
     */
    private ValueMapping readSetValues(XMLEventReader reader, XMLEvent startElement, String endElementName) throws
            XMLStreamException {
        ValueMapping setValues = new ValueMapping();

        XMLEvent curEvent;
        MAIN:
        while (reader.hasNext()) {
            curEvent = reader.nextEvent();
            // Each set-value maps its value attribute to its to attribute, e.g. <set-value
            // value="req.id" to="orderId"/> adds req.id -> orderId.
            if (FlowVertex.matchesStartElement(curEvent, "set-value") == true) {
                setValues.put(FlowVertex.readAttribute(curEvent, "value"), FlowVertex.readAttribute(curEvent, "to"));
            } else if (FlowVertex.matchesEndElement(curEvent, endElementName) == true) {
                // Stops at whichever end tag the caller named, so the reader resumes right after
                // that mapping block.
                break MAIN;
            }
        }

        return setValues;
    }
    /**
     * 读取方法
     *
     * @param reader
     * @param startElement
     * @return
     * @throws XMLStreamException
     */
    private ProcessMethod readMethod(XMLEventReader reader, XMLEvent startElement) throws XMLStreamException {
        ProcessMethod method = new ProcessMethod();
        // Only the name attribute of a method element is kept.
        method.setName(FlowVertex.readAttribute(startElement, "name"));

        // Its content isn't parsed here; the reader and the method start event go to
        // FlowVertex.skipToEndElement before returning.
        FlowVertex.skipToEndElement(reader, startElement, "method");

        return method;
    }

    /**
     * 设置通用字段
     *
     * @param flow
     * @param startElement
     */
    private void setCommonFields(ProcessFlow flow, StartElement startElement) {
        // The flow's application attribute becomes the label, service the code and code the
        // version, read with getAttributeValue rather than readAttribute.
        flow.setLabel(FlowVertex.getAttributeValue(startElement, "application"));
        flow.setCode(FlowVertex.getAttributeValue(startElement, "service"));
        flow.setVersion(FlowVertex.getAttributeValue(startElement, "code"));
    }
}
