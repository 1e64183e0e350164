/*
 * Implements a platform message as a tree of named elements: top-level maps and files keyed by
 * string code, where each map holds sub-maps, lists of maps, string values, byte arrays or files.
 * A MessageBuilder writes into the enclosing message and a MessageVisitor reads from it; both
 * reach the same maps and files fields, so a builder's writes are visible at once through the
 * visitor. The builder's well-known setters go into reserved maps such as "_PRIMARY", "_PLATFORM"
 * and "_SCC", and most of them refuse to overwrite a value already set. serialize and deserialize
 * convert the whole tree to and from the PlatformMessageProtos protobuf types, recursing through
 * nested maps and lists.
 */
package org.belverex.hccp.platform.common.msg;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.concurrent.Semaphore;

import org.apache.commons.lang3.StringUtils;
import org.belverex.hccp.platform.common.PLOG;
import org.belverex.hccp.platform.common.PlatformErrorCode;
import org.belverex.hccp.platform.common.PlatformStatus;
import org.belverex.hccp.platform.common.msg.protos.PlatformMessageProtos;
import org.belverex.hccp.platform.common.msg.protos.PlatformMessageProtos.PMB;
import org.belverex.hccp.platform.common.msg.protos.PlatformMessageProtos.PMF;
import org.belverex.hccp.platform.common.msg.protos.PlatformMessageProtos.PML;
import org.belverex.hccp.platform.common.msg.protos.PlatformMessageProtos.PMM;
import org.belverex.hccp.platform.common.msg.protos.PlatformMessageProtos.PMV;
import org.belverex.hccp.platform.common.utils.DateTimeUtils;

final class PlatformMessageImpl extends Message<PlatformMessageImpl> implements PlatformMessage {

	/**
	 * Shared base for every element kind; its private constructor keeps the element kinds as the
	 * nested classes in this file.
	 */
	static abstract class AbstractElement implements PlatformMessage.E {
		private AbstractElement() {
		}
	}

	/**
	 * Read-only placeholder map with no entries; lookups return nothing and every newX call throws
	 * UnsupportedOperationException. Because it extends MapElement with a null entries field, the
	 * inherited getters such as getValue and existsMap also find nothing, and toProtoMap turns it
	 * into an empty PMM.
	 */
	static final class EmptyMap extends MapElement implements PlatformMessage.M {
		private EmptyMap() {
		}

		@Override
		public <T extends PlatformMessage.E> Optional<T> get(String code) {
			return Optional.empty();
		}

		@Override
		public int size() {
			return 0;
		}

		@Override
		public boolean isEmpty() {
			return true;
		}

		@Override
		public PlatformMessage.M newMap(String code) {
			throw new UnsupportedOperationException("newMap in Empty Map");
		}

		@Override
		public PlatformMessage.L newList(String code) {
			throw new UnsupportedOperationException("newList in Empty Map");
		}

		@Override
		public PlatformMessage.V newValue(String code) {
			throw new UnsupportedOperationException("newValue in Empty Map");
		}

		@Override
		public PlatformMessage.F newFile(String code) {
			throw new UnsupportedOperationException("newFile in Empty Map");
		}

		@Override
		public PlatformMessage.B newBytes(String code) {
			throw new UnsupportedOperationException("newBytes in Empty Map");
		}

		@Override
		public ElementType getType() {
			return ElementType.Map;
		}

		@Override
		public Iterator<Map.Entry<String, PlatformMessage.E>> iterator() {
			return Collections.emptyIterator();
		}
	}

	/**
	 * Map node whose children are stored under their code in a TreeMap, so iteration and
	 * serialization follow sorted key order. Each code holds exactly one element, and its type is
	 * fixed by the first newX call for that code.
	 */
	static class MapElement extends AbstractElement implements PlatformMessage.M {
		/**
		 * Stays null until the first newX call, so a map that is only read allocates nothing.
		 */
		private Map<String, PlatformMessage.E> entries = null;
		/**
		 * Single-permit semaphore that guards the lazy creation of entries in ensureEntries.
		 */
		private Semaphore entriesLock = new Semaphore(1);

		@SuppressWarnings("unchecked")
		private Map<String, PlatformMessage.E> readEntries() {
			if (entries != null) {
				return entries;
			}
			return Collections.EMPTY_MAP;
		}

		/**
		 * Creates the TreeMap on first write. The check is repeated after taking the semaphore so
		 * that a thread which waited while another thread created the map reuses it instead of
		 * replacing it.
		 */
		private Map<String, PlatformMessage.E> ensureEntries() {
			if (entries != null) {
				return entries;
			}
			entriesLock.acquireUninterruptibly();
			if (entries != null) {
				return entries;
			}
			try {
				entries = new TreeMap<>();
			} finally {
				entriesLock.release();
			}
			return entries;
		}

		/**
		 * Empties the map in place but keeps the instance, so element references already handed
		 * out stay attached. Used by the builder's clearScc.
		 */
		private void clearEntries() {
			if (entries != null) {
				entries.clear();
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public <T extends PlatformMessage.E> Optional<T> get(String code) {
			PlatformMessage.E e;
			if ((e = readEntries().get(code)) == null) {
				return Optional.empty();
			}
			return Optional.of(((T) e));
		}

		@Override
		public int size() {
			if (entries != null) {
				return entries.size();
			}
			return 0;
		}

		@Override
		public boolean isEmpty() {
			if (entries != null) {
				return entries.isEmpty();
			}
			return true;
		}

		@Override
		public Iterator<Map.Entry<String, PlatformMessage.E>> iterator() {
			if (entries == null) {
				return Collections.emptyIterator();
			}
			return entries.entrySet().iterator();
		}

		@Override
		public PlatformMessage.M newMap(String code) {
			Map<String, PlatformMessage.E> map;
			if ((map = ensureEntries()).containsKey(code)) {
				PlatformMessage.E val;
				if ((val = map.get(code)) instanceof MapElement) {
					return ((MapElement) val);
				} else {
					throw new IllegalStateException(String.format("code[%s] exists but not a M", code));
				}
			}
			MapElement me = new MapElement();
			map.put(code, me);
			return me;
		}

		@Override
		public PlatformMessage.L newList(String code) {
			Map<String, PlatformMessage.E> map;
			if ((map = ensureEntries()).containsKey(code)) {
				PlatformMessage.E val;
				if ((val = map.get(code)) instanceof ListElement) {
					return ((ListElement) val);
				} else {
					throw new IllegalStateException(String.format("code[%s] exists but not a L", code));
				}
			}
			ListElement le = new ListElement();
			map.put(code, le);
			return le;
		}

		@Override
		public PlatformMessage.V newValue(String code) {
			Map<String, PlatformMessage.E> map;
			if ((map = ensureEntries()).containsKey(code)) {
				PlatformMessage.E val;
				if ((val = map.get(code)) instanceof ValueElement) {
					return ((ValueElement) val);
				} else {
					throw new IllegalStateException(String.format("code[%s] exists but not a V", code));
				}
			}
			ValueElement ve = new ValueElement();
			map.put(code, ve);
			return ve;
		}

		@Override
		public PlatformMessage.B newBytes(String code) {
			Map<String, PlatformMessage.E> map;
			if ((map = ensureEntries()).containsKey(code)) {
				PlatformMessage.E val;
				if ((val = map.get(code)) instanceof BytesElement) {
					return ((BytesElement) val);
				} else {
					throw new IllegalStateException(String.format("code[%s] exists but not a B", code));
				}
			}
			BytesElement be = new BytesElement();
			map.put(code, be);
			return be;
		}

		@Override
		public PlatformMessage.F newFile(String code) {
			Map<String, PlatformMessage.E> map;
			if ((map = ensureEntries()).containsKey(code)) {
				PlatformMessage.E val;
				if ((val = map.get(code)) instanceof FileElement) {
					return ((FileElement) val);
				} else {
					throw new IllegalStateException(String.format("code[%s] exists but not a F", code));
				}
			}
			FileElement fe = new FileElement();
			map.put(code, fe);
			return fe;
		}

		@Override
		public ElementType getType() {
			return ElementType.Map;
		}

		@Override
		public PlatformMessage.M getMap(String code) {
			PlatformMessage.E val;
			if ((val = readEntries().get(code)) == null) {
				return EMPTY_MAP;
			}
			if (val instanceof PlatformMessage.M) {
				return ((PlatformMessage.M) val);
			}
			return EMPTY_MAP;
		}

		@Override
		public boolean existsMap(String code) {
			PlatformMessage.E val;
			if ((val = readEntries().get(code)) == null) {
				return false;
			}
			if (val instanceof PlatformMessage.M) {
				return true;
			}
			return false;
		}

		@Override
		public String getValue(String code, boolean required) {
			PlatformMessage.E val;
			if ((val = readEntries().get(code)) != null && val instanceof PlatformMessage.V) {
				return ((PlatformMessage.V) val).get();
			}
			if (required) {
				throw new IllegalStateException("Value not found:" + code);
			}
			return StringUtils.EMPTY;
		}

		@Override
		public boolean existsValue(String code) {
			PlatformMessage.E val;
			if ((val = readEntries().get(code)) != null && val instanceof PlatformMessage.V) {
				return true;
			}
			return false;
		}

		@Override
		public PlatformMessage.L getList(String code) {
			PlatformMessage.E val;
			if ((val = readEntries().get(code)) == null) {
				return null;
			}
			if (val instanceof PlatformMessage.L) {
				return ((PlatformMessage.L) val);
			}
			return null;
		}

		@Override
		public boolean existsList(String code) {
			PlatformMessage.E val;
			if ((val = readEntries().get(code)) == null) {
				return false;
			}
			if (val instanceof PlatformMessage.L) {
				return true;
			}
			return false;
		}

		@Override
		public PlatformMessage.F getFile(String code) {
			PlatformMessage.E val;
			if ((val = readEntries().get(code)) == null) {
				return null;
			}
			if (val instanceof PlatformMessage.F) {
				return ((PlatformMessage.F) val);
			}
			return null;
		}

		@Override
		public boolean existsFile(String code) {
			PlatformMessage.E val;
			if ((val = readEntries().get(code)) == null) {
				return false;
			}
			if (val instanceof PlatformMessage.F) {
				return true;
			}
			return false;
		}

		@Override
		public byte[] getBytes(String code) {
			PlatformMessage.E val;
			if ((val = readEntries().get(code)) != null && val instanceof PlatformMessage.B) {
				return ((PlatformMessage.B) val).get();
			}
			return null;
		}

		@Override
		public boolean existsBytes(String code) {
			PlatformMessage.E val;
			if ((val = readEntries().get(code)) != null && val instanceof PlatformMessage.B) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Map variant that keeps newValue and newFile but throws on newMap, newList and newBytes.
	 */
	static final class PrimaryMap extends MapElement {

		@Override
		public PlatformMessage.M newMap(String code) {
			throw new UnsupportedOperationException("newMap in Primary Map");
		}

		@Override
		public PlatformMessage.L newList(String code) {
			throw new UnsupportedOperationException("newList in Primary Map");
		}

		@Override
		public PlatformMessage.B newBytes(String code) {
			throw new UnsupportedOperationException("newBytes in Primary Map");
		}
	}

	/**
	 * Ordered list of maps; items can only be appended through newMap, and the list order is kept
	 * through serialization.
	 */
	static final class ListElement extends AbstractElement implements PlatformMessage.L {
		private List<PlatformMessage.M> mapList = null;
		private Semaphore mapListLock = new Semaphore(1);

		@Override
		public List<PlatformMessage.M> maps() {
			if (mapList == null) {
				return Collections.emptyList();
			}
			return Collections.unmodifiableList(mapList);
		}

		/**
		 * Lazy creation under a single-permit semaphore, with the same repeated check as
		 * MapElement.ensureEntries.
		 */
		private List<PlatformMessage.M> ensureMapList() {
			if (mapList != null) {
				return mapList;
			}
			mapListLock.acquireUninterruptibly();
			if (mapList != null) {
				return mapList;
			}
			try {
				mapList = new ArrayList<>();
			} finally {
				mapListLock.release();
			}
			return mapList;
		}

		@Override
		public PlatformMessage.M newMap() {
			MapElement me = new MapElement();
			ensureMapList().add(me);
			return me;
		}

		@Override
		public ElementType getType() {
			return ElementType.List;
		}
	}

	/**
	 * String leaf with an optional side table of metadata. Only value is written by toProtoValue,
	 * so metadata does not survive serialize and deserialize.
	 */
	static final class ValueElement extends AbstractElement implements PlatformMessage.V {
		private String value;

		private Map<String, String> metas = null;

		@Override
		public String get() {
			return value;
		}

		@Override
		public PlatformMessage.V set(String s) {
			value = s;
			return this;
		}

		@Override
		public String toString() {
			// Unlike get(), which can return null, toString always returns a string and falls back
			// to the empty string.
			if (value != null) {
				return value;
			}
			return StringUtils.EMPTY;
		}

		@Override
		public PlatformMessage.V setMeta(String metaKey, String metaValue) {
			// The metadata map is created on the first setMeta; a repeated key replaces the
			// earlier meta value.
			if (metas == null) {
				metas = new HashMap<>();
			}
			metas.put(metaKey, metaValue);
			return this;
		}

		@Override
		public String getMeta(String metaKey) {
			if (metas == null) {
				return null;
			}
			return metas.get(metaKey);
		}

		@Override
		public ElementType getType() {
			return ElementType.Value;
		}
	}

	/**
	 * Raw byte leaf; the array reference is stored and returned as-is.
	 */
	static final class BytesElement extends AbstractElement implements PlatformMessage.B {
		private byte[] bytes;

		@Override
		public byte[] get() {
			return bytes;
		}

		@Override
		public void set(byte[] bytes) {
			this.bytes = bytes;
		}

		@Override
		public ElementType getType() {
			return ElementType.Bytes;
		}

	}

	/**
	 * File attachment: content bytes plus an encoding name that defaults to "UTF-8" until
	 * setEncoding is called. Both are carried in the PMF message.
	 */
	static final class FileElement extends AbstractElement implements PlatformMessage.F {

		private String encoding = "UTF-8";
		private byte[] bytes;

		@Override
		public String getEncoding() {
			return encoding;
		}

		@Override
		public PlatformMessage.F setEncoding(String encoding) {
			this.encoding = encoding;
			return this;
		}

		@Override
		public byte[] getBytes() {
			return bytes;
		}

		@Override
		public PlatformMessage.F setBytes(byte[] bytes) {
			this.bytes = bytes;
			return this;
		}

		@Override
		public ElementType getType() {
			return ElementType.File;
		}
	}

	/**
	 * Write side of the message. It is an inner class, so every builder writes straight into its
	 * enclosing PlatformMessageImpl and holds no state of its own.
	 */
	final class MessageBuilder implements Builder {
		private PlatformMessageImpl owner = PlatformMessageImpl.this;

		private MessageBuilder() {
		}

		@Override
		public PlatformMessage build() {
			return owner;
		}

		@Override
		public PlatformMessage.M newMap(String code) {
			MapElement me = new MapElement();
			owner.maps.put(code, me);
			return me;
		}

		@Override
		public PlatformMessage.F newFile(String code) {
			FileElement fe = new FileElement();
			if (owner.files == null) {
				owner.filesLock.acquireUninterruptibly();
				try {
					if (owner.files == null) {
						owner.files = new TreeMap<>();
					}
				} finally {
					owner.filesLock.release();
				}
			}
			owner.files.put(code, fe);
			return fe;
		}

		private Optional<PlatformMessage.M> findMap(String code) {
			return Optional.ofNullable(owner.maps.get(code));
		}

		private PlatformMessage.M getOrCreateMap(String code) {
			Optional<PlatformMessage.M> me;
			if ((me = findMap(code)).isPresent()) {
				return me.get();
			}
			MapElement _me = new MapElement();
			owner.maps.put(code, _me);
			return _me;
		}

		/**
		 * Sets the value whether or not one is present. If none exists, the value element is
		 * created through newValue.
		 */
		private void overwriteValue(PlatformMessage.M map, String code, String v) {
			Optional<PlatformMessage.V> ve;
			if ((ve = map.get(code)).isPresent()) {
				ve.get().set(v);
				return;
			}
			map.newValue(code).set(v);
		}

		/**
		 * Write-once rule behind most builder setters: a value that trims to non-empty is kept and
		 * a warning is logged, while a missing, null or blank value is replaced. For example,
		 * setPlatformTraceNo("T1") followed by setPlatformTraceNo("T2") keeps "T1", but if the
		 * stored value is "  " it becomes "T2".
		 */
		private void setValueIfUnset(PlatformMessage.M map, String code, String v) {
			Optional<PlatformMessage.V> ve;
			if ((ve = map.get(code)).isPresent()) {
				if (StringUtils.trimToNull(ve.get().get()) != null) {
					// 已有值，不能覆盖
					PLOG.dev.warn("Value has been set, can NOT overwrite{}", code);
					return;
				}
				ve.get().set(v);
			} else {
				map.newValue(code).set(v);
			}
		}

		// BEGIN PRIMARY
		private PlatformMessage.M getPrimaryMap() {
			return getOrCreateMap(PRIMARY_KEY);
		}

		@Override
		public void setPrimaryChannelType(String v) {
			setValueIfUnset(getPrimaryMap(), CHANNEL_TYPE_KEY, v);
		}

		@Override
		public void setPrimaryChannelCode(String v) {
			setValueIfUnset(getPrimaryMap(), CHANNEL_CODE_KEY, v);
		}

		@Override
		public void setPrimaryChannelName(String v) {
			setValueIfUnset(getPrimaryMap(), CHANNEL_NAME_KEY, v);
		}

		@Override
		public void setPrimaryChannelHost(String v) {
			setValueIfUnset(getPrimaryMap(), CHANNEL_HOST_KEY, v);
		}

		@Override
		public void setPrimaryChannelPort(String v) {
			setValueIfUnset(getPrimaryMap(), CHANNEL_PORT_KEY, v);
		}

		@Override
		public void setPrimaryApplicationId(String v) {
			setValueIfUnset(getPrimaryMap(), APP_ID_KEY, v);
		}

		@Override
		public void setPrimaryServiceId(String v) {
			setValueIfUnset(getPrimaryMap(), SERVICE_ID_KEY, v);
		}

		@Override
		public void setPrimaryServiceCode(String v) {
			setValueIfUnset(getPrimaryMap(), SERVICE_CODE_KEY, v);
		}
		// END PRIMARY

		// BEGIN PLATFORM
		private PlatformMessage.M getPlatformMap() {
			return getOrCreateMap(PLATFORM_KEY);
		}

		@Override
		@Deprecated
		public void setPlatformDate(String v) {
			setValueIfUnset(getPlatformMap(), DATE_KEY, v);
		}

		@Override
		public void setPlatformTraceNo(String v) {
			setValueIfUnset(getPlatformMap(), TRACE_NO_KEY, v);
		}

		@Override
		public void setPlatformInitTimestamp(String v) {
			setValueIfUnset(getPlatformMap(), INIT_TS_KEY, v);
		}

		@Override
		public void setPlatformStatus(PlatformStatus status) {
			setValueIfUnset(getPlatformMap(), STATUS_CODE_KEY, status.code());
			setValueIfUnset(getPlatformMap(), STATUS_MSG_KEY, status.message());
		}

		@Override
		public void setPlatformException(String e) {
			setValueIfUnset(getPlatformMap(), STATUS_CODE_KEY, PlatformStatus.EX.code());
			setValueIfUnset(getPlatformMap(), STATUS_MSG_KEY, e);
		}

		@Override
		public void setPlatformErrorCode(int errorCode) {
			// Stored as decimal text; the visitor parses it back with Integer.parseInt.
			setValueIfUnset(getPlatformMap(), ERROR_CODE_KEY, String.valueOf(errorCode));
		}

		@Override
		public void setPlatformInitialMessage() {
			// Stored as the string "true"; the visitor's isPlatformInitialMessage compares it
			// ignoring case.
			setValueIfUnset(getPlatformMap(), INIT_MSG_KEY, "true");
		}
		// END PLATFORM

		// BEGIN InternalScc
		private PlatformMessage.M getInternalSccMap() {
			return getOrCreateMap(INTERNAL_SCC_KEY);
		}

		@Override
		public void setSourceApplicationId(String v) {
			setValueIfUnset(getInternalSccMap(), SRC_APP_ID_KEY, v);
		}

		@Override
		public void setSourceServiceId(String v) {
			setValueIfUnset(getInternalSccMap(), SRC_SERVICE_ID_KEY, v);
		}

		@Override
		public void setSourceServiceCode(String v) {
			setValueIfUnset(getInternalSccMap(), SRC_SERVICE_CODE_KEY, v);
		}

		@Override
		public void setDestinationApplicationId(String v) {
			setValueIfUnset(getInternalSccMap(), DST_APP_ID_KEY, v);
		}

		@Override
		public void setDestinationServiceId(String v) {
			setValueIfUnset(getInternalSccMap(), DST_SERVICE_ID_KEY, v);
		}

		@Override
		public void setDestinationServiceCode(String v) {
			setValueIfUnset(getInternalSccMap(), DST_SERVICE_CODE_KEY, v);
		}
		// END InternalScc

		@Override
		public PlatformMessage.M getRequest() {
			return getOrCreateMap(REQUEST_KEY);
		}

		@Override
		public PlatformMessage.M getResponse() {
			return getOrCreateMap(RESPONSE_KEY);
		}

		@Override
		public PlatformMessage.M getLocal() {
			return getOrCreateMap(LOCAL_KEY);
		}

		@Override
		public PlatformMessage.M getScc() {
			return getOrCreateMap(SCC_KEY);
		}

		@Override
		public void setLocalTraceNo(String v) {
			setValueIfUnset(getLocal(), LOCAL_TRACE_NO_KEY, v);
		}

		@Override
		public void setSccStatus(PlatformStatus status) {
			setValueIfUnset(getScc(), STATUS_CODE_KEY, status.code());
			setValueIfUnset(getScc(), STATUS_MSG_KEY, status.message());
		}

		@Override
		public void setSccErrorCode(int errorCode) {
			setValueIfUnset(getScc(), ERROR_CODE_KEY, String.valueOf(errorCode));
		}

		@Override
		public void clearScc() {
			PlatformMessage.M me;
			if ((me = getScc()) instanceof MapElement) {
				((MapElement) me).clearEntries();
			}
		}

	}

	/**
	 * Read side of the message. Missing sections come back as EMPTY_MAP, and the accessors either
	 * return the empty string or throw, depending on whether the field is required.
	 */
	final class MessageVisitor implements Visitor {
		private PlatformMessageImpl owner = PlatformMessageImpl.this;

		private MessageVisitor() {
		}

		@Override
		public Optional<PlatformMessage.M> map(String code) {
			return Optional.ofNullable(owner.maps.get(code));
		}

		@Override
		public int size() {
			if (owner.files != null) {
				return owner.files.size() + owner.maps.size();
			} else {
				return owner.maps.size();
			}
		}

		@Override
		public boolean isEmpty() {
			if (owner.files != null) {
				return (owner.files.isEmpty() && owner.maps.isEmpty());
			} else {
				return owner.maps.isEmpty();
			}
		}

		/**
		 * Creates a top-level map and replaces any map already stored under the code.
		 */
		private PlatformMessage.M createMap(String code) {
			MapElement me = new MapElement();
			owner.maps.put(code, me);
			return me;
		}

		@Override
		public Optional<PlatformMessage.F> file(String code) {
			if (owner.files == null) {
				return Optional.empty();
			} else {
				return Optional.ofNullable(owner.files.get(code));
			}
		}

		/**
		 * Never returns null: a missing section becomes the shared EMPTY_MAP, so reads on it find
		 * nothing.
		 */
		private PlatformMessage.M getMapOrEmpty(String code) {
			Optional<PlatformMessage.M> me;
			return (me = map(code)).orElse(EMPTY_MAP);
		}

		@Override
		public String getValue(PlatformMessage.M me, String code, boolean required) {
			Optional<PlatformMessage.V> ve;
			if ((ve = me.get(code)).isPresent()) {
				return ve.get().get();
			}
			if (required) {
				throw new IllegalStateException("Value not found:" + code);
			}
			return StringUtils.EMPTY;
		}

		/**
		 * Stricter than getValue(me, code, true): a value that is present but null or empty also
		 * throws IllegalStateException. Whitespace-only text passes, because StringUtils.isEmpty
		 * does not trim.
		 */
		private String getRequiredValue(PlatformMessage.M me, String code) {
			String v;
			if (StringUtils.isEmpty(v = getValue(me, code, true))) {
				// must not empty
				throw new IllegalStateException("Value not found:" + code);
			}
			return v;
		}

		@Override
		public PlatformMessage.M getPrimary() {
			return getMapOrEmpty(PRIMARY_KEY);
		}

		@Override
		public String getPrimaryChannelType() {
			return getValue(getPrimary(), CHANNEL_TYPE_KEY, false);
		}

		@Override
		public String getPrimaryChannelCode() {
			return getValue(getPrimary(), CHANNEL_CODE_KEY, false);
		}

		@Override
		public String getPrimaryChannelName() {
			return getValue(getPrimary(), CHANNEL_NAME_KEY, false);
		}

		@Override
		public String getPrimaryChannelHost() {
			return getValue(getPrimary(), CHANNEL_HOST_KEY, false);
		}

		@Override
		public String getPrimaryChannelPort() {
			return getValue(getPrimary(), CHANNEL_PORT_KEY, false);
		}

		@Override
		public String getPrimaryApplicationId() {
			return getValue(getPrimary(), APP_ID_KEY, false);
		}

		@Override
		public String getPrimaryServiceId() {
			return getValue(getPrimary(), SERVICE_ID_KEY, false);
		}

		@Override
		public String getPrimaryServiceCode() {
			return getValue(getPrimary(), SERVICE_CODE_KEY, false);
		}

		// BEGIN Platform
		@Override
		public PlatformMessage.M getPlatform() {
			return getMapOrEmpty(PLATFORM_KEY);
		}

		@Override
		public String getPlatformDate() {
			String initTs;
			return DateTimeUtils.getDateStringFromEpochMilli(Long.parseLong((initTs = getRequiredValue(getPlatform(), INIT_TS_KEY))));
		}

		@Override
		public String getPlatformTraceNo() {
			return getRequiredValue(getPlatform(), TRACE_NO_KEY);
		}

		@Override
		public String getPlatformInitTimestamp() {
			return getRequiredValue(getPlatform(), INIT_TS_KEY);
		}

		@Override
		public String getPlatformStatusCode() {
			return getRequiredValue(getPlatform(), STATUS_CODE_KEY);
		}

		@Override
		public String getPlatformStatusMessage() {
			return getRequiredValue(getPlatform(), STATUS_MSG_KEY);
		}

		@Override
		public int getPlatformErrorCode() {
			String v;
			if ((v = StringUtils.trimToNull(getValue(getPlatform(), ERROR_CODE_KEY, false))) == null) {
				return PlatformErrorCode.Unknown;
			}
			return Integer.parseInt(v);
		}

		@Override
		public boolean isPlatformInitialMessage() {
			// False when the key is absent or holds a non-value element; otherwise only text equal
			// to "true" ignoring case, such as "TRUE", counts.
			Optional<PlatformMessage.E> ve;
			if ((ve = getPlatform().get(INIT_MSG_KEY)).isPresent() && ve.get() instanceof PlatformMessage.V) {
				return "true".equalsIgnoreCase(((PlatformMessage.V) ve.get()).get());
			}
			return false;
		}
		// END Platform

		// BEGIN InternalScc
		private PlatformMessage.M getInternalSccMap() {
			return getMapOrEmpty(INTERNAL_SCC_KEY);
		}

		@Override
		public String getSourceApplicationId() {
			return getRequiredValue(getInternalSccMap(), SRC_APP_ID_KEY);
		}

		@Override
		public String getSourceServiceId() {
			return getRequiredValue(getInternalSccMap(), SRC_SERVICE_ID_KEY);
		}

		@Override
		public String getSourceServiceCode() {
			return getRequiredValue(getInternalSccMap(), SRC_SERVICE_CODE_KEY);
		}

		@Override
		public String getDestinationApplicationId() {
			return getRequiredValue(getInternalSccMap(), DST_APP_ID_KEY);
		}

		@Override
		public String getDestinationServiceId() {
			return getRequiredValue(getInternalSccMap(), DST_SERVICE_ID_KEY);
		}

		@Override
		public String getDestinationServiceCode() {
			return getRequiredValue(getInternalSccMap(), DST_SERVICE_CODE_KEY);
		}
		// END InternalScc

		@Override
		public PlatformMessage.M getRequest() {
			return getMapOrEmpty(REQUEST_KEY);
		}

		@Override
		public PlatformMessage.M getResponse() {
			return getMapOrEmpty(RESPONSE_KEY);
		}

		@Override
		public PlatformMessage.M getLocal() {
			return getMapOrEmpty(LOCAL_KEY);
		}

		@Override
		public PlatformMessage.M getScc() {
			return getMapOrEmpty(SCC_KEY);
		}

		@Override
		public String getLocalTraceNo() {
			return getRequiredValue(getLocal(), LOCAL_TRACE_NO_KEY);
		}

		@Override
		public String getSccStatusCode() {
			return getRequiredValue(getScc(), STATUS_CODE_KEY);
		}

		@Override
		public int getSccErrorCode() {
			String v;
			if ((v = StringUtils.trimToNull(getValue(getScc(), ERROR_CODE_KEY, false))) == null) {
				return PlatformErrorCode.Unknown;
			}
			return Integer.parseInt(v);
		}

		@Override
		public String getStatusMessage() {
			return getRequiredValue(getScc(), STATUS_MSG_KEY);
		}
	}

	/**
	 * Reserved codes for the top-level sections and their fields. Field keys only need to be
	 * unique within their section.
	 */
	private static final String PRIMARY_KEY = "_PRIMARY";
	private static final String CHANNEL_TYPE_KEY = "_CHN_TYPE";
	private static final String CHANNEL_CODE_KEY = "_CHN_CODE";
	private static final String CHANNEL_NAME_KEY = "_CHN_NAME";
	private static final String CHANNEL_HOST_KEY = "_CHN_HOST";
	private static final String CHANNEL_PORT_KEY = "_CHN_PORT";
	private static final String APP_ID_KEY = "_APP_ID";
	private static final String SERVICE_ID_KEY = "_SVC_ID";
	private static final String SERVICE_CODE_KEY = "_SVC_CODE";

	private static final String PLATFORM_KEY = "_PLATFORM";
	private static final String TRACE_NO_KEY = "_TRACE_NO";
	private static final String INIT_TS_KEY = "_INIT_TS";
	private static final String DATE_KEY = "_DATE";
	private static final String STATUS_CODE_KEY = "_STATUS_CODE";
	private static final String STATUS_MSG_KEY = "_STATUS_MSG";
	private static final String ERROR_CODE_KEY = "_ERROR_CODE";
	private static final String INIT_MSG_KEY = "_INIT_MSG";

	private static final String LOCAL_KEY = "_LOCAL";
	/**
	 * Same text as TRACE_NO_KEY, but it lives in the "_LOCAL" map rather than "_PLATFORM", so the
	 * two trace numbers do not collide.
	 */
	private static final String LOCAL_TRACE_NO_KEY = "_TRACE_NO";

	private static final String SCC_KEY = "_SCC";
	private static final String INTERNAL_SCC_KEY = "_INTERNAL_SCC";
	private static final String SRC_APP_ID_KEY = "_SRC_APP_ID";
	private static final String SRC_SERVICE_ID_KEY = "_SRC_SVC_ID";
	private static final String SRC_SERVICE_CODE_KEY = "_SRC_SVC_CODE";
	private static final String DST_APP_ID_KEY = "_DST_APP_ID";
	private static final String DST_SERVICE_ID_KEY = "_DST_SVC_ID";
	private static final String DST_SERVICE_CODE_KEY = "_DST_SVC_CODE";

	private static final String REQUEST_KEY = "_REQUEST";
	private static final String RESPONSE_KEY = "_RESPONSE";

	/**
	 * Shared and stateless; every read of a missing section returns this same instance.
	 */
	private static final PlatformMessage.M EMPTY_MAP = new EmptyMap();

	/**
	 * Top-level maps keyed by code; a TreeMap, so serialize emits them in sorted key order.
	 */
	private Map<String, PlatformMessage.M> maps = new TreeMap<>();

	/**
	 * Null until the builder's newFile first runs, so every reader checks for null before using
	 * it.
	 */
	private Map<String, PlatformMessage.F> files = null;

	private Semaphore filesLock = new Semaphore(1);

	private MessageVisitor visitor = null;

	private MessageBuilder builder = null;

	/**
	 * Created on the first call and reused afterwards; it reads the live state of this message.
	 */
	@Override
	public Visitor visitor() {
		if (visitor == null) {
			visitor = new MessageVisitor();
		}
		return visitor;
	}

	@Override
	public Builder builder() {
		if (builder == null) {
			builder = new MessageBuilder();
		}
		return builder;
	}

	@Override
	public PlatformMessageImpl clone() {
		throw new UnsupportedOperationException("clone of PlatformMessage");
	}

	@Override
	public PlatformMessageImpl empty() {
		return new PlatformMessageImpl();
	}

	@Override
	public PlatformMessage cloneForConversation() {
		PlatformMessageImpl copy;
		Builder b = (copy = new PlatformMessageImpl()).builder();
		Visitor v = visitor();
		b.setPrimaryChannelType(v.getPrimaryChannelType());
		b.setPrimaryChannelCode(v.getPrimaryChannelCode());
		b.setPrimaryChannelName(v.getPrimaryChannelName());
		b.setPrimaryChannelHost(v.getPrimaryChannelHost());
		b.setPrimaryChannelPort(v.getPrimaryChannelPort());
		b.setPrimaryApplicationId(v.getPrimaryApplicationId());
		b.setPrimaryServiceId(v.getPrimaryServiceId());
		b.setPrimaryServiceCode(v.getPrimaryServiceCode());
		b.setPlatformDate(v.getPlatformDate());
		b.setPlatformTraceNo(v.getPlatformTraceNo());
		b.setPlatformInitTimestamp(v.getPlatformInitTimestamp());

		return copy;
	}

	/**
	 * Writes every top-level map and then every top-level file into one protobuf message and
	 * returns its encoded bytes.
	 */
	static byte[] serialize(PlatformMessageImpl m) {
		PlatformMessageProtos.PlatformMessage.Builder builder = PlatformMessageProtos.PlatformMessage.newBuilder();
		for (Map.Entry<String, PlatformMessage.M> me : m.maps.entrySet()) {
			builder.putMaps(me.getKey(), toProtoMap(me.getValue()));
		}
		if (m.files != null) {
			for (Map.Entry<String, PlatformMessage.F> fe : m.files.entrySet()) {
				builder.putFiles(fe.getKey(), toProtoFile(fe.getValue()));
			}
		}
		return builder.build().toByteArray();
	}

	private static PMF toProtoFile(PlatformMessage.F file) {
		// ByteString.copyFrom copies the array, so later changes to the element's bytes do not
		// affect the encoded message.
		PMF.Builder b;
		(b = PMF.newBuilder()).setData(ByteString.copyFrom(file.getBytes()));
		b.setEncoding(file.getEncoding());
		return b.build();
	}

	private static PML toProtoList(PlatformMessage.L list) {
		PML.Builder b2 = PML.newBuilder();
		for (PlatformMessage.M me : list.maps()) {
			b2.addMaps(toProtoMap(me));
		}
		return b2.build();
	}

	private static PMV toProtoValue(PlatformMessage.V value) {
		PMV.Builder b3 = PMV.newBuilder();
		String val;
		// A null value is written as the empty string, so after a round trip it reads back as ""
		// rather than null.
		if ((val = value.get()) == null) {
			val = "";
		}
		b3.setValue(val);
		return b3.build();
	}

	private static PMB toProtoBytes(PlatformMessage.B bytes) {
		PMB.Builder b4 = PMB.newBuilder();
		b4.setValue(ByteString.copyFrom(bytes.get()));
		return b4.build();
	}

	/**
	 * Recursive conversion that dispatches each child by its concrete class into the matching
	 * typed protobuf map. Any map that is not a MapElement, or a child of an unknown class, throws
	 * IllegalArgumentException. EmptyMap passes the instanceof check and produces an empty PMM.
	 */
	private static PMM toProtoMap(PlatformMessage.M me) {
		PMM.Builder b = PMM.newBuilder();
		if (me instanceof MapElement) {
			for (Map.Entry<String, PlatformMessage.E> ent : ((MapElement) me).readEntries().entrySet()) {
				Map.Entry<String, PlatformMessage.E> ee;
				PlatformMessage.E ent2;
				if ((ent2 = (ee = ent).getValue()) instanceof MapElement) {
					b.putMaps(ee.getKey(), toProtoMap((MapElement) ent2));
				} else if (ent2 instanceof FileElement) {
					b.putFiles(ee.getKey(), toProtoFile((FileElement) ent2));
				} else if (ent2 instanceof ListElement) {
					b.putLists(ee.getKey(), toProtoList((ListElement) ent2));
				} else if (ent2 instanceof ValueElement) {
					b.putValues(ee.getKey(), toProtoValue((ValueElement) ent2));
				} else if (ent2 instanceof BytesElement) {
					b.putBytes(ee.getKey(), toProtoBytes((BytesElement) ent2));
				} else {
					throw new IllegalArgumentException("unsupported type : " + ent2.getClass().getName());
				}
			}
			return b.build();
		} else {
			throw new IllegalArgumentException("not a map");
		}
	}

	private static void fromProtoFile(PMF pmf, PlatformMessage.F fe) {
		fe.setEncoding(pmf.getEncoding());
		fe.setBytes(pmf.getData().toByteArray());
	}

	private static void fromProtoList(PML pl, PlatformMessage.L le) {
		// Each protobuf map is appended through newMap, so the list keeps its serialized order.
		for (PMM ppp : pl.getMapsList()) {
			fromProtoMap(ppp, le.newMap());
		}
	}

	private static void fromProtoValue(PMV pv, PlatformMessage.V ve) {
		ve.set(pv.getValue());
	}

	private static void fromProtoBytes(PMB pb, PlatformMessage.B be) {
		be.set(pb.getValue().toByteArray());
	}

	/**
	 * Rebuilds children through the get-or-create newX methods in a fixed order: maps, lists,
	 * values, bytes, files. A key present in two of the typed protobuf maps therefore hits the
	 * type check in newX and throws IllegalStateException on the later kind.
	 */
	private static void fromProtoMap(PMM pmm, PlatformMessage.M me) {
		for (Map.Entry<String, PMM> e : pmm.getMapsMap().entrySet()) {
			PlatformMessage.M tt = me.newMap(e.getKey());
			fromProtoMap(e.getValue(), tt);
		}
		for (Map.Entry<String, PML> e : pmm.getListsMap().entrySet()) {
			PlatformMessage.L tt = me.newList(e.getKey());
			fromProtoList(e.getValue(), tt);
		}
		for (Map.Entry<String, PMV> e : pmm.getValuesMap().entrySet()) {
			PlatformMessage.V tt = me.newValue(e.getKey());
			fromProtoValue(e.getValue(), tt);
		}
		for (Map.Entry<String, PMB> e : pmm.getBytesMap().entrySet()) {
			PlatformMessage.B tt = me.newBytes(e.getKey());
			fromProtoBytes(e.getValue(), tt);
		}
		for (Map.Entry<String, PMF> e : pmm.getFilesMap().entrySet()) {
			PlatformMessage.F tt = me.newFile(e.getKey());
			fromProtoFile(e.getValue(), tt);
		}
	}

	/**
	 * Parses the bytes, then rebuilds top-level maps and files through a fresh builder. Top-level
	 * maps come back as plain MapElement instances, and value metadata is not restored because it
	 * was never written.
	 */
	static PlatformMessage deserialize(byte[] data) {
		try {
			PlatformMessageProtos.PlatformMessage m = PlatformMessageProtos.PlatformMessage.parseFrom(data);
			PlatformMessageImpl em;
			Builder b = (em = new PlatformMessageImpl()).builder();

			for (Map.Entry<String, PMM> e : m.getMapsMap().entrySet()) {
				PlatformMessage.M tt = b.newMap(e.getKey());
				fromProtoMap(e.getValue(), tt);
			}

			for (Map.Entry<String, PMF> e : m.getFilesMap().entrySet()) {
				PlatformMessage.F tt = b.newFile(e.getKey());
				fromProtoFile(e.getValue(), tt);
			}

			return em;
		} catch (InvalidProtocolBufferException e1) {
			PLOG.normal.error(e1.getMessage(), e1);
			throw new MessageException(e1.getMessage(), e1);
		}
	}
}
