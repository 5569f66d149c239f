/*
 * Walks a BufferedReader line by line by reading one line ahead. The constructor reads the first
 * line, hasNext checks whether a line is buffered, and next returns it and reads the following
 * one. A null buffered line marks the end of the stream.
 */
package dalteza;

import kotlin.jvm.internal.Intrinsics;
import java.io.BufferedReader;
import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.markers.KMappedMarker;
import org.jetbrains.annotations.NotNull;

public final class LineIterator implements Iterator<String>, KMappedMarker {
    public String nextLine;
    public final BufferedReader reader;

    @Override // java.util.Iterator
    public boolean hasNext() {
        return this.nextLine != null;
    }

    @Override
    @NotNull
    public String next() {
        try {
            String str = this.nextLine;
            if (str != null) {
                String str2 = this.nextLine;
                if (str2 != null) {
                    // Reading ahead means an I/O error surfaces on the call that returns the
                    // previous line.
                    this.nextLine = this.reader.readLine();
                    return str;
                }
                Intrinsics.throwNpe();
                throw null;
            }
            throw new NoSuchElementException();
        } catch (Throwable thrown) {
            // Rethrown unwrapped, so callers see the original IOException even though next
            // declares none.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    public LineIterator(BufferedReader bufferedReader) {
        try {
            this.reader = bufferedReader;
            this.nextLine = this.reader.readLine();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions from readLine without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
