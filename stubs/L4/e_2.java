// Stand-in for the minified name of the firebase-encoders encoder context.
package L4;

public interface e_2 {
}
