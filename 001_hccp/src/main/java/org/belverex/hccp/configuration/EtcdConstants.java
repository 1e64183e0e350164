/*
 * Key constants shared by the etcd classes: the provider's client namespace and the /DATA prefix
 * its watch covers, which matches the prefix ConfigurationUtils puts on storage keys.
 */
package org.belverex.hccp.configuration;

import io.etcd.jetcd.ByteSequence;

import java.nio.charset.StandardCharsets;

/**
 * Etcd常量
 * 
 *
 */
final class EtcdConstants {
	static private String platformPrefix = "_PLATFORM_";
	/** 配置根 **/
	static private String configurationPath = "/HCCP/CONFIGURATION";

	/** 配置存储路径 **/
	static private String storeConfigurationPath = "/HCCP/STORE/CONFIGURATION";
	/** namespace **/
	static final ByteSequence namespace = ByteSequence.from("/HCCP/CONFIGURATION", StandardCharsets.UTF_8);
	/** 数据根 **/
	static private String dataPrefix = "/DATA";
	/** 数据根 **/
	static final ByteSequence dataPrefixKey = ByteSequence.from("/DATA", StandardCharsets.UTF_8);
	
}
