package org.belverex.hccp.platform.common;

import org.springframework.context.annotation.FullyQualifiedAnnotationBeanNameGenerator;

/**
 * 以类全名作为bean名称
 *
 */
public class FullyQualifiedBeanNameGenerator extends FullyQualifiedAnnotationBeanNameGenerator {

}
