import com.intellij.ide.a.q;
import com.intellij.ide.a.r;
import com.intellij.ide.a.b.j;
import com.intellij.ide.a.b.m;
import com.intellij.ide.a.i.k;

/**
 * The host's part for the registration dialog: it creates the callback and the credentials model
 * and opens the dialog with the licence-server login panel.
 */
public class LicenceDialogHost {
    public static void main(String[] args) {
        q callback = new q() {
            public boolean h() {
                return false;
            }

            public void f() {
                System.out.println("registration cancelled");
            }

            public void a(r result) {
                System.out.println("registered: " + result);
            }
        };
        k client = new k();
        client.c(System.getProperty("user.name"));
        new j(callback, new m(client), 1).a();
        System.exit(0);
    }
}
