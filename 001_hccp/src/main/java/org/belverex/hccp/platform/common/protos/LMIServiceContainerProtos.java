package org.belverex.hccp.platform.common.protos;

import com.google.protobuf.AbstractMessageLite;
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
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "rawtypes"})
public final class LMIServiceContainerProtos {
    private LMIServiceContainerProtos() {}

    public static void registerAllExtensions(ExtensionRegistryLite registry) {}

    public static void registerAllExtensions(ExtensionRegistry registry) {
        registerAllExtensions((ExtensionRegistryLite) registry);
    }

    public interface ServiceContainerOrBuilder extends MessageOrBuilder {
        String getContainerName();

        ByteString getContainerNameBytes();

        List<Service> getServicesList();

        Service getServices(int index);

        int getServicesCount();

        List<? extends ServiceOrBuilder> getServicesOrBuilderList();

        ServiceOrBuilder getServicesOrBuilder(int index);
    }

    public interface ServiceOrBuilder extends MessageOrBuilder {
        String getId();

        ByteString getIdBytes();

        List<ServiceInstance> getInstancesList();

        ServiceInstance getInstances(int index);

        int getInstancesCount();

        List<? extends ServiceInstanceOrBuilder> getInstancesOrBuilderList();

        ServiceInstanceOrBuilder getInstancesOrBuilder(int index);
    }

    public interface ServiceInstanceOrBuilder extends MessageOrBuilder {
        String getId();

        ByteString getIdBytes();

        int getRunningTransaction();

        String getName();

        ByteString getNameBytes();

        String getDescription();

        ByteString getDescriptionBytes();

        String getLocation();

        ByteString getLocationBytes();

        String getTag();

        ByteString getTagBytes();

        String getPlatformMessageListenerAddress();

        ByteString getPlatformMessageListenerAddressBytes();

        String getPlatformMessageListenerPort();

        ByteString getPlatformMessageListenerPortBytes();

        boolean getPlatformMessageListenerDisabled();

        List<ServiceListener> getListenersList();

        ServiceListener getListeners(int index);

        int getListenersCount();

        List<? extends ServiceListenerOrBuilder> getListenersOrBuilderList();

        ServiceListenerOrBuilder getListenersOrBuilder(int index);
    }

    public interface ServiceListenerOrBuilder extends MessageOrBuilder {
        String getId();

        ByteString getIdBytes();

        String getName();

        ByteString getNameBytes();

        String getDescription();

        ByteString getDescriptionBytes();

        boolean getOnline();
    }

    public interface CommandResultOrBuilder extends MessageOrBuilder {
        boolean getSuccess();

        String getCode();

        ByteString getCodeBytes();

        String getMessage();

        ByteString getMessageBytes();
    }

    @SuppressWarnings("serial")
    public static final class CommandResult extends GeneratedMessageV3 implements CommandResultOrBuilder {
        private static final long serialVersionUID = 0L;

        private CommandResult(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        private CommandResult() {
            code = "";
            message = "";
        }

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        private CommandResult(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            this();
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

            try {
                boolean done = false;
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                    case 0:
                        done = true;
                        break;
                    case 8:
                        success = input.readBool();
                        break;
                    case 18: {
                        String s = input.readStringRequireUtf8();

                        code = s;
                        break;
                    }
                    case 26: {
                        String s = input.readStringRequireUtf8();

                        message = s;
                        break;
                    }
                    default:
                        if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
            } finally {
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return LMIServiceContainerProtos.commandResultDescriptor;
        }

        @Override
        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return LMIServiceContainerProtos.commandResultFieldAccessorTable.ensureFieldAccessorsInitialized(CommandResult.class,
                    Builder.class);
        }

        public static final int SUCCESS_FIELD_NUMBER = 1;
        private boolean success;

        @Override
        public boolean getSuccess() {
            return this.success;
        }

        public static final int CODE_FIELD_NUMBER = 2;
        private volatile Object code;

        @Override
        public String getCode() {
            Object ref = this.code;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();

                this.code = s;
                return s;
            }
        }

        @Override
        public ByteString getCodeBytes() {
            Object ref = this.code;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);

                this.code = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public static final int MESSAGE_FIELD_NUMBER = 3;
        private volatile Object message;

        @Override
        public String getMessage() {
            Object ref = this.message;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();

                this.message = s;
                return s;
            }
        }

        @Override
        public ByteString getMessageBytes() {
            Object ref = this.message;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);

                this.message = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        private byte memoizedIsInitialized = -1;

        @Override
        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;

            if (isInitialized == 1) {
                return true;
            } else if (isInitialized == 0) {
                return false;
            } else {
                this.memoizedIsInitialized = 1;
                return true;
            }
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            if (this.success) {
                output.writeBool(1, this.success);
            }
            if (!this.getCodeBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 2, this.code);
            }
            if (!this.getMessageBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 3, this.message);
            }
            this.unknownFields.writeTo(output);
        }

        @Override
        public int getSerializedSize() {
            int size = this.memoizedSize;

            if (size != -1) {
                return size;
            } else {
                size = 0;
                if (this.success) {
                    size += CodedOutputStream.computeBoolSize(1, this.success);
                }

                if (!this.getCodeBytes().isEmpty()) {
                    size += GeneratedMessageV3.computeStringSize(2, this.code);
                }

                if (!this.getMessageBytes().isEmpty()) {
                    size += GeneratedMessageV3.computeStringSize(3, this.message);
                }

                size += this.unknownFields.getSerializedSize();
                this.memoizedSize = size;
                return size;
            }
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            } else if (!(obj instanceof CommandResult)) {
                return super.equals(obj);
            } else {
                CommandResult other = (CommandResult) obj;

                if (this.getSuccess() != other.getSuccess()) {
                    return false;
                } else if (!this.getCode().equals(other.getCode())) {
                    return false;
                } else if (!this.getMessage().equals(other.getMessage())) {
                    return false;
                } else {
                    return this.unknownFields.equals(other.unknownFields);
                }
            }
        }

        @Override
        public int hashCode() {
            if (this.memoizedHashCode != 0) {
                return this.memoizedHashCode;
            } else {
                int hash = 41;

                hash = 19 * hash + getDescriptor().hashCode();
                hash = 37 * hash + 1;
                hash = 53 * hash + Internal.hashBoolean(this.getSuccess());
                hash = 37 * hash + 2;
                hash = 53 * hash + this.getCode().hashCode();
                hash = 37 * hash + 3;
                hash = 53 * hash + this.getMessage().hashCode();
                hash = 29 * hash + this.unknownFields.hashCode();
                this.memoizedHashCode = hash;
                return hash;
            }
        }

        public static CommandResult parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return LMIServiceContainerProtos.CommandResult.PARSER.parseFrom(data);
        }

        public static CommandResult parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return LMIServiceContainerProtos.CommandResult.PARSER.parseFrom(data, extensionRegistry);
        }

        public static CommandResult parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return LMIServiceContainerProtos.CommandResult.PARSER.parseFrom(data);
        }

        public static CommandResult parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return LMIServiceContainerProtos.CommandResult.PARSER.parseFrom(data, extensionRegistry);
        }

        public static CommandResult parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return LMIServiceContainerProtos.CommandResult.PARSER.parseFrom(data);
        }

        public static CommandResult parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return LMIServiceContainerProtos.CommandResult.PARSER.parseFrom(data, extensionRegistry);
        }

        public static CommandResult parseFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(LMIServiceContainerProtos.CommandResult.PARSER, input);
        }

        public static CommandResult parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3.parseWithIOException(LMIServiceContainerProtos.CommandResult.PARSER, input,
                    extensionRegistry);
        }

        public static CommandResult parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(LMIServiceContainerProtos.CommandResult.PARSER, input);
        }

        public static CommandResult parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(LMIServiceContainerProtos.CommandResult.PARSER, input,
                    extensionRegistry);
        }

        public static CommandResult parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(LMIServiceContainerProtos.CommandResult.PARSER, input);
        }

        public static CommandResult parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3.parseWithIOException(LMIServiceContainerProtos.CommandResult.PARSER, input,
                    extensionRegistry);
        }

        @Override
        public CommandResult.Builder newBuilderForType() {
            return newBuilder();
        }

        public static CommandResult.Builder newBuilder() {
            return LMIServiceContainerProtos.CommandResult.DEFAULT_INSTANCE.toBuilder();
        }

        public static CommandResult.Builder newBuilder(CommandResult prototype) {
            return LMIServiceContainerProtos.CommandResult.DEFAULT_INSTANCE.toBuilder()
                    .mergeFrom(prototype);
        }

        @Override
        public CommandResult.Builder toBuilder() {
            return this == LMIServiceContainerProtos.CommandResult.DEFAULT_INSTANCE ? new CommandResult.Builder() :
                    (new CommandResult.Builder()).mergeFrom(this);
        }

        @Override
        protected CommandResult.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            CommandResult.Builder builder = new CommandResult.Builder(parent);

            return builder;
        }

        public static final class Builder
                extends GeneratedMessageV3.Builder<CommandResult.Builder>
                implements CommandResultOrBuilder {
            public static final Descriptors.Descriptor getDescriptor() {
                return LMIServiceContainerProtos.commandResultDescriptor;
            }

            @Override
            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return LMIServiceContainerProtos.commandResultFieldAccessorTable.ensureFieldAccessorsInitialized(CommandResult.class,
                        Builder.class);
            }

            private Builder() {
                this.code = "";
                this.message = "";
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                this.code = "";
                this.message = "";
            }

            @Override
            public CommandResult.Builder clear() {
                super.clear();
                this.success = false;
                this.code = "";
                this.message = "";
                return this;
            }

            @Override
            public Descriptors.Descriptor getDescriptorForType() {
                return LMIServiceContainerProtos.commandResultDescriptor;
            }

            @Override
            public CommandResult getDefaultInstanceForType() {
                return LMIServiceContainerProtos.CommandResult.DEFAULT_INSTANCE;
            }

            @Override
            public CommandResult build() {
                CommandResult result = this.buildPartial();

                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                } else {
                    return result;
                }
            }

            @Override
            public CommandResult buildPartial() {
                CommandResult result = new CommandResult(this);

                result.success = this.success;
                result.code = this.code;
                result.message = this.message;
                this.onBuilt();
                return result;
            }

            @Override
            public CommandResult.Builder clone() {
                return (CommandResult.Builder) super.clone();
            }

            @Override
            public CommandResult.Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return (CommandResult.Builder) super.setField(field, value);
            }

            @Override
            public CommandResult.Builder clearField(Descriptors.FieldDescriptor field) {
                return (CommandResult.Builder) super.clearField(field);
            }

            @Override
            public CommandResult.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return (CommandResult.Builder) super.clearOneof(oneof);
            }

            @Override
            public CommandResult.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return (CommandResult.Builder) super.setRepeatedField(field, index, value);
            }

            @Override
            public CommandResult.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return (CommandResult.Builder) super.addRepeatedField(field, value);
            }

            @Override
            public CommandResult.Builder mergeFrom(Message other) {
                if (other instanceof CommandResult) {
                    return this.mergeFrom((CommandResult) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public CommandResult.Builder mergeFrom(CommandResult other) {
                if (other == LMIServiceContainerProtos.CommandResult.DEFAULT_INSTANCE) {
                    return this;
                } else {
                    if (other.getSuccess()) {
                        this.setSuccess(other.getSuccess());
                    }

                    if (!other.getCode().isEmpty()) {
                        this.code = other.code;
                        this.onChanged();
                    }

                    if (!other.getMessage().isEmpty()) {
                        this.message = other.message;
                        this.onChanged();
                    }

                    this.mergeUnknownFields(other.unknownFields);
                    this.onChanged();
                    return this;
                }
            }

            @Override
            public final boolean isInitialized() {
                return true;
            }

            @Override
            public CommandResult.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                CommandResult parsedMessage = null;

                try {
                    parsedMessage = (CommandResult) LMIServiceContainerProtos.CommandResult.PARSER.parsePartialFrom(input,
                            extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (CommandResult) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        this.mergeFrom(parsedMessage);
                    }

                }

                return this;
            }

            private boolean success;

            @Override
            public boolean getSuccess() {
                return this.success;
            }

            public CommandResult.Builder setSuccess(boolean value) {
                this.success = value;
                this.onChanged();
                return this;
            }

            public CommandResult.Builder clearSuccess() {
                this.success = false;
                this.onChanged();
                return this;
            }

            private Object code;

            @Override
            public String getCode() {
                Object ref = this.code;

                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();

                    this.code = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            @Override
            public ByteString getCodeBytes() {
                Object ref = this.code;

                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);

                    this.code = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            public CommandResult.Builder setCode(String value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.code = value;
                    this.onChanged();
                    return this;
                }
            }

            public CommandResult.Builder clearCode() {
                this.code = LMIServiceContainerProtos.CommandResult.getDefaultInstance().getCode();
                this.onChanged();
                return this;
            }

            public CommandResult.Builder setCodeBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    CommandResult.checkByteStringIsUtf8(value);
                    this.code = value;
                    this.onChanged();
                    return this;
                }
            }

            private Object message;

            @Override
            public String getMessage() {
                Object ref = this.message;

                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();

                    this.message = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            @Override
            public ByteString getMessageBytes() {
                Object ref = this.message;

                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);

                    this.message = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            public CommandResult.Builder setMessage(String value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.message = value;
                    this.onChanged();
                    return this;
                }
            }

            public CommandResult.Builder clearMessage() {
                this.message = LMIServiceContainerProtos.CommandResult.getDefaultInstance().getMessage();
                this.onChanged();
                return this;
            }

            public CommandResult.Builder setMessageBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    CommandResult.checkByteStringIsUtf8(value);
                    this.message = value;
                    this.onChanged();
                    return this;
                }
            }

            @Override
            public final CommandResult.Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return (CommandResult.Builder) super.setUnknownFields(unknownFields);
            }

            @Override
            public final CommandResult.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return (CommandResult.Builder) super.mergeUnknownFields(unknownFields);
            }
        }

        private static final CommandResult DEFAULT_INSTANCE = new CommandResult();

        public static CommandResult getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private static final Parser<CommandResult> PARSER = new AbstractParser<CommandResult>() {
            @Override
            public CommandResult parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return new CommandResult(input, extensionRegistry);
            }
        };

        public static Parser<CommandResult> parser() {
            return PARSER;
        }

        @Override
        public Parser<CommandResult> getParserForType() {
            return PARSER;
        }

        @Override
        public CommandResult getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }
    }

    @SuppressWarnings("serial")
    public static final class ServiceListener extends GeneratedMessageV3 implements ServiceListenerOrBuilder {
        private static final long serialVersionUID = 0L;

        private ServiceListener(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        private ServiceListener() {
            this.id = "";
            this.name = "";
            this.description = "";
        }

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        private ServiceListener(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            this();
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

            try {
                boolean done = false;
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                    case 0:
                        done = true;
                        break;
                    case 10: {
                        String s = input.readStringRequireUtf8();

                        this.id = s;
                        break;
                    }
                    case 18: {
                        String s = input.readStringRequireUtf8();

                        this.name = s;
                        break;
                    }
                    case 26: {
                        String s = input.readStringRequireUtf8();

                        this.description = s;
                        break;
                    }
                    case 32:
                        this.online = input.readBool();
                        break;
                    default:
                        if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
            } finally {
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return LMIServiceContainerProtos.serviceListenerDescriptor;
        }

        @Override
        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return LMIServiceContainerProtos.serviceListenerFieldAccessorTable
                    .ensureFieldAccessorsInitialized(ServiceListener.class, Builder.class);
        }

        public static final int ID_FIELD_NUMBER = 1;
        private volatile Object id;

        @Override
        public String getId() {
            Object ref = this.id;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();

                this.id = s;
                return s;
            }
        }

        @Override
        public ByteString getIdBytes() {
            Object ref = this.id;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);

                this.id = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public static final int NAME_FIELD_NUMBER = 2;
        private volatile Object name;

        @Override
        public String getName() {
            Object ref = this.name;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();

                this.name = s;
                return s;
            }
        }

        @Override
        public ByteString getNameBytes() {
            Object ref = this.name;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);

                this.name = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public static final int DESCRIPTION_FIELD_NUMBER = 3;
        private volatile Object description;

        @Override
        public String getDescription() {
            Object ref = this.description;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();

                this.description = s;
                return s;
            }
        }

        @Override
        public ByteString getDescriptionBytes() {
            Object ref = this.description;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);

                this.description = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public static final int ONLINE_FIELD_NUMBER = 4;
        private boolean online;

        @Override
        public boolean getOnline() {
            return this.online;
        }

        private byte memoizedIsInitialized = -1;

        @Override
        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;

            if (isInitialized == 1) {
                return true;
            } else if (isInitialized == 0) {
                return false;
            } else {
                this.memoizedIsInitialized = 1;
                return true;
            }
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            if (!this.getIdBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 1, this.id);
            }
            if (!this.getNameBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 2, this.name);
            }
            if (!this.getDescriptionBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 3, this.description);
            }
            if (this.online) {
                output.writeBool(4, this.online);
            }
            this.unknownFields.writeTo(output);
        }

        @Override
        public int getSerializedSize() {
            int size = this.memoizedSize;
            if (size != -1) {
                return size;
            } else {
                size = 0;
                if (!this.getIdBytes().isEmpty()) {
                    size += GeneratedMessageV3.computeStringSize(1, this.id);
                }
                if (!this.getNameBytes().isEmpty()) {
                    size += GeneratedMessageV3.computeStringSize(2, this.name);
                }
                if (!this.getDescriptionBytes().isEmpty()) {
                    size += GeneratedMessageV3.computeStringSize(3, this.description);
                }
                if (this.online) {
                    size += CodedOutputStream.computeBoolSize(4, this.online);
                }
                size += this.unknownFields.getSerializedSize();
                this.memoizedSize = size;
                return size;
            }
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            } else if (!(obj instanceof ServiceListener)) {
                return super.equals(obj);
            } else {
                ServiceListener other = (ServiceListener) obj;
                if (!this.getId().equals(other.getId())) {
                    return false;
                }
                if (!this.getName().equals(other.getName())) {
                    return false;
                }
                if (!this.getDescription().equals(other.getDescription())) {
                    return false;
                }
                if (this.getOnline() != other.getOnline()) {
                    return false;
                }
                return this.unknownFields.equals(other.unknownFields);
            }
        }

        @Override
        public int hashCode() {
            if (this.memoizedHashCode != 0) {
                return this.memoizedHashCode;
            } else {
                int hash = 41;

                hash = 19 * hash + getDescriptor().hashCode();
                hash = 37 * hash + 1;
                hash = 53 * hash + this.getId().hashCode();
                hash = 37 * hash + 2;
                hash = 53 * hash + this.getName().hashCode();
                hash = 37 * hash + 3;
                hash = 53 * hash + this.getDescription().hashCode();
                hash = 37 * hash + 4;
                hash = 53 * hash + Internal.hashBoolean(this.getOnline());
                hash = 29 * hash + this.unknownFields.hashCode();
                this.memoizedHashCode = hash;
                return hash;
            }
        }

        public static ServiceListener parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return LMIServiceContainerProtos.ServiceListener.PARSER.parseFrom(data);
        }

        public static ServiceListener parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return LMIServiceContainerProtos.ServiceListener.PARSER.parseFrom(data, extensionRegistry);
        }

        public static ServiceListener parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return LMIServiceContainerProtos.ServiceListener.PARSER.parseFrom(data);
        }

        public static ServiceListener parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return LMIServiceContainerProtos.ServiceListener.PARSER.parseFrom(data, extensionRegistry);
        }

        public static ServiceListener parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return LMIServiceContainerProtos.ServiceListener.PARSER.parseFrom(data);
        }

        public static ServiceListener parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return LMIServiceContainerProtos.ServiceListener.PARSER.parseFrom(data, extensionRegistry);
        }

        public static ServiceListener parseFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(LMIServiceContainerProtos.ServiceListener.PARSER, input);
        }

        public static ServiceListener parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3.parseWithIOException(LMIServiceContainerProtos.ServiceListener.PARSER, input,
                    extensionRegistry);
        }

        public static ServiceListener parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(LMIServiceContainerProtos.ServiceListener.PARSER, input);
        }

        public static ServiceListener parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(LMIServiceContainerProtos.ServiceListener.PARSER, input,
                    extensionRegistry);
        }

        public static ServiceListener parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(LMIServiceContainerProtos.ServiceListener.PARSER, input);
        }

        public static ServiceListener parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3.parseWithIOException(LMIServiceContainerProtos.ServiceListener.PARSER, input,
                    extensionRegistry);
        }

        @Override
        public ServiceListener.Builder newBuilderForType() {
            return newBuilder();
        }

        public static ServiceListener.Builder newBuilder() {
            return LMIServiceContainerProtos.ServiceListener.DEFAULT_INSTANCE.toBuilder();
        }

        public static ServiceListener.Builder newBuilder(ServiceListener prototype) {
            return LMIServiceContainerProtos.ServiceListener.DEFAULT_INSTANCE.toBuilder()
                    .mergeFrom(prototype);
        }

        @Override
        public ServiceListener.Builder toBuilder() {
            return this == LMIServiceContainerProtos.ServiceListener.DEFAULT_INSTANCE ? new ServiceListener.Builder() :
                    (new ServiceListener.Builder()).mergeFrom(this);
        }

        @Override
        protected ServiceListener.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            ServiceListener.Builder builder = new ServiceListener.Builder(parent);

            return builder;
        }

        public static final class Builder
                extends GeneratedMessageV3.Builder<ServiceListener.Builder>
                implements ServiceListenerOrBuilder {
            public static final Descriptors.Descriptor getDescriptor() {
                return LMIServiceContainerProtos.serviceListenerDescriptor;
            }

            @Override
            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return LMIServiceContainerProtos.serviceListenerFieldAccessorTable
                        .ensureFieldAccessorsInitialized(ServiceListener.class, Builder.class);
            }

            private Builder() {
                this.id = "";
                this.name = "";
                this.description = "";
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                this.id = "";
                this.name = "";
                this.description = "";
            }

            @Override
            public ServiceListener.Builder clear() {
                super.clear();
                this.id = "";
                this.name = "";
                this.description = "";
                this.online = false;
                return this;
            }

            @Override
            public Descriptors.Descriptor getDescriptorForType() {
                return LMIServiceContainerProtos.serviceListenerDescriptor;
            }

            @Override
            public ServiceListener getDefaultInstanceForType() {
                return LMIServiceContainerProtos.ServiceListener.DEFAULT_INSTANCE;
            }

            @Override
            public ServiceListener build() {
                ServiceListener result = this.buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            @Override
            public ServiceListener buildPartial() {
                ServiceListener result = new ServiceListener(this);
                result.id = this.id;
                result.name = this.name;
                result.description = this.description;
                result.online = this.online;
                this.onBuilt();
                return result;
            }

            @Override
            public ServiceListener.Builder clone() {
                return (ServiceListener.Builder) super.clone();
            }

            @Override
            public ServiceListener.Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return (ServiceListener.Builder) super.setField(field, value);
            }

            @Override
            public ServiceListener.Builder clearField(Descriptors.FieldDescriptor field) {
                return (ServiceListener.Builder) super.clearField(field);
            }

            @Override
            public ServiceListener.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return (ServiceListener.Builder) super.clearOneof(oneof);
            }

            @Override
            public ServiceListener.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return (ServiceListener.Builder) super.setRepeatedField(field, index, value);
            }

            @Override
            public ServiceListener.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return (ServiceListener.Builder) super.addRepeatedField(field, value);
            }

            @Override
            public ServiceListener.Builder mergeFrom(Message other) {
                if (other instanceof ServiceListener) {
                    return this.mergeFrom((ServiceListener) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public ServiceListener.Builder mergeFrom(ServiceListener other) {
                if (other == LMIServiceContainerProtos.ServiceListener.DEFAULT_INSTANCE) {
                    return this;
                }
                if (!other.getId().isEmpty()) {
                    this.id = other.id;
                    this.onChanged();
                }
                if (!other.getName().isEmpty()) {
                    this.name = other.name;
                    this.onChanged();
                }
                if (!other.getDescription().isEmpty()) {
                    this.description = other.description;
                    this.onChanged();
                }
                if (other.getOnline()) {
                    this.setOnline(other.getOnline());
                }
                this.mergeUnknownFields(other.unknownFields);
                this.onChanged();
                return this;
            }

            @Override
            public final boolean isInitialized() {
                return true;
            }

            @Override
            public ServiceListener.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                ServiceListener parsedMessage = null;

                try {
                    parsedMessage = LMIServiceContainerProtos.ServiceListener.PARSER.parsePartialFrom(input,
                            extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (ServiceListener) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        this.mergeFrom(parsedMessage);
                    }

                }

                return this;
            }

            private Object id;

            @Override
            public String getId() {
                Object ref = this.id;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();
                    this.id = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            @Override
            public ByteString getIdBytes() {
                Object ref = this.id;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    this.id = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            public ServiceListener.Builder setId(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.id = value;
                this.onChanged();
                return this;
            }

            public ServiceListener.Builder clearId() {
                this.id = LMIServiceContainerProtos.ServiceListener.getDefaultInstance().getId();
                this.onChanged();
                return this;
            }

            public ServiceListener.Builder setIdBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ServiceListener.checkByteStringIsUtf8(value);
                this.id = value;
                this.onChanged();
                return this;
            }

            private Object name;

            @Override
            public String getName() {
                Object ref = this.name;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();
                    this.name = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            @Override
            public ByteString getNameBytes() {
                Object ref = this.name;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    this.name = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            public ServiceListener.Builder setName(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.name = value;
                this.onChanged();
                return this;
            }

            public ServiceListener.Builder clearName() {
                this.name = LMIServiceContainerProtos.ServiceListener.getDefaultInstance().getName();
                this.onChanged();
                return this;
            }

            public ServiceListener.Builder setNameBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ServiceListener.checkByteStringIsUtf8(value);
                this.name = value;
                this.onChanged();
                return this;
            }

            private Object description;

            @Override
            public String getDescription() {
                Object ref = this.description;
                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();
                    this.description = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            @Override
            public ByteString getDescriptionBytes() {
                Object ref = this.description;
                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);
                    this.description = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            public ServiceListener.Builder setDescription(String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.description = value;
                this.onChanged();
                return this;
            }

            public ServiceListener.Builder clearDescription() {
                this.description = LMIServiceContainerProtos.ServiceListener.getDefaultInstance().getDescription();
                this.onChanged();
                return this;
            }

            public ServiceListener.Builder setDescriptionBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                ServiceListener.checkByteStringIsUtf8(value);
                this.description = value;
                this.onChanged();
                return this;
            }

            private boolean online;

            @Override
            public boolean getOnline() {
                return this.online;
            }

            public ServiceListener.Builder setOnline(boolean value) {
                this.online = value;
                this.onChanged();
                return this;
            }

            public ServiceListener.Builder clearOnline() {
                this.online = false;
                this.onChanged();
                return this;
            }

            @Override
            public final ServiceListener.Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return (ServiceListener.Builder) super.setUnknownFields(unknownFields);
            }

            @Override
            public final ServiceListener.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return (ServiceListener.Builder) super.mergeUnknownFields(unknownFields);
            }
        }

        private static final ServiceListener DEFAULT_INSTANCE = new ServiceListener();

        public static ServiceListener getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private static final Parser<ServiceListener> PARSER = new AbstractParser<ServiceListener>() {
            @Override
            public ServiceListener parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return new ServiceListener(input, extensionRegistry);
            }
        };

        public static Parser<ServiceListener> parser() {
            return PARSER;
        }

        @Override
        public Parser<ServiceListener> getParserForType() {
            return PARSER;
        }

        @Override
        public ServiceListener getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }
    }

    @SuppressWarnings("serial")
    public static final class ServiceInstance extends GeneratedMessageV3 implements ServiceInstanceOrBuilder {
        private static final long serialVersionUID = 0L;

        private ServiceInstance(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        private ServiceInstance() {
            this.id = "";
            this.name = "";
            this.description = "";
            this.location = "";
            this.tag = "";
            this.platformMessageListenerAddress = "";
            this.platformMessageListenerPort = "";
            this.listeners = Collections.emptyList();
        }

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        private ServiceInstance(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            this();
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            int mutable_bitField0_ = 0;
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

            try {
                boolean done = false;

                while (!done) {
                    int tag = input.readTag();

                    switch (tag) {
                    case 0:
                        done = true;
                        break;
                    case 10: {
                        String s = input.readStringRequireUtf8();

                        this.id = s;
                        break;
                    }
                    case 16:
                        this.runningTransaction = input.readInt32();
                        break;
                    case 26: {
                        String s = input.readStringRequireUtf8();

                        this.name = s;
                        break;
                    }
                    case 34: {
                        String s = input.readStringRequireUtf8();

                        this.description = s;
                        break;
                    }
                    case 42: {
                        String s = input.readStringRequireUtf8();

                        this.location = s;
                        break;
                    }
                    case 50: {
                        String s = input.readStringRequireUtf8();

                        this.tag = s;
                        break;
                    }
                    case 58: {
                        String s = input.readStringRequireUtf8();

                        this.platformMessageListenerAddress = s;
                        break;
                    }
                    case 66: {
                        String s = input.readStringRequireUtf8();

                        this.platformMessageListenerPort = s;
                        break;
                    }
                    case 72:
                        this.platformMessageListenerDisabled = input.readBool();
                        break;
                    case 82:
                        if ((mutable_bitField0_ & 512) == 0) {
                            this.listeners = new ArrayList();
                            mutable_bitField0_ |= 512;
                        }

                        this.listeners.add((ServiceListener) input.readMessage(LMIServiceContainerProtos.ServiceListener.parser(),
                                extensionRegistry));
                        break;
                    default:
                        if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
            } finally {
                if ((mutable_bitField0_ & 512) != 0) {
                    this.listeners = Collections.unmodifiableList(this.listeners);
                }

                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }

        }

        public static final Descriptors.Descriptor getDescriptor() {
            return LMIServiceContainerProtos.serviceInstanceDescriptor;
        }

        @Override
        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return LMIServiceContainerProtos.serviceInstanceFieldAccessorTable
                    .ensureFieldAccessorsInitialized(ServiceInstance.class, Builder.class);
        }

        public static final int ID_FIELD_NUMBER = 1;
        private volatile Object id;

        @Override
        public String getId() {
            Object ref = this.id;

            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();

                this.id = s;
                return s;
            }
        }

        @Override
        public ByteString getIdBytes() {
            Object ref = this.id;

            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);

                this.id = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public static final int RUNNINGTRANSACTION_FIELD_NUMBER = 2;
        private int runningTransaction;

        @Override
        public int getRunningTransaction() {
            return this.runningTransaction;
        }

        public static final int NAME_FIELD_NUMBER = 3;
        private volatile Object name;

        @Override
        public String getName() {
            Object ref = this.name;

            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();

                this.name = s;
                return s;
            }
        }

        @Override
        public ByteString getNameBytes() {
            Object ref = this.name;

            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);

                this.name = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public static final int DESCRIPTION_FIELD_NUMBER = 4;
        private volatile Object description;

        @Override
        public String getDescription() {
            Object ref = this.description;

            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();

                this.description = s;
                return s;
            }
        }

        @Override
        public ByteString getDescriptionBytes() {
            Object ref = this.description;

            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);

                this.description = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public static final int LOCATION_FIELD_NUMBER = 5;
        private volatile Object location;

        @Override
        public String getLocation() {
            Object ref = this.location;

            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();

                this.location = s;
                return s;
            }
        }

        @Override
        public ByteString getLocationBytes() {
            Object ref = this.location;

            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);

                this.location = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public static final int TAG_FIELD_NUMBER = 6;
        private volatile Object tag;

        @Override
        public String getTag() {
            Object ref = this.tag;

            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();

                this.tag = s;
                return s;
            }
        }

        @Override
        public ByteString getTagBytes() {
            Object ref = this.tag;

            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);

                this.tag = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public static final int PLATFORMMESSAGELISTENERADDRESS_FIELD_NUMBER = 7;
        private volatile Object platformMessageListenerAddress;

        @Override
        public String getPlatformMessageListenerAddress() {
            Object ref = this.platformMessageListenerAddress;

            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();

                this.platformMessageListenerAddress = s;
                return s;
            }
        }

        @Override
        public ByteString getPlatformMessageListenerAddressBytes() {
            Object ref = this.platformMessageListenerAddress;

            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);

                this.platformMessageListenerAddress = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public static final int PLATFORMMESSAGELISTENERPORT_FIELD_NUMBER = 8;
        private volatile Object platformMessageListenerPort;

        @Override
        public String getPlatformMessageListenerPort() {
            Object ref = this.platformMessageListenerPort;

            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();

                this.platformMessageListenerPort = s;
                return s;
            }
        }

        @Override
        public ByteString getPlatformMessageListenerPortBytes() {
            Object ref = this.platformMessageListenerPort;

            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);

                this.platformMessageListenerPort = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public static final int PLATFORMMESSAGELISTENERDISABLED_FIELD_NUMBER = 9;
        private boolean platformMessageListenerDisabled;

        @Override
        public boolean getPlatformMessageListenerDisabled() {
            return this.platformMessageListenerDisabled;
        }

        public static final int LISTENERS_FIELD_NUMBER = 10;
        private List<ServiceListener> listeners;

        @Override
        public List<ServiceListener> getListenersList() {
            return this.listeners;
        }

        @Override
        public List<? extends ServiceListenerOrBuilder> getListenersOrBuilderList() {
            return this.listeners;
        }

        @Override
        public int getListenersCount() {
            return this.listeners.size();
        }

        @Override
        public ServiceListener getListeners(int index) {
            return (ServiceListener) this.listeners.get(index);
        }

        @Override
        public ServiceListenerOrBuilder getListenersOrBuilder(int index) {
            return (ServiceListenerOrBuilder) this.listeners.get(index);
        }

        private byte memoizedIsInitialized = -1;

        @Override
        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;

            if (isInitialized == 1) {
                return true;
            } else if (isInitialized == 0) {
                return false;
            } else {
                this.memoizedIsInitialized = 1;
                return true;
            }
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            if (!this.getIdBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 1, this.id);
            }

            if (this.runningTransaction != 0) {
                output.writeInt32(2, this.runningTransaction);
            }

            if (!this.getNameBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 3, this.name);
            }

            if (!this.getDescriptionBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 4, this.description);
            }

            if (!this.getLocationBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 5, this.location);
            }

            if (!this.getTagBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 6, this.tag);
            }

            if (!this.getPlatformMessageListenerAddressBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 7, this.platformMessageListenerAddress);
            }

            if (!this.getPlatformMessageListenerPortBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 8, this.platformMessageListenerPort);
            }

            if (this.platformMessageListenerDisabled) {
                output.writeBool(9, this.platformMessageListenerDisabled);
            }

            for (int i = 0; i < this.listeners.size(); ++i) {
                output.writeMessage(10, (Message) this.listeners.get(i));
            }

            this.unknownFields.writeTo(output);
        }

        @Override
        public int getSerializedSize() {
            int size = this.memoizedSize;

            if (size != -1) {
                return size;
            } else {
                size = 0;
                if (!this.getIdBytes().isEmpty()) {
                    size += GeneratedMessageV3.computeStringSize(1, this.id);
                }

                if (this.runningTransaction != 0) {
                    size += CodedOutputStream.computeInt32Size(2, this.runningTransaction);
                }

                if (!this.getNameBytes().isEmpty()) {
                    size += GeneratedMessageV3.computeStringSize(3, this.name);
                }

                if (!this.getDescriptionBytes().isEmpty()) {
                    size += GeneratedMessageV3.computeStringSize(4, this.description);
                }

                if (!this.getLocationBytes().isEmpty()) {
                    size += GeneratedMessageV3.computeStringSize(5, this.location);
                }

                if (!this.getTagBytes().isEmpty()) {
                    size += GeneratedMessageV3.computeStringSize(6, this.tag);
                }

                if (!this.getPlatformMessageListenerAddressBytes().isEmpty()) {
                    size += GeneratedMessageV3.computeStringSize(7, this.platformMessageListenerAddress);
                }

                if (!this.getPlatformMessageListenerPortBytes().isEmpty()) {
                    size += GeneratedMessageV3.computeStringSize(8, this.platformMessageListenerPort);
                }

                if (this.platformMessageListenerDisabled) {
                    size += CodedOutputStream.computeBoolSize(9, this.platformMessageListenerDisabled);
                }

                for (int i = 0; i < this.listeners.size(); ++i) {
                    size += CodedOutputStream.computeMessageSize(10, (Message) this.listeners.get(i));
                }

                size += this.unknownFields.getSerializedSize();
                this.memoizedSize = size;
                return size;
            }
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            } else if (!(obj instanceof ServiceInstance)) {
                return super.equals(obj);
            } else {
                ServiceInstance other = (ServiceInstance) obj;

                if (!this.getId().equals(other.getId())) {
                    return false;
                } else if (this.getRunningTransaction() != other.getRunningTransaction()) {
                    return false;
                } else if (!this.getName().equals(other.getName())) {
                    return false;
                } else if (!this.getDescription().equals(other.getDescription())) {
                    return false;
                } else if (!this.getLocation().equals(other.getLocation())) {
                    return false;
                } else if (!this.getTag().equals(other.getTag())) {
                    return false;
                } else if (!this.getPlatformMessageListenerAddress().equals(other.getPlatformMessageListenerAddress())) {
                    return false;
                } else if (!this.getPlatformMessageListenerPort().equals(other.getPlatformMessageListenerPort())) {
                    return false;
                } else if (this.getPlatformMessageListenerDisabled() != other.getPlatformMessageListenerDisabled()) {
                    return false;
                } else if (!this.getListenersList().equals(other.getListenersList())) {
                    return false;
                } else {
                    return this.unknownFields.equals(other.unknownFields);
                }
            }
        }

        @Override
        public int hashCode() {
            if (this.memoizedHashCode != 0) {
                return this.memoizedHashCode;
            } else {
                int hash = 41;

                hash = 19 * hash + getDescriptor().hashCode();
                hash = 37 * hash + 1;
                hash = 53 * hash + this.getId().hashCode();
                hash = 37 * hash + 2;
                hash = 53 * hash + this.getRunningTransaction();
                hash = 37 * hash + 3;
                hash = 53 * hash + this.getName().hashCode();
                hash = 37 * hash + 4;
                hash = 53 * hash + this.getDescription().hashCode();
                hash = 37 * hash + 5;
                hash = 53 * hash + this.getLocation().hashCode();
                hash = 37 * hash + 6;
                hash = 53 * hash + this.getTag().hashCode();
                hash = 37 * hash + 7;
                hash = 53 * hash + this.getPlatformMessageListenerAddress().hashCode();
                hash = 37 * hash + 8;
                hash = 53 * hash + this.getPlatformMessageListenerPort().hashCode();
                hash = 37 * hash + 9;
                hash = 53 * hash + Internal.hashBoolean(this.getPlatformMessageListenerDisabled());
                if (this.getListenersCount() > 0) {
                    hash = 37 * hash + 10;
                    hash = 53 * hash + this.getListenersList().hashCode();
                }

                hash = 29 * hash + this.unknownFields.hashCode();
                this.memoizedHashCode = hash;
                return hash;
            }
        }

        public static ServiceInstance parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return LMIServiceContainerProtos.ServiceInstance.PARSER.parseFrom(data);
        }

        public static ServiceInstance parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return LMIServiceContainerProtos.ServiceInstance.PARSER.parseFrom(data, extensionRegistry);
        }

        public static ServiceInstance parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return LMIServiceContainerProtos.ServiceInstance.PARSER.parseFrom(data);
        }

        public static ServiceInstance parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return LMIServiceContainerProtos.ServiceInstance.PARSER.parseFrom(data, extensionRegistry);
        }

        public static ServiceInstance parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return LMIServiceContainerProtos.ServiceInstance.PARSER.parseFrom(data);
        }

        public static ServiceInstance parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return LMIServiceContainerProtos.ServiceInstance.PARSER.parseFrom(data, extensionRegistry);
        }

        public static ServiceInstance parseFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(LMIServiceContainerProtos.ServiceInstance.PARSER, input);
        }

        public static ServiceInstance parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3.parseWithIOException(LMIServiceContainerProtos.ServiceInstance.PARSER, input,
                    extensionRegistry);
        }

        public static ServiceInstance parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(LMIServiceContainerProtos.ServiceInstance.PARSER, input);
        }

        public static ServiceInstance parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(LMIServiceContainerProtos.ServiceInstance.PARSER, input,
                    extensionRegistry);
        }

        public static ServiceInstance parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(LMIServiceContainerProtos.ServiceInstance.PARSER, input);
        }

        public static ServiceInstance parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3.parseWithIOException(LMIServiceContainerProtos.ServiceInstance.PARSER, input,
                    extensionRegistry);
        }

        @Override
        public ServiceInstance.Builder newBuilderForType() {
            return newBuilder();
        }

        public static ServiceInstance.Builder newBuilder() {
            return LMIServiceContainerProtos.ServiceInstance.DEFAULT_INSTANCE_.toBuilder();
        }

        public static ServiceInstance.Builder newBuilder(ServiceInstance prototype) {
            return LMIServiceContainerProtos.ServiceInstance.DEFAULT_INSTANCE_.toBuilder()
                    .mergeFrom(prototype);
        }

        @Override
        public ServiceInstance.Builder toBuilder() {
            return this == LMIServiceContainerProtos.ServiceInstance.DEFAULT_INSTANCE_ ? new ServiceInstance.Builder() :
                    (new ServiceInstance.Builder()).mergeFrom(this);
        }

        @Override
        protected ServiceInstance.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            ServiceInstance.Builder builder = new ServiceInstance.Builder(parent);

            return builder;
        }

        public static final class Builder
                extends GeneratedMessageV3.Builder<ServiceInstance.Builder>
                implements ServiceInstanceOrBuilder {
            public static final Descriptors.Descriptor getDescriptor() {
                return LMIServiceContainerProtos.serviceInstanceDescriptor;
            }

            @Override
            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return LMIServiceContainerProtos.serviceInstanceFieldAccessorTable
                        .ensureFieldAccessorsInitialized(ServiceInstance.class, Builder.class);
            }

            private Builder() {
                this.id = "";
                this.name = "";
                this.description = "";
                this.location = "";
                this.tag = "";
                this.platformMessageListenerAddress = "";
                this.platformMessageListenerPort = "";
                this.listeners = Collections.emptyList();
                this.maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                this.id = "";
                this.name = "";
                this.description = "";
                this.location = "";
                this.tag = "";
                this.platformMessageListenerAddress = "";
                this.platformMessageListenerPort = "";
                this.listeners = Collections.emptyList();
                this.maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (ServiceInstance.alwaysUseFieldBuilders) {
                    this.getListenersFieldBuilder();
                }

            }

            @Override
            public ServiceInstance.Builder clear() {
                super.clear();
                this.id = "";
                this.runningTransaction = 0;
                this.name = "";
                this.description = "";
                this.location = "";
                this.tag = "";
                this.platformMessageListenerAddress = "";
                this.platformMessageListenerPort = "";
                this.platformMessageListenerDisabled = false;
                if (this.listenersBuilder_ == null) {
                    this.listeners = Collections.emptyList();
                    this.BitField0_ &= -513;
                } else {
                    this.listenersBuilder_.clear();
                }

                return this;
            }

            @Override
            public Descriptors.Descriptor getDescriptorForType() {
                return LMIServiceContainerProtos.serviceInstanceDescriptor;
            }

            @Override
            public ServiceInstance getDefaultInstanceForType() {
                return LMIServiceContainerProtos.ServiceInstance.DEFAULT_INSTANCE_;
            }

            @Override
            public ServiceInstance build() {
                ServiceInstance result = this.buildPartial();

                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                } else {
                    return result;
                }
            }

            @Override
            public ServiceInstance buildPartial() {
                ServiceInstance result = new ServiceInstance(this);
                result.id = this.id;
                result.runningTransaction = this.runningTransaction;
                result.name = this.name;
                result.description = this.description;
                result.location = this.location;
                result.tag = this.tag;
                result.platformMessageListenerAddress = this.platformMessageListenerAddress;
                result.platformMessageListenerPort = this.platformMessageListenerPort;
                result.platformMessageListenerDisabled = this.platformMessageListenerDisabled;
                if (this.listenersBuilder_ == null) {
                    if ((this.BitField0_ & 512) != 0) {
                        this.listeners = Collections.unmodifiableList(this.listeners);
                        this.BitField0_ &= -513;
                    }

                    result.listeners = this.listeners;
                } else {
                    result.listeners = this.listenersBuilder_.build();
                }

                this.onBuilt();
                return result;
            }

            @Override
            public ServiceInstance.Builder clone() {
                return (ServiceInstance.Builder) super.clone();
            }

            @Override
            public ServiceInstance.Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return (ServiceInstance.Builder) super.setField(field, value);
            }

            @Override
            public ServiceInstance.Builder clearField(Descriptors.FieldDescriptor field) {
                return (ServiceInstance.Builder) super.clearField(field);
            }

            @Override
            public ServiceInstance.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return (ServiceInstance.Builder) super.clearOneof(oneof);
            }

            @Override
            public ServiceInstance.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return (ServiceInstance.Builder) super.setRepeatedField(field, index, value);
            }

            @Override
            public ServiceInstance.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return (ServiceInstance.Builder) super.addRepeatedField(field, value);
            }

            @Override
            public ServiceInstance.Builder mergeFrom(Message other) {
                if (other instanceof ServiceInstance) {
                    return this.mergeFrom((ServiceInstance) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public ServiceInstance.Builder mergeFrom(ServiceInstance other) {
                if (other == LMIServiceContainerProtos.ServiceInstance.DEFAULT_INSTANCE_) {
                    return this;
                } else {
                    if (!other.getId().isEmpty()) {
                        this.id = other.id;
                        this.onChanged();
                    }

                    if (other.getRunningTransaction() != 0) {
                        this.setRunningTransaction(other.getRunningTransaction());
                    }

                    if (!other.getName().isEmpty()) {
                        this.name = other.name;
                        this.onChanged();
                    }

                    if (!other.getDescription().isEmpty()) {
                        this.description = other.description;
                        this.onChanged();
                    }

                    if (!other.getLocation().isEmpty()) {
                        this.location = other.location;
                        this.onChanged();
                    }

                    if (!other.getTag().isEmpty()) {
                        this.tag = other.tag;
                        this.onChanged();
                    }

                    if (!other.getPlatformMessageListenerAddress().isEmpty()) {
                        this.platformMessageListenerAddress = other.platformMessageListenerAddress;
                        this.onChanged();
                    }

                    if (!other.getPlatformMessageListenerPort().isEmpty()) {
                        this.platformMessageListenerPort = other.platformMessageListenerPort;
                        this.onChanged();
                    }

                    if (other.getPlatformMessageListenerDisabled()) {
                        this.setPlatformMessageListenerDisabled(other.getPlatformMessageListenerDisabled());
                    }

                    if (this.listenersBuilder_ == null) {
                        if (!other.listeners.isEmpty()) {
                            if (this.listeners.isEmpty()) {
                                this.listeners = other.listeners;
                                this.BitField0_ &= -513;
                            } else {
                                this.ensureListenersIsMutable();
                                this.listeners.addAll(other.listeners);
                            }

                            this.onChanged();
                        }
                    } else if (!other.listeners.isEmpty()) {
                        if (this.listenersBuilder_.isEmpty()) {
                            this.listenersBuilder_.dispose();
                            this.listenersBuilder_ = null;
                            this.listeners = other.listeners;
                            this.BitField0_ &= -513;
                            this.listenersBuilder_ = ServiceInstance.alwaysUseFieldBuilders ? this.getListenersFieldBuilder() : null;
                        } else {
                            this.listenersBuilder_.addAllMessages(other.listeners);
                        }
                    }

                    this.mergeUnknownFields(other.unknownFields);
                    this.onChanged();
                    return this;
                }
            }

            @Override
            public final boolean isInitialized() {
                return true;
            }

            @Override
            public ServiceInstance.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                ServiceInstance parsedMessage = null;

                try {
                    parsedMessage = LMIServiceContainerProtos.ServiceInstance.PARSER.parsePartialFrom(input,
                            extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (ServiceInstance) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        this.mergeFrom(parsedMessage);
                    }

                }

                return this;
            }

            private int BitField0_;
            private Object id;

            @Override
            public String getId() {
                Object ref = this.id;

                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();

                    this.id = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            @Override
            public ByteString getIdBytes() {
                Object ref = this.id;

                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);

                    this.id = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            public ServiceInstance.Builder setId(String value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.id = value;
                    this.onChanged();
                    return this;
                }
            }

            public ServiceInstance.Builder clearId() {
                this.id = LMIServiceContainerProtos.ServiceInstance.getDefaultInstance().getId();
                this.onChanged();
                return this;
            }

            public ServiceInstance.Builder setIdBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    ServiceInstance.checkByteStringIsUtf8(value);
                    this.id = value;
                    this.onChanged();
                    return this;
                }
            }

            private int runningTransaction;

            @Override
            public int getRunningTransaction() {
                return this.runningTransaction;
            }

            public ServiceInstance.Builder setRunningTransaction(int value) {
                this.runningTransaction = value;
                this.onChanged();
                return this;
            }

            public ServiceInstance.Builder clearRunningTransaction() {
                this.runningTransaction = 0;
                this.onChanged();
                return this;
            }

            private Object name;

            @Override
            public String getName() {
                Object ref = this.name;

                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();

                    this.name = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            @Override
            public ByteString getNameBytes() {
                Object ref = this.name;

                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);

                    this.name = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            public ServiceInstance.Builder setName(String value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.name = value;
                    this.onChanged();
                    return this;
                }
            }

            public ServiceInstance.Builder clearName() {
                this.name = LMIServiceContainerProtos.ServiceInstance.getDefaultInstance().getName();
                this.onChanged();
                return this;
            }

            public ServiceInstance.Builder setNameBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    ServiceInstance.checkByteStringIsUtf8(value);
                    this.name = value;
                    this.onChanged();
                    return this;
                }
            }

            private Object description;

            @Override
            public String getDescription() {
                Object ref = this.description;

                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();

                    this.description = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            @Override
            public ByteString getDescriptionBytes() {
                Object ref = this.description;

                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);

                    this.description = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            public ServiceInstance.Builder setDescription(String value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.description = value;
                    this.onChanged();
                    return this;
                }
            }

            public ServiceInstance.Builder clearDescription() {
                this.description = LMIServiceContainerProtos.ServiceInstance.getDefaultInstance().getDescription();
                this.onChanged();
                return this;
            }

            public ServiceInstance.Builder setDescriptionBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    ServiceInstance.checkByteStringIsUtf8(value);
                    this.description = value;
                    this.onChanged();
                    return this;
                }
            }

            private Object location;

            @Override
            public String getLocation() {
                Object ref = this.location;

                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();

                    this.location = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            @Override
            public ByteString getLocationBytes() {
                Object ref = this.location;

                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);

                    this.location = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            public ServiceInstance.Builder setLocation(String value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.location = value;
                    this.onChanged();
                    return this;
                }
            }

            public ServiceInstance.Builder clearLocation() {
                this.location = LMIServiceContainerProtos.ServiceInstance.getDefaultInstance().getLocation();
                this.onChanged();
                return this;
            }

            public ServiceInstance.Builder setLocationBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    ServiceInstance.checkByteStringIsUtf8(value);
                    this.location = value;
                    this.onChanged();
                    return this;
                }
            }

            private Object tag;

            @Override
            public String getTag() {
                Object ref = this.tag;

                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();

                    this.tag = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            @Override
            public ByteString getTagBytes() {
                Object ref = this.tag;

                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);

                    this.tag = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            public ServiceInstance.Builder setTag(String value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.tag = value;
                    this.onChanged();
                    return this;
                }
            }

            public ServiceInstance.Builder clearTag() {
                this.tag = LMIServiceContainerProtos.ServiceInstance.getDefaultInstance().getTag();
                this.onChanged();
                return this;
            }

            public ServiceInstance.Builder setTagBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    ServiceInstance.checkByteStringIsUtf8(value);
                    this.tag = value;
                    this.onChanged();
                    return this;
                }
            }

            private Object platformMessageListenerAddress;

            @Override
            public String getPlatformMessageListenerAddress() {
                Object ref = this.platformMessageListenerAddress;

                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();

                    this.platformMessageListenerAddress = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            @Override
            public ByteString getPlatformMessageListenerAddressBytes() {
                Object ref = this.platformMessageListenerAddress;

                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);

                    this.platformMessageListenerAddress = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            public ServiceInstance.Builder setPlatformMessageListenerAddress(String value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.platformMessageListenerAddress = value;
                    this.onChanged();
                    return this;
                }
            }

            public ServiceInstance.Builder clearPlatformMessageListenerAddress() {
                this.platformMessageListenerAddress = LMIServiceContainerProtos.ServiceInstance.getDefaultInstance()
                        .getPlatformMessageListenerAddress();
                this.onChanged();
                return this;
            }

            public ServiceInstance.Builder setPlatformMessageListenerAddressBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    ServiceInstance.checkByteStringIsUtf8(value);
                    this.platformMessageListenerAddress = value;
                    this.onChanged();
                    return this;
                }
            }

            private Object platformMessageListenerPort;

            @Override
            public String getPlatformMessageListenerPort() {
                Object ref = this.platformMessageListenerPort;

                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();

                    this.platformMessageListenerPort = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            @Override
            public ByteString getPlatformMessageListenerPortBytes() {
                Object ref = this.platformMessageListenerPort;

                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);

                    this.platformMessageListenerPort = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            public ServiceInstance.Builder setPlatformMessageListenerPort(String value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.platformMessageListenerPort = value;
                    this.onChanged();
                    return this;
                }
            }

            public ServiceInstance.Builder clearPlatformMessageListenerPort() {
                this.platformMessageListenerPort = LMIServiceContainerProtos.ServiceInstance.getDefaultInstance()
                        .getPlatformMessageListenerPort();
                this.onChanged();
                return this;
            }

            public ServiceInstance.Builder setPlatformMessageListenerPortBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    ServiceInstance.checkByteStringIsUtf8(value);
                    this.platformMessageListenerPort = value;
                    this.onChanged();
                    return this;
                }
            }

            private boolean platformMessageListenerDisabled;

            @Override
            public boolean getPlatformMessageListenerDisabled() {
                return this.platformMessageListenerDisabled;
            }

            public ServiceInstance.Builder setPlatformMessageListenerDisabled(boolean value) {
                this.platformMessageListenerDisabled = value;
                this.onChanged();
                return this;
            }

            public ServiceInstance.Builder clearPlatformMessageListenerDisabled() {
                this.platformMessageListenerDisabled = false;
                this.onChanged();
                return this;
            }

            private List<ServiceListener> listeners;
            private RepeatedFieldBuilderV3<ServiceListener, ServiceListener.Builder, ServiceListenerOrBuilder> listenersBuilder_;

            private void ensureListenersIsMutable() {
                if ((this.BitField0_ & 512) == 0) {
                    this.listeners = new ArrayList(this.listeners);
                    this.BitField0_ |= 512;
                }

            }

            @Override
            public List<ServiceListener> getListenersList() {
                return this.listenersBuilder_ == null ? Collections.unmodifiableList(this.listeners) :
                        this.listenersBuilder_.getMessageList();
            }

            @Override
            public int getListenersCount() {
                return this.listenersBuilder_ == null ? this.listeners.size() : this.listenersBuilder_.getCount();
            }

            @Override
            public ServiceListener getListeners(int index) {
                return this.listenersBuilder_ == null ? (ServiceListener) this.listeners.get(index) :
                        (ServiceListener) this.listenersBuilder_.getMessage(index);
            }

            public ServiceInstance.Builder setListeners(int index, ServiceListener value) {
                if (this.listenersBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }

                    this.ensureListenersIsMutable();
                    this.listeners.set(index, value);
                    this.onChanged();
                } else {
                    this.listenersBuilder_.setMessage(index, value);
                }

                return this;
            }

            public ServiceInstance.Builder setListeners(int index, ServiceListener.Builder builderForValue) {
                if (this.listenersBuilder_ == null) {
                    this.ensureListenersIsMutable();
                    this.listeners.set(index, builderForValue.build());
                    this.onChanged();
                } else {
                    this.listenersBuilder_.setMessage(index, builderForValue.build());
                }

                return this;
            }

            public ServiceInstance.Builder addListeners(ServiceListener value) {
                if (this.listenersBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }

                    this.ensureListenersIsMutable();
                    this.listeners.add(value);
                    this.onChanged();
                } else {
                    this.listenersBuilder_.addMessage(value);
                }

                return this;
            }

            public ServiceInstance.Builder addListeners(int index, ServiceListener value) {
                if (this.listenersBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }

                    this.ensureListenersIsMutable();
                    this.listeners.add(index, value);
                    this.onChanged();
                } else {
                    this.listenersBuilder_.addMessage(index, value);
                }

                return this;
            }

            public ServiceInstance.Builder addListeners(ServiceListener.Builder builderForValue) {
                if (this.listenersBuilder_ == null) {
                    this.ensureListenersIsMutable();
                    this.listeners.add(builderForValue.build());
                    this.onChanged();
                } else {
                    this.listenersBuilder_.addMessage(builderForValue.build());
                }

                return this;
            }

            public ServiceInstance.Builder addListeners(int index, ServiceListener.Builder builderForValue) {
                if (this.listenersBuilder_ == null) {
                    this.ensureListenersIsMutable();
                    this.listeners.add(index, builderForValue.build());
                    this.onChanged();
                } else {
                    this.listenersBuilder_.addMessage(index, builderForValue.build());
                }

                return this;
            }

            public ServiceInstance.Builder addAllListeners(Iterable<? extends ServiceListener> values) {
                if (this.listenersBuilder_ == null) {
                    this.ensureListenersIsMutable();
                    AbstractMessageLite.Builder.addAll(values, this.listeners);
                    this.onChanged();
                } else {
                    this.listenersBuilder_.addAllMessages(values);
                }

                return this;
            }

            public ServiceInstance.Builder clearListeners() {
                if (this.listenersBuilder_ == null) {
                    this.listeners = Collections.emptyList();
                    this.BitField0_ &= -513;
                    this.onChanged();
                } else {
                    this.listenersBuilder_.clear();
                }

                return this;
            }

            public ServiceInstance.Builder removeListeners(int index) {
                if (this.listenersBuilder_ == null) {
                    this.ensureListenersIsMutable();
                    this.listeners.remove(index);
                    this.onChanged();
                } else {
                    this.listenersBuilder_.remove(index);
                }

                return this;
            }

            public ServiceListener.Builder getListenersBuilder(int index) {
                return (ServiceListener.Builder) this.getListenersFieldBuilder().getBuilder(index);
            }

            @Override
            public ServiceListenerOrBuilder getListenersOrBuilder(int index) {
                return this.listenersBuilder_ == null ? (ServiceListenerOrBuilder) this.listeners.get(index) :
                        (ServiceListenerOrBuilder) this.listenersBuilder_.getMessageOrBuilder(index);
            }

            @Override
            public List<? extends ServiceListenerOrBuilder> getListenersOrBuilderList() {
                return this.listenersBuilder_ != null ? this.listenersBuilder_.getMessageOrBuilderList() :
                        Collections.unmodifiableList(this.listeners);
            }

            public ServiceListener.Builder addListenersBuilder() {
                return (ServiceListener.Builder) this.getListenersFieldBuilder()
                        .addBuilder(LMIServiceContainerProtos.ServiceListener.getDefaultInstance());
            }

            public ServiceListener.Builder addListenersBuilder(int index) {
                return (ServiceListener.Builder) this.getListenersFieldBuilder()
                        .addBuilder(index, LMIServiceContainerProtos.ServiceListener.getDefaultInstance());
            }

            public List<ServiceListener.Builder> getListenersBuilderList() {
                return this.getListenersFieldBuilder().getBuilderList();
            }

            private RepeatedFieldBuilderV3<ServiceListener, ServiceListener.Builder, ServiceListenerOrBuilder> getListenersFieldBuilder() {
                if (this.listenersBuilder_ == null) {
                    this.listenersBuilder_ = new RepeatedFieldBuilderV3(this.listeners, (BitField0_ & 512) != 0,
                            this.getParentForChildren(), this.isClean());
                    this.listeners = null;
                }

                return this.listenersBuilder_;
            }

            @Override
            public final ServiceInstance.Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return (ServiceInstance.Builder) super.setUnknownFields(unknownFields);
            }

            @Override
            public final ServiceInstance.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return (ServiceInstance.Builder) super.mergeUnknownFields(unknownFields);
            }
        }

        private static final ServiceInstance DEFAULT_INSTANCE_ = new ServiceInstance();
        private static final Parser<ServiceInstance> PARSER = new AbstractParser<ServiceInstance>() {
            public ServiceInstance parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return new ServiceInstance(input, extensionRegistry);
            }
        };

        public static ServiceInstance getDefaultInstance() {
            return LMIServiceContainerProtos.ServiceInstance.DEFAULT_INSTANCE_;
        }

        public static Parser<ServiceInstance> parser() {
            return LMIServiceContainerProtos.ServiceInstance.PARSER;
        }

        @Override
        public Parser<ServiceInstance> getParserForType() {
            return LMIServiceContainerProtos.ServiceInstance.PARSER;
        }

        @Override
        public ServiceInstance getDefaultInstanceForType() {
            return LMIServiceContainerProtos.ServiceInstance.DEFAULT_INSTANCE_;
        }
    }

    @SuppressWarnings("serial")
    public static final class Service extends GeneratedMessageV3 implements ServiceOrBuilder {
        private static final long serialVersionUID = 0L;

        private Service(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        private Service() {
            this.id = "";
            this.instances = Collections.emptyList();
        }

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        private Service(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            this();
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            int mutable_bitField0_ = 0;
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

            try {
                boolean done = false;

                while (!done) {
                    int tag = input.readTag();

                    switch (tag) {
                    case 0:
                        done = true;
                        break;
                    case 10: {
                        String s = input.readStringRequireUtf8();

                        this.id = s;
                        break;
                    }
                    case 18:
                        if ((mutable_bitField0_ & 2) == 0) {
                            this.instances = new ArrayList();
                            mutable_bitField0_ |= 2;
                        }

                        this.instances.add((ServiceInstance) input.readMessage(LMIServiceContainerProtos.ServiceInstance.parser(),
                                extensionRegistry));
                        break;
                    default:
                        if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
            } finally {
                if ((mutable_bitField0_ & 2) != 0) {
                    this.instances = Collections.unmodifiableList(this.instances);
                }

                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }

        }

        public static final Descriptors.Descriptor getDescriptor() {
            return LMIServiceContainerProtos.serviceDescriptor;
        }

        @Override
        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return LMIServiceContainerProtos.serviceFieldAccessorTable.ensureFieldAccessorsInitialized(Service.class,
                    Builder.class);
        }

        public static final int ID_FIELD_NUMBER = 1;
        private volatile Object id;

        @Override
        public String getId() {
            Object ref = this.id;

            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();

                this.id = s;
                return s;
            }
        }

        @Override
        public ByteString getIdBytes() {
            Object ref = this.id;

            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);

                this.id = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public static final int INSTANCES_FIELD_NUMBER = 2;
        private List<ServiceInstance> instances;

        @Override
        public List<ServiceInstance> getInstancesList() {
            return this.instances;
        }

        @Override
        public List<? extends ServiceInstanceOrBuilder> getInstancesOrBuilderList() {
            return this.instances;
        }

        @Override
        public int getInstancesCount() {
            return this.instances.size();
        }

        @Override
        public ServiceInstance getInstances(int index) {
            return (ServiceInstance) this.instances.get(index);
        }

        @Override
        public ServiceInstanceOrBuilder getInstancesOrBuilder(int index) {
            return (ServiceInstanceOrBuilder) this.instances.get(index);
        }

        private byte memoizedIsInitialized = -1;

        @Override
        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;

            if (isInitialized == 1) {
                return true;
            } else if (isInitialized == 0) {
                return false;
            } else {
                this.memoizedIsInitialized = 1;
                return true;
            }
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            if (!this.getIdBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 1, this.id);
            }

            for (int i = 0; i < this.instances.size(); ++i) {
                output.writeMessage(2, (Message) this.instances.get(i));
            }

            this.unknownFields.writeTo(output);
        }

        @Override
        public int getSerializedSize() {
            int size = this.memoizedSize;

            if (size != -1) {
                return size;
            } else {
                size = 0;
                if (!this.getIdBytes().isEmpty()) {
                    size += GeneratedMessageV3.computeStringSize(1, this.id);
                }

                for (int i = 0; i < this.instances.size(); ++i) {
                    size += CodedOutputStream.computeMessageSize(2, (Message) this.instances.get(i));
                }

                size += this.unknownFields.getSerializedSize();
                this.memoizedSize = size;
                return size;
            }
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            } else if (!(obj instanceof Service)) {
                return super.equals(obj);
            } else {
                Service other = (Service) obj;

                if (!this.getId().equals(other.getId())) {
                    return false;
                } else if (!this.getInstancesList().equals(other.getInstancesList())) {
                    return false;
                } else {
                    return this.unknownFields.equals(other.unknownFields);
                }
            }
        }

        @Override
        public int hashCode() {
            if (this.memoizedHashCode != 0) {
                return this.memoizedHashCode;
            } else {
                int hash = 41;

                hash = 19 * hash + getDescriptor().hashCode();
                hash = 37 * hash + 1;
                hash = 53 * hash + this.getId().hashCode();
                if (this.getInstancesCount() > 0) {
                    hash = 37 * hash + 2;
                    hash = 53 * hash + this.getInstancesList().hashCode();
                }

                hash = 29 * hash + this.unknownFields.hashCode();
                this.memoizedHashCode = hash;
                return hash;
            }
        }

        public static Service parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return LMIServiceContainerProtos.Service.PARSER.parseFrom(data);
        }

        public static Service parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return LMIServiceContainerProtos.Service.PARSER.parseFrom(data, extensionRegistry);
        }

        public static Service parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return LMIServiceContainerProtos.Service.PARSER.parseFrom(data);
        }

        public static Service parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return LMIServiceContainerProtos.Service.PARSER.parseFrom(data, extensionRegistry);
        }

        public static Service parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return LMIServiceContainerProtos.Service.PARSER.parseFrom(data);
        }

        public static Service parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return LMIServiceContainerProtos.Service.PARSER.parseFrom(data, extensionRegistry);
        }

        public static Service parseFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(LMIServiceContainerProtos.Service.PARSER, input);
        }

        public static Service parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(LMIServiceContainerProtos.Service.PARSER, input, extensionRegistry);
        }

        public static Service parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(LMIServiceContainerProtos.Service.PARSER, input);
        }

        public static Service parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(LMIServiceContainerProtos.Service.PARSER, input,
                    extensionRegistry);
        }

        public static Service parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(LMIServiceContainerProtos.Service.PARSER, input);
        }

        public static Service parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3.parseWithIOException(LMIServiceContainerProtos.Service.PARSER, input, extensionRegistry);
        }

        @Override
        public Service.Builder newBuilderForType() {
            return newBuilder();
        }

        public static Service.Builder newBuilder() {
            return LMIServiceContainerProtos.Service.DEFAULT_INSTANCE.toBuilder();
        }

        public static Service.Builder newBuilder(Service prototype) {
            return LMIServiceContainerProtos.Service.DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        @Override
        public Service.Builder toBuilder() {
            return this == LMIServiceContainerProtos.Service.DEFAULT_INSTANCE ? new Service.Builder() :
                    (new Service.Builder()).mergeFrom(this);
        }

        @Override
        protected Service.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            Service.Builder builder = new Service.Builder(parent);

            return builder;
        }

        public static final class Builder
                extends GeneratedMessageV3.Builder<Service.Builder>
                implements ServiceOrBuilder {
            public static final Descriptors.Descriptor getDescriptor() {
                return LMIServiceContainerProtos.serviceDescriptor;
            }

            @Override
            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return LMIServiceContainerProtos.serviceFieldAccessorTable.ensureFieldAccessorsInitialized(Service.class,
                        Builder.class);
            }

            private Builder() {
                this.id = "";
                this.instances = Collections.emptyList();
                this.maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                this.id = "";
                this.instances = Collections.emptyList();
                this.maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (Service.alwaysUseFieldBuilders) {
                    this.getInstancesFieldBuilder();
                }

            }

            @Override
            public Service.Builder clear() {
                super.clear();
                this.id = "";
                if (this.instancesBuilder_ == null) {
                    this.instances = Collections.emptyList();
                    this.bitField0_ &= -3;
                } else {
                    this.instancesBuilder_.clear();
                }

                return this;
            }

            @Override
            public Descriptors.Descriptor getDescriptorForType() {
                return LMIServiceContainerProtos.serviceDescriptor;
            }

            @Override
            public Service getDefaultInstanceForType() {
                return LMIServiceContainerProtos.Service.DEFAULT_INSTANCE;
            }

            @Override
            public Service build() {
                Service result = this.buildPartial();

                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                } else {
                    return result;
                }
            }

            @Override
            public Service buildPartial() {
                Service result = new Service(this);

                result.id = this.id;
                if (this.instancesBuilder_ == null) {
                    if ((this.bitField0_ & 2) != 0) {
                        this.instances = Collections.unmodifiableList(this.instances);
                        this.bitField0_ &= -3;
                    }

                    result.instances = this.instances;
                } else {
                    result.instances = this.instancesBuilder_.build();
                }

                this.onBuilt();
                return result;
            }

            @Override
            public Service.Builder clone() {
                return (Service.Builder) super.clone();
            }

            @Override
            public Service.Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return (Service.Builder) super.setField(field, value);
            }

            @Override
            public Service.Builder clearField(Descriptors.FieldDescriptor field) {
                return (Service.Builder) super.clearField(field);
            }

            @Override
            public Service.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return (Service.Builder) super.clearOneof(oneof);
            }

            @Override
            public Service.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return (Service.Builder) super.setRepeatedField(field, index, value);
            }

            @Override
            public Service.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return (Service.Builder) super.addRepeatedField(field, value);
            }

            @Override
            public Service.Builder mergeFrom(Message other) {
                if (other instanceof Service) {
                    return this.mergeFrom((Service) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public Service.Builder mergeFrom(Service other) {
                if (other == Service.getDefaultInstance()) {
                    return this;
                } else {
                    if (!other.getId().isEmpty()) {
                        this.id = other.id;
                        this.onChanged();
                    }

                    if (this.instancesBuilder_ == null) {
                        if (!other.instances.isEmpty()) {
                            if (this.instances.isEmpty()) {
                                this.instances = other.instances;
                                this.bitField0_ &= -3;
                            } else {
                                this.ensureInstancesIsMutable();
                                this.instances.addAll(other.instances);
                            }

                            this.onChanged();
                        }
                    } else if (!other.instances.isEmpty()) {
                        if (this.instancesBuilder_.isEmpty()) {
                            this.instancesBuilder_.dispose();
                            this.instancesBuilder_ = null;
                            this.instances = other.instances;
                            this.bitField0_ &= -3;
                            this.instancesBuilder_ = Service.alwaysUseFieldBuilders ? this.getInstancesFieldBuilder() : null;
                        } else {
                            this.instancesBuilder_.addAllMessages(other.instances);
                        }
                    }

                    this.mergeUnknownFields(other.unknownFields);
                    this.onChanged();
                    return this;
                }
            }

            @Override
            public final boolean isInitialized() {
                return true;
            }

            @Override
            public Service.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                Service parsedMessage = null;

                try {
                    parsedMessage = LMIServiceContainerProtos.Service.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (Service) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        this.mergeFrom(parsedMessage);
                    }

                }

                return this;
            }

            private int bitField0_;
            private Object id;

            @Override
            public String getId() {
                Object ref = this.id;

                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();

                    this.id = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            @Override
            public ByteString getIdBytes() {
                Object ref = this.id;

                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);

                    this.id = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            public Service.Builder setId(String value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.id = value;
                    this.onChanged();
                    return this;
                }
            }

            public Service.Builder clearId() {
                this.id = LMIServiceContainerProtos.Service.getDefaultInstance().getId();
                this.onChanged();
                return this;
            }

            public Service.Builder setIdBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    Service.checkByteStringIsUtf8(value);
                    this.id = value;
                    this.onChanged();
                    return this;
                }
            }

            private List<ServiceInstance> instances;
            private RepeatedFieldBuilderV3<ServiceInstance, ServiceInstance.Builder, ServiceInstanceOrBuilder> instancesBuilder_;

            private void ensureInstancesIsMutable() {
                if ((this.bitField0_ & 2) == 0) {
                    this.instances = new ArrayList(this.instances);
                    this.bitField0_ |= 2;
                }

            }

            @Override
            public List<ServiceInstance> getInstancesList() {
                return this.instancesBuilder_ == null ? Collections.unmodifiableList(this.instances) :
                        this.instancesBuilder_.getMessageList();
            }

            @Override
            public int getInstancesCount() {
                return this.instancesBuilder_ == null ? this.instances.size() : this.instancesBuilder_.getCount();
            }

            @Override
            public ServiceInstance getInstances(int index) {
                return this.instancesBuilder_ == null ? (ServiceInstance) this.instances.get(index) :
                        (ServiceInstance) this.instancesBuilder_.getMessage(index);
            }

            public Service.Builder setInstances(int index, ServiceInstance value) {
                if (this.instancesBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }

                    this.ensureInstancesIsMutable();
                    this.instances.set(index, value);
                    this.onChanged();
                } else {
                    this.instancesBuilder_.setMessage(index, value);
                }

                return this;
            }

            public Service.Builder setInstances(int index, ServiceInstance.Builder builderForValue) {
                if (this.instancesBuilder_ == null) {
                    this.ensureInstancesIsMutable();
                    this.instances.set(index, builderForValue.build());
                    this.onChanged();
                } else {
                    this.instancesBuilder_.setMessage(index, builderForValue.build());
                }

                return this;
            }

            public Service.Builder addInstances(ServiceInstance value) {
                if (this.instancesBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }

                    this.ensureInstancesIsMutable();
                    this.instances.add(value);
                    this.onChanged();
                } else {
                    this.instancesBuilder_.addMessage(value);
                }

                return this;
            }

            public Service.Builder addInstances(int index, ServiceInstance value) {
                if (this.instancesBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }

                    this.ensureInstancesIsMutable();
                    this.instances.add(index, value);
                    this.onChanged();
                } else {
                    this.instancesBuilder_.addMessage(index, value);
                }

                return this;
            }

            public Service.Builder addInstances(ServiceInstance.Builder builderForValue) {
                if (this.instancesBuilder_ == null) {
                    this.ensureInstancesIsMutable();
                    this.instances.add(builderForValue.build());
                    this.onChanged();
                } else {
                    this.instancesBuilder_.addMessage(builderForValue.build());
                }

                return this;
            }

            public Service.Builder addInstances(int index, ServiceInstance.Builder builderForValue) {
                if (this.instancesBuilder_ == null) {
                    this.ensureInstancesIsMutable();
                    this.instances.add(index, builderForValue.build());
                    this.onChanged();
                } else {
                    this.instancesBuilder_.addMessage(index, builderForValue.build());
                }

                return this;
            }

            public Service.Builder addAllInstances(Iterable<? extends ServiceInstance> values) {
                if (this.instancesBuilder_ == null) {
                    this.ensureInstancesIsMutable();
                    AbstractMessageLite.Builder.addAll(values, this.instances);
                    this.onChanged();
                } else {
                    this.instancesBuilder_.addAllMessages(values);
                }

                return this;
            }

            public Service.Builder clearInstances() {
                if (this.instancesBuilder_ == null) {
                    this.instances = Collections.emptyList();
                    this.bitField0_ &= -3;
                    this.onChanged();
                } else {
                    this.instancesBuilder_.clear();
                }

                return this;
            }

            public Service.Builder removeInstances(int index) {
                if (this.instancesBuilder_ == null) {
                    this.ensureInstancesIsMutable();
                    this.instances.remove(index);
                    this.onChanged();
                } else {
                    this.instancesBuilder_.remove(index);
                }

                return this;
            }

            public ServiceInstance.Builder getInstancesBuilder(int index) {
                return (ServiceInstance.Builder) this.getInstancesFieldBuilder().getBuilder(index);
            }

            @Override
            public ServiceInstanceOrBuilder getInstancesOrBuilder(int index) {
                return this.instancesBuilder_ == null ? (ServiceInstanceOrBuilder) this.instances.get(index) :
                        (ServiceInstanceOrBuilder) this.instancesBuilder_.getMessageOrBuilder(index);
            }

            @Override
            public List<? extends ServiceInstanceOrBuilder> getInstancesOrBuilderList() {
                return this.instancesBuilder_ != null ? this.instancesBuilder_.getMessageOrBuilderList() :
                        Collections.unmodifiableList(this.instances);
            }

            public ServiceInstance.Builder addInstancesBuilder() {
                return (ServiceInstance.Builder) this.getInstancesFieldBuilder()
                        .addBuilder(LMIServiceContainerProtos.ServiceInstance.getDefaultInstance());
            }

            public ServiceInstance.Builder addInstancesBuilder(int index) {
                return (ServiceInstance.Builder) this.getInstancesFieldBuilder()
                        .addBuilder(index, LMIServiceContainerProtos.ServiceInstance.getDefaultInstance());
            }

            public List<ServiceInstance.Builder> getInstancesBuilderList() {
                return this.getInstancesFieldBuilder().getBuilderList();
            }

            private RepeatedFieldBuilderV3<ServiceInstance, ServiceInstance.Builder, ServiceInstanceOrBuilder> getInstancesFieldBuilder() {
                if (this.instancesBuilder_ == null) {
                    this.instancesBuilder_ = new RepeatedFieldBuilderV3(this.instances, (bitField0_ & 2) != 0,
                            this.getParentForChildren(), this.isClean());
                    this.instances = null;
                }

                return this.instancesBuilder_;
            }

            @Override
            public final Service.Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return (Service.Builder) super.setUnknownFields(unknownFields);
            }

            @Override
            public final Service.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return (Service.Builder) super.mergeUnknownFields(unknownFields);
            }
        }

        private static final Service DEFAULT_INSTANCE = new Service();
        private static final Parser<Service> PARSER = new AbstractParser<Service>() {
            public Service parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return new Service(input, extensionRegistry);
            }
        };

        public static Service getDefaultInstance() {
            return LMIServiceContainerProtos.Service.DEFAULT_INSTANCE;
        }

        public static Parser<Service> parser() {
            return LMIServiceContainerProtos.Service.PARSER;
        }

        @Override
        public Parser<Service> getParserForType() {
            return LMIServiceContainerProtos.Service.PARSER;
        }

        @Override
        public Service getDefaultInstanceForType() {
            return LMIServiceContainerProtos.Service.DEFAULT_INSTANCE;
        }
    }

    @SuppressWarnings("serial")
    public static final class ServiceContainer extends GeneratedMessageV3 implements ServiceContainerOrBuilder {
        private static final long serialVersionUID = 0L;

        private ServiceContainer(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        private ServiceContainer() {
            this.containerName = "";
            this.services = Collections.emptyList();
        }

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        private ServiceContainer(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            this();
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            int mutable_bitField0_ = 0;
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

            try {
                boolean done = false;

                while (!done) {
                    int tag = input.readTag();

                    switch (tag) {
                    case 0:
                        done = true;
                        break;
                    case 10: {
                        String s = input.readStringRequireUtf8();

                        this.containerName = s;
                        break;
                    }
                    case 18:
                        if ((mutable_bitField0_ & 2) == 0) {
                            this.services = new ArrayList();
                            mutable_bitField0_ |= 2;
                        }

                        this.services.add((Service) input.readMessage(LMIServiceContainerProtos.Service.parser(),
                                extensionRegistry));
                        break;
                    default:
                        if (!parseUnknownField(input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
            } finally {
                if ((mutable_bitField0_ & 2) != 0) {
                    this.services = Collections.unmodifiableList(this.services);
                }

                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }

        }

        public static final Descriptors.Descriptor getDescriptor() {
            return LMIServiceContainerProtos.serviceContainerDescriptor;
        }

        @Override
        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return LMIServiceContainerProtos.serviceContainerFieldAccessorTable.ensureFieldAccessorsInitialized(
                    ServiceContainer.class, Builder.class);
        }

        public static final int CONTAINERNAME_FIELD_NUMBER = 1;
        private volatile Object containerName;

        @Override
        public String getContainerName() {
            Object ref = this.containerName;

            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();

                this.containerName = s;
                return s;
            }
        }

        @Override
        public ByteString getContainerNameBytes() {
            Object ref = this.containerName;

            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);

                this.containerName = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public static final int SERVICES_FIELD_NUMBER = 2;
        private List<Service> services;

        @Override
        public List<Service> getServicesList() {
            return this.services;
        }

        @Override
        public List<? extends ServiceOrBuilder> getServicesOrBuilderList() {
            return this.services;
        }

        @Override
        public int getServicesCount() {
            return this.services.size();
        }

        @Override
        public Service getServices(int index) {
            return (Service) this.services.get(index);
        }

        @Override
        public ServiceOrBuilder getServicesOrBuilder(int index) {
            return (ServiceOrBuilder) this.services.get(index);
        }

        private byte memoizedIsInitialized = -1;

        @Override
        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;

            if (isInitialized == 1) {
                return true;
            } else if (isInitialized == 0) {
                return false;
            } else {
                this.memoizedIsInitialized = 1;
                return true;
            }
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            if (!this.getContainerNameBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 1, this.containerName);
            }

            for (int i = 0; i < this.services.size(); ++i) {
                output.writeMessage(2, (Message) this.services.get(i));
            }

            this.unknownFields.writeTo(output);
        }

        @Override
        public int getSerializedSize() {
            int size = this.memoizedSize;

            if (size != -1) {
                return size;
            } else {
                size = 0;
                if (!this.getContainerNameBytes().isEmpty()) {
                    size += GeneratedMessageV3.computeStringSize(1, this.containerName);
                }

                for (int i = 0; i < this.services.size(); ++i) {
                    size += CodedOutputStream.computeMessageSize(2, (Message) this.services.get(i));
                }

                size += this.unknownFields.getSerializedSize();
                this.memoizedSize = size;
                return size;
            }
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            } else if (!(obj instanceof ServiceContainer)) {
                return super.equals(obj);
            } else {
                ServiceContainer other = (ServiceContainer) obj;

                if (!this.getContainerName().equals(other.getContainerName())) {
                    return false;
                } else if (!this.getServicesList().equals(other.getServicesList())) {
                    return false;
                } else {
                    return this.unknownFields.equals(other.unknownFields);
                }
            }
        }

        @Override
        public int hashCode() {
            if (this.memoizedHashCode != 0) {
                return this.memoizedHashCode;
            } else {
                int hash = 41;

                hash = 19 * hash + getDescriptor().hashCode();
                hash = 37 * hash + 1;
                hash = 53 * hash + this.getContainerName().hashCode();
                if (this.getServicesCount() > 0) {
                    hash = 37 * hash + 2;
                    hash = 53 * hash + this.getServicesList().hashCode();
                }

                hash = 29 * hash + this.unknownFields.hashCode();
                this.memoizedHashCode = hash;
                return hash;
            }
        }

        public static ServiceContainer parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return LMIServiceContainerProtos.ServiceContainer.PARSER.parseFrom(data);
        }

        public static ServiceContainer parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return LMIServiceContainerProtos.ServiceContainer.PARSER.parseFrom(data, extensionRegistry);
        }

        public static ServiceContainer parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return LMIServiceContainerProtos.ServiceContainer.PARSER.parseFrom(data);
        }

        public static ServiceContainer parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return LMIServiceContainerProtos.ServiceContainer.PARSER.parseFrom(data, extensionRegistry);
        }

        public static ServiceContainer parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return LMIServiceContainerProtos.ServiceContainer.PARSER.parseFrom(data);
        }

        public static ServiceContainer parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return LMIServiceContainerProtos.ServiceContainer.PARSER.parseFrom(data, extensionRegistry);
        }

        public static ServiceContainer parseFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(LMIServiceContainerProtos.ServiceContainer.PARSER, input);
        }

        public static ServiceContainer parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3.parseWithIOException(LMIServiceContainerProtos.ServiceContainer.PARSER, input,
                    extensionRegistry);
        }

        public static ServiceContainer parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(LMIServiceContainerProtos.ServiceContainer.PARSER, input);
        }

        public static ServiceContainer parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(LMIServiceContainerProtos.ServiceContainer.PARSER, input,
                    extensionRegistry);
        }

        public static ServiceContainer parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(LMIServiceContainerProtos.ServiceContainer.PARSER, input);
        }

        public static ServiceContainer parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3.parseWithIOException(LMIServiceContainerProtos.ServiceContainer.PARSER, input,
                    extensionRegistry);
        }

        @Override
        public ServiceContainer.Builder newBuilderForType() {
            return newBuilder();
        }

        public static ServiceContainer.Builder newBuilder() {
            return LMIServiceContainerProtos.ServiceContainer.DEFAULT_INSTANCE.toBuilder();
        }

        public static ServiceContainer.Builder newBuilder(ServiceContainer prototype) {
            return LMIServiceContainerProtos.ServiceContainer.DEFAULT_INSTANCE.toBuilder()
                    .mergeFrom(prototype);
        }

        @Override
        public ServiceContainer.Builder toBuilder() {
            return this == LMIServiceContainerProtos.ServiceContainer.DEFAULT_INSTANCE ? new ServiceContainer.Builder() :
                    (new ServiceContainer.Builder()).mergeFrom(this);
        }

        @Override
        protected ServiceContainer.Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            ServiceContainer.Builder builder = new ServiceContainer.Builder(parent);

            return builder;
        }

        public static final class Builder
                extends GeneratedMessageV3.Builder<ServiceContainer.Builder>
                implements ServiceContainerOrBuilder  {
            public static final Descriptors.Descriptor getDescriptor() {
                return LMIServiceContainerProtos.serviceContainerDescriptor;
            }

            @Override
            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return LMIServiceContainerProtos.serviceContainerFieldAccessorTable
                        .ensureFieldAccessorsInitialized(ServiceContainer.class, Builder.class);
            }

            private Builder() {
                this.containerName = "";
                this.services = Collections.emptyList();
                this.maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                this.containerName = "";
                this.services = Collections.emptyList();
                this.maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                if (ServiceContainer.alwaysUseFieldBuilders) {
                    this.getServicesFieldBuilder();
                }

            }

            @Override
            public ServiceContainer.Builder clear() {
                super.clear();
                this.containerName = "";
                if (this.servicesBuilder_ == null) {
                    this.services = Collections.emptyList();
                    this.bitField0_ &= -3;
                } else {
                    this.servicesBuilder_.clear();
                }

                return this;
            }

            @Override
            public Descriptors.Descriptor getDescriptorForType() {
                return LMIServiceContainerProtos.serviceContainerDescriptor;
            }

            @Override
            public ServiceContainer getDefaultInstanceForType() {
                return LMIServiceContainerProtos.ServiceContainer.DEFAULT_INSTANCE;
            }

            @Override
            public ServiceContainer build() {
                ServiceContainer result = this.buildPartial();

                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                } else {
                    return result;
                }
            }

            @Override
            public ServiceContainer buildPartial() {
                ServiceContainer result = new ServiceContainer(this);
                result.containerName = this.containerName;
                if (this.servicesBuilder_ == null) {
                    if ((this.bitField0_ & 2) != 0) {
                        this.services = Collections.unmodifiableList(this.services);
                        this.bitField0_ &= -3;
                    }

                    result.services = this.services;
                } else {
                    result.services = this.servicesBuilder_.build();
                }

                this.onBuilt();
                return result;
            }

            @Override
            public ServiceContainer.Builder clone() {
                return (ServiceContainer.Builder) super.clone();
            }

            @Override
            public ServiceContainer.Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return (ServiceContainer.Builder) super.setField(field, value);
            }

            @Override
            public ServiceContainer.Builder clearField(Descriptors.FieldDescriptor field) {
                return (ServiceContainer.Builder) super.clearField(field);
            }

            @Override
            public ServiceContainer.Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return (ServiceContainer.Builder) super.clearOneof(oneof);
            }

            @Override
            public ServiceContainer.Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return (ServiceContainer.Builder) super.setRepeatedField(field, index, value);
            }

            @Override
            public ServiceContainer.Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return (ServiceContainer.Builder) super.addRepeatedField(field, value);
            }

            @Override
            public ServiceContainer.Builder mergeFrom(Message other) {
                if (other instanceof ServiceContainer) {
                    return this.mergeFrom((ServiceContainer) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public ServiceContainer.Builder mergeFrom(ServiceContainer other) {
                if (other == LMIServiceContainerProtos.ServiceContainer.DEFAULT_INSTANCE) {
                    return this;
                } else {
                    if (!other.getContainerName().isEmpty()) {
                        this.containerName = other.containerName;
                        this.onChanged();
                    }

                    if (this.servicesBuilder_ == null) {
                        if (!other.services.isEmpty()) {
                            if (this.services.isEmpty()) {
                                this.services = other.services;
                                this.bitField0_ &= -3;
                            } else {
                                this.ensureServicesIsMutable();
                                this.services.addAll(other.services);
                            }

                            this.onChanged();
                        }
                    } else if (!other.services.isEmpty()) {
                        if (this.servicesBuilder_.isEmpty()) {
                            this.servicesBuilder_.dispose();
                            this.servicesBuilder_ = null;
                            this.services = other.services;
                            this.bitField0_ &= -3;
                            this.servicesBuilder_ = ServiceContainer.alwaysUseFieldBuilders ? this.getServicesFieldBuilder() : null;
                        } else {
                            this.servicesBuilder_.addAllMessages(other.services);
                        }
                    }

                    this.mergeUnknownFields(other.unknownFields);
                    this.onChanged();
                    return this;
                }
            }

            @Override
            public final boolean isInitialized() {
                return true;
            }

            @Override
            public ServiceContainer.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                ServiceContainer parsedMessage = null;

                try {
                    parsedMessage = LMIServiceContainerProtos.ServiceContainer.PARSER.parsePartialFrom(input,
                            extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (ServiceContainer) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        this.mergeFrom(parsedMessage);
                    }

                }

                return this;
            }

            private int bitField0_;
            private Object containerName;

            @Override
            public String getContainerName() {
                Object ref = this.containerName;

                if (!(ref instanceof String)) {
                    ByteString bs = (ByteString) ref;
                    String s = bs.toStringUtf8();

                    this.containerName = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            @Override
            public ByteString getContainerNameBytes() {
                Object ref = this.containerName;

                if (ref instanceof String) {
                    ByteString b = ByteString.copyFromUtf8((String) ref);

                    this.containerName = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            public ServiceContainer.Builder setContainerName(String value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.containerName = value;
                    this.onChanged();
                    return this;
                }
            }

            public ServiceContainer.Builder clearContainerName() {
                this.containerName = LMIServiceContainerProtos.ServiceContainer.getDefaultInstance().getContainerName();
                this.onChanged();
                return this;
            }

            public ServiceContainer.Builder setContainerNameBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    ServiceContainer.checkByteStringIsUtf8(value);
                    this.containerName = value;
                    this.onChanged();
                    return this;
                }
            }

            private List<Service> services;
            private RepeatedFieldBuilderV3<Service, Service.Builder, ServiceOrBuilder> servicesBuilder_;

            private void ensureServicesIsMutable() {
                if ((this.bitField0_ & 2) == 0) {
                    this.services = new ArrayList(this.services);
                    this.bitField0_ |= 2;
                }

            }

            @Override
            public List<Service> getServicesList() {
                return this.servicesBuilder_ == null ? Collections.unmodifiableList(this.services) :
                        this.servicesBuilder_.getMessageList();
            }

            @Override
            public int getServicesCount() {
                return this.servicesBuilder_ == null ? this.services.size() : this.servicesBuilder_.getCount();
            }

            @Override
            public Service getServices(int index) {
                return this.servicesBuilder_ == null ? (Service) this.services.get(index) :
                        (Service) this.servicesBuilder_.getMessage(index);
            }

            public ServiceContainer.Builder setServices(int index, Service value) {
                if (this.servicesBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }

                    this.ensureServicesIsMutable();
                    this.services.set(index, value);
                    this.onChanged();
                } else {
                    this.servicesBuilder_.setMessage(index, value);
                }

                return this;
            }

            public ServiceContainer.Builder setServices(int index, Service.Builder builderForValue) {
                if (this.servicesBuilder_ == null) {
                    this.ensureServicesIsMutable();
                    this.services.set(index, builderForValue.build());
                    this.onChanged();
                } else {
                    this.servicesBuilder_.setMessage(index, builderForValue.build());
                }

                return this;
            }

            public ServiceContainer.Builder addServices(Service value) {
                if (this.servicesBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }

                    this.ensureServicesIsMutable();
                    this.services.add(value);
                    this.onChanged();
                } else {
                    this.servicesBuilder_.addMessage(value);
                }

                return this;
            }

            public ServiceContainer.Builder addServices(int index, Service value) {
                if (this.servicesBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }

                    this.ensureServicesIsMutable();
                    this.services.add(index, value);
                    this.onChanged();
                } else {
                    this.servicesBuilder_.addMessage(index, value);
                }

                return this;
            }

            public ServiceContainer.Builder addServices(Service.Builder builderForValue) {
                if (this.servicesBuilder_ == null) {
                    this.ensureServicesIsMutable();
                    this.services.add(builderForValue.build());
                    this.onChanged();
                } else {
                    this.servicesBuilder_.addMessage(builderForValue.build());
                }

                return this;
            }

            public ServiceContainer.Builder addServices(int index, Service.Builder builderForValue) {
                if (this.servicesBuilder_ == null) {
                    this.ensureServicesIsMutable();
                    this.services.add(index, builderForValue.build());
                    this.onChanged();
                } else {
                    this.servicesBuilder_.addMessage(index, builderForValue.build());
                }

                return this;
            }

            public ServiceContainer.Builder addAllServices(Iterable<? extends Service> values) {
                if (this.servicesBuilder_ == null) {
                    this.ensureServicesIsMutable();
                    AbstractMessageLite.Builder.addAll(values, this.services);
                    this.onChanged();
                } else {
                    this.servicesBuilder_.addAllMessages(values);
                }

                return this;
            }

            public ServiceContainer.Builder clearServices() {
                if (this.servicesBuilder_ == null) {
                    this.services = Collections.emptyList();
                    this.bitField0_ &= -3;
                    this.onChanged();
                } else {
                    this.servicesBuilder_.clear();
                }

                return this;
            }

            public ServiceContainer.Builder removeServices(int index) {
                if (this.servicesBuilder_ == null) {
                    this.ensureServicesIsMutable();
                    this.services.remove(index);
                    this.onChanged();
                } else {
                    this.servicesBuilder_.remove(index);
                }

                return this;
            }

            public Service.Builder getServicesBuilder(int index) {
                return (Service.Builder) this.getServicesFieldBuilder().getBuilder(index);
            }

            @Override
            public ServiceOrBuilder getServicesOrBuilder(int index) {
                return this.servicesBuilder_ == null ? (ServiceOrBuilder) this.services.get(index) :
                        (ServiceOrBuilder) this.servicesBuilder_.getMessageOrBuilder(index);
            }

            @Override
            public List<? extends ServiceOrBuilder> getServicesOrBuilderList() {
                return this.servicesBuilder_ != null ? this.servicesBuilder_.getMessageOrBuilderList() :
                        Collections.unmodifiableList(this.services);
            }

            public Service.Builder addServicesBuilder() {
                return (Service.Builder) this.getServicesFieldBuilder()
                        .addBuilder(LMIServiceContainerProtos.Service.getDefaultInstance());
            }

            public Service.Builder addServicesBuilder(int index) {
                return (Service.Builder) this.getServicesFieldBuilder()
                        .addBuilder(index, LMIServiceContainerProtos.Service.getDefaultInstance());
            }

            public List<Service.Builder> getServicesBuilderList() {
                return this.getServicesFieldBuilder().getBuilderList();
            }

            private RepeatedFieldBuilderV3<Service, Service.Builder, ServiceOrBuilder> getServicesFieldBuilder() {
                if (this.servicesBuilder_ == null) {
                    this.servicesBuilder_ = new RepeatedFieldBuilderV3(this.services, (bitField0_ & 2) != 0,
                            this.getParentForChildren(), this.isClean());
                    this.services = null;
                }

                return this.servicesBuilder_;
            }

            @Override
            public final ServiceContainer.Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return (ServiceContainer.Builder) super.setUnknownFields(unknownFields);
            }

            @Override
            public final ServiceContainer.Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return (ServiceContainer.Builder) super.mergeUnknownFields(unknownFields);
            }
        }

        private static final ServiceContainer DEFAULT_INSTANCE = new ServiceContainer();
        private static final Parser<ServiceContainer> PARSER = new AbstractParser<ServiceContainer>() {
            public ServiceContainer parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return new ServiceContainer(input, extensionRegistry);
            }
        };

        public static ServiceContainer getDefaultInstance() {
            return LMIServiceContainerProtos.ServiceContainer.DEFAULT_INSTANCE;
        }

        public static Parser<ServiceContainer> parser() {
            return LMIServiceContainerProtos.ServiceContainer.PARSER;
        }

        @Override
        public Parser<ServiceContainer> getParserForType() {
            return LMIServiceContainerProtos.ServiceContainer.PARSER;
        }

        @Override
        public ServiceContainer getDefaultInstanceForType() {
            return LMIServiceContainerProtos.ServiceContainer.DEFAULT_INSTANCE;
        }
    }

    private static final Descriptors.Descriptor commandResultDescriptor;
    private static final GeneratedMessageV3.FieldAccessorTable commandResultFieldAccessorTable;
    private static final Descriptors.Descriptor serviceListenerDescriptor;
    private static final GeneratedMessageV3.FieldAccessorTable serviceListenerFieldAccessorTable;
    private static final Descriptors.Descriptor serviceInstanceDescriptor;
    private static final GeneratedMessageV3.FieldAccessorTable serviceInstanceFieldAccessorTable;
    private static final Descriptors.Descriptor serviceDescriptor;
    private static final GeneratedMessageV3.FieldAccessorTable serviceFieldAccessorTable;
    private static final Descriptors.Descriptor serviceContainerDescriptor;
    private static final GeneratedMessageV3.FieldAccessorTable serviceContainerFieldAccessorTable;
    private static Descriptors.FileDescriptor fileDescriptor;

    public static Descriptors.FileDescriptor getDescriptor() {
        return LMIServiceContainerProtos.fileDescriptor;
    }

    static {
        String[] descriptorData = new String[]{
                "\n"
                        + "\u000blmisc.proto\"?\n"
                        + "\rCommandResult\u0012\u000f\n"
                        + "\u0007success\u0018\u0001 \u0001(\b\u0012\f\n"
                        + "\u0004code\u0018\u0002 \u0001(\t\u0012\u000f\n"
                        + "\u0007message\u0018\u0003 \u0001(\t\"P\n"
                        + "\u000fServiceListener\u0012\n"
                        + "\n"
                        + "\u0002id\u0018\u0001 \u0001(\t\u0012\f\n"
                        + "\u0004name\u0018\u0002 \u0001(\t\u0012\u0013\n"
                        + "\u000bdescription\u0018\u0003 \u0001(\t\u0012\u000e\n"
                        + "\u0006online\u0018\u0004 \u0001(\b\"\u0096\u0002\n"
                        + "\u000fServiceInstance\u0012\n"
                        + "\n"
                        + "\u0002id\u0018\u0001 \u0001(\t\u0012\u001a\n"
                        + "\u0012runningTransaction\u0018\u0002 \u0001(\u0005\u0012\f\n"
                        + "\u0004name\u0018\u0003 \u0001(\t\u0012\u0013\n"
                        + "\u000bdescription\u0018\u0004 \u0001(\t\u0012\u0010\n"
                        + "\blocation\u0018\u0005 \u0001(\t\u0012\u000b\n"
                        + "\u0003tag\u0018\u0006 \u0001(\t\u0012&\n"
                        + "\u001eplatformMessageListenerAddress\u0018\u0007 \u0001(\t\u0012#\n"
                        + "\u001bplatformMessageListenerPort\u0018\b \u0001(\t\u0012'\n"
                        + "\u001fplatformMessageListenerDisabled\u0018\t \u0001(\b\u0012#\n"
                        + "\tlisteners\u0018\n"
                        + " \u0003(\u000b2\u0010.ServiceListener\":\n"
                        + "\u0007Service\u0012\n"
                        + "\n"
                        + "\u0002id\u0018\u0001 \u0001(\t\u0012#\n"
                        + "\tinstances\u0018\u0002 \u0003(\u000b2\u0010.ServiceInstance\"E\n"
                        + "\u0010ServiceContainer\u0012\u0015\n"
                        + "\rcontainerName\u0018\u0001 \u0001(\t\u0012\u001a\n"
                        + "\bservices\u0018\u0002 \u0003(\u000b2\b.ServiceB@\n"
                        + "#org.belverex.hccp.platform.common.protosB\u0019LMIServiceContainerProtosb\u0006proto3"};
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
            public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root) {
                LMIServiceContainerProtos.fileDescriptor = root;
                return null;
            }
        };

        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[0],
                (Descriptors.FileDescriptor.InternalDescriptorAssigner) assigner);
        commandResultDescriptor = (Descriptors.Descriptor) getDescriptor().getMessageTypes().get(0);
        commandResultFieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                LMIServiceContainerProtos.commandResultDescriptor, new String[]{"Success", "Code", "Message"});
        serviceListenerDescriptor = (Descriptors.Descriptor) getDescriptor().getMessageTypes().get(1);
        serviceListenerFieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                LMIServiceContainerProtos.serviceListenerDescriptor, new String[]{"Id", "Name", "Description", "Online"});
        serviceInstanceDescriptor = (Descriptors.Descriptor) getDescriptor().getMessageTypes().get(2);
        serviceInstanceFieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                LMIServiceContainerProtos.serviceInstanceDescriptor,
                new String[]{"Id", "RunningTransaction", "Name", "Description", "Location", "Tag",
                        "PlatformMessageListenerAddress", "PlatformMessageListenerPort", "PlatformMessageListenerDisabled",
                        "Listeners"});
        serviceDescriptor = (Descriptors.Descriptor) getDescriptor().getMessageTypes().get(3);
        serviceFieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                LMIServiceContainerProtos.serviceDescriptor, new String[]{"Id", "Instances"});
        serviceContainerDescriptor = (Descriptors.Descriptor) getDescriptor().getMessageTypes().get(4);
        serviceContainerFieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(
                LMIServiceContainerProtos.serviceContainerDescriptor, new String[]{"ContainerName", "Services"});
    }
}
