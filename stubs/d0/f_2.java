package d0;

/**
 * Stand-in for the image library's transformation type, under the name the app imports (an obfuscated build that
 * no registry serves). One transformation turns a resource into another for a target of the given size.
 */
public interface f_2<T> {
    T transform(T resource, int outWidth, int outHeight);
}
