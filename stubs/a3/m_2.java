/*
 * Stand-in for the Flutter embedding (not served by any registry here): a method call's result.
 * d answers with a value, a with an error (code, message, details), b says the method is not
 * implemented.
 */
package a3;

public interface m_2 {
    void d(Object value);

    void a(String code, String message, Object details);

    void b();
}
