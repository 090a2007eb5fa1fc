import java.io.DataInputStream;
import java.io.IOException;

/** A table entry holding ints: a short count, then the values. */
public final class ArrayNode {
    final int[] values;

    ArrayNode(final DataInputStream in) throws IOException {
        values = new int[in.readShort()];
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readInt();
        }
    }
}
