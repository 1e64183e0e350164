/*
 * Alert message that carries a code, message text, primary application ID and a sorted string
 * metadata map. Its body is the whole object serialized to JSON with fastjson. The static create
 * factory fills the application ID and five metadata entries from a PlatformMessage visitor. Code
 * and message are left for the caller to set through the chaining setters.
 */
package org.belverex.hccp.platform.alerting;

import com.alibaba.fastjson.JSON;

import java.util.Map;
import java.util.TreeMap;

import org.belverex.hccp.platform.common.msg.PlatformMessage;

/**
 * 常规定义的包含一定信息的警报信息
 *
 */
public class CommonAlertMessage extends AbstractAlertMessage {

    public static final String MESSAGE_TYPE = "CommonAlertMessage";

    private String code;
    private String message;
    private String primaryApplicationId;

    /**
     * TreeMap keeps the keys sorted, so metadata serializes in key order, and a null key throws.
     * The reference is never reassigned, because setMetaMap copies into it instead.
     */
    private Map<String, String> metaMap = new TreeMap<>();

    @Override
    protected String getMessageType() {

        return MESSAGE_TYPE;
    }

    public String getCode() {

        return code;
    }

    /**
     * Returns this so that setters can be chained after create.
     */
    public CommonAlertMessage setCode(String code) {

        this.code = code;
        return this;
    }

    public String getMessage() {

        return message;
    }

    public CommonAlertMessage setMessage(String message) {

        this.message = message;
        return this;
    }

    public String getPrimaryApplicationId() {

        return primaryApplicationId;
    }

    public CommonAlertMessage setPrimaryApplicationId(
            String primaryApplicationId) {

        this.primaryApplicationId = primaryApplicationId;
        return this;
    }

    public Map<String, String> getMetaMap() {

        return metaMap;
    }

    /**
     * Copies entries into the existing map, so the caller's map is not kept. A null argument
     * throws from putAll after clear has already emptied the map.
     */
    public void setMetaMap(Map<String, String> map) {

        metaMap.clear();
        metaMap.putAll(map);
    }

    public CommonAlertMessage addMetaData(String key, String value) {
        metaMap.put(key, value);
        return this;
    }

    /**
     * fastjson walks the public getters, so the body holds code, message, primaryApplicationId and
     * metaMap. The protected type and body methods are left out.
     */
    @Override
    protected String getMessageBody() {

        return JSON.toJSONString(this);
    }

    /**
     * Sets the application ID field directly and copies five values into metadata under fixed
     * keys: destination application, service ID, service code, init timestamp and trace number.
     * Code and message stay null until set.
     */
    public static CommonAlertMessage create(PlatformMessage message) {

        PlatformMessage.Visitor msgVisitor = message.visitor();
        CommonAlertMessage alertMessage = new CommonAlertMessage();
        alertMessage.primaryApplicationId = msgVisitor.getPrimaryApplicationId();
        alertMessage.addMetaData("destinationApplicationId",
                msgVisitor.getDestinationApplicationId());
        alertMessage.addMetaData("serviceId",
                msgVisitor.getDestinationServiceId());
        alertMessage.addMetaData("serviceCode",
                msgVisitor.getDestinationServiceCode());
        alertMessage.addMetaData("timestamp",
                msgVisitor.getPlatformInitTimestamp());
        alertMessage.addMetaData("traceNumber",
                msgVisitor.getPlatformTraceNo());

        return alertMessage;
    }
}
