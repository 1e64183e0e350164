/*
 * Flow node element describing a service call: the application, service and code attributes of a
 * service element plus its request and response value mappings.
 */
package org.belverex.hccp.platform.service;

/**
 * 类ProcessService.java的实现描述：交易
 */
final class ProcessService extends ProcessElement2 {

    private String application;
    private String service;
    private String code;
    /**
     * Either mapping stays null when the service element has no such block.
     */
    private ValueMapping requestMapping;
    private ValueMapping responseMapping;

    /**
     * Constructor
     */
    ProcessService() {}

    final String getApplication() {
        return application;
    }

    final void setApplication(String application) {
        this.application = application;
    }

    final String getService() {
        return service;
    }

    final void setService(String service) {
        this.service = service;
    }

    final String getCode() {
        return code;
    }

    final void setCode(String code) {
        this.code = code;
    }

    final ValueMapping getRequestMapping() {
        return requestMapping;
    }

    final void setRequestMapping(ValueMapping requestMapping) {
        this.requestMapping = requestMapping;
    }

    final ValueMapping getResponseMapping() {
        return responseMapping;
    }

    final void setResponseMapping(ValueMapping responseMapping) {
        this.responseMapping = responseMapping;
    }

    @Override
    public final String toString() {
        // The mappings are left out, so two services differing only in their mappings print alike.
        return "ProcessService{" + "application='" + application + '\'' +
                ", service='" + service + '\'' +
                ", code='" + code + '\'' +
                '}';
    }
}
