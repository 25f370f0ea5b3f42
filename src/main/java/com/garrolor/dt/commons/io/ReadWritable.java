/*
 * Combines Reader and Writer into a two-way accessor for a value found through a context, plus
 * combinators that wrap an instance in a new anonymous ReadWritable. The factories of and
 * reference build instances. The default methods add after-hooks, derive the context from another
 * accessor, navigate into a nested value, or bind a fixed context. Each wrapper delegates at call
 * time and keeps no state of its own, except reference, which holds a mutable value.
 */
package com.garrolor.dt.commons.io;

import java.io.IOException;
import java.util.function.Supplier;

public interface ReadWritable<TYPE, CONTEXT> extends Reader<TYPE, CONTEXT>, Writer<TYPE, CONTEXT> {
    /**
     * Context-free variant: its context type is Void, so the only context value is null.
     */
    public interface ReadWrite<TYPE> extends Reader.Read<TYPE>, Writer.Write<TYPE>, ReadWritable<TYPE, Void> {
    }

    /**
     * Bridges a context-free reader and writer into one ReadWrite; the Void context is passed
     * through unchanged.
     */
    public static <TYPE> ReadWrite<TYPE> of(Reader.Read<TYPE> reader, Writer.Write<TYPE> writer) {
        return new ReadWrite<TYPE>() {

            @Override
            public TYPE read(Void context) throws IOException {
                return reader.read(context);
            }

            @Override
            public void write(Void context, TYPE value) throws IOException {
                writer.write(context, value);
            }
        };
    }

    public static <TYPE, CONTEXT> ReadWritable<TYPE, CONTEXT> of(Reader<TYPE, CONTEXT> reader,
            Writer<TYPE, CONTEXT> writer) {
        return new ReadWritable<TYPE, CONTEXT>() {

            @Override
            public TYPE read(CONTEXT context) throws IOException {
                return reader.read(context);
            }

            @Override
            public void write(CONTEXT context, TYPE value) throws IOException {
                writer.write(context, value);
            }
        };
    }

    /**
     * Holds the value in a plain field with no synchronization; reads return whatever was last
     * written, starting with startValue.
     */
    public static <TYPE> ReadWritable.ReadWrite<TYPE> reference(TYPE startValue) {
        return new ReadWrite<TYPE>() {

            private TYPE value = startValue;

            @Override
            public TYPE read(Void context) {
                return value;
            }

            @Override
            public void write(Void context, TYPE val) {
                value = val;
            }

        };
    }

    /**
     * Either hook may be null to skip it; a hook exception propagates after the underlying read or
     * write has already taken place.
     */
    default ReadWritable<TYPE, CONTEXT> addAspect(Writer<TYPE, ? super CONTEXT> raiseAfterRead,
            Writer<TYPE, ? super CONTEXT> raiseAfterWrite) {
        return new ReadWritable<TYPE, CONTEXT>() {

            @Override
            public TYPE read(CONTEXT context) throws IOException {
                TYPE value = ReadWritable.this.read(context);
                if (raiseAfterRead != null) {
                    raiseAfterRead.write(context, value);
                }
                return value;
            }

            @Override
            public void write(CONTEXT context, TYPE value) throws IOException {
                ReadWritable.this.write(context, value);
                if (raiseAfterWrite != null) {
                    raiseAfterWrite.write(context, value);
                }
            }

        };
    }

    @Override
    default ReadWrite<TYPE> concat(Read<CONTEXT> contextReader) {
        return new ReadWrite<TYPE>() {
            @Override
            public TYPE read(Void context) throws IOException {
                return ReadWritable.this.read(contextReader.read(context));
            }

            @Override
            public void write(Void context, TYPE value) throws IOException {
                CONTEXT context1 = contextReader.read(context);
                ReadWritable.this.write(context1, value);
            }
        };
    }

    @Override
    default <CONTEXT2> ReadWritable<TYPE, CONTEXT2> concat(Reader<CONTEXT, CONTEXT2> contextReader) {
        return new ReadWritable<TYPE, CONTEXT2>() {
            @Override
            public TYPE read(CONTEXT2 context) throws IOException {
                return ReadWritable.this.read(contextReader.read(context));
            }

            @Override
            public void write(CONTEXT2 context, TYPE value) throws IOException {
                CONTEXT context1 = contextReader.read(context);
                ReadWritable.this.write(context1, value);
            }
        };
    }

    /**
     * Write reads the context, writes into it, then writes that same context back through
     * contextReadWritable so changes made inside it are stored by the outer accessor.
     */
    default <CONTEXT2> ReadWritable<TYPE, CONTEXT2> concat(ReadWritable<CONTEXT, CONTEXT2> contextReadWritable) {
        return new ReadWritable<TYPE, CONTEXT2>() {
            @Override
            public TYPE read(CONTEXT2 context) throws IOException {
                return ReadWritable.this.read(contextReadWritable.read(context));
            }

            @Override
            public void write(CONTEXT2 context, TYPE value) throws IOException {
                CONTEXT context1 = contextReadWritable.read(context);
                ReadWritable.this.write(context1, value);
                contextReadWritable.write(context, context1);
            }
        };
    }

    default ReadWrite<TYPE> concat(ReadWrite<CONTEXT> contextReadWrite) {
        return new ReadWrite<TYPE>() {
            @Override
            public TYPE read(Void context) throws IOException {
                return ReadWritable.this.read(contextReadWrite.read(context));
            }

            @Override
            public void write(Void context, TYPE value) throws IOException {
                CONTEXT context1 = contextReadWrite.read(context);
                ReadWritable.this.write(context1, value);
                // Stores context1 back through the context-free writer after the inner write, as
                // in the two-context overload.
                contextReadWrite.write(context1);
            }
        };

    }

    /**
     * Treats this accessor's value as the context for rw2; creator supplies a new intermediate
     * value when none exists yet.
     */
    default <TYPE1> ReadWritable<TYPE1, CONTEXT> map(ReadWritable<TYPE1, TYPE> rw2, Supplier<TYPE> creator) {
        return new ReadWritable<TYPE1, CONTEXT>() {

            @Override
            public TYPE1 read(CONTEXT context) throws IOException {
                TYPE context1 = ReadWritable.this.read(context);
                // A missing intermediate value reads as null instead of calling rw2 with a null
                // context.
                if (context1 == null) {
                    return null;
                }
                return rw2.read(context1);
            }

            @Override
            public void write(CONTEXT context, TYPE1 value) throws IOException {
                TYPE context1 = ReadWritable.this.read(context);
                if (context1 == null) {
                    // The new intermediate value is stored through this accessor before rw2 writes
                    // into it; e.g. the first write to an absent nested entry creates and
                    // registers the container first.
                    context1 = creator.get();
                    ReadWritable.this.write(context, context1);
                }
                rw2.write(context1, value);
            }
        };
    }

    @Override
    default ReadWritable.ReadWrite<TYPE> projection(CONTEXT context) {
        return new ReadWrite<TYPE>() {

            @Override
            public TYPE read(Void voidContext) throws IOException {
                return ReadWritable.this.read(context);
            }

            @Override
            public void write(Void voidContext, TYPE value) throws IOException {
                ReadWritable.this.write(context, value);
            }
        };
    }

}
