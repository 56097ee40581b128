// Stand-in for the minified name of the firebase-encoders object encoder interface.
package L4;

public interface d_2 {
    void a(Object value, Object context);
}
