package d.q.b;

/**
 * Stand-in for the permission plugin: it keeps the last permission result it was given.
 */
public class a_2 {
    public int requestCode;
    public String[] permissions;
    public int[] grantResults;

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        this.requestCode = requestCode;
        this.permissions = permissions;
        this.grantResults = grantResults;
    }
}
