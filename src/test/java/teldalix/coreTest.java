/*
 * Tests the class core by running its main method with Clojure's *out* redirected to a
 * StringWriter. They check what it prints, the error it throws when the -main var has no root, and
 * how toString follows a -toString var once one is bound.
 */
package teldalix;

import static org.junit.Assert.*;

import clojure.lang.AFn;
import clojure.lang.RT;
import clojure.lang.Var;
import java.io.StringWriter;
import org.junit.Test;

public class coreTest
{
    
    private static String run(String... args)
    {
        StringWriter out = new StringWriter();
        // The binding applies only to this thread, and the pop in finally must pair with this push
        // or later code keeps writing into this buffer.
        Var.pushThreadBindings(RT.map(RT.OUT, out));
        try {
            core.main(args);
        } finally {
            Var.popThreadBindings();
        }
        return out.toString();
    }
    
    @Test
    public void mainPrintsArguments()
    {
        assertEquals("deploy --env prod\n", run("deploy", "--env", "prod"));
        // With no arguments main still prints a lone newline.
        assertEquals("\n", run());
    }
    
    @Test
    public void mainWithoutMainFails()
    {
        Var v = RT.var("teldalix.core", "-main");
        Object f = v.getRawRoot();
        // Removes the root so main finds no function; the saved root is bound back in finally so
        // the other tests still see -main.
        v.unbindRoot();
        try {
            run("x");
            fail();
        } catch (UnsupportedOperationException e) {
            assertEquals("teldalix.core/-main not defined", e.getMessage());
        } finally {
            v.bindRoot(f);
        }
    }
    
    @Test
    public void objectProtocolFallsBackUnlessBound()
    {
        core c = new core();
        assertTrue(c.toString().startsWith("teldalix.core@"));
        assertTrue(c.equals(c));
        assertFalse(c.equals(new core()));
        Var v = RT.var("teldalix.core", "-toString", new AFn() {
            public Object invoke(Object o) { return "bound"; }
        });
        try {
            assertEquals("bound", c.toString());
        } finally {
            // Drops the binding so the stubbed toString does not leak into other tests.
            v.unbindRoot();
        }
    }
}
