// Stand-in for the top.zibin Luban image-compression library: only the members this app calls.
package top.zibin.luban;

/**
 * Decides whether the image at a path is compressed (true) or handed back as it is (false).
 */
public interface CompressionPredicate {

    boolean apply(String path);
}
