/*
 * Describes a service by name, version and description, and owns a RunFlag settings object that is
 * created with the descriptor and shared through its getter. Subclasses supply setup().
 */
package org.belverex.hccp.platform.service;

abstract class ServiceDescriptor extends AbstractStep {
    abstract void setup();

    private String name;
    final String getName3() {
        return this.name;
    }
    final void setName(String name) {
        this.name = name;
    }

    private String version;
    final String getVersion() {
        return this.version;
    }
    final void setVersion(String version) {
        this.version = version;
    }

    private String description = null;
    final String getDescription() {
        return this.description;
    }
    final void setDescription(String description) {
        this.description = description;
    }

    private RunFlag settings = new RunFlag();
    final RunFlag getSettings() {
        return this.settings;
    }
}
