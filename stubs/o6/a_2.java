// Stand-in for the minified name of Kotlin's enum entries type.
package o6;

public interface a_2 {
}
