package f.a.c;

/**
 * Stand-in for Flutter's application class.
 */
public class a_2 extends android.app.Application {
}
