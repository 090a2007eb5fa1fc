/** Where a resource comes from; the readers take one as a handle and open the resource through Device. */
public interface ResourceSource {
}
