/*
 * Tree-structured platform message that is read through a Visitor and written through a Builder.
 * ElementType lists five element kinds: maps M hold named children, lists L hold maps, values V
 * hold strings with metas, bytes B hold raw arrays, and files F hold bytes plus an encoding. The
 * Visitor returns the primary, platform, request, response, local and scc sections as maps, and
 * the Builder returns the request, response, local and scc maps for filling. Identifiers, status,
 * error codes and trace numbers are read and set through dedicated named methods instead of
 * generic map access.
 */
package org.belverex.hccp.platform.common.msg;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.belverex.hccp.platform.common.PlatformStatus;

public interface PlatformMessage {

	Visitor visitor();

	Builder builder();

	PlatformMessage cloneForConversation();

	/**
	 * Read-side interface: every method here is a getter or lookup, and map and file lookups
	 * return Optional instead of null.
	 */
	interface Visitor {
		Optional<M> map(String name);
		int size();
		boolean isEmpty();
		Optional<PlatformMessage.F> file(String name);
		/**
		 * Reads a named value from the given map; the boolean parameter is passed through to the
		 * implementation unchanged.
		 */
		String getValue(M map, String name, boolean required);
		M getPrimary();
		String getPrimaryChannelType();
		String getPrimaryChannelCode();
		String getPrimaryChannelName();
		String getPrimaryChannelHost();
		String getPrimaryChannelPort();
		String getPrimaryApplicationId();
		String getPrimaryServiceId();
		String getPrimaryServiceCode();
		M getPlatform();
		String getPlatformDate();
		String getPlatformTraceNo();
		String getPlatformInitTimestamp();
		String getPlatformStatusCode();
		String getPlatformStatusMessage();
		int getPlatformErrorCode();
		boolean isPlatformInitialMessage();
		String getSourceApplicationId();
		String getSourceServiceId();
		String getSourceServiceCode();
		String getDestinationApplicationId();
		String getDestinationServiceId();
		String getDestinationServiceCode();
		M getRequest();
		M getResponse();
		M getLocal();
		M getScc();
		String getLocalTraceNo();
		String getSccStatusCode();
		int getSccErrorCode();
		String getStatusMessage();
	}

	/**
	 * Write-side interface: it sets fields, creates maps and files, and produces the finished
	 * message through build.
	 */
	interface Builder {
		PlatformMessage build();
		PlatformMessage.M newMap(String name);
		PlatformMessage.F newFile(String name);
		void setPrimaryChannelType(String type);
		void setPrimaryChannelCode(String code);
		void setPrimaryChannelName(String name);
		void setPrimaryChannelHost(String host);
		void setPrimaryChannelPort(String port);
		void setPrimaryApplicationId(String applicationId);
		void setPrimaryServiceId(String serviceId);
		void setPrimaryServiceCode(String serviceCode);
		@Deprecated
		void setPlatformDate(String date);
		void setPlatformTraceNo(String traceNo);
		void setPlatformInitTimestamp(String timestamp);
		/**
		 * Takes a PlatformStatus object instead of separate code and message strings, while the
		 * Visitor returns them as separate strings.
		 */
		void setPlatformStatus(PlatformStatus status);
		void setPlatformException(String message);
		void setPlatformErrorCode(int errorCode);
		void setPlatformInitialMessage();
		void setSourceApplicationId(String applicationId);
		void setSourceServiceId(String serviceId);
		void setSourceServiceCode(String serviceCode);
		void setDestinationApplicationId(String applicationId);
		void setDestinationServiceId(String serviceId);
		void setDestinationServiceCode(String serviceCode);
		M getRequest();
		M getResponse();
		M getLocal();
		M getScc();
		void setLocalTraceNo(String traceNo);
		void setSccStatus(PlatformStatus status);
		void setSccErrorCode(int errorCode);
		void clearScc();
	}

	/**
	 * File element that pairs raw bytes with an encoding name; its setters return the element, so
	 * calls chain.
	 */
	interface F extends PlatformMessage.E {
		String getEncoding();
		PlatformMessage.F setEncoding(String encoding);
		byte[] getBytes();
		PlatformMessage.F setBytes(byte[] bytes);
	}

	/**
	 * Bytes element whose set returns void, unlike the fluent setters on V and F.
	 */
	interface B extends PlatformMessage.E {
		byte[] get();
		void set(byte[] bytes);
	}

	/**
	 * String value with its own name-value metas; set and setMeta return the value, so calls
	 * chain.
	 */
	interface V extends PlatformMessage.E {
		String get();
		PlatformMessage.V set(String value);
		PlatformMessage.V setMeta(String name, String value);
		String getMeta(String name);
	}

	/**
	 * List element whose entries are always maps; newMap creates and returns the next entry.
	 */
	interface L extends PlatformMessage.E {
		List<PlatformMessage.M> maps();
		PlatformMessage.M newMap();
	}

	/**
	 * Named container from which every other element kind hangs; each kind has a creator, a getter
	 * and an exists check.
	 */
	interface M extends PlatformMessage.E {
		<T extends PlatformMessage.E> Optional<T> get(String name);
		int size();
		boolean isEmpty();
		Iterator<Map.Entry<String, PlatformMessage.E>> iterator();
		PlatformMessage.M newMap(String name);
		PlatformMessage.L newList(String name);
		PlatformMessage.V newValue(String name);
		PlatformMessage.B newBytes(String name);
		PlatformMessage.F newFile(String name);
		PlatformMessage.M getMap(String name);
		boolean existsMap(String name);
		String getValue(String name, boolean trim);
		boolean existsValue(String name);
		PlatformMessage.L getList(String name);
		boolean existsList(String name);
		PlatformMessage.F getFile(String name);
		boolean existsFile(String name);
		byte[] getBytes(String name);
		boolean existsBytes(String name);
	}

	/**
	 * Root of all element kinds; getType returns which of the five ElementType cases the element
	 * is.
	 */
	interface E {
		PlatformMessage.ElementType getType();
	}

	enum ElementType {
		Map,
		List,
		Value,
		File,
		Bytes
	}

}
