/*
 * Defines a proto3 message, MessageContext, together with its builder and parser. The message
 * carries a string-to-string map (field 1), five string fields (2 to 6) and a signed 64-bit number
 * (7). Bytes enter through the parseFrom overloads, which reach PARSER and so a private
 * constructor that reads tag after tag; values leave through writeTo, whose field-by-field
 * conditions getSerializedSize mirrors. Builder assembles new values, and buildPartial freezes
 * them by handing the builder's map to the message, so the builder must copy that map before its
 * next change. Everything relies on the outer class's static initializer, which builds the file
 * descriptor, the message and map-entry descriptors, and the reflection accessor tables.
 */
package org.belverex.hccp.platform.service.protos;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MapEntry;
import com.google.protobuf.MapField;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.WireFormat;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Map;

/**
 * Holder class with a private constructor, so it is never instantiated. Its static members carry
 * the file-level descriptor, which the nested message type looks up for reflection and for
 * map-entry handling.
 */
public final class MessageContextProtos {
    private MessageContextProtos() {
    }

    /**
     * The body is empty, so passing any registry, including one shared with other files, leaves it
     * unchanged.
     */
    public static void registerAllExtensions(
            ExtensionRegistryLite registry) {
    }

    /**
     * The cast selects the lite overload above instead of recursing into this one, so the call
     * ends there and also adds nothing.
     */
    public static void registerAllExtensions(
            ExtensionRegistry registry) {
        registerAllExtensions(
                (ExtensionRegistryLite) registry);
    }

    /**
     * Read-only view implemented by both the immutable message and its builder, so code that only
     * reads fields can accept either one.
     */
    public interface MessageContextOrBuilder extends
            // @@protoc_insertion_point(interface_extends:MessageContext)
            MessageOrBuilder {

        /**
         * <code>map&lt;string, string&gt; metas = 1;</code>
         */
        int getMetasCount();

        /**
         * <code>map&lt;string, string&gt; metas = 1;</code>
         */
        boolean containsMetas(
                String key);

        /**
         * Use {@link #getMetasMap()} instead.
         */
        @Deprecated
        Map<String, String>
        getMetas();

        /**
         * <code>map&lt;string, string&gt; metas = 1;</code>
         */
        Map<String, String>
        getMetasMap();

        /**
         * <code>map&lt;string, string&gt; metas = 1;</code>
         */

        String getMetasOrDefault(
                String key,
                String defaultValue);

        /**
         * <code>map&lt;string, string&gt; metas = 1;</code>
         */

        String getMetasOrThrow(
                String key);

        /**
         * <code>string statusCode = 2;</code>
         */
        String getStatusCode();

        /**
         * <code>string statusCode = 2;</code>
         */
        ByteString
        getStatusCodeBytes();

        /**
         * <code>string statusMessage = 3;</code>
         */
        String getStatusMessage();

        /**
         * <code>string statusMessage = 3;</code>
         */
        ByteString
        getStatusMessageBytes();

        /**
         * <code>string primaryTraceNo = 4;</code>
         */
        String getPrimaryTraceNo();

        /**
         * <code>string primaryTraceNo = 4;</code>
         */
        ByteString
        getPrimaryTraceNoBytes();

        /**
         * <code>string primaryServiceId = 5;</code>
         */
        String getPrimaryServiceId();

        /**
         * <code>string primaryServiceId = 5;</code>
         */
        ByteString
        getPrimaryServiceIdBytes();

        /**
         * <code>string repsonseTunnel = 6;</code>
         */
        String getRepsonseTunnel();

        /**
         * <code>string repsonseTunnel = 6;</code>
         */
        ByteString
        getRepsonseTunnelBytes();

        /**
         * <code>int64 primaryTimestamp = 7;</code>
         */
        long getPrimaryTimestamp();
    }

    /**
     * Protobuf type {@code MessageContext}
     */
    public static final class MessageContext extends
            GeneratedMessageV3 implements
            // @@protoc_insertion_point(message_implements:MessageContext)
            MessageContextOrBuilder {
        private static final long serialVersionUID = 0L;
        private int bitField0_;

        // Use MessageContext.newBuilder() to construct.
        private MessageContext(
                GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        /**
         * Default-state constructor, used for DEFAULT_INSTANCE and as the first step of parsing.
         * Every string field starts as the empty string rather than null, which is what the
         * getters report for a field never set. The map stays null and reads as an empty view.
         */
        private MessageContext() {
            statusCode_ = "";
            statusMessage_ = "";
            primaryTraceNo_ = "";
            primaryServiceId_ = "";
            repsonseTunnel_ = "";
        }

        /**
         * Returns the fields kept during parsing whose numbers this type does not recognise;
         * writeTo emits them again, so re-serializing keeps them.
         */
        @Override
        public final UnknownFieldSet
        getUnknownFields() {
            return this.unknownFields;
        }

        /**
         * Parsing constructor, reached only through PARSER. It reads tags until the input ends
         * (tag 0) or parseUnknownField reports a stop, stores each recognised field, and collects
         * everything else into the unknown-field set.
         */
        private MessageContext(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            // Chains to the default constructor first, so any field absent from the input keeps
            // its empty-string or zero default.
            this();
            // A null registry is rejected up front, before any byte is consumed.
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            // Bit 0 records whether metas_ has been allocated during this parse. The mutable map
            // is therefore created once, on the first map entry, and reused for every later entry.
            int mutable_bitField0_ = 0;
            UnknownFieldSet.Builder unknownFields =
                    UnknownFieldSet.newBuilder();
            try {
                boolean done = false;
                while (!done) {
                    // Each tag packs the field number and wire type as (number << 3) | type;
                    // readTag returns 0 when the input is exhausted.
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        // Any tag that no case matches lands here, wherever default sits in the
                        // switch. The field is kept in unknownFields, and a false return from
                        // parseUnknownField ends the loop.
                        default: {
                            if (!parseUnknownField(
                                    input, unknownFields,
                                    extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        }
                        // Tag 10 is field 1 with wire type 2 (1 << 3 | 2), a single
                        // length-delimited map entry. Each entry arrives as its own record, so a
                        // map with three keys makes three passes through this case.
                        case 10: {
                            if (!((mutable_bitField0_ & 0x00000001) != 0)) {
                                metas_ = MapField.newMapField(
                                        MetasDefaultEntryHolder.defaultEntry);
                                mutable_bitField0_ |= 0x00000001;
                            }
                            // The entry is read with the default entry's parser, so a key or value
                            // missing inside the record comes back as that default's empty string.
                            MapEntry<String, String>
                                    metas__ = input.readMessage(
                                    MetasDefaultEntryHolder.defaultEntry.getParserForType(),
                                    extensionRegistry);
                            // Uses put, so a key that appears twice keeps the value from the later
                            // entry.
                            metas_.getMutableMap().put(
                                    metas__.getKey(), metas__.getValue());
                            break;
                        }
                        // Tag 18 is field 2, length-delimited (2 << 3 | 2). readStringRequireUtf8
                        // throws InvalidProtocolBufferException on bytes that are not valid UTF-8,
                        // so this path stores decoded text. If the field number repeats, the later
                        // value overwrites the earlier one.
                        case 18: {
                            String s = input.readStringRequireUtf8();

                            statusCode_ = s;
                            break;
                        }
                        // Tag 26 is field 3 (3 << 3 | 2), with the same UTF-8 check and
                        // last-value-wins rule as field 2.
                        case 26: {
                            String s = input.readStringRequireUtf8();

                            statusMessage_ = s;
                            break;
                        }
                        // Tag 34 is field 4 (4 << 3 | 2).
                        case 34: {
                            String s = input.readStringRequireUtf8();

                            primaryTraceNo_ = s;
                            break;
                        }
                        // Tag 42 is field 5 (5 << 3 | 2).
                        case 42: {
                            String s = input.readStringRequireUtf8();

                            primaryServiceId_ = s;
                            break;
                        }
                        // Tag 50 is field 6 (6 << 3 | 2).
                        case 50: {
                            String s = input.readStringRequireUtf8();

                            repsonseTunnel_ = s;
                            break;
                        }
                        // Tag 56 is field 7 with wire type 0 (7 << 3 | 0), a varint read as a
                        // signed 64-bit value.
                        case 56: {

                            primaryTimestamp_ = input.readInt64();
                            break;
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // Attaches the partly filled message to the exception, so a caller such as
                // Builder.mergeFrom on a stream can still recover the fields read before the
                // failure.
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                // Plain I/O failures are wrapped into the protocol exception type this constructor
                // declares, again carrying the partial message.
                throw new InvalidProtocolBufferException(
                        e).setUnfinishedMessage(this);
            } finally {
                // Runs on success and on failure alike, so even a partial message ends up with a
                // built unknown-field set.
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        /**
         * Reads a field that the outer class's static initializer sets, so it returns the
         * descriptor once that class has loaded.
         */
        public static final Descriptors.Descriptor
        getDescriptor() {
            return MessageContextProtos.internal_static_MessageContext_descriptor;
        }

        /**
         * Reflection hook the base class uses to reach map fields by number. Field 1 is the only
         * map field; any other number throws.
         */
        @SuppressWarnings({"rawtypes"})
        @Override
        protected MapField internalGetMapField(
                int number) {
            switch (number) {
                case 1:
                    return internalGetMetas();
                default:
                    throw new RuntimeException(
                            "Invalid map field number: " + number);
            }
        }

        /**
         * The accessor table is shared. ensureFieldAccessorsInitialized binds the field-name list
         * from the static initializer to the methods of this class and Builder on first use, and
         * returns the same table afterwards.
         */
        @Override
        protected GeneratedMessageV3.FieldAccessorTable
        internalGetFieldAccessorTable() {
            return MessageContextProtos.internal_static_MessageContext_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            MessageContext.class, Builder.class);
        }

        public static final int METAS_FIELD_NUMBER = 1;

        /**
         * Holder class, so the default entry is created only when first used, after the outer
         * descriptors exist. That entry is the prototype for parsing, sizing and writing map
         * entries.
         */
        static final class MetasDefaultEntryHolder {
            private MetasDefaultEntryHolder() {
            }

            /**
             * Both key and value are typed STRING and default to the empty string.
             */
            static final MapEntry<String, String>
                    defaultEntry =
                    MapEntry
                            .<String, String>newDefaultInstance(
                                    MessageContextProtos.internal_static_MessageContext_MetasEntry_descriptor,
                                    WireFormat.FieldType.STRING,
                                    "",
                                    WireFormat.FieldType.STRING,
                                    "");
        }

        /**
         * Stays null until a map entry is parsed or a builder hands over its map. Readers go
         * through internalGetMetas instead of touching this field directly.
         */
        private MapField<String, String> metas_;

        /**
         * Returns a shared, empty map field when nothing was set, so callers never receive null
         * and an empty message allocates no map.
         */
        private MapField<String, String> internalGetMetas() {
            if (metas_ == null) {
                return MapField.emptyMapField(
                        MetasDefaultEntryHolder.defaultEntry);
            }
            return metas_;
        }

        /**
         * Counts the entries in the current map view; the count is 0 while metas_ is null.
         */
        public int getMetasCount() {
            return internalGetMetas().getMap().size();
        }

        /**
         * <code>map&lt;string, string&gt; metas = 1;</code>
         */

        public boolean containsMetas(
                String key) {
            // A null key is rejected with NullPointerException instead of being looked up; an
            // absent key simply returns false.
            if (key == null) {
                throw new NullPointerException();
            }
            return internalGetMetas().getMap().containsKey(key);
        }

        /**
         * Use {@link #getMetasMap()} instead.
         */
        @Deprecated
        public Map<String, String> getMetas() {
            // Returns exactly what getMetasMap returns.
            return getMetasMap();
        }

        /**
         * <code>map&lt;string, string&gt; metas = 1;</code>
         */

        public Map<String, String> getMetasMap() {
            // Returns the map held by the map field. For a message produced by
            // Builder.buildPartial, that field was made immutable there, so changes must go
            // through a builder.
            return internalGetMetas().getMap();
        }

        /**
         * <code>map&lt;string, string&gt; metas = 1;</code>
         */

        public String getMetasOrDefault(
                String key,
                String defaultValue) {
            // Null keys are refused, as in containsMetas.
            if (key == null) {
                throw new NullPointerException();
            }
            Map<String, String> map =
                    internalGetMetas().getMap();
            // Tests containsKey first, so a present key returns its stored value and only an
            // absent key yields defaultValue. For example, getMetasOrDefault("k", "x") on an empty
            // map returns "x".
            return map.containsKey(key) ? map.get(key) : defaultValue;
        }

        /**
         * <code>map&lt;string, string&gt; metas = 1;</code>
         */

        public String getMetasOrThrow(
                String key) {
            if (key == null) {
                throw new NullPointerException();
            }
            Map<String, String> map =
                    internalGetMetas().getMap();
            // A missing key raises IllegalArgumentException rather than returning null.
            if (!map.containsKey(key)) {
                throw new IllegalArgumentException();
            }
            return map.get(key);
        }

        public static final int STATUSCODE_FIELD_NUMBER = 2;
        /**
         * Holds either a String or a ByteString. Whichever accessor is called converts the value
         * and caches the converted form here, so repeated calls to that accessor do no further
         * conversion.
         */
        private volatile Object statusCode_;

        /**
         * <code>string statusCode = 2;</code>
         */
        public String getStatusCode() {
            // Reads the field once into a local, so the type check and the cast act on the same
            // reference.
            Object ref = statusCode_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs =
                        (ByteString) ref;
                // UTF-8 decoding runs only while the field holds bytes, and the decoded String
                // then replaces the ByteString.
                String s = bs.toStringUtf8();
                statusCode_ = s;
                return s;
            }
        }

        /**
         * <code>string statusCode = 2;</code>
         */
        public ByteString
        getStatusCodeBytes() {
            // Inverse of getStatusCode: a String is encoded to UTF-8 once and the bytes are
            // cached. writeTo and getSerializedSize call this for their emptiness checks, which
            // leaves the bytes cached for the write that follows.
            Object ref = statusCode_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                statusCode_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public static final int STATUSMESSAGE_FIELD_NUMBER = 3;
        /**
         * Uses the same String/ByteString caching scheme as statusCode_, for field 3.
         */
        private volatile Object statusMessage_;

        /**
         * <code>string statusMessage = 3;</code>
         */
        public String getStatusMessage() {
            Object ref = statusMessage_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                statusMessage_ = s;
                return s;
            }
        }

        /**
         * <code>string statusMessage = 3;</code>
         */
        public ByteString
        getStatusMessageBytes() {
            Object ref = statusMessage_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                statusMessage_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public static final int PRIMARYTRACENO_FIELD_NUMBER = 4;
        /**
         * Uses the same String/ByteString caching scheme as statusCode_, for field 4.
         */
        private volatile Object primaryTraceNo_;

        /**
         * <code>string primaryTraceNo = 4;</code>
         */
        public String getPrimaryTraceNo() {
            Object ref = primaryTraceNo_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                primaryTraceNo_ = s;
                return s;
            }
        }

        /**
         * <code>string primaryTraceNo = 4;</code>
         */
        public ByteString
        getPrimaryTraceNoBytes() {
            Object ref = primaryTraceNo_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                primaryTraceNo_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public static final int PRIMARYSERVICEID_FIELD_NUMBER = 5;
        /**
         * Uses the same String/ByteString caching scheme as statusCode_, for field 5.
         */
        private volatile Object primaryServiceId_;

        /**
         * <code>string primaryServiceId = 5;</code>
         */
        public String getPrimaryServiceId() {
            Object ref = primaryServiceId_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                primaryServiceId_ = s;
                return s;
            }
        }

        /**
         * <code>string primaryServiceId = 5;</code>
         */
        public ByteString
        getPrimaryServiceIdBytes() {
            Object ref = primaryServiceId_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                primaryServiceId_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public static final int REPSONSETUNNEL_FIELD_NUMBER = 6;
        /**
         * Uses the same String/ByteString caching scheme as statusCode_, for field 6.
         */
        private volatile Object repsonseTunnel_;

        /**
         * <code>string repsonseTunnel = 6;</code>
         */
        public String getRepsonseTunnel() {
            Object ref = repsonseTunnel_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                repsonseTunnel_ = s;
                return s;
            }
        }

        /**
         * <code>string repsonseTunnel = 6;</code>
         */
        public ByteString
        getRepsonseTunnelBytes() {
            Object ref = repsonseTunnel_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                repsonseTunnel_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public static final int PRIMARYTIMESTAMP_FIELD_NUMBER = 7;
        /**
         * Plain long field. A value of 0 means unset, and writeTo leaves it out.
         */
        private long primaryTimestamp_;

        /**
         * <code>int64 primaryTimestamp = 7;</code>
         */
        public long getPrimaryTimestamp() {
            return primaryTimestamp_;
        }

        /**
         * Cache for isInitialized: -1 means not yet computed, 1 means true and 0 means false.
         */
        private byte memoizedIsInitialized = -1;

        @Override
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized == 1) return true;
            if (isInitialized == 0) return false;

            // No field of this type is checked as required, so the test passes without inspecting
            // any field and the answer is cached as 1.
            memoizedIsInitialized = 1;
            return true;
        }

        /**
         * Emits fields in number order: map entries first, then each string only when non-empty,
         * the timestamp only when nonzero, and finally the unknown fields saved during parsing.
         * These conditions must match getSerializedSize, or a buffer sized from it would have the
         * wrong length.
         */
        @Override
        public void writeTo(CodedOutputStream output)
                throws IOException {
            // Writes one tag-1, length-delimited record per map entry, shaped by the default
            // entry; an empty map writes nothing.
            GeneratedMessageV3
                    .serializeStringMapTo(
                    output,
                    internalGetMetas(),
                    MetasDefaultEntryHolder.defaultEntry,
                    1);
            // Empty strings are omitted, so a message whose statusCode is "" serializes exactly
            // like one where it was never set.
            if (!getStatusCodeBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 2, statusCode_);
            }
            if (!getStatusMessageBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 3, statusMessage_);
            }
            if (!getPrimaryTraceNoBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 4, primaryTraceNo_);
            }
            if (!getPrimaryServiceIdBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 5, primaryServiceId_);
            }
            if (!getRepsonseTunnelBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 6, repsonseTunnel_);
            }
            // Zero is the default and is omitted. A negative value takes ten bytes, because int64
            // is written as a plain varint without zigzag encoding.
            if (primaryTimestamp_ != 0L) {
                output.writeInt64(7, primaryTimestamp_);
            }
            // Unknown fields are appended last, after all recognised fields.
            unknownFields.writeTo(output);
        }

        /**
         * The size is cached in memoizedSize, where -1 means not computed. The cached value stays
         * correct because a built message's field values do not change.
         */
        @Override
        public int getSerializedSize() {
            int size = memoizedSize;
            if (size != -1) return size;

            size = 0;
            // Builds a temporary MapEntry for each map entry purely to measure it, and
            // computeMessageSize adds the tag and length prefix. For example, key "a" and value
            // "b" give a 6-byte entry body, plus 2 bytes of tag and length, for 8 in all.
            for (Map.Entry<String, String> entry
                    : internalGetMetas().getMap().entrySet()) {
                MapEntry<String, String>
                        metas__ = MetasDefaultEntryHolder.defaultEntry.newBuilderForType()
                        .setKey(entry.getKey())
                        .setValue(entry.getValue())
                        .build();
                size += CodedOutputStream
                        .computeMessageSize(1, metas__);
            }
            // Each string adds its tag size, length prefix and UTF-8 byte count, under the same
            // conditions writeTo uses.
            if (!getStatusCodeBytes().isEmpty()) {
                size += GeneratedMessageV3.computeStringSize(2, statusCode_);
            }
            if (!getStatusMessageBytes().isEmpty()) {
                size += GeneratedMessageV3.computeStringSize(3, statusMessage_);
            }
            if (!getPrimaryTraceNoBytes().isEmpty()) {
                size += GeneratedMessageV3.computeStringSize(4, primaryTraceNo_);
            }
            if (!getPrimaryServiceIdBytes().isEmpty()) {
                size += GeneratedMessageV3.computeStringSize(5, primaryServiceId_);
            }
            if (!getRepsonseTunnelBytes().isEmpty()) {
                size += GeneratedMessageV3.computeStringSize(6, repsonseTunnel_);
            }
            // Mirrors the zero check in writeTo; computeInt64Size counts the tag plus the varint
            // bytes for the value.
            if (primaryTimestamp_ != 0L) {
                size += CodedOutputStream
                        .computeInt64Size(7, primaryTimestamp_);
            }
            // Unknown fields count toward the size, because writeTo emits them.
            size += unknownFields.getSerializedSize();
            memoizedSize = size;
            return size;
        }

        /**
         * Compares every field and also the unknown fields, so two messages parsed from inputs
         * that differ only in unrecognised fields are unequal. Objects that are not MessageContext
         * go to the base-class comparison.
         */
        @Override
        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof MessageContext)) {
                return super.equals(obj);
            }
            MessageContext other = (MessageContext) obj;

            // The map comparison is by content, not by the order in which entries were added.
            if (!internalGetMetas().equals(
                    other.internalGetMetas())) return false;
            // The string getters decode any cached bytes first, so a field held as a ByteString in
            // one message and as a String in the other still compares equal.
            if (!getStatusCode()
                    .equals(other.getStatusCode())) return false;
            if (!getStatusMessage()
                    .equals(other.getStatusMessage())) return false;
            if (!getPrimaryTraceNo()
                    .equals(other.getPrimaryTraceNo())) return false;
            if (!getPrimaryServiceId()
                    .equals(other.getPrimaryServiceId())) return false;
            if (!getRepsonseTunnel()
                    .equals(other.getRepsonseTunnel())) return false;
            if (getPrimaryTimestamp()
                    != other.getPrimaryTimestamp()) return false;
            if (!unknownFields.equals(other.unknownFields)) return false;
            return true;
        }

        /**
         * Cached in memoizedHashCode, with 0 meaning not yet computed. A message whose mixed hash
         * happens to be 0 is recomputed on every call, but it returns the same value each time.
         */
        @Override
        public int hashCode() {
            if (memoizedHashCode != 0) {
                return memoizedHashCode;
            }
            // Mixing starts at 41 and folds in the descriptor's hash. For each field it then
            // computes 37 * hash + field number, followed by 53 * hash + value hash, letting int
            // overflow wrap. Field 2, for example, adds 37 * h + 2 before the string's hash is
            // mixed in.
            int hash = 41;
            hash = (19 * hash) + getDescriptor().hashCode();
            // The map is mixed in only when non-empty, while the string and number fields are
            // always mixed, empty or not. Equal messages still agree, because both take the same
            // branch.
            if (!internalGetMetas().getMap().isEmpty()) {
                hash = (37 * hash) + 1;
                hash = (53 * hash) + internalGetMetas().hashCode();
            }
            hash = (37 * hash) + 2;
            hash = (53 * hash) + getStatusCode().hashCode();
            hash = (37 * hash) + 3;
            hash = (53 * hash) + getStatusMessage().hashCode();
            hash = (37 * hash) + 4;
            hash = (53 * hash) + getPrimaryTraceNo().hashCode();
            hash = (37 * hash) + 5;
            hash = (53 * hash) + getPrimaryServiceId().hashCode();
            hash = (37 * hash) + 6;
            hash = (53 * hash) + getRepsonseTunnel().hashCode();
            hash = (37 * hash) + 7;
            // Internal.hashLong folds the high and low 32 bits of the value into a single int.
            hash = (53 * hash) + Internal.hashLong(
                    getPrimaryTimestamp());
            // The unknown fields join the hash last, matching their part in equals.
            hash = (29 * hash) + unknownFields.hashCode();
            memoizedHashCode = hash;
            return hash;
        }

        /**
         * Every parseFrom overload hands its input to PARSER, whose parsing runs the stream
         * constructor of this class.
         */
        public static MessageContext parseFrom(
                ByteBuffer data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static MessageContext parseFrom(
                ByteBuffer data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static MessageContext parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static MessageContext parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static MessageContext parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static MessageContext parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        /**
         * The InputStream and CodedInputStream variants go through parseWithIOException, which
         * reports real I/O failures as IOException instead of wrapping them in
         * InvalidProtocolBufferException.
         */
        public static MessageContext parseFrom(InputStream input)
                throws IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input);
        }

        public static MessageContext parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input, extensionRegistry);
        }

        /**
         * The delimited form expects a varint byte length before the message and reads exactly
         * that many bytes, which lets several messages share one stream.
         */
        public static MessageContext parseDelimitedFrom(InputStream input)
                throws IOException {
            return GeneratedMessageV3
                    .parseDelimitedWithIOException(PARSER, input);
        }

        public static MessageContext parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3
                    .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static MessageContext parseFrom(
                CodedInputStream input)
                throws IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input);
        }

        public static MessageContext parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input, extensionRegistry);
        }

        /**
         * Both builder factories on an instance produce a builder of this same type.
         */
        @Override
        public Builder newBuilderForType() {
            return newBuilder();
        }

        /**
         * Every new builder starts from the default instance, which toBuilder turns into a fresh,
         * empty Builder.
         */
        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static Builder newBuilder(MessageContext prototype) {
            // Merges the prototype's non-default fields into a fresh builder. Its empty strings
            // and zero timestamp are skipped, but those equal the builder's own defaults anyway.
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        @Override
        public Builder toBuilder() {
            // The default instance has nothing to copy, so it skips the merge.
            return this == DEFAULT_INSTANCE
                    ? new Builder() : new Builder().mergeFrom(this);
        }

        @Override
        protected Builder newBuilderForType(
                BuilderParent parent) {
            // This builder is tied to a parent builder supplied by the base class, which onChanged
            // notifies when this builder changes.
            Builder builder = new Builder(parent);
            return builder;
        }

        /**
         * Protobuf type {@code MessageContext}
         */
        public static final class Builder extends
                GeneratedMessageV3.Builder<Builder> implements
                // @@protoc_insertion_point(builder_implements:MessageContext)
                MessageContextOrBuilder {
            public static final Descriptors.Descriptor
            getDescriptor() {
                return MessageContextProtos.internal_static_MessageContext_descriptor;
            }

            /**
             * Read-only map lookup for reflection; it returns the shared empty field when the
             * builder holds no map.
             */
            @SuppressWarnings({"rawtypes"})
            @Override
            protected MapField internalGetMapField(
                    int number) {
                switch (number) {
                    case 1:
                        return internalGetMetas();
                    default:
                        throw new RuntimeException(
                                "Invalid map field number: " + number);
                }
            }

            /**
             * Mutable map lookup for reflection. Going through internalGetMutableMetas means a map
             * shared with a built message is copied before it is changed.
             */
            @SuppressWarnings({"rawtypes"})
            @Override
            protected MapField internalGetMutableMapField(
                    int number) {
                switch (number) {
                    case 1:
                        return internalGetMutableMetas();
                    default:
                        throw new RuntimeException(
                                "Invalid map field number: " + number);
                }
            }

            @Override
            protected GeneratedMessageV3.FieldAccessorTable
            internalGetFieldAccessorTable() {
                return MessageContextProtos.internal_static_MessageContext_fieldAccessorTable
                        .ensureFieldAccessorsInitialized(
                                MessageContext.class, Builder.class);
            }

            // Construct using MessageContextProtos.MessageContext.newBuilder()
            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(
                    BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (MessageContext.alwaysUseFieldBuilders) {
                }
            }

            /**
             * Resets every field to its default. The map is cleared through
             * internalGetMutableMetas, so a map shared with an earlier built message is copied
             * first rather than cleared in place.
             */
            @Override
            public Builder clear() {
                super.clear();
                internalGetMutableMetas().clear();
                statusCode_ = "";

                statusMessage_ = "";

                primaryTraceNo_ = "";

                primaryServiceId_ = "";

                repsonseTunnel_ = "";

                primaryTimestamp_ = 0L;

                return this;
            }

            @Override
            public Descriptors.Descriptor
            getDescriptorForType() {
                return MessageContextProtos.internal_static_MessageContext_descriptor;
            }

            @Override
            public MessageContext getDefaultInstanceForType() {
                return MessageContext.getDefaultInstance();
            }

            /**
             * The freshly built message starts with its isInitialized cache at -1, so that check
             * returns true and build yields the same message as buildPartial.
             */
            @Override
            public MessageContext build() {
                MessageContext result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            @Override
            public MessageContext buildPartial() {
                // The constructor that takes this builder picks up its unknown fields through the
                // base class; the remaining fields are copied by hand below.
                MessageContext result = new MessageContext(this);
                // Hands the builder's map field to the message instead of copying it, then freezes
                // it. The builder keeps the same reference, so its next change must go through
                // internalGetMutableMetas, which copies a frozen map first; without that copy, the
                // built message would change under its users.
                result.metas_ = internalGetMetas();
                result.metas_.makeImmutable();
                // String fields are shared as they are, whether they hold a String or a
                // ByteString; both types are immutable.
                result.statusCode_ = statusCode_;
                result.statusMessage_ = statusMessage_;
                result.primaryTraceNo_ = primaryTraceNo_;
                result.primaryServiceId_ = primaryServiceId_;
                result.repsonseTunnel_ = repsonseTunnel_;
                result.primaryTimestamp_ = primaryTimestamp_;
                result.bitField0_ = 0;
                // onBuilt marks the builder clean, so that its next change notifies a parent
                // builder again.
                onBuilt();
                return result;
            }

            /**
             * The overrides from clone through addRepeatedField only narrow the return type to
             * Builder, and each delegates unchanged to the base class.
             */
            @Override
            public Builder clone() {
                return super.clone();
            }

            @Override
            public Builder setField(
                    Descriptors.FieldDescriptor field,
                    Object value) {
                return super.setField(field, value);
            }

            @Override
            public Builder clearField(
                    Descriptors.FieldDescriptor field) {
                return super.clearField(field);
            }

            @Override
            public Builder clearOneof(
                    Descriptors.OneofDescriptor oneof) {
                return super.clearOneof(oneof);
            }

            @Override
            public Builder setRepeatedField(
                    Descriptors.FieldDescriptor field,
                    int index, Object value) {
                return super.setRepeatedField(field, index, value);
            }

            @Override
            public Builder addRepeatedField(
                    Descriptors.FieldDescriptor field,
                    Object value) {
                return super.addRepeatedField(field, value);
            }

            @Override
            public Builder mergeFrom(Message other) {
                // A message of this exact type takes the typed, field-by-field merge below; any
                // other message goes through the base class's reflective merge.
                if (other instanceof MessageContext) {
                    return mergeFrom((MessageContext) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public Builder mergeFrom(MessageContext other) {
                // Merging the default instance changes nothing. Otherwise, map entries are added
                // with the other message's values replacing equal keys. Each string or the
                // timestamp replaces this builder's value only when it is non-empty or nonzero in
                // other. A merge therefore cannot clear a field: a builder holding statusCode "A",
                // merged with a message whose statusCode is "", still holds "A".
                if (other == MessageContext.getDefaultInstance()) {
                    return this;
                }
                internalGetMutableMetas().mergeFrom(
                        other.internalGetMetas());
                if (!other.getStatusCode().isEmpty()) {
                    // Copies the raw field rather than the decoded String, so bytes that were
                    // never decoded stay undecoded.
                    statusCode_ = other.statusCode_;
                    onChanged();
                }
                if (!other.getStatusMessage().isEmpty()) {
                    statusMessage_ = other.statusMessage_;
                    onChanged();
                }
                if (!other.getPrimaryTraceNo().isEmpty()) {
                    primaryTraceNo_ = other.primaryTraceNo_;
                    onChanged();
                }
                if (!other.getPrimaryServiceId().isEmpty()) {
                    primaryServiceId_ = other.primaryServiceId_;
                    onChanged();
                }
                if (!other.getRepsonseTunnel().isEmpty()) {
                    repsonseTunnel_ = other.repsonseTunnel_;
                    onChanged();
                }
                // Goes through setPrimaryTimestamp, which also reports the change, instead of
                // assigning the field directly.
                if (other.getPrimaryTimestamp() != 0L) {
                    setPrimaryTimestamp(other.getPrimaryTimestamp());
                }
                // Unknown fields are merged as well, keeping any that the other message carried.
                this.mergeUnknownFields(other.unknownFields);
                // A final change notification is sent even when no field above differed.
                onChanged();
                return this;
            }

            /**
             * No field of this type is checked as required, so a builder always counts as
             * complete.
             */
            @Override
            public final boolean isInitialized() {
                return true;
            }

            /**
             * Parses a whole message from the stream and merges it in. If parsing fails, the
             * finally block still merges the fields read so far before the exception propagates,
             * so this builder may be partly updated on error.
             */
            @Override
            public Builder mergeFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                MessageContext parsedMessage = null;
                try {
                    parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage
                            = (MessageContext) e.getUnfinishedMessage();
                    // unwrapIOException rethrows an underlying IOException as itself rather than
                    // in wrapped form.
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            private int bitField0_;

            /**
             * Null until first written. It may be the very object a built message holds, in which
             * case it is frozen.
             */
            private MapField<String, String> metas_;

            private MapField<String, String>
            internalGetMetas() {
                if (metas_ == null) {
                    return MapField.emptyMapField(
                            MetasDefaultEntryHolder.defaultEntry);
                }
                return metas_;
            }

            /**
             * Reports the change before returning the map. A null map is allocated here, and a
             * frozen one is copied, which gives copy-on-write against messages already built from
             * this builder.
             */
            private MapField<String, String>
            internalGetMutableMetas() {
                onChanged();
                ;
                if (metas_ == null) {
                    metas_ = MapField.newMapField(
                            MetasDefaultEntryHolder.defaultEntry);
                }
                // isMutable turns false once buildPartial has frozen the map; copying at that
                // point leaves the built message unchanged.
                if (!metas_.isMutable()) {
                    metas_ = metas_.copy();
                }
                return metas_;
            }

            /**
             * Read-only lookups on the builder use the same rules as on the message: a null key
             * throws, and a missing key gives the default value or IllegalArgumentException.
             */
            public int getMetasCount() {
                return internalGetMetas().getMap().size();
            }

            /**
             * <code>map&lt;string, string&gt; metas = 1;</code>
             */

            public boolean containsMetas(
                    String key) {
                if (key == null) {
                    throw new NullPointerException();
                }
                return internalGetMetas().getMap().containsKey(key);
            }

            /**
             * Use {@link #getMetasMap()} instead.
             */
            @Deprecated
            public Map<String, String> getMetas() {
                return getMetasMap();
            }

            /**
             * <code>map&lt;string, string&gt; metas = 1;</code>
             */

            public Map<String, String> getMetasMap() {
                return internalGetMetas().getMap();
            }

            /**
             * <code>map&lt;string, string&gt; metas = 1;</code>
             */

            public String getMetasOrDefault(
                    String key,
                    String defaultValue) {
                if (key == null) {
                    throw new NullPointerException();
                }
                Map<String, String> map =
                        internalGetMetas().getMap();
                return map.containsKey(key) ? map.get(key) : defaultValue;
            }

            /**
             * <code>map&lt;string, string&gt; metas = 1;</code>
             */

            public String getMetasOrThrow(
                    String key) {
                if (key == null) {
                    throw new NullPointerException();
                }
                Map<String, String> map =
                        internalGetMetas().getMap();
                if (!map.containsKey(key)) {
                    throw new IllegalArgumentException();
                }
                return map.get(key);
            }

            /**
             * Clears only this builder's map, copying it first if it is frozen, so a message built
             * earlier keeps its entries.
             */
            public Builder clearMetas() {
                internalGetMutableMetas().getMutableMap()
                        .clear();
                return this;
            }

            /**
             * <code>map&lt;string, string&gt; metas = 1;</code>
             */

            public Builder removeMetas(
                    String key) {
                // A null key is refused; removing a key that is absent does nothing.
                if (key == null) {
                    throw new NullPointerException();
                }
                internalGetMutableMetas().getMutableMap()
                        .remove(key);
                return this;
            }

            /**
             * Use alternate mutation accessors instead.
             */
            @Deprecated
            public Map<String, String>
            getMutableMetas() {
                // Returns this builder's live map, after any copy needed to detach it from a built
                // message.
                return internalGetMutableMetas().getMutableMap();
            }

            /**
             * <code>map&lt;string, string&gt; metas = 1;</code>
             */
            public Builder putMetas(
                    String key,
                    String value) {
                // Both key and value must be non-null; an existing key has its value replaced.
                if (key == null) {
                    throw new NullPointerException();
                }
                if (value == null) {
                    throw new NullPointerException();
                }

                internalGetMutableMetas().getMutableMap()
                        .put(key, value);
                return this;
            }

            /**
             * <code>map&lt;string, string&gt; metas = 1;</code>
             */

            public Builder putAllMetas(
                    Map<String, String> values) {
                // Adds every entry of values, overwriting any key already present.
                internalGetMutableMetas().getMutableMap()
                        .putAll(values);
                return this;
            }

            /**
             * Builder copy of the String/ByteString field. It starts as the empty string, so an
             * untouched builder matches the default instance.
             */
            private Object statusCode_ = "";

            /**
             * <code>string statusCode = 2;</code>
             */
            public String getStatusCode() {
                // Same decode-and-cache step as the message getter, with the type test inverted.
                Object ref = statusCode_;
                if (!(ref instanceof String)) {
                    ByteString bs =
                            (ByteString) ref;
                    String s = bs.toStringUtf8();
                    statusCode_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            /**
             * <code>string statusCode = 2;</code>
             */
            public ByteString
            getStatusCodeBytes() {
                Object ref = statusCode_;
                if (ref instanceof String) {
                    ByteString b =
                            ByteString.copyFromUtf8(
                                    (String) ref);
                    statusCode_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            /**
             * <code>string statusCode = 2;</code>
             */
            public Builder setStatusCode(
                    String value) {
                // Null is rejected; clearStatusCode restores the empty default instead.
                if (value == null) {
                    throw new NullPointerException();
                }

                // A String is stored directly and is encoded only when bytes are first requested.
                statusCode_ = value;
                onChanged();
                return this;
            }

            /**
             * <code>string statusCode = 2;</code>
             */
            public Builder clearStatusCode() {

                // The default instance's value is the empty string its constructor set.
                statusCode_ = getDefaultInstance().getStatusCode();
                onChanged();
                return this;
            }

            /**
             * <code>string statusCode = 2;</code>
             */
            public Builder setStatusCodeBytes(
                    ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                // The bytes must be valid UTF-8, or checkByteStringIsUtf8 throws
                // IllegalArgumentException. The ByteString is then stored without being decoded.
                checkByteStringIsUtf8(value);

                statusCode_ = value;
                onChanged();
                return this;
            }

            /**
             * Same String/ByteString field scheme as statusCode_, for field 3, with matching null
             * and UTF-8 checks in its setters.
             */
            private Object statusMessage_ = "";

            /**
             * <code>string statusMessage = 3;</code>
             */
            public String getStatusMessage() {
                Object ref = statusMessage_;
                if (!(ref instanceof String)) {
                    ByteString bs =
                            (ByteString) ref;
                    String s = bs.toStringUtf8();
                    statusMessage_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            /**
             * <code>string statusMessage = 3;</code>
             */
            public ByteString
            getStatusMessageBytes() {
                Object ref = statusMessage_;
                if (ref instanceof String) {
                    ByteString b =
                            ByteString.copyFromUtf8(
                                    (String) ref);
                    statusMessage_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            /**
             * <code>string statusMessage = 3;</code>
             */
            public Builder setStatusMessage(
                    String value) {
                if (value == null) {
                    throw new NullPointerException();
                }

                statusMessage_ = value;
                onChanged();
                return this;
            }

            /**
             * <code>string statusMessage = 3;</code>
             */
            public Builder clearStatusMessage() {

                statusMessage_ = getDefaultInstance().getStatusMessage();
                onChanged();
                return this;
            }

            /**
             * <code>string statusMessage = 3;</code>
             */
            public Builder setStatusMessageBytes(
                    ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                checkByteStringIsUtf8(value);

                statusMessage_ = value;
                onChanged();
                return this;
            }

            /**
             * Same String/ByteString field scheme as statusCode_, for field 4, with matching null
             * and UTF-8 checks in its setters.
             */
            private Object primaryTraceNo_ = "";

            /**
             * <code>string primaryTraceNo = 4;</code>
             */
            public String getPrimaryTraceNo() {
                Object ref = primaryTraceNo_;
                if (!(ref instanceof String)) {
                    ByteString bs =
                            (ByteString) ref;
                    String s = bs.toStringUtf8();
                    primaryTraceNo_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            /**
             * <code>string primaryTraceNo = 4;</code>
             */
            public ByteString
            getPrimaryTraceNoBytes() {
                Object ref = primaryTraceNo_;
                if (ref instanceof String) {
                    ByteString b =
                            ByteString.copyFromUtf8(
                                    (String) ref);
                    primaryTraceNo_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            /**
             * <code>string primaryTraceNo = 4;</code>
             */
            public Builder setPrimaryTraceNo(
                    String value) {
                if (value == null) {
                    throw new NullPointerException();
                }

                primaryTraceNo_ = value;
                onChanged();
                return this;
            }

            /**
             * <code>string primaryTraceNo = 4;</code>
             */
            public Builder clearPrimaryTraceNo() {

                primaryTraceNo_ = getDefaultInstance().getPrimaryTraceNo();
                onChanged();
                return this;
            }

            /**
             * <code>string primaryTraceNo = 4;</code>
             */
            public Builder setPrimaryTraceNoBytes(
                    ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                checkByteStringIsUtf8(value);

                primaryTraceNo_ = value;
                onChanged();
                return this;
            }

            /**
             * Same String/ByteString field scheme as statusCode_, for field 5, with matching null
             * and UTF-8 checks in its setters.
             */
            private Object primaryServiceId_ = "";

            /**
             * <code>string primaryServiceId = 5;</code>
             */
            public String getPrimaryServiceId() {
                Object ref = primaryServiceId_;
                if (!(ref instanceof String)) {
                    ByteString bs =
                            (ByteString) ref;
                    String s = bs.toStringUtf8();
                    primaryServiceId_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            /**
             * <code>string primaryServiceId = 5;</code>
             */
            public ByteString
            getPrimaryServiceIdBytes() {
                Object ref = primaryServiceId_;
                if (ref instanceof String) {
                    ByteString b =
                            ByteString.copyFromUtf8(
                                    (String) ref);
                    primaryServiceId_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            /**
             * <code>string primaryServiceId = 5;</code>
             */
            public Builder setPrimaryServiceId(
                    String value) {
                if (value == null) {
                    throw new NullPointerException();
                }

                primaryServiceId_ = value;
                onChanged();
                return this;
            }

            /**
             * <code>string primaryServiceId = 5;</code>
             */
            public Builder clearPrimaryServiceId() {

                primaryServiceId_ = getDefaultInstance().getPrimaryServiceId();
                onChanged();
                return this;
            }

            /**
             * <code>string primaryServiceId = 5;</code>
             */
            public Builder setPrimaryServiceIdBytes(
                    ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                checkByteStringIsUtf8(value);

                primaryServiceId_ = value;
                onChanged();
                return this;
            }

            /**
             * Same String/ByteString field scheme as statusCode_, for field 6, with matching null
             * and UTF-8 checks in its setters.
             */
            private Object repsonseTunnel_ = "";

            /**
             * <code>string repsonseTunnel = 6;</code>
             */
            public String getRepsonseTunnel() {
                Object ref = repsonseTunnel_;
                if (!(ref instanceof String)) {
                    ByteString bs =
                            (ByteString) ref;
                    String s = bs.toStringUtf8();
                    repsonseTunnel_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            /**
             * <code>string repsonseTunnel = 6;</code>
             */
            public ByteString
            getRepsonseTunnelBytes() {
                Object ref = repsonseTunnel_;
                if (ref instanceof String) {
                    ByteString b =
                            ByteString.copyFromUtf8(
                                    (String) ref);
                    repsonseTunnel_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            /**
             * <code>string repsonseTunnel = 6;</code>
             */
            public Builder setRepsonseTunnel(
                    String value) {
                if (value == null) {
                    throw new NullPointerException();
                }

                repsonseTunnel_ = value;
                onChanged();
                return this;
            }

            /**
             * <code>string repsonseTunnel = 6;</code>
             */
            public Builder clearRepsonseTunnel() {

                repsonseTunnel_ = getDefaultInstance().getRepsonseTunnel();
                onChanged();
                return this;
            }

            /**
             * <code>string repsonseTunnel = 6;</code>
             */
            public Builder setRepsonseTunnelBytes(
                    ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                checkByteStringIsUtf8(value);

                repsonseTunnel_ = value;
                onChanged();
                return this;
            }

            /**
             * Plain long. 0 is both the starting value and what the message treats as unset.
             */
            private long primaryTimestamp_;

            /**
             * <code>int64 primaryTimestamp = 7;</code>
             */
            public long getPrimaryTimestamp() {
                return primaryTimestamp_;
            }

            /**
             * <code>int64 primaryTimestamp = 7;</code>
             */
            public Builder setPrimaryTimestamp(long value) {

                // Any long is accepted, including 0, which the built message then leaves out when
                // written.
                primaryTimestamp_ = value;
                onChanged();
                return this;
            }

            /**
             * <code>int64 primaryTimestamp = 7;</code>
             */
            public Builder clearPrimaryTimestamp() {

                primaryTimestamp_ = 0L;
                onChanged();
                return this;
            }

            /**
             * Both unknown-field overrides only narrow the return type to Builder; their behaviour
             * is the base class's.
             */
            @Override
            public final Builder setUnknownFields(
                    final UnknownFieldSet unknownFields) {
                return super.setUnknownFields(unknownFields);
            }

            @Override
            public final Builder mergeUnknownFields(
                    final UnknownFieldSet unknownFields) {
                return super.mergeUnknownFields(unknownFields);
            }

        }

        // @@protoc_insertion_point(class_scope:MessageContext)
        private static final MessageContext DEFAULT_INSTANCE;

        static {
            // Built with the default constructor: empty strings, a null map and a zero timestamp.
            // newBuilder starts from it, and mergeFrom skips it.
            DEFAULT_INSTANCE = new MessageContext();
        }

        public static MessageContext getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        /**
         * Parses by running the stream constructor, so on failure the partial result travels
         * inside the thrown exception.
         */
        private static final Parser<MessageContext>
                PARSER = new AbstractParser<MessageContext>() {
            @Override
            public MessageContext parsePartialFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return new MessageContext(input, extensionRegistry);
            }
        };

        /**
         * parser() and getParserForType return the same single PARSER instance.
         */
        public static Parser<MessageContext> parser() {
            return PARSER;
        }

        @Override
        public Parser<MessageContext> getParserForType() {
            return PARSER;
        }

        @Override
        public MessageContext getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

    }

    /**
     * These four fields are set once by the static initializer below. The message descriptor and
     * its map-entry descriptor are looked up from the file descriptor, and the accessor tables tie
     * field names to the nested class's methods.
     */
    private static final Descriptors.Descriptor
            internal_static_MessageContext_descriptor;
    private static final
    GeneratedMessageV3.FieldAccessorTable
            internal_static_MessageContext_fieldAccessorTable;
    private static final Descriptors.Descriptor
            internal_static_MessageContext_MetasEntry_descriptor;
    private static final
    GeneratedMessageV3.FieldAccessorTable
            internal_static_MessageContext_MetasEntry_fieldAccessorTable;

    /**
     * Returns the file descriptor only after the static initializer has assigned it.
     */
    public static Descriptors.FileDescriptor
    getDescriptor() {
        return descriptor;
    }

    private static Descriptors.FileDescriptor
            descriptor;

    static {
        // Serialized file descriptor, split into concatenated literals and parsed at class load.
        // It must stay consistent with the field numbers and tags that the parser and writer use.
        String[] descriptorData = {
                "\n\024MessageContext.proto\"\370\001\n\016MessageConte" +
                        "xt\022)\n\005metas\030\001 \003(\0132\032.MessageContext.Metas" +
                        "Entry\022\022\n\nstatusCode\030\002 \001(\t\022\025\n\rstatusMessa" +
                        "ge\030\003 \001(\t\022\026\n\016primaryTraceNo\030\004 \001(\t\022\030\n\020prim" +
                        "aryServiceId\030\005 \001(\t\022\026\n\016repsonseTunnel\030\006 \001" +
                        "(\t\022\030\n\020primaryTimestamp\030\007 \001(\003\032,\n\nMetasEnt" +
                        "ry\022\013\n\003key\030\001 \001(\t\022\r\n\005value\030\002 \001(\t:\0028\001B<\n$or" +
                        "g.noc.hccp.platform.service.protosB\024Mess" +
                        "ageContextProtosb\006proto3"
        };
        // The callback receives the built file descriptor and stores it in descriptor before the
        // lookups below run. Returning null means no extension registry is supplied.
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
                new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
                    public ExtensionRegistry assignDescriptors(
                            Descriptors.FileDescriptor root) {
                        descriptor = root;
                        return null;
                    }
                };
        // The empty array means this descriptor depends on no other file.
        Descriptors.FileDescriptor
                .internalBuildGeneratedFileFrom(descriptorData,
                        new Descriptors.FileDescriptor[]{
                        }, assigner);
        // Index 0 selects the first top-level message type. The lookup relies on descriptor
        // already having been assigned by the callback above.
        internal_static_MessageContext_descriptor =
                getDescriptor().getMessageTypes().get(0);
        // The names are camel-case field stems, from which the accessor table finds the getX, setX
        // and related methods. Their order follows the field numbers 1 to 7.
        internal_static_MessageContext_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_MessageContext_descriptor,
                new String[]{"Metas", "StatusCode", "StatusMessage", "PrimaryTraceNo", "PrimaryServiceId", "RepsonseTunnel", "PrimaryTimestamp",});
        // The map-entry type is index 0 among the message's nested types. MetasDefaultEntryHolder
        // reads this field, and loading that holder first runs this initializer, so the field is
        // set before the holder needs it.
        internal_static_MessageContext_MetasEntry_descriptor =
                internal_static_MessageContext_descriptor.getNestedTypes().get(0);
        // The entry's accessor table names its two fields, key and value.
        internal_static_MessageContext_MetasEntry_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_MessageContext_MetasEntry_descriptor,
                new String[]{"Key", "Value",});
    }

    // @@protoc_insertion_point(outer_class_scope)
}
