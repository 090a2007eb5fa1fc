/*
 * Parses a resource table from the Device stream numbered n: version, flags, two skipped ints, a
 * signed 16-bit entry count, then entries each led by a one-byte tag. Tag 0 builds an ArrayNode
 * and tag 1 a ReaderNode, each reading its own bytes and wrapped in an EntryNode. Any other tag
 * stores null and reads nothing more for that entry.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class TableReader {
    int version;
    int flags;
    EntryNode[] entries;

    public TableReader(final int n, final ResourceSource handle) throws IOException {
        final DataInputStream openStream = Device.openStream(n);
        this.version = openStream.readInt();
        this.flags = openStream.readInt();
        openStream.readInt();
        openStream.readInt();
        // readShort is signed, so a stored count above 32767 comes out negative and the array
        // allocation throws.
        this.entries = new EntryNode[openStream.readShort()];
        for (int i = 0; i < this.entries.length; ++i) {
            final int discriminator = openStream.readUnsignedByte();
            EntryNode entryNode;
            switch (discriminator) {
                case 0x0: {
                    entryNode = new EntryNode(new ArrayNode(openStream));
                    break;
                }
                case 0x1: {
                    entryNode = new EntryNode(new ReaderNode(openStream));
                    break;
                }
                default: {
                    entryNode = null;
                    break;
                }
            }
            this.entries[i] = entryNode;
        }
    }

}
