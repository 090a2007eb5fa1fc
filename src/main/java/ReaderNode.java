import java.io.DataInputStream;
import java.io.IOException;

/** A table entry holding raw bytes: an int length, then the bytes. */
public final class ReaderNode {
    final byte[] data;

    ReaderNode(final DataInputStream in) throws IOException {
        data = new byte[in.readInt()];
        in.readFully(data);
    }
}
