/** One entry of a TableReader table: either an ArrayNode or a ReaderNode. */
public final class EntryNode {
    final ArrayNode array;
    final ReaderNode reader;

    EntryNode(final ArrayNode array) {
        this.array = array;
        this.reader = null;
    }

    EntryNode(final ReaderNode reader) {
        this.array = null;
        this.reader = reader;
    }
}
