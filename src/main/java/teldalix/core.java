/*
 * Gives a Java class whose equals, toString, hashCode, clone and main forward to Clojure functions
 * in the teldalix.core namespace, falling back to Object's own behaviour when a function is
 * unbound. The static block loads that namespace first, so its definitions bind the Vars before
 * any method looks them up.
 */
package teldalix;

import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Util;
import clojure.lang.Var;

public class core
{
    
    /**
     * Each Var is dereferenced on every call rather than cached, so redefining the Clojure
     * function takes effect immediately.
     */
    private final static Var mainVar =
        Var.internPrivate("teldalix.core", "-main");
    private final static Var equalsVar =
        Var.internPrivate("teldalix.core", "-equals");
    private final static Var toStringVar =
        Var.internPrivate("teldalix.core", "-toString");
    private final static Var hashCodeVar =
        Var.internPrivate("teldalix.core", "-hashCode");
    private final static Var cloneVar =
        Var.internPrivate("teldalix.core", "-clone");
    
    static
    {
        try {
            // A failure while loading the namespace is rethrown unchecked, which aborts class
            // initialization.
            Util.loadWithClass(
                             "/teldalix/core", core.class);
        } catch (Exception e) {
            throw rethrow(e);
        }
    }
    
    public boolean equals(Object obj)
    {
        Object fn = (equalsVar.isBound() ? equalsVar.get() : null);
        // The Clojure result is cast to Boolean, so any other return type raises
        // ClassCastException.
        return fn != null ? (Boolean) ((IFn) fn).invoke(this, obj) : super.equals(obj);
    }
    
    public String toString()
    {
        Object fn = (toStringVar.isBound() ? toStringVar.get() : null);
        return fn != null ? (String) ((IFn) fn).invoke(this) : super.toString();
    }
    
    public int hashCode()
    {
        Object fn = (hashCodeVar.isBound() ? hashCodeVar.get() : null);
        // Any Number is accepted and narrowed with intValue, so a Long hash keeps only its low 32
        // bits.
        return fn != null ? ((Number) ((IFn) fn).invoke(this)).intValue() : super.hashCode();
    }
    
    public Object clone() {
        try {
            // The catch also covers super.clone, whose checked exception is passed on without
            // wrapping.
            Object fn = (cloneVar.isBound() ? cloneVar.get() : null);
            return fn != null ? ((IFn) fn).invoke(this) : super.clone();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public static void main(String[] args) {
        Object fn = (mainVar.isBound() ? mainVar.get() : null);
        if (fn != null) {
            ((IFn) fn).applyTo(RT.seq(args));
        } else {
            throw new UnsupportedOperationException("teldalix.core/-main not defined");
        }
    }
    
    // Rethrows any throwable unchecked, bypassing checked-exception declarations.
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        // The cast to T is erased, so the compiler treats the throw as unchecked; the declared
        // return type lets callers write throw rethrow(e).
        throw (T) t;
    }
}
