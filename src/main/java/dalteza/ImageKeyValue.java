/*
 * Holds two strings, key_ and value_, that both default to empty. a(x03) writes each one only when
 * it is non-empty, as fields 1 and 2, and c() computes and caches the matching size. The
 * dispatcher a(b13.j, ...) serves instance and builder creation, visiting and stream parsing, and
 * it creates the parser lazily. The static initializer creates defaultInstance and calls i() on it
 * before any getter can return it.
 */
package dalteza;

import java.io.IOException;

public final class ImageKeyValue extends b13<ImageKeyValue, ImageKeyValue.Builder>
        implements fm2 {
    public static final ImageKeyValue defaultInstance;
    public static volatile m13<ImageKeyValue> parser;
    /**
     * An empty string is treated as absent: it is neither written nor counted in the size.
     */
    public String key_ = "";
    public String value_ = "";

    public ImageKeyValue() {
    }

    public String getKey() {
        return this.key_;
    }

    public String getValue() {
        return this.value_;
    }

    @Override
    public void a(x03 output) throws IOException {
        if (!this.key_.isEmpty()) {
            output.a(1, getKey());
        }
        if (!this.value_.isEmpty()) {
            output.a(2, getValue());
        }
    }

    @Override
    public int c() {
        // -1 means not yet computed; any other value is returned as is, without recomputing from
        // the current strings.
        int cached = this.c_2;
        if (cached != -1) {
            return cached;
        }
        // Only non-empty strings add to the size. For example, an empty key with a non-empty value
        // gives just x03.b(2, value).
        int size = this.key_.isEmpty() ? 0 : 0 + x03.b(1, getKey());
        if (!this.value_.isEmpty()) {
            size += x03.b(2, getValue());
        }
        this.c_2 = size;
        return size;
    }

    public static ImageKeyValue getInstance() {
        return defaultInstance;
    }

    public static final class Builder extends b13.b<ImageKeyValue, ImageKeyValue.Builder>
            implements fm2 {
        /**
         * The marker argument is ignored; construction delegates to the no-argument builder.
         */
        public Builder(pl2 marker) {
            this();
        }

        public Builder() {
            super(ImageKeyValue.getDefaultInstance());
        }

        
    }

    @Override
    public final Object a(b13.j method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new ImageKeyValue();
            case IS_INITIALIZED:
                return defaultInstance;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new Builder(null);
            case VISIT:
                b13.k visitor = (b13.k) arg0;
                ImageKeyValue imageKeyValue = (ImageKeyValue) arg1;
                // Presence flags are isEmpty() ^ true, which is true for non-empty strings;
                // whatever the visitor returns replaces each field.
                this.key_ = visitor.a(this.key_.isEmpty() ^ true, this.key_, imageKeyValue.key_.isEmpty() ^ true, imageKeyValue.key_);
                this.value_ = visitor.a(this.value_.isEmpty() ^ true, this.value_, imageKeyValue.value_.isEmpty() ^ true, imageKeyValue.value_);
                b13.i mergeState = b13.i.a;
                return this;
            case MERGE_FROM_STREAM:
                w03 input = (w03) arg0;
                z03 registry = (z03) arg1;
                boolean done = false;
                while (!done) {
                    try {
                        try {
                            // Tag 0 ends the loop, tag 10 reads key_ and tag 18 reads value_. Any
                            // other tag goes to input.g, and a false result ends the loop.
                            int tag = input.w();
                            if (tag != 0) {
                                if (tag == 10) {
                                    this.key_ = input.v();
                                } else if (tag != 18) {
                                    if (!input.g(tag)) {
                                        done = true;
                                    }
                                } else {
                                    this.value_ = input.v();
                                }
                            } else {
                                done = true;
                            }
                        } catch (d13 e) {
                            e.a(this);
                            throw new RuntimeException(e);
                        } catch (IOException ioException) {
                            d13 exception = new d13(ioException.getMessage());
                            exception.a(this);
                            throw new RuntimeException(exception);
                        }
                    } catch (Throwable throwable) {
                        throw throwable;
                    }
                }
            case GET_DEFAULT_INSTANCE:
                return defaultInstance;
            case GET_PARSER:
                // Double-checked locking on the volatile field means concurrent first calls create
                // only one parser.
                if (parser == null) {
                    synchronized (ImageKeyValue.class) {
                        if (parser == null) {
                            parser = new b13.c(defaultInstance);
                        }
                    }
                }
                return parser;
            default:
                throw new UnsupportedOperationException();
        }
    }

    static {
        ImageKeyValue imageKeyValue = new ImageKeyValue();
        defaultInstance = imageKeyValue;
        imageKeyValue.i();
    }

    public static ImageKeyValue getDefaultInstance() {
        return defaultInstance;
    }

    public static m13<ImageKeyValue> getParser() {
        return defaultInstance.k();
    }
}
