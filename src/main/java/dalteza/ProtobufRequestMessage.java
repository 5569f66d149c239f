/*
 * A protobuf-lite message with five fields: ImageKeyValue messages at numbers 1 and 2, strings at
 * 3 and 5, and a RequestMetadata at 4. LiteMessage drives the message through dynamicMethod, which
 * creates instances and builders, merges through a visitor, parses from a CodedInput and hands out
 * a lazily built parser. writeTo and getSerializedSize emit and measure the wire form. An
 * immutable DEFAULT_INSTANCE backs the getters, the Builder and the parser.
 */
package dalteza;

import java.io.IOException;

public final class ProtobufRequestMessage extends LiteMessage<ProtobufRequestMessage, ProtobufRequestMessage.Builder> implements RequestMessageOrBuilder {
    public ImageKeyValue firstPayload;
    /**
     * Made immutable in the static block below and shared by every caller, so it must not be
     * modified.
     */
    public static final ProtobufRequestMessage DEFAULT_INSTANCE = new ProtobufRequestMessage();
    /**
     * volatile, so the double-checked locking in GET_PARSER publishes a fully built parser to
     * other threads.
     */
    public static volatile MessageParser<ProtobufRequestMessage> PARSER;
    public ImageKeyValue secondPayload;
    public RequestMetadata thirdPayload;

    /**
     * Every builder starts from the shared default instance.
     */
    public static final class Builder extends LiteMessage.Builder<ProtobufRequestMessage, Builder> implements RequestMessageOrBuilder {
        public Builder() {
            super(ProtobufRequestMessage.getDefaultInstance());
        }
    }

    static {
        DEFAULT_INSTANCE.makeImmutable();
    }

    public ProtobufRequestMessage() {
    }

    public static ProtobufRequestMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static ProtobufRequestMessage getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    public static MessageParser<ProtobufRequestMessage> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    @Override
    public void writeTo(CodedOutput output) throws IOException {
        // Fields go out in ascending number order. Unset messages and empty strings are skipped,
        // as proto3 does not write default values. getSerializedSize must test the same
        // conditions, or the computed size and the written bytes disagree.
        if (firstPayload != null) {
            output.writeMessage(1, getFirstPayload());
        }
        if (secondPayload != null) {
            output.writeMessage(2, getSecondPayload());
        }
        if (!firstText.isEmpty()) {
            output.writeString(3, getFirstText());
        }
        if (thirdPayload != null) {
            output.writeMessage(4, getThirdPayload());
        }
        if (!secondText.isEmpty()) {
            output.writeString(5, getSecondText());
        }
    }

    @Override
    public int getSerializedSize() {
        // -1 means not yet computed. The cached size stays correct only if the fields don't change
        // after the first call.
        int cached = this.memoizedSerializedSize;
        if (cached != -1) {
            return cached;
        }
        int size = 0;
        if (firstPayload != null) {
            size = 0 + CodedOutput.computeMessageSize(1, getFirstPayload());
        }
        if (secondPayload != null) {
            size += CodedOutput.computeMessageSize(2, getSecondPayload());
        }
        if (!firstText.isEmpty()) {
            size += CodedOutput.computeStringSize(3, getFirstText());
        }
        if (thirdPayload != null) {
            size += CodedOutput.computeMessageSize(4, getThirdPayload());
        }
        if (!secondText.isEmpty()) {
            size += CodedOutput.computeStringSize(5, getSecondText());
        }
        this.memoizedSerializedSize = size;
        return size;
    }

    /**
     * Getters never return null: an unset message field reads as its type's default instance, so
     * use the has methods to tell unset from default.
     */
    public ImageKeyValue getFirstPayload() {
        ImageKeyValue imageKeyValue = firstPayload;
        return imageKeyValue == null ? ImageKeyValue.getDefaultInstanceAlias() : imageKeyValue;
    }

    public RequestMetadata getThirdPayload() {
        RequestMetadata metadata = thirdPayload;
        return metadata == null ? RequestMetadata.getDefaultInstance() : metadata;
    }

    public ImageKeyValue getSecondPayload() {
        ImageKeyValue imageKeyValue = secondPayload;
        return imageKeyValue == null ? ImageKeyValue.getDefaultInstanceAlias() : imageKeyValue;
    }

    @Override
    public final Object dynamicMethod(LiteMessage.MethodToInvoke method, Object obj, Object obj2) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                // A fresh message with all fields unset.
                return new ProtobufRequestMessage();
            case NEW_BUILDER:
                return new Builder();
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case VISIT:
                LiteMessage.Visitor visitor = (LiteMessage.Visitor) obj;
                ProtobufRequestMessage protobufRequestMessage = (ProtobufRequestMessage) obj2;
                this.firstPayload = visitor.visitMessage(this.firstPayload, protobufRequestMessage.firstPayload);
                this.secondPayload = visitor.visitMessage(this.secondPayload, protobufRequestMessage.secondPayload);
                // isEmpty() ^ true is !isEmpty(). Each string passes a has-value flag for both
                // sides, so the visitor can decide whether to keep or replace it; message fields
                // pass references, with null meaning unset.
                this.firstText = visitor.visitString(this.firstText.isEmpty() ^ true, this.firstText, protobufRequestMessage.firstText.isEmpty() ^ true, protobufRequestMessage.firstText);
                this.thirdPayload = visitor.visitMessage(this.thirdPayload, protobufRequestMessage.thirdPayload);
                this.secondText = visitor.visitString(this.secondText.isEmpty() ^ true, this.secondText, protobufRequestMessage.secondText.isEmpty() ^ true, protobufRequestMessage.secondText);
                if (visitor == LiteMessage.MergeVisitor.INSTANCE) {
                    return this;
                }
                return this;
            case MERGE_FROM_STREAM:
                // Reads tags until it meets a zero tag or one that skipField can't consume. Each
                // tag is the field number shifted left 3, OR wire type 2 (length-delimited): 1 <<
                // 3 | 2 = 10, then 18, 26, 34 and 42 for fields 2 to 5.
                CodedInput input = (CodedInput) obj;
                ExtensionLookup extensionLookup = (ExtensionLookup) obj2;
                boolean done = false;
                while (!done) {
                    try {
                        int tag = input.readTag();
                        if (tag != 0) {
                            if (tag == 10) {
                                LiteMessage.Builder builder = null;
                                if (this.firstPayload != null) {
                                    // If the field is already set, the newly read message is
                                    // merged into a builder copy of the old one, so repeated
                                    // occurrences of a message field combine rather than replace;
                                    // string fields simply keep the last value.
                                    builder = (ImageKeyValue.Builder) this.firstPayload.toBuilder();
                                }
                                this.firstPayload = input.readMessage(ImageKeyValue.getParser(), extensionLookup);
                                if (builder != null) {
                                    builder.mergeFrom(this.firstPayload);
                                    this.firstPayload = (ImageKeyValue) builder.buildPartial();
                                }
                                continue;
                            }
                            if (tag == 18) {
                                LiteMessage.Builder builder = null;
                                if (this.secondPayload != null) {
                                    builder = (ImageKeyValue.Builder) this.secondPayload.toBuilder();
                                }
                                this.secondPayload = input.readMessage(ImageKeyValue.getParser(), extensionLookup);
                                if (builder != null) {
                                    builder.mergeFrom(this.secondPayload);
                                    this.secondPayload = (ImageKeyValue) builder.buildPartial();
                                }
                                continue;
                            }
                            if (tag == 26) {
                                this.firstText = input.readString();
                                continue;
                            }
                            if (tag == 34) {
                                LiteMessage.Builder builder = null;
                                if (this.thirdPayload != null) {
                                    builder = (RequestMetadata.Builder) this.thirdPayload.toBuilder();
                                }
                                this.thirdPayload = input.readMessage(RequestMetadata.parser(), extensionLookup);
                                if (builder != null) {
                                    builder.mergeFrom(this.thirdPayload);
                                    this.thirdPayload = (RequestMetadata) builder.buildPartial();
                                }
                                continue;
                            }
                            if (tag == 42) {
                                this.secondText = input.readString();
                                continue;
                            }
                            // Unknown tags are skipped so the parse continues past field numbers
                            // this class doesn't define.
                            if (input.skipField(tag)) {
                                continue;
                            }
                        }
                        // Reached on tag 0, or when skipField returns false.
                        done = true;
                    } catch (InvalidMessageException e) {
                        e.setUnfinishedMessage(this);
                        throw new RuntimeException(e);
                    } catch (IOException e) {
                        InvalidMessageException exception = new InvalidMessageException(e.getMessage());
                        exception.setUnfinishedMessage(this);
                        throw new RuntimeException(exception);
                    }
                }
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // The parser is built once, on first request, under the class lock; the second
                // null check stops two racing threads from both building one.
                if (PARSER == null) {
                    synchronized (ProtobufRequestMessage.class) {
                        if (PARSER == null) {
                            PARSER = new LiteMessage.DefaultParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                // No further work is done for this message.
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    /**
     * Reports whether a message field was set, which the getters hide by returning defaults.
     */
    public boolean hasFirstPayload() {
        return this.firstPayload != null;
    }

    public boolean hasSecondPayload() {
        return this.secondPayload != null;
    }

    public boolean hasThirdPayload() {
        return this.thirdPayload != null;
    }

    /**
     * Both start as "", so the isEmpty checks in writeTo, getSerializedSize and VISIT work before
     * any value is set.
     */
    public String firstText = "";
    public String secondText = "";

    public String getFirstText() {
        return this.firstText;
    }

    public String getSecondText() {
        return this.secondText;
    }
}
