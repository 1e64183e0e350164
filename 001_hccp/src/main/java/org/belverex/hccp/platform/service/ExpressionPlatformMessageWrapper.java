/*
 * Read-only adapter that lets Spring expressions navigate a PlatformMessage. It presents the
 * message as a Map from map name to WM view. WM exposes nested maps through map, and leaf values
 * as text through str or as rounded doubles through dbl. A missing name yields empty text, zero or
 * a shared empty view instead of null. containsValue and every mutating or view-returning Map
 * method throw UnsupportedOperationException. Section getters reuse views through a cache keyed by
 * the backing map, while map and get build a new view on each call.
 */
package org.belverex.hccp.platform.service;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;

import org.apache.commons.lang3.StringUtils;
import org.belverex.hccp.platform.common.PlatformStatus;
import org.belverex.hccp.platform.common.msg.PlatformMessage;

final class ExpressionPlatformMessageWrapper implements Map<String, ExpressionPlatformMessageWrapper.WM> {
	
    /**
     * View over one PlatformMessage.M. With a null backing map it answers str with empty text and
     * map with the empty view, but size, isEmpty and containsKey expect a real map.
     */
    public static class WM {

        private PlatformMessage.M backingMap = null;

		private WM() { }

		private WM(PlatformMessage.M map) {
			this.backingMap = map;
		}

		/**
		 * Returns the text only when the name holds a PlatformMessage.V; a nested map or an absent
		 * name gives empty text.
		 */
		public final String str(String name) {
			if (this.backingMap == null) {
				return "";
			}
			Optional f;
			if ((f = this.backingMap.get(name)).isPresent() && (f.get() instanceof PlatformMessage.V)) {
				return ((PlatformMessage.V) f.get()).get();
			} else {
				return "";
			}
		}

		/**
		 * Default scale is 2, so "50.005" reads as 50.01.
		 */
		public final double dbl(String name) {
			return dbl(name, 2);
		}

		/**
		 * Rounds the str text half-up as a BigDecimal before converting it, e.g. "2.345" at scale
		 * 2 gives 2.35. Blank or absent values give 0.0, and non-numeric text throws
		 * NumberFormatException.
		 */
		public final double dbl(String name, int scale) {
			str(name);
			String value = null;
			if ((value = StringUtils.trimToNull(str(name))) == null) {
				return BigDecimal.ZERO.doubleValue();
			} else {
				BigDecimal num = new BigDecimal(value);
				return num.setScale(scale, RoundingMode.HALF_UP).doubleValue();
			}
		}

		public final int size() {
			return this.backingMap.size();
		}

		public final boolean isEmpty() {
			return this.backingMap.isEmpty();
		}

		/**
		 * True when the name is present, whether it holds a value or a nested map.
		 */
		public final boolean containsKey(Object key) {
			Optional val;
			return (val = this.backingMap.get(key.toString())).isPresent();
		}

		/**
		 * Gives a new view only when the key names a nested map. Leaf values, absent keys and the
		 * empty view itself all return EMPTY_VIEW, so chains like map('a').map('b') never yield
		 * null.
		 */
		public final WM map(Object key) {
			if (this.backingMap == null) {
				return EMPTY_VIEW;
			}
			Optional val;
			if ((val = this.backingMap.get(key.toString())).isPresent() && (val.get() instanceof PlatformMessage.M)) {
				return new WM((PlatformMessage.M) val.get());
			} else {
				return EMPTY_VIEW;
			}
		}

		/**
		 * Object-key variant of str; it calls toString on the key, so a null key throws
		 * NullPointerException.
		 */
		public final String str(Object key) {
			if (this.backingMap == null) {
				return "";
			}
			Optional val;
			if ((val = this.backingMap.get(key.toString())).isPresent() && (val.get() instanceof PlatformMessage.V)) {
				return ((PlatformMessage.V) val.get()).get();
			} else {
				return "";
			}
		}

    }

	private PlatformMessage message = null;
	
	/**
	 * Per-wrapper cache from backing map to view, read only by wrap and used without locking.
	 */
	private Map<PlatformMessage.M, WM> wrapperCache = new WeakHashMap<>();
	
	/**
	 * Looks up or creates the view, so repeated section getters on one wrapper return the same WM
	 * object.
	 */
	private final WM wrap(PlatformMessage.M backingMap) {
		if (wrapperCache.containsKey(backingMap)) {
			return wrapperCache.get(backingMap);
		} else {
			WM newVal = new WM(backingMap);
			wrapperCache.put(backingMap, newVal);
			return newVal;
		}
	}
	
	/**
	 * Passing null fails in the constructor with IllegalArgumentException.
	 */
	static ExpressionPlatformMessageWrapper of(PlatformMessage message) {
		return new ExpressionPlatformMessageWrapper(message);
	}

	private ExpressionPlatformMessageWrapper(PlatformMessage message) {
		super();
		if (message == null) {
			throw new IllegalArgumentException("Wrapping a null PlatformMessage");
		}
		this.message = message;
	}

	/**
	 * Shared view with a null backing map, returned wherever a requested map is missing.
	 */
	private static final WM EMPTY_VIEW = new WM();
	
	public final WM getPrimary() {
		return wrap(this.message.visitor().getPrimary());
	}

	public final WM getPlatform() {
		return wrap(this.message.visitor().getPlatform());
	}

	public final WM getRequest() {
		return wrap(this.message.visitor().getRequest());
	}

	public final WM getResponse() {
		return wrap(this.message.visitor().getResponse());
	}

	public final WM getLocal() {
		return wrap(this.message.visitor().getLocal());
	}

	public final WM getScc() {
		return wrap(this.message.visitor().getScc());
	}

	/**
	 * Reads the Scc status code, the same code that getLocalSuccess compares.
	 */
	public final String getLocalStatusCode() {
		return this.message.visitor().getSccStatusCode();
	}

	public final String getLocalStatusMessage() {
		return this.message.visitor().getStatusMessage();
	}

	/**
	 * True only when the Scc status code equals the code of PlatformStatus.OK; StringUtils.equals
	 * turns a null code into false.
	 */
	public final boolean getLocalSuccess() {
		return StringUtils.equals(PlatformStatus.OK.code(), this.message.visitor().getSccStatusCode());
	}

	public final boolean getSuccess() {
		return StringUtils.equals(PlatformStatus.OK.code(), this.message.visitor().getPlatformStatusCode());
	}

	/**
	 * Builds a fresh WM without going through the cache. Map.get delegates here, which is what
	 * SpEL map indexing calls.
	 */
	public final WM map(String name) {
		Optional map;
		if ((map = this.message.visitor().map(name)).isPresent()) {
			return new WM((PlatformMessage.M) map.get());
		} else {
			return EMPTY_VIEW;
		}
	}

	public final boolean existFile(String fieldName) {
		return this.message.visitor().file(fieldName).isPresent();
	}

	@Override
	public int size() {
		return this.message.visitor().size();
	}

	@Override
	public boolean isEmpty() {
		return this.message.visitor().isEmpty();
	}

	@Override
	public boolean containsKey(Object key) {
		// Only map entries count as keys, which matches get; a null key throws
		// NullPointerException.
		return this.message.visitor().map(key.toString()).isPresent();
	}

	@Override
	public boolean containsValue(Object value) {
		throw new UnsupportedOperationException("containsValue()");
	}

	@Override
	public WM get(Object key) {
		return map(key.toString());
	}

	@Override
	public WM put(String key, WM value) {
		throw new UnsupportedOperationException("put()");
	}

	@Override
	public WM remove(Object key) {
		throw new UnsupportedOperationException("remove()");
	}

	@Override
	public void putAll(Map<? extends String, ? extends WM> m) {
		throw new UnsupportedOperationException("putAll()");
	}

	@Override
	public void clear() {
		throw new UnsupportedOperationException("clear()");
	}

	@Override
	public Set<String> keySet() {
		throw new UnsupportedOperationException("keySet()");
	}

	@Override
	public Collection<WM> values() {
		throw new UnsupportedOperationException("values()");
	}

	@Override
	public Set<Entry<String, WM>> entrySet() {
		throw new UnsupportedOperationException("entrySet()");
	}

}
